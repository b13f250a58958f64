/*
 * Turns batches of impression records into statistic events. reportImpressions walks each valid
 * ConfigEntry and reads every JSON object in its data array. It strips bookkeeping keys from each
 * object and dispatches on its integer "type": 1 goes to reportGroupImpression, 20 goes to
 * reportCommentImpression, and any other value is only logged to Crashlytics. The outer try wraps
 * the whole batch, so one failing object stops every object after it, across all remaining
 * entries.
 */
package com.bytedance.article.common.impression

import android.content.Context
import com.bytedance.common.utility.Logger
import com.crashlytics.android.Crashlytics
import com.ss.android.buzz.event.StatisticEvents
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.hotfix.ConfigEntry
import org.json.JSONException
import org.json.JSONObject

/**
 * Reports batches of impression data as statistic events.
 */
object ImpressionReporter {
    private val TAG = ImpressionReporter::class.java.name

    /**
     * Report every impression of the valid items in [impressionDataList].
     *
     * @param context nothing is reported when it is null
     * @param impressionDataList impression data to report
     * @param eventParams parameters added to each event
     */
    @JvmStatic
    fun reportImpressions(
        context: Context?,
        impressionDataList: List<ConfigEntry>?,
        eventParams: EventParams?
    ) {
        // Any null argument or an empty list skips the batch without logging anything.
        if (impressionDataList != null && impressionDataList.isNotEmpty() && context != null && eventParams != null) {
            try {
                for (data in impressionDataList) {
                    Logger.debug(TAG, "data.isValid = " + data.isValid())
                    if (!data.isValid()) {
                        continue
                    }
                    Logger.debug(TAG, "data.impression_array.length() = " + data.data.length())
                    val length = data.data.length()
                    for (i in 0 until length) {
                        val jsonObject = data.data.getJSONObject(i)
                        // getInt throws JSONException when "type" is missing or not numeric, and
                        // the catch below then ends the batch.
                        val type = jsonObject.getInt("type")
                        // These keys are removed from the same object that is forwarded, so the
                        // reported event never carries them.
                        jsonObject.remove("type")
                        jsonObject.remove("timeStamp")
                        jsonObject.remove("time")
                        jsonObject.remove("Event Index")

                        when (type) {
                            1 -> {
                                reportGroupImpression(eventParams, jsonObject)
                            }

                            20 -> {
                                reportCommentImpression(eventParams, jsonObject, data.path)
                            }

                            else -> {
                                // Unknown type, report to Crashlytics
                                Crashlytics.logException(IllegalArgumentException("unknown type: $type"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "batch impression exception: $e")
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Report a group impression event (type=1)
     */
    @Throws(JSONException::class)
    private fun reportGroupImpression(
        eventParams: EventParams,
        json: JSONObject
    ) {
        // A record carrying only "duration" gets it copied: {"duration": 1500} is also sent with
        // max_duration 1500. An existing max_duration is left as is.
        if (!json.has("max_duration") && json.has("duration")) {
            json.put("max_duration", json.get("duration"))
        }
        EventReporter.reportEvent(StatisticEvents.GroupImpressionEvent(json, eventParams))
    }

    /**
     * Report an impression event of type 20
     */
    private fun reportCommentImpression(
        eventParams: EventParams,
        jsonObject: JSONObject,
        extraJson: String?
    ) {
        val commentImpressionEvent = StatisticEvents.CommentImpressionEvent()
        // Fields are merged from the record first, then from the entry's path string, then impr_id
        // and topic_id from eventParams, each of those two only when getParam returns non-null.
        commentImpressionEvent.combineJsonObjectV3(jsonObject)
        commentImpressionEvent.combineJsonObjectV3(extraJson)

        val extraParams = mutableMapOf<String, Any>()
        eventParams.getParam("impr_id")?.let { imprId ->
            extraParams["impr_id"] = imprId
        }
        eventParams.getParam("topic_id")?.let { topicId ->
            extraParams["topic_id"] = topicId
        }
        commentImpressionEvent.combineMapV3(extraParams)

        EventReporter.reportEvent(commentImpressionEvent)
    }
}

/*
 * Marks feedback items as read on the server. markRead keeps only items whose status is not 2 and
 * collects their ids. It starts a background coroutine on the IO dispatcher that posts those ids
 * as JSON and parses the reply into an ApiResponse. Only a successful reply with data leads to a
 * flush of the NetworkService store. The caller learns only whether a request was started, never
 * whether it succeeded.
 */
package com.ss.android.feedback

import com.google.gson.reflect.TypeToken
import com.ss.android.application.app.api.ApiResponse
import com.ss.android.application.app.core.AppApiUrls
import com.ss.android.application.app.feedback.FeedItem
import com.ss.android.framework.retrofit.NetApiClient
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.utils.GsonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class FeedbackReadRepository {

    /**
     * Nullable, so flushStore does nothing when no instance is available.
     */
    private val store = NetworkService.getInstance()
    /**
     * A subclass of TypeToken keeps the generic ApiResponse<Any> type at runtime for Gson.
     */
    class ResponseToken : TypeToken<ApiResponse<Any>>()

    /**
     * Returns before the server answers: with three items, one of which has status 2, two ids are
     * sent and the result is true; if every item has status 2, nothing is sent and the result is
     * false.
     */
    fun markRead(items: List<FeedItem>): Boolean {
        // items with status 2 are not sent
        val eligibleItems = items.filter { it.status != 2 }
        var requestCount = 0
        if (eligibleItems.isNotEmpty()) {
            requestCount = eligibleItems.size
            val readIds = LongArray(requestCount)
            eligibleItems.forEachIndexed { i, v -> readIds[i] = v.id }
            sendReadIds(readIds)
            
        }
        return requestCount > 0

    }

    private fun sendReadIds(ids: LongArray) {

        // The flush is awaited on the request's result, so it runs only after the server has
        // confirmed; a null or false result leaves the store untouched.
        GlobalScope.launch(Dispatchers.IO) {
            val remoteJob = async { requestReadFeedback(ids) }
            remoteJob.await()?.let {
                if (it) {
                    async { flushStore() }
                }
            }
        }
    }

    private fun flushStore() {
        store?.flush()

    }

    /**
     * Returns null for a null or empty array, false for a failed reply or any exception, and true
     * only when the reply parses, succeeds and carries data.
     */
    private fun requestReadFeedback(ids: LongArray?): Boolean? {
        if (ids != null && ids.isNotEmpty()) {
            try {
                val idsAbi = JSONObject()
                val l = ArrayList<Long>()
                for (objeID in ids) l.add(objeID)
                val idArray = JSONArray(l)
                // The ids 5 and 7 produce the body {"ids":[5,7]}.
                idsAbi.put("ids", idArray)
                val params = idsAbi.toString()
                val response =
                    NetApiClient.getInstance().post(AppApiUrls.setViewedUrl, params)
                var result = false
                val resultType = GsonHolder.getGson().fromJson<ApiResponse<*>>(
                    response, ResponseToken().type
                )
                if (resultType != null && resultType.data != null && resultType.isSuccess()) {
                    result = true
                } else {
                    // A failure is reported together with the raw reply text and is not thrown.
                    CrashReporter.logExceptionSafely(RuntimeException("Take it Easy! Awesome response from api:$response"))
                }
                return result
            } catch (e: Exception) {
                CrashReporter.logExceptionSafely(e)
                return false
            }

        }
        return null
    }

}

/*
 * Builds the parameter maps attached to statistic events from an EventParams helper. Each
 * event-specific fill function creates a fresh map and runs shared fillers (common, category,
 * enter-from, article) that copy values out of the helper. It then merges the map into the event
 * with combineMapV3. A value is copied only when the helper returns non-null, so absent keys are
 * left out rather than written as null. The fillers write into one map in sequence, so a later
 * write to the same key replaces the earlier value.
 */
package com.ss.android.buzz.event

import com.ss.android.buzz.BuzzTopic
import com.ss.android.framework.statistic.context.EventParams
import org.json.JSONObject

/**
 * Joins the topic ids with commas, e.g. ids 12 and 40 give "12,40"; a null or empty list yields
 * "0" rather than an empty string.
 */
fun List<BuzzTopic>?.joinTopicIds(): String {
    if (this.isNullOrEmpty()) {
        return "0"
    }
    return this.joinToString(",") { item -> item.id.toString() }
}

/**
 * Common params come first, then is_banned, then the helper's follow_result stored under the key
 * "result", before the whole map is merged into the event.
 */
fun fillFollowResultParams(statisticEvent: StatisticEvents.FollowResultEvent, helper: EventParams) {
    val params = mutableMapOf<String, Any>()
    fillCommonParams(params, helper)
    helper.putParam(params, "is_banned", type = 2)
    helper.putParam(params, "follow_result", "result", 2)
    statisticEvent.combineMapV3(params)
}

/**
 * Category fields, enter_from and article fields are gathered first; download_position is reported
 * under the key "position".
 */
fun fillDownloadResultParams(statisticEvent: StatisticEvents.DownloadResultEvent, helper: EventParams) {
    val params = mutableMapOf<String, Any>()
    fillCategoryParams(helper, params)
    fillEnterFrom(helper, params)
    fillArticleParams(helper, params)
    helper.putParam(params, "download_position", "position", 2)
    statisticEvent.combineMapV3(params)
}

/**
 * Uses the same fillers as the download result in a different order, plus network; their key sets
 * do not overlap, so the order does not change the map.
 */
fun fillDownloadParams(statisticEvent: StatisticEvents.DownloadEvent, helper: EventParams) {
    val params: MutableMap<String, Any> = mutableMapOf<String, Any>()
    fillEnterFrom(helper, params)
    fillArticleParams(helper, params)
    fillCategoryParams(helper, params)
    helper.putParam(params, "download_position", "position", 2)
    helper.putParam(params, "network", type = 2)
    statisticEvent.combineMapV3(params)
}

/**
 * Copies only enter_from, category_name and view_tab; is_sound_on is sent separately as a
 * serialized field of the event.
 */
fun fillSoundBtnParams(statisticEvent: StatisticEvents.SoundBtnClickEvent, helper: EventParams) {
    val params: MutableMap<String, Any> = mutableMapOf<String, Any>()
    helper.putParam(params, "enter_from", type = 2)
    helper.putParam(params, "category_name", type = 2)
    helper.putParam(params, "view_tab", type = 2)
    statisticEvent.combineMapV3(params)
}

/**
 * media_id is written twice: first through putParam, then fillArticleParams looks it up as a Long
 * and, when that lookup is non-null, overwrites the earlier entry.
 */
fun fillCommonParams(params: MutableMap<String, Any>, helper: EventParams) {
    helper.putParam(params, "topic_id", type = 2)
    helper.putParam(params, "media_id", type = 2)
    helper.putParam(params, "enter_from", type = 2)
    helper.putParam(params, "category_name", type = 2)
    helper.putParam(params, "follow_source", "source", 2)
    helper.putParam(params, "login_status", type = 2)
    helper.putParam(params, "position", type = 2)
    fillArticleParams(helper, params)
}

/**
 * The category and enter_from map is merged first, then the caller's JSON object, both through the
 * event's V3 combine methods.
 */
fun combineGroupImpression(event: StatisticEvents.GroupImpressionEvent, obj: JSONObject, helper: EventParams) {

    val params: MutableMap<String, Any> = mutableMapOf<String, Any>()
    fillCategoryParams(helper, params)
    fillEnterFrom(helper, params)
    event.combineMapV3(params)
    event.combineJsonObjectV3(obj)
}

/**
 * Returns the same map it was given, so calls can be chained; with a null helper nothing is added.
 */
fun fillSourceParams(helper: EventParams?, params: MutableMap<String, Any>): MutableMap<String, Any> {
    if (helper == null) {
        return params
    }
    helper.putParam(params, "Source", type = 2)
    helper.putParam(params, "Source Article Type", type = 2)
    helper.putParam(params, "Source Channel", type = 2)
    helper.putParam(params, "Source Channel Parameter", type = 2)
    helper.putParam(params, "Source Section", type = 2)
    helper.putParam(params, "Source Source ID", type = 2)
    helper.putParam(params, "Source Tab", type = 2)
    return params
}

/**
 * Has the same null-helper and return behaviour as fillSourceParams; each View key is copied as-is
 * when the helper has it.
 */
fun fillViewParams(helper: EventParams?, params: MutableMap<String, Any>): MutableMap<String, Any> {
    if (helper == null) {
        return params
    }
    helper.putParam(params, "View", type = 2)
    helper.putParam(params, "View Article Type", type = 2)
    helper.putParam(params, "View Channel", type = 2)
    helper.putParam(params, "View Channel Parameter", type = 2)
    helper.putParam(params, "View Source ID", type = 2)
    helper.putParam(params, "View Tab", type = 2)
    helper.putParam(params, "View Section", type = 2)
    helper.putParam(params, "is_fullscreen", type = 2)
    helper.putParam(params, "topic_id", type = 2)
    return params
}

fun fillEnterFrom(helper: EventParams?, params: MutableMap<String, Any>): MutableMap<String, Any> {
    if (helper == null) {
        return params
    }
    helper.putParam(params, "enter_from", type = 2)
    return params
}

fun fillCategoryParams(helper: EventParams?, params: MutableMap<String, Any>): MutableMap<String, Any> {
    if (helper == null) {
        return params
    }
    helper.putParam(params, "category_name", type = 2)
    helper.putParam(params, "view_tab", type = 2)
    helper.putParam(params, "is_fullscreen", type = 2)
    helper.putParam(params, "topic_id", type = 2)
    return params
}

fun fillArticleParams(helper: EventParams, params: MutableMap<String, Any>) {
    helper.putParam(params, "log_pb", type = 2)

    // impr_id, group_id and item_id are read through lookup as String with a null default, and
    // each is added only when a value comes back.
    helper.lookup(String::class.java, "impr_id", null, 2)?.let {
        params["impr_id"] = it
    }
    helper.lookup(String::class.java, "group_id", null, 2)?.let {
        params["group_id"] = it
    }
    helper.lookup(String::class.java, "item_id", null, 2)?.let {
        params["item_id"] = it
    }

    // The flag must be an actual Boolean true; a missing or non-Boolean value falls to the else
    // branch, so only one source can feed article_class.
    if ((helper.getParamScoped("is_repost_article_class", 2) as? Boolean) == true) {
        // 转发的内容: repost_article_class 上报到 `article_class` 字段
        helper.putParam(params, "repost_article_class", "article_class", 2)
        helper.putParam(params, "root_article_class", type = 2)
        helper.putParam(params, "root_gid", type = 2)
        helper.putParam(params, "repost_level", type = 2)
    } else {
        helper.putParam(params, "article_class", type = 2)
    }
    helper.putParam(params, "article_sub_class", type = 2)

    // Looked up as a boxed Long because lookup takes a Java class and may return null.
    helper.lookup(Long::class.javaObjectType, "media_id", null, 2)?.let {
        params[ "media_id"] = it
    }
    helper.lookup(String::class.java, "media_name", null, 2)?.let {
        params["media_name"] = it
    }

    helper.putParam(params, "article_video_duration", type = 2)

    // The label goes under the prefixed key "##__jsonString_media_label" instead of media_label.
    helper.lookup(String::class.java, "media_label", null, 2)?.let {
        params["##__jsonString_media_label"] = it
    }
}

/**
 * Fills the same fields as fillArticleParams, but under display names such as "Impr ID" and
 * "Author ID", and adds Aggr Type; a null helper returns the map untouched.
 */
fun fillDisplayArticleParams(helper: EventParams?, params: MutableMap<String, Any>): MutableMap<String, Any> {
    if (helper == null) {
        return params
    }
    helper.putParam(params, "log_pb", type = 2)
    helper.lookup(String::class.java, "impr_id", null, 2)?.let {
        params["Impr ID"] = it
    }
    helper.lookup(String::class.java, "group_id", null, 2)?.let {
        params["Group ID"] = it
    }
    helper.lookup(String::class.java, "item_id", null, 2)?.let {
        params["Item ID"] = it
    }

    if ((helper.getParamScoped("is_repost_article_class", 2) as? Boolean) == true) {
        // 转发的内容: repost_article_class 上报到 `article_class` 字段
        helper.putParam(params, "repost_article_class", "article_class", 2)
        helper.putParam(params, "root_article_class", type = 2)
        helper.putParam(params, "root_gid", type = 2)
        helper.putParam(params, "repost_level", type = 2)
    } else {
        helper.putParam(params, "article_class", type = 2)
    }
    helper.putParam(params, "article_sub_class", type = 2)
    helper.lookup(Long::class.javaObjectType, "media_id", null, 2)?.let {
        params[ "Author ID"] = it
    }
    helper.putParam(params, "Aggr Type", type = 2)

    helper.lookup(String::class.java, "media_name", null, 2
    )?.let {
        params["media_name"] = it
    }

    helper.putParam(params, "article_video_duration", type = 2)

    helper.lookup(String::class.java, "media_label", null, 2)?.let {
        params["##__jsonString_media_label"] = it
    }
    return params
}

// Copies the value stored under [key] into [params] as [dstKey], if one is set.
private fun EventParams.putParam(params: MutableMap<String, Any>, key: String, dstKey: String = key, type: Int) {
    // The type argument is passed through unchanged; a null result leaves params as they are
    // rather than storing a null.
    getParamScopedDefault(key, null, type)?.let {
        params[dstKey] = it
    }
}

package com.ss.android.buzz

import com.google.gson.annotations.SerializedName

/**
 * A buzz post as the feed's JSON gives it (also the root item of a repost): its ids and aggregation
 * type, and the post's own JSON text, from which an Article is built for preloading.
 */
class BuzzArticle(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("item_id") val itemId: Long = 0,
    @SerializedName("aggr_type") val aggrType: Int = 0,
    @SerializedName("json") val json: String? = null
)

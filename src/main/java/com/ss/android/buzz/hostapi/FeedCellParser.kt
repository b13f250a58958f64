package com.ss.android.buzz.hostapi

import com.ss.android.buzz.feed.data.ImpressionCardModel
import org.json.JSONObject

/**
 * host api to provide some function from host
 */
interface FeedCellParser {
    /**
     * May return null, and accepts a null JSON object.
     */
    fun parseFeedItem(cellType: Int, jsonObject: JSONObject?): ImpressionCardModel?
}

/*
 * Gson model of a portrait tab. selected, text and type come from JSON and are read-only outside,
 * while payload carries an optional string and can be set publicly.
 */
package com.ss.android.application.article.portrait.model

import com.google.gson.annotations.SerializedName

class PortraitTab {
    var payload: PortraitTabPayload? = null
    @SerializedName("selected")
    var selected = 0
        private set
    @SerializedName("text")
    var text: String? = null
        private set
    @SerializedName("type")
    var type: String? = null
        private set

    class PortraitTabPayload(var value: String? = null)

    companion object
}

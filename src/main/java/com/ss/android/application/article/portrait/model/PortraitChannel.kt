/*
 * Gson model of a portrait channel. Icons, id, selection flag, text and type come from the named
 * JSON keys and are read-only outside the class. payload has no SerializedName, so Gson maps it by
 * field name, and code may also set it.
 */
package com.ss.android.application.article.portrait.model

import com.google.gson.annotations.SerializedName

class PortraitChannel {
    var payload: PortraitChannelPayload? = null
    @SerializedName("icon_default")
    var iconDefault: String? = null
        private set
    @SerializedName("icon_selected")
    var iconSelected: String? = null
        private set
    @SerializedName("id")
    var id = 0
        private set
    @SerializedName("selected")
    var selected = 0
        private set
    @SerializedName("text")
    var text: String? = null
        private set
    @SerializedName("type")
    var type: String? = null
        private set

    /**
     * Holds one Int, default 0.
     */
    class PortraitChannelPayload(var value: Int = 0)

    companion object
}

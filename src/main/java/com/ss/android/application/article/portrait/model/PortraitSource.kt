/*
 * Gson model of one portrait source. Id, name, icon and the two subscription flags come from JSON
 * and are read-only outside, with those flags held as Int rather than Boolean.
 */
package com.ss.android.application.article.portrait.model

import com.google.gson.annotations.SerializedName

class PortraitSource {
    /**
     * checked, level and visible have no SerializedName and public setters, so Gson maps them by
     * field name and code may change them.
     */
    var checked: Boolean = false
    @SerializedName("auto_subscribe")
    var autoSubscribe: Int = 0
        private set
    var level: Int = 0
    var visible: Boolean = false
    @SerializedName("description")
    private var description: String? = null
    @SerializedName("has_subscribed")
    var hasSubscribed: Int = 0
        private set
    @SerializedName("icon_url")
    var iconUrl: String? = null
        private set
    @SerializedName("source_id")
    var sourceId: Long = 0
        private set
    @SerializedName("source_name")
    var sourceName: String? = null
        private set
    @SerializedName("user_auth_info")
    private var userAuthInfo: String? = null
}

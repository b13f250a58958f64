/*
 * Holds a partner's description, button text and profile URL, read by Gson under the serialized
 * names and written back under the same keys by toJson.
 */
package com.ss.android.application.article.video

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class PgcPartner(
    @SerializedName("description")
    val description: String?,

    @SerializedName("enter_button")
    val enterBtnText: String?,

    @SerializedName("profile_url")
    val profileUrl: String?
) {

    /**
     * A null field is left out, because JSONObject.put with a null value removes the key.
     */
    fun toJson() = JSONObject().apply {
        put("description", description)
        put("enter_button", enterBtnText)
        put("profile_url", profileUrl)
    }
}

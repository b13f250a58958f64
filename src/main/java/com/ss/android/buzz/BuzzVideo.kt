/*
 * Holds one video record that Gson fills from the SerializedName keys. Only the id and the share
 * download URL can be read from outside. Equality, hashing and the string form all depend on the
 * id alone.
 */
package com.ss.android.buzz

import com.google.gson.annotations.SerializedName

class BuzzVideo(@SerializedName("id")
                val id: String = "") {

    @SerializedName("duration")
    private var duration: Int = 0

    @SerializedName("height")
    private var height: Int = 0

    @SerializedName("width")
    private var width: Int = 0

    @SerializedName("site")
    private var site: String = ""

    @SerializedName("cdn_url")
    private var cdnUrl: String = ""

    @SerializedName("description")
    private var description: String = ""

    @SerializedName("url_list")
    private var urlList: List<Any>? = null

    @SerializedName("title")
    private var title: String = ""

    @SerializedName("landscape_enabled")
    private var landscapeEnabled: Boolean = false

    @SerializedName("video_share_download_url")
    var videoShareDownloadUrl: String? = null
        private set

    @SerializedName("type")
    private var type: String = ""

    @SerializedName("list_play")
    private var listPlay: Boolean = false

    /**
     * This field is nullable and defaults to 1 rather than 0, so an explicit JSON null can replace
     * the default.
     */
    @SerializedName("video_status")
    private var videoStatus: Int? = 1

    /**
     * Two videos with the same id are equal even when every other field differs. Two videos left
     * at the default empty id are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is BuzzVideo) {
            return id == other.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "BuzzVideo(id=$id)"
    }

    companion object
}

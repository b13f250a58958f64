/*
 * Holds two switches, one for comments and one for sharing, both true by default. Gson maps them
 * from the JSON keys "1" and "2", and the setters and getters just replace or read them.
 */
package com.ss.android.buzz

import com.google.gson.annotations.SerializedName

class CommentShareSettings {
    @SerializedName("1")
    private var enableComment: Boolean = true //是否开启评论

    @SerializedName("2")
    private var enableShare: Boolean = true  // 是否开启分享

    fun setEnableComment(enableComment: Boolean) {
        this.enableComment = enableComment
    }

    fun isEnableComment(): Boolean {
        return enableComment
    }

    fun setEnableShare(enableShare: Boolean) {
        this.enableShare = enableShare
    }

    fun isEnableShare(): Boolean {
        return enableShare
    }

    companion object {
    }
}

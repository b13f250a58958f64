/*
 * Holds a share channel's display text plus the package and class names that Gson maps from JSON.
 */
package com.ss.android.share

import com.google.gson.annotations.SerializedName

data class ShareChannelPkgInfo(
    @SerializedName("text") val text: String? = null,
    @SerializedName("packageName") val packageName: String? = null,
    @SerializedName("className") val className: String? = null
)

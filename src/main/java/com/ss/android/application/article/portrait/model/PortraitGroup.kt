/*
 * Gson model of a named group of portrait sources. hasMore and id are private with no accessor, so
 * only name and source are readable from outside.
 */
package com.ss.android.application.article.portrait.model

import com.google.gson.annotations.SerializedName

class PortraitGroup {
    @SerializedName("has_more")
    private var hasMore = false
    @SerializedName("id")
    private var id: Int? = null
    @SerializedName("name")
    var name: String? = null
        private set
    @SerializedName("source")
    var source: List<PortraitSource>? = null
        private set
}

/*
 * Gson model of the recommendation page: a title, the next and skip button labels, and the list of
 * PortraitGroup entries. All fields may be null.
 */
package com.ss.android.application.article.portrait.model2

import com.google.gson.annotations.SerializedName
import com.ss.android.application.article.portrait.model.PortraitGroup

class RecommendPage {
    @SerializedName("title") val title: String? = null
    @SerializedName("next_button") val nextBtn: String? = null
    @SerializedName("skip_button") val skipBtn: String? = null
    @SerializedName("content") val content: List<PortraitGroup>? = null
}

/*
 * Gson model of the basic page: a title, the next and skip button labels, and optional gender and
 * age sections. Every field may be null.
 */
package com.ss.android.application.article.portrait.model2

import com.google.gson.annotations.SerializedName

class PortraitPage {
    @SerializedName("title") val title: String? = null
    @SerializedName("next_button") val nextBtn: String? = null
    @SerializedName("skip_button") val skipBtn: String? = null
    @SerializedName("gender") val gender: GenderSection? = null
    @SerializedName("age") val age: AgeSection? = null
}

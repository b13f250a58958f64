/*
 * Gson model for the gender block: a heading and the PortraitChannel options rendered by the
 * gender binders.
 */
package com.ss.android.application.article.portrait.model2

import com.google.gson.annotations.SerializedName
import com.ss.android.application.article.portrait.model.PortraitChannel

class GenderSection {
    @SerializedName("title") val title: String? = null
    @SerializedName("content") val content: List<PortraitChannel>? = null
}

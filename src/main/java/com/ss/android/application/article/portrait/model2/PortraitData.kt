/*
 * Gson root that holds the basic page under "basic" and the recommendation page under
 * "recommend_user".
 */
package com.ss.android.application.article.portrait.model2

import com.google.gson.annotations.SerializedName

class PortraitData {
    @SerializedName("basic") val base: PortraitPage? = null
    @SerializedName("recommend_user") val recommend: RecommendPage? = null
}

/*
 * Card model for a recommended-topics card, parsed from JSON into a topic list, a title, an
 * article class and a forum style. Fields absent from the JSON keep their declared defaults.
 */
package com.ss.android.buzz.feed.topicrecommend.model

import com.google.gson.annotations.SerializedName
import com.ss.android.buzz.BuzzTopic
import com.ss.android.buzz.feed.data.AbsCardDataModel
import com.ss.android.pref.PrefKey
import java.io.Serializable

class TopicRecommendModel : AbsCardDataModel(), PrefKey, Serializable {

    @SerializedName("items")
    var cardList: ArrayList<BuzzTopic> = ArrayList()

    @SerializedName("title")
    var name: String = "Trending Topics"

    @SerializedName("article_class")
    var articleClass: String = ""

    @SerializedName("forum_style")
    var forumStyle: Int = 1
}

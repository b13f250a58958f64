package com.ss.android.buzz.feed.data

import com.bytedance.article.common.impression.ImpressionItem
import com.ss.android.buzz.BuzzArticle

/**
 * Card model that also serves as an impression item and carries an optional article; subclasses
 * implement refreshData.
 */
abstract class ImpressionCardModel : AbsCardDataModel(), ImpressionItem {

    @JvmField
    var buzz: BuzzArticle? = null

    abstract fun refreshData()

    companion object ImpressionCardCompanion {

    }

}

/*
 * Holds a title plus minimum and maximum counts, fixed at construction, with both counts
 * defaulting to zero.
 */
package com.ss.android.application.article.portrait.model

class PortraitConfig(title: String?, minCount: Int = 0, maxCount: Int = 0) {
    var title = title
        private set
    var minCount = minCount
        private set
    var maxCount = maxCount
        private set

    companion object
}

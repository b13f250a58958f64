/*
 * Holds picture_load, a BaseV3Event whose parameters are the map passed to its constructor, merged
 * in during initialization.
 */
package com.ss.android.application.app.glide.business

import com.ss.android.framework.statistic.event.BaseV3Event

class GlideBusinessEvents {
    class PictureLoadEvent(params: kotlin.collections.Map<kotlin.String, Any?>) : BaseV3Event() {
        override fun getTagName(): String {
            return "picture_load"
        }

        init {
            combineMapV3(params)
        }

    }

    companion object
}

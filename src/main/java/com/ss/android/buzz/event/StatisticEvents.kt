/*
 * Defines statistic event types, each with a fixed tag name, that gather their parameters from an
 * EventParams helper. Constructors that take a helper fill the event in init through the matching
 * function in EventParams.kt, which merges a parameter map into the event. The follow-result,
 * download-result and download events then pass their tag to helper.noOp. Events without a helper
 * carry Gson-serialized fields that are set through setters.
 */
package com.ss.android.buzz.event

import com.google.gson.annotations.SerializedName
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.statistic.event.BaseV3Event
import com.ss.android.framework.statistic.event.LegacyEvent
import org.json.JSONObject

class StatisticEvents {

    class FollowResultEvent(helper: EventParams) : BaseV3Event() {
        override fun getTagName(): String {
            return "rt_follow_result"
        }

        init {
            // Parameters are filled before helper.noOp receives the tag name.
            fillFollowResultParams(this, helper)
            helper.noOp(tagName)
        }
    }

    class DownloadResultEvent(helper: EventParams) : BaseV3Event() {
        override fun getTagName(): String {
            return "rt_download_result"
        }

        init {
            fillDownloadResultParams(this, helper)
            helper.noOp(tagName)
        }
    }

    class GroupImpressionEvent(jsonObject: JSONObject, helper: EventParams) : BaseV3Event() {
        override fun getTagName(): String {
            return "group_impression"
        }

        init {
            combineGroupImpression(this, jsonObject, helper)
        }
    }

    class DownloadEvent(helper: EventParams) : BaseV3Event() {
        override fun getTagName(): String {
            return "rt_download"
        }

        init {
            fillDownloadParams(this, helper)
            helper.noOp(tagName)
        }
    }

    class CommentImpressionEvent : LegacyEvent() {
        override fun getTagName(): String {
            return "comment_impression"
        }
    }

    class SoundBtnClickEvent(helper: EventParams) : BaseV3Event() {
        override fun getTagName(): String {
            return "sound_btn_click"
        }

        @SerializedName("is_sound_on")
        private var is_sound_on = 0

        /**
         * is_sound_on is not filled here; it stays 0 until setSoundOn is called, and Gson
         * serializes it under that same name.
         */
        init {
            fillSoundBtnParams(this, helper)
        }

        fun setSoundOn(soundOn: Int) {
            is_sound_on = soundOn
        }
    }

    /**
     * Takes no helper: auto_play_when starts as null and article_class as an empty string until
     * the setters run.
     */
    class AutoPlayChangeEvent : BaseV3Event() {
        override fun getTagName(): String {
            return "auto_play_change"
        }

        @SerializedName("auto_play_when")
        private var autoPlayType: String? = null

        @SerializedName("article_class")
        private var articleClass: String = ""

        fun setAutoPlayType(autoPlayType: String?) {
            this.autoPlayType = autoPlayType
        }

        fun setArticleClass(articleClass: String) {
            this.articleClass = articleClass
        }
    }
}

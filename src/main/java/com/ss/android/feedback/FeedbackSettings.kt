/*
 * Keeps a single boolean setting, feedback_in_feed_more, which defaults to true, in the
 * multi-process shared preferences named feedback_display_settings. Its value is copied from an
 * AppConfig, and every caller shares one lazily created instance.
 */
package com.ss.android.feedback

import android.annotation.SuppressLint
import com.ss.android.application.app.core.AppConfig
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel

class FeedbackSettings : MultiProcessSharedPrefModel() {

    val feedbackInFeedMore=
        PrefValue("feedback_in_feed_more", true)

    /** The name the share panel reads: whether its "more" lists offer feedback (action 32). */
    val clusterDownloadEnabled get() = feedbackInFeedMore

    /**
     * Version 0 and an empty onMigrate mean that stored values are never rewritten.
     */
    override fun getMigrationVersion(): Int {
        return 0
    }

    override fun onMigrate(oldVersion: Int) {}

    override fun getPrefName(): String {
        return "feedback_display_settings"
    }

    fun saveSettings(setting: AppConfig) {
        bulk(object : PrefTask {
            override fun run(editor: PrefEditor) {
                // The value is written through the editor that bulk passes to this task.
                feedbackInFeedMore.setValue(setting.mIsShowFeedbackInFeedMore, editor)
            }
        })
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var cachedInstance: FeedbackSettings? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked read see a fully built
         * instance, and the second check under the lock stops two threads from each creating one.
         */
        @JvmStatic
        val instance: FeedbackSettings
            get() = cachedInstance ?: synchronized(this) {
                cachedInstance ?: FeedbackSettings().also { cachedInstance = it }
            }
    }
}

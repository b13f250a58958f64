/*
 * Holds one FeedCellParser and one ActivityHelper in companion fields; both getters return
 * whatever is held, null included, so callers must check for null.
 */
package com.ss.android.buzz.hostapi

/**
 * holds the host api implementations
 */
class HostProvider {
    companion object {
        private var parser: FeedCellParser? = null

        fun getParser(): FeedCellParser? {
            return parser
        }

        private var activityHelper: com.ss.android.buzz.hostapi.ActivityHelper? = null
        fun getActivityHelper(): com.ss.android.buzz.hostapi.ActivityHelper? {
            return activityHelper
        }
    }
}

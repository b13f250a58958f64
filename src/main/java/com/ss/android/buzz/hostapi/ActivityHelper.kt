package com.ss.android.buzz.hostapi

import android.app.Activity
import com.ss.android.framework.statistic.context.EventParams

/**
 * host activity api to provide some function from host
 */
interface ActivityHelper {
    fun prepareActivity(activity: Activity)
    /**
     * The key is the same int checked by the isSupportedType, canHandle and isEnabled queries.
     */
    fun handleEnter(activity: Activity, whichTab: Boolean, source: String, key: Int, obj: EventParams)

    fun isSupportedType(key: Int): Boolean
    fun canHandle(key: Int): Boolean
    fun isEnabled(key: Int): Boolean
}

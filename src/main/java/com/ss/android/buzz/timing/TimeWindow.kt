/*
 * Models time windows as a sealed hierarchy, so a when over TimeWindow can cover both variants
 * without an else branch. Each window keeps a start time, an end time and a repeatable flag, but
 * only endTime and the flag are readable from outside.
 */
package com.ss.android.buzz.timing

sealed class TimeWindow(private val startTime: Long, val endTime: Long, private val repeatable: Boolean) {

    fun isRepeatable() = repeatable

    class SingleFlagTimeWindow(
        startTime: Long, endTime: Long,
        private val enabled: Boolean, repeatable: Boolean
    ) : TimeWindow(
        startTime,
        endTime,
        repeatable
    ) {
        fun isEnabled() = enabled
    }

    /**
     * Adds count, loop and limit values to the enabled flag, each exposed through its own getter.
     */
    class ExtendedTimeWindow(
        startTime: Long, endTime: Long, private val enabled: Boolean, private val count: Int,
        private val loop: Boolean, private val limit: Int, repeatable: Boolean
    ) : TimeWindow(
        startTime,
        endTime,
        repeatable
    ) {
        fun isEnabled() = enabled

        fun getCount() = count

        fun isLoop() = loop

        fun getLimit() = limit
    }
}

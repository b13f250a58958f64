/*
 * Defines a closed set of events that each carry an id, a timestamp and an optional source.
 */
package com.ss.android.event

sealed class Event(
    private val id: Long,
    val timestamp: Long,
    val source: Any?
) {
    class ValueEvent(id: Long, timestamp: Long, val handled: Boolean, eventFrom: Any) : Event(id, timestamp, eventFrom)
    /**
     * Always built with id 0, timestamp 0 and no source; its four flags can only be changed from
     * inside this class.
     */
    class EventFlags protected constructor() : Event(0, 0, null) {
        var enabled = false
            private set

        var count = 0
            private set
        var visible = false
            private set

        var level = 0
            private set
    }
}

/*
 * Object holding a nullable CacheMarker reference, which clear() resets to null.
 */
package com.ss.android.buzz.cache

object PrefKey {
    private var cachedItem: CacheMarker? = null
    fun clear() {
        cachedItem = null
    }
}

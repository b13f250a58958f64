/*
 * Declares an empty marker interface; PrefKey keeps an optional reference of this type.
 */
package com.ss.android.buzz.cache

interface CacheMarker

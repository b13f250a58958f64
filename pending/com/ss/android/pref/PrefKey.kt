package com.ss.android.pref

/**
 * Marks a model that is kept as a whole in the preferences (Gson writes all of its fields).
 */
interface PrefKey

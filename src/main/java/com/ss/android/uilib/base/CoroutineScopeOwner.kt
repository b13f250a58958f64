package com.ss.android.uilib.base

import kotlinx.coroutines.Job

interface CoroutineScopeOwner {
    /**
     * Returning null makes callers fall back to the main dispatcher.
     */
    fun getCoroutineScope(): Job?
}

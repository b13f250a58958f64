package com.ss.android.uilib.base

import kotlinx.coroutines.ba

interface CoroutineScopeOwner {
    /**
     * Returning null makes callers fall back to ao.a().
     */
    fun getCoroutineScope(): ba?
}

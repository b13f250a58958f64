package com.ss.android.uilib.base

import android.app.Activity
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

val Activity.coroutineContext: CoroutineContext get() {
    return (this as? CoroutineScopeOwner)?.getCoroutineScope() ?: Dispatchers.Main
}

/**
 * A null context, or one not implementing CoroutineScopeOwner, falls back to the main dispatcher.
 */
fun getCoroutineContext(context: Context?): CoroutineContext {
    return (context as? CoroutineScopeOwner)?.getCoroutineScope() ?: Dispatchers.Main
}

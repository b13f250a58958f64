package com.ss.android.uilib.base

import android.app.Activity
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ao

val Activity.coroutineContext: CoroutineContext get() {
    return (this as? CoroutineScopeOwner)?.getCoroutineScope() ?: ao.a()
}

/**
 * A null context, or one not implementing CoroutineScopeOwner, falls back to ao.a().
 */
fun getCoroutineContext(context: Context?): CoroutineContext {
    return (context as? CoroutineScopeOwner)?.getCoroutineScope() ?: ao.a()
}

@file:JvmName("ContextUtilsKt")

package com.ss.android.buzz

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

/**
 * try to find AppCompatActivity from a given context.
 * the receiver must be a context or its wrapper.
 */
fun Context.findAppCompatActivity(): AppCompatActivity? {
    var ctx = this
    // Walks down the wrapper chain through baseContext; stops with null at the first context that
    // is not a ContextWrapper, such as an application base context.
    while (ctx is ContextWrapper) {
        if (ctx is AppCompatActivity) {
            return ctx
        }
        ctx = ctx.baseContext
    }
    return null
}

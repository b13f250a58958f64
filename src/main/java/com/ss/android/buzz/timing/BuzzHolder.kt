/*
 * Holds an optional article read through getData; it starts as null.
 */
package com.ss.android.buzz.timing

import com.ss.android.buzz.BuzzArticle

class BuzzHolder {

    private var buzz: BuzzArticle? = null
    fun getData(): BuzzArticle? = buzz

}

/*
 * Keeps a debug switch set through setDebugEnabled; bindArticleView accepts a view and an article
 * and does nothing.
 */
package com.ss.android.utils

import android.widget.TextView
import com.ss.android.application.article.article.Article

object DebugFlags {

    private var debugEnabled = false

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    @JvmStatic
    fun bindArticleView(view: TextView?, article: Article?) {

    }
}

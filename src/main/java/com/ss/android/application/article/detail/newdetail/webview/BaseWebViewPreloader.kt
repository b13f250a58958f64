/*
 * Defines the preload and clear contract shared by the preloaders and derives a URL's origin for
 * them.
 */
package com.ss.android.application.article.detail.newdetail.webview

import com.ss.android.framework.IntentHelper

abstract class BaseWebViewPreloader {
    abstract fun preload(webUrl: String)
    abstract fun clear()
    fun extractOrigin(url: String): String? {
        if (!IntentHelper.isValidUrl(url)) {
            return null
        }

        var i = 0
        var slashes = 0
        val len = url.length
        val chars = url.toCharArray()
        while (i < len) {
            if (chars[i++] == '/')
                slashes++
            if (slashes == 3)
                break
            if(i > 71) return null  //too long, not possible
        }

        return url.substring(0, i - 1)
    }
}

/*
 * Handles in-page URIs for the page callback. Intent URIs open as ACTION_VIEW intents, the
 * abemaReport host opens the share dialog, and anything else returns false so the caller can pass
 * it on.
 */
package com.ss.android.application.article.detail.abemaTV

import android.content.Intent
import android.net.Uri

class AbemaUriHandler(private val context: AbemaPageCallback) {

    companion object UriHandlerCompanion {}

    fun handleUri(uri: Uri): Boolean {
        // Stays true once the intent branch is taken, even if opening it throws
        var handled = false
        try {
            if (!isSupportedScheme(uri)) {
                return false
            }

            if ("intent" == uri.scheme) {
                handled = true
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.openIntent(intent)
                return true
            }

            val host = uri.host
            when (host) {
                "abemaReport" -> {
                    context.onMoreClicked()
                    return true
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return handled
    }

    /**
     * A null uri gives false, and an exception while reading the scheme counts as supported.
     */
    private fun isSupportedScheme(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        try {
            return "bytedance" == uri.scheme || "sslocal" == uri.scheme || "intent" == uri.scheme
        } catch (exception: Exception) {
            return true
        }
    }
}

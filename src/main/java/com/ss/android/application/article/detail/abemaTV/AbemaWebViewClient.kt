/*
 * Sends each page navigation first to AbemaUriHandler and then to the JS bridge handler, and tells
 * the page to hide its loading view when a page finishes.
 */
package com.ss.android.application.article.detail.abemaTV

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ss.android.application.app.schema.JsBridgeHandler
import com.ss.android.framework.IntentHelper
import com.ss.android.utils.kit.string.StringUtils

class AbemaWebViewClient(private val mMainPage: AbemaPageCallback, private val mAbemaJsBridgeHandler: AbemaUriHandler, private val mArticleJSBridge: JsBridgeHandler) : WebViewClient() {

     /**
      * Returning false lets the WebView load the URL itself. That happens for empty URLs, URLs
      * IntentHelper treats as intent URLs and parse failures, and it also happens whenever
      * shouldIntercept returns false.
      */
     override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (StringUtils.isEmpty(url)) {
            return false
        } else if (IntentHelper.isIntentUrl(url)) {
            return false
        } else {
            try {
                val uri = Uri.parse(url)
                return if (mAbemaJsBridgeHandler.handleUri(uri)) {
                    true
                } else {
                    mArticleJSBridge.shouldIntercept(uri)
                }
            } catch (e: Exception) {
                return false
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mMainPage.hideLoading()
    }
}

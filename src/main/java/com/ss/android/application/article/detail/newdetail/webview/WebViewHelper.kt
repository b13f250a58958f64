/*
 * Provides static helpers for pooled WebViews. One halts a view and blanks it. The other points
 * its cache at the app cache directory and turns on caching, DOM storage and databases. Any
 * exception while configuring is logged, and settings applied before the exception stay in place.
 */
package com.ss.android.application.article.detail.newdetail.webview

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.ss.android.application.app.core.WebViewHelper as HybridHelper
import com.ss.android.framework.statistic.CrashReporter

class WebViewHelper: HybridHelper() {
    companion object {
        fun stopWebView(webView: WebView?) {
            webView?.let {
                it.stopLoading()
                // Loading about:blank replaces whatever page the view was showing.
                it.loadUrl("about:blank")
            }
        }
        //创建 webview cache 缓存
        fun configureCache(webView: WebView, context: Context) {
            val appCacheDir = context.cacheDir
            try {
                // The settings below are applied only if the directory exists after this attempt.
                if (!appCacheDir.isDirectory) {
                    appCacheDir.mkdirs()
                }
                if (appCacheDir.exists()) {
                    val settings = webView.settings
                    val cachePath = appCacheDir.path
                    settings.setAppCachePath(cachePath)
                    settings.setAppCacheEnabled(true)
                    // In this mode cached resources are used even when expired, and the network is
                    // used only when nothing is cached.
                    settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    settings.domStorageEnabled = true
                    settings.databaseEnabled = true

                    // 允许第三方 cookie，混合内容使用兼容模式
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // These calls need API 21, hence the version check.
                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    }
                }
            } catch (e: Exception) {
                CrashReporter.logException(e)
            }

        }
    }
}

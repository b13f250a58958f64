/*
 * Adapts the shared WebViewPool to the preloader contract using the application context; clear
 * releases the whole pool, not only this preloader's use of it.
 */
package com.ss.android.application.article.detail.newdetail.webview

import com.ss.android.application.app.core.BaseApplication

class WebViewPoolPreloader: BaseWebViewPreloader() {
    private var webViewPool: WebViewPool? = null
    init{
        webViewPool = WebViewPool.get(BaseApplication.getInstance())
    }

    override fun preload(webUrl: String){
        webViewPool?.preload(webUrl)
    }

    override fun clear(){
       webViewPool?.releaseAll()
    }
}

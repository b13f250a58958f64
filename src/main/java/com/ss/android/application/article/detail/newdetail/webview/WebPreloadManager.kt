/*
 * Holds one process-wide preload manager tied to a numeric type and forwards preload calls to the
 * delegate chosen for that type. Asking for a different type clears and drops the old delegate
 * before building a new manager, while asking for the current type reuses the instance.
 */
package com.ss.android.application.article.detail.newdetail.webview

import com.ss.android.application.article.detail.newdetail.UrlPrefetcher

class WebPreloadManager private constructor(type: Int){
    companion object {
        private var currentType = -1
        private var instance: WebPreloadManager? = null

        fun getOrCreate(type: Int): WebPreloadManager?{
            when(type) {
                -1 -> {
                    return null
                }
                currentType -> {
                    if(null == instance) {
                        instance = WebPreloadManager(type)
                    }
                }
                else -> {
                    instance?.delegate?.clear()
                    instance?.delegate = null
                    instance = null
                    currentType = type
                    instance = WebPreloadManager(type)
                }
            }

            return instance
        }
    }

    fun preload(webUrl: String){
        delegate?.preload(webUrl)
    }

    private var delegate: BaseWebViewPreloader? = null
    /**
     * Types other than 1 and 2 leave delegate null, so preload does nothing.
     */
    init {
        // 1: url prefetch, 2: webview pool
        when(type){
            2 -> {delegate = WebViewPoolPreloader()}
            1 -> {delegate = UrlPrefetcher()}
        }
    }
}

/*
 * Warms the network connection for a page by sending one background GET per origin and discarding
 * the response. Origins already held in a 16-entry LRU are skipped. The origin is recorded before
 * the request runs, so a failed request is not retried until the origin is evicted or clear
 * empties the set.
 */
package com.ss.android.application.article.detail.newdetail

import com.ss.android.application.article.detail.newdetail.webview.BaseWebViewPreloader
import com.ss.android.framework.IntentHelper
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.framework.threadpool.ThreadPools
import okhttp3.OkHttpClient
import okhttp3.Request

class UrlPrefetcher: BaseWebViewPreloader() {

    companion object

    private val httpClient = OkHttpClient()

    @Volatile
    private var prefetchedUrls = LRUCacheLinkedHashMap<String, Boolean>(16, true)

    override fun preload(webUrl: String) {
        if(!IntentHelper.isValidUrl(webUrl)) return
        val origin = extractOrigin(webUrl)
        origin?.let {
            if (prefetchedUrls.containsKey(it)) {
                return
            } else {
                prefetchedUrls[it] = true
                ThreadPools.execute(Runnable {
                    // The full URL is requested, though deduplication is by origin.
                    val request: Request = Request.Builder().url(webUrl).build()
                    try {
                        // The response is never read and is closed at once. The request is made only to warm
                        // connection and cache state.
                        httpClient.newCall(request).execute().close()
                    } catch (e: Exception) {
                        // Errors are only logged; the origin stays in prefetchedUrls.
                        CrashReporter.logException(e)
                    }
                })
            }
        }
    }

    override fun clear() {
        prefetchedUrls.clear()
    }
}

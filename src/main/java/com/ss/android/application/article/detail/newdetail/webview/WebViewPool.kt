/*
 * Keeps a process-wide pool of offscreen WebViews that load URLs ahead of time so their pages are
 * cached. preload queues a URL, and a free view takes the newest queued URL. When a page finishes,
 * the view's client records the URL in urlCache, frees the view and pulls the next queued URL. A
 * slot is busy while webViewIds holds that view's id, and it is freed by writing -1. Pool size is
 * read from DisplaySettings once, when the singleton is built.
 */
package com.ss.android.application.article.detail.newdetail.webview

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ss.android.application.app.display.DisplaySettings
import com.ss.android.application.article.detail.newdetail.LRUCacheLinkedHashMap
import com.ss.android.framework.IntentHelper
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.uilib.util.ViewUtils
import java.util.ArrayDeque
import java.util.Collections
import java.util.Queue

class WebViewPool private constructor() {

    companion object {
        @Volatile
        private var instance: WebViewPool? = null

        /**
         * Double-checked locking builds the pool and its views once, until releaseAll clears
         * instance.
         */
        fun get(context: Context): WebViewPool {
            return instance ?: synchronized(this) {
                instance ?: WebViewPool().also {
                    it.createViews(context)
                    instance = it
                }
            }
        }
    }


    /**
     * A null setting gives 0; then no views exist, so URLs are queued but never loaded.
     */
    private val poolSize = DisplaySettings.getInstance().webviewPoolSize.getValue() ?: 0
    private val webViews: ArrayList<WebView> = ArrayList()
    private var urlCache: LRUCacheLinkedHashMap<String, Boolean> = LRUCacheLinkedHashMap(16)
    /**
     * LIFO: the most recently offered URL is loaded first.
     */
    private var pendingUrls: Queue<String> = Collections.asLifoQueue(ArrayDeque())
    //the pos of loading, reset to -1 when success
    private val webViewIds: IntArray = IntArray(poolSize)
    private val loadedUrls: Array<String?> = kotlin.arrayOfNulls(poolSize)
    private val loadTimes: LongArray = LongArray(poolSize)

    fun preload(url: String){

        if(!IntentHelper.isValidUrl(url)) return

        // containsPendingKey also marks the URL as pending, so a repeat call while it loads
        // returns here; the mark is dropped when onPageFinished puts the URL.
        if(urlCache.containsKey(url) || urlCache.containsPendingKey(url)) return

        try {
            pendingUrls.offer(url)
            loadNextPendingUrl()
        }catch(e: Exception){
            CrashReporter.logException(e)
        }

    }

    private fun loadNextPendingUrl(){
        // If every view is busy the URL stays queued until an onPageFinished calls this again.
        findAvailableView()?.let { view ->
            val url = pendingUrls.poll()
            url?.let {
                loadUrlInView(view, url)
            }
        }
    }

    /**
     * Destroys the views but leaves them in webViews and resets no slot state. urlCache is
     * emptied, but pendingUrls is not. The next get builds a new pool.
     */
    fun releaseAll(){
        for(webView in webViews){
            WebViewHelper.stopWebView(webView)
            destroyView(webView)
        }
        urlCache.clear()
        instance = null
    }

    private inner class PreloadWebViewClient: WebViewClient(){
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The tag holds the URL that loadUrlInView asked for, so the cache is keyed by that
            // URL rather than by the url argument, which can differ.
            val correctUrl: String = view.tag as String
            urlCache[correctUrl] = true
            if(IntentHelper.isValidUrl(correctUrl)) {
                // update this view from available => loaded
                webViews.withIndex().forEach {
                    if(view == it.value){
                        webViewIds[it.index] = -1
                    }
                }
            }
            //attempt to load next pending url if any
            try {
                loadNextPendingUrl()
            }catch (e: Exception){
                CrashReporter.logException(e)
            }
        }

    }

    private fun findAvailableView(): WebView?{
        webViews.withIndex().forEach {
            // Entries start at 0 and are set to -1 when freed; a view is busy only while its entry
            // equals its own id.
            if(it.value.getId() != webViewIds[it.index]){
                return it.value
            }
        }
        return null
    }

    private fun createViews(context: Context){
        for(idx in 0 until poolSize){
            var webView: WebView? = null
            try {
                webView = WebView(context)
            } catch (e: Exception) {
                CrashReporter.logException(e)
            }

            webView?.apply {
                id = ViewUtils.generateViewId()
                webViewClient = PreloadWebViewClient()
                WebViewHelper.configureCache(this, context)
                webViews.add(this)
            }
        }
    }

    private fun loadUrlInView(webView: WebView?, url: String){
        webView?.let {
            val viewIdx: Int = webViews.indexOf(it)
            if(viewIdx < 0)
                return
            // Marking the slot busy before loading keeps findAvailableView from handing this view
            // out again.
            loadTimes[viewIdx] = System.currentTimeMillis()
            webViewIds[viewIdx] = it.id
            loadedUrls[viewIdx] = url

            // Same URL already shown: at progress 100 the slot is freed and cached at once, at 1
            // to 99 it stays busy until onPageFinished, and at 0 the page is reloaded.
            if ( TextUtils.equals(url, it.url)){
                if (it.progress > 0){
                    if (it.progress >= 100) {
                        webViewIds[viewIdx] = -1
                        urlCache[url] = true
                    }
                }else{
                    it.reload()
                }
            }else{
                it.loadUrl(url)
                // onPageFinished reads this tag to learn which requested URL finished.
                it.tag = url
            }
        }
    }

    private fun destroyView(webView: WebView?){
        webView?.apply{
            this.destroy()
        }
    }
}

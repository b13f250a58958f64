/*
 * Starts one feed request early, while the app's init config is still loading, and lets the
 * regular feed query take over its result. startRequest builds a query and runs it on an
 * ArticleQueryThread. onRequestDone, set as that query's callback, records the outcome and wakes
 * any thread blocked in awaitResult. awaitResult hands back the prefetched query only when it
 * matches the caller's category, config mark and bottom tab and the caller has no local cache,
 * waiting on lock if the result has not arrived yet. All state is static and volatile, shared
 * between the request thread and callers.
 */
package com.ss.android.application.article.feed.prefetch;

import android.text.TextUtils;

import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;

public class FeedPrefetcher {
    /**
     * Set true only when startRequest ran before init config loaded, and cleared on a successful
     * result. A failure leaves it set.
     */
    public static volatile boolean prefetching;
    public static volatile boolean prefetchEnabled = true;

    private static volatile boolean lastSuccess;
    private static volatile ArticleQuery pendingRequest;
    private static volatile ArticleQuery lastResult;
    private static final Object lock = new Object();
    private static volatile boolean resultArrived = false;

    public static void startRequest(String category) {
        // Once init config is loaded there is nothing to prefetch, and awaitResult then returns
        // null at its first check.
        prefetching = !AppInitConfig.getInstance().isConfigLoaded();
        if (!prefetching) {
            return;
        }
        prefetch(category);
    }

    private static boolean prefetch(String category) {
        String dcdCategory = "0";
        String bottomTab = "General";
        // The "video" category gets its own category id and bottom tab; every other value uses the
        // general ones.
        if (TextUtils.equals(category, "video")) {
            dcdCategory = "13";
            bottomTab = "Video";
        }
        synchronized (lock) {
            pendingRequest = new ArticleQuery(1, 10000, dcdCategory, "general", false, 0L,
                    0L, 5, false, false, null, null, null, "", bottomTab);
            // The prefetch query is marked as having a local cache.
            pendingRequest.hasLocalCache = true;
            // Results from any earlier prefetch are cleared before the new thread starts, so
            // awaitResult cannot pick up a stale answer.
            resultArrived = false;
            lastResult = null;
            pendingRequest.prefetchCallback = (boolean success, ArticleQuery query) -> onRequestDone(success, query);
            ArticleQueryThread thread = new ArticleQueryThread(BVApplication.getInstance(), null,
                    pendingRequest);
            thread.start();
            return true;
        }
    }

    private static void onRequestDone(boolean status, ArticleQuery query) {
        lastSuccess = status;
        resultArrived = true;
        if (status) {
            // On failure prefetching stays true, but resultArrived with lastSuccess false makes
            // awaitResult return null without waiting.
            prefetching = false;
        }
        lastResult = query;
        // Java requires holding the monitor to call notifyAll, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public static ArticleQuery awaitResult(ArticleQuery query) {
        // A caller gets null when no prefetch is active or a previous wait has already dropped the
        // pending request.
        if (!prefetching || query == null || pendingRequest == null) return null;
        if (!TextUtils.equals(query.category, pendingRequest.category)
                || !TextUtils.equals(query.categoryConfigMark, pendingRequest.categoryConfigMark)
                || !TextUtils.equals(query.bottomTab, pendingRequest.bottomTab)) {
            return null;
        } else if (query.hasLocalCache) {
            return null;
        } else if (resultArrived) {
            // Fast path: the result is already in, so there is no locking or waiting.
            return lastSuccess ? lastResult : null;
        } else {
            synchronized (lock) {
                try {
                    // Waits with no timeout, so it relies on onRequestDone being called.
                    while (!resultArrived) {
                        lock.wait();
                    }
                    if (lastSuccess && lastResult != null) {
                        ArticleQuery result = lastResult;
                        // Clearing it hands the result out once; later calls find lastResult null
                        // and get null back.
                        lastResult = null;
                        return result;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached on failure, a null result or interruption, and dropping the request makes
            // every later call return null at the first check.
            pendingRequest = null;
            return null;
        }
    }

}

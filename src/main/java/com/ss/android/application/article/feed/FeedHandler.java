/*
 * Passes finished ArticleQuery messages from the Android message queue to a FeedCallback reached
 * through a WeakReference, so once the callback is collected, messages are dropped silently. A
 * what of 10 becomes result true and 11 becomes false; any other what is ignored.
 */
package com.ss.android.application.article.feed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FeedHandler extends Handler {
    private final WeakReference<FeedCallback> callbackRef;
    private final FeedCallback callback;

    public FeedHandler(FeedCallback cb) {
        callbackRef = new WeakReference<>(cb);
        callback = null;
    }

    @Override
    public void handleMessage(Message msg) {
        FeedCallback cb;
        if (callback != null) {
            cb = callback;
        } else {
            cb = callbackRef.get();
        }
        if (cb == null) {
            return;
        }
        boolean result;
        ArticleQuery articleQuery;

        if (msg.what == 10) {
            result = true;
        } else if (msg.what == 11) {
            result = false;
        } else {
            return;
        }
        // msg.obj must be an ArticleQuery for what 10 and 11: any other type throws
        // ClassCastException, and null throws when statusCode is read.
        articleQuery = (ArticleQuery)msg.obj;
        // status 403 is reported on its own instead of as a result
        if (articleQuery.statusCode == 403) {
            cb.onFeedError(articleQuery.statusCode);
        } else {
            cb.onResult(result, articleQuery);
        }
    }
}

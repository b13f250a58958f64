/*
 * Interface with a no-argument recycle hook and a boolean visibility query.
 */
package com.ss.android.application.article.feed.holder.callback;

public interface FeedItemCallback {
    void onRecycled();
    boolean isVisibleToUser();
}

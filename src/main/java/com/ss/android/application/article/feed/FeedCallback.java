/*
 * Receives either a finished ArticleQuery with a success flag or a bare error status.
 */
package com.ss.android.application.article.feed;

public interface FeedCallback {
    void onResult(boolean result, ArticleQuery articleQuery);
    void onFeedError(int statusCode);
}

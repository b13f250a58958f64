package com.ss.android.application.article.feed.listener;

import com.ss.android.application.article.feed.ArticleQuery;

/**
 * feed结果回调
 */
public interface FeedResultCallback {

    /**
     * Feed result callback
     * @param result Result query params.
     */
    void onFeedResult(final ArticleQuery result);

}

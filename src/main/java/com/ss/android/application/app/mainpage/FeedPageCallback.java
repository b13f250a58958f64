/*
 * Reports whether a feed is active, and checks or selects a given feed callback.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.feed.FeedListCallback;

public interface FeedPageCallback {
    boolean isFeedActive();

    boolean canHandleFeed(FeedListCallback feedCallback);

    void onFeedSelected(FeedListCallback feedCallback);
}

package com.ss.android.application.article.feed.helper;

import android.content.Context;

import com.ss.android.application.article.video.preload.VideoPreloader;

/**
 * Gets the feed's preloading ready when the main page is created: it starts the video cache that
 * feed cells preload their videos into.
 */
public class FeedPreloadHelper {
    private static final FeedPreloadHelper INSTANCE = new FeedPreloadHelper();

    private FeedPreloadHelper() {
    }

    /**
     * The context is ignored; every caller shares the one instance.
     */
    public static FeedPreloadHelper get(Context context) {
        return INSTANCE;
    }

    public void init() {
        VideoPreloader.startVideoCache();
    }
}

/*
 * Process-wide holder for two flags that hide video view counts in the single-column and
 * double-column video feeds. The config object is read from DisplaySettings when the singleton is
 * built. loadConfig copies its two flags into fields, and both getters return false until it has
 * run.
 */
package com.ss.android.application.article.feed.helper;

import android.content.Context;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.display.DisplaySettings;

/**
 * Settings for feeds
 */

public class FeedDisplaySettings {

    private static volatile FeedDisplaySettings sInstance;

    private boolean hideFeedVideoViewCount;
    private boolean hideDoubleListVideoViewCount;

    private AppConfig.ViewCountConfig config
            = DisplaySettings.getInstance().buzzVideoViewCountConfig.getValue();


    private FeedDisplaySettings(Context context) {
    }

    /**
     * Uses double-checked locking on the volatile field, so later calls return the first instance
     * whatever context they pass.
     */
    public static FeedDisplaySettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FeedDisplaySettings.class) {
                if (sInstance == null) {
                    sInstance = new FeedDisplaySettings(context);
                }
            }
        }
        return sInstance;
    }

    public void loadConfig() {
        hideFeedVideoViewCount = config.hideFeedVideoViewCount;
        hideDoubleListVideoViewCount = config.hideDoubleListVideoViewCount;
    }

    /**
     * 视频信息流，是否需要隐藏观看数配置
     */
    public boolean isFeedVideoViewCountHidden() {
        return hideFeedVideoViewCount;
    }

    /**
     * 双列视频信息流，是否需要隐藏观看数配置
     */
    public boolean isDoubleListVideoViewCountHidden() {
        return hideDoubleListVideoViewCount;
    }
}

/*
 * Decides whether a feed category's cached results have expired, and logs the inputs of each
 * check.
 */
package com.ss.android.application.article.feed;

import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.utils.app.TimeFormatter;

public class FeedCacheExpiry {

    /**
     * True only when tracing is on, the category is "72" and lastQueryTime falls on a different
     * day from now. For example, tracing on, "72" and a query from yesterday gives true, while the
     * same day gives false; any other category never expires here.
     */
    public static boolean isCacheExpired(String categoryName, long lastQueryTime) {
        boolean isTheSameDay = TimeFormatter.isSameDay(System.currentTimeMillis(), lastQueryTime);
        com.bytedance.common.utility.Logger.d("FeedCacheExpireHelper",
                "categoryName-->" + categoryName + ", lastQueryTime-->" + lastQueryTime + ", isTheSameDay-->" + isTheSameDay);
        //只有"72"分类，且跨天时，才timeout
        return StatisticFlags.isTracingEnabled()
                &&
                "72".equals(categoryName)
                &&
                !isTheSameDay;
    }
}

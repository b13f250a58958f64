/*
 * Gathers the base URL, API version, feed host list, two article paths and BuzzApiUrls.commentsUrl
 * into one ApiConfig, passed to its constructor in that order.
 */
package com.ss.android.framework.config;

import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.utils.ApiConfig;

import java.util.List;

public class ApiParamsProvider {
    public static ApiConfig createApiParams() {
        return new ApiConfig(
                getBaseUrl(),
                getApiVersion(),
                getFeedCategories(),
                getContentPath(),
                getFullArticlePath(),
                getAppKey()
        );
    }

    public static String getBaseUrl() {
        return ApiEndpoints.httpsAppUrl;
    }

    public static int getApiVersion() {
        // Matches the 830 segment in the paths below and in ApiEndpoints.
        return 830;
    }

    private static String getContentPath() {
        return "/api/830/article/content/1/";
    }

    private static String getFullArticlePath() {
        return "/api/830/article/full/1/";
    }

    private static List<String> getFeedCategories() {
        // Uses detailHosts when it has entries, and falls back to defaultHosts when it is null or
        // empty.
        return ArticleQueryThread.detailHosts == null || ArticleQueryThread.detailHosts.isEmpty()
                ? ArticleQueryThread.defaultHosts
                : ArticleQueryThread.detailHosts;
    }

    private static String getAppKey() {
        return BuzzApiUrls.commentsUrl;
    }
}

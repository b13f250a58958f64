/*
 * Extends AppApiUrls with the feed, comment, history, favorites and video endpoints. While the
 * class is being initialized, it also gives the device-info collection URL to AntiFraudManager.
 * The two tab ID arrays are plain lookup tables kept with the endpoints.
 */
package com.ss.android.application.app.core;

import com.bytedance.common.antifraud.AntiFraudManager;

public class BuzzApiUrls extends com.ss.android.application.app.core.AppApiUrls {
    public static final String articleCategoryUrl = buildAppUrl("/api/830/service/article_category");

    public static final String streamUrl = buildAppUrl("/api/830/stream");

    public static final String faqUrl = System.getProperty("app.api.base_url", "http://" + appHost) + "/faq/intelligent/";

    public static final String deviceInfoUrl = buildAppUrl("/rc/device_info/v1/collection/");

    static {
        // Static initializers run in textual order, so deviceInfoUrl must be declared above this
        // block. If it were declared below, the block would assign null.
        AntiFraudManager.defaultUrl = deviceInfoUrl;
    }

    public static final String favoritesUrl = buildAppUrl("/api/830/favorites");

    public static final String myPostsUrl = buildAppUrl("/api/830/stream/my_posts");

    public static final String historyUrl = buildAppUrl("/api/830/history");
    public static final String historyDeleteUrl = buildAppUrl("/api/830/history/delete");

    public static final String likedUrl = buildAppUrl("/api/830/liked");

    public static final String shortVideoUrl = buildAppUrl("/api/830/stream/short_video");

    public static final String commentsUrl = buildAppUrl("/api/830/comment/comments");

    public static final String commentDetailUrl = buildAppUrl("/api/830/comment/detail");
    public static final String commentStatsUrl = buildAppUrl("/api/830/comment/stats");
    public static final String postCommentUrl = buildAppUrl("/api/830/comment/post_comment");
    public static final String actionPushUrl = buildAppUrl("/api/830/action/push");
    public static final String dislikePushUrl = buildAppUrl("/api/830/dislike/push");
    public static final String deleteCommentUrl = buildAppUrl("/api/830/comment/delete_comment");
    public static final String appUpdateUrl = buildAppUrl("/api/830/service/app_update");

    /**
     * The URL ends with "video_id=", so callers append the ID directly. It is built on
     * httpsAppBaseUrl rather than through buildAppUrl.
     */
    public static final String videoPlayInfoUrl = httpsAppBaseUrl + "/video/openapi/v1/?action=GetVideoPlayInfo&nobase64=true&video_id=";

    /**
     * The two tab ID arrays differ only in their first entry.
     */
    public static final int[] primaryTabIds = new int[]{17, 14, 18, 20};
    public static final int[] secondaryTabIds = new int[]{15, 14, 18, 20};
}

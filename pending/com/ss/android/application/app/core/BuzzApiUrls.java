package com.ss.android.application.app.core;

import com.bytedance.common.antifraud.AntiFraudManager;

public class BuzzApiUrls extends com.ss.android.application.app.core.AppApiUrls {
    public static final String articleCategoryUrl = apiUrl("/api/830/service/article_category");

    public static final String streamUrl = apiUrl("/api/830/stream");

    public static final String faqUrl = "http://" + apiHost + "/faq/intelligent/";

    public static final String deviceInfoUrl = apiUrl("/rc/device_info/v1/collection/");

    static {
        AntiFraudManager.defaultUrl = deviceInfoUrl;
    }

    public static final String favoritesUrl = userApiUrl("/api/830/favorites");

    public static final String myPostsUrl = userApiUrl("/api/830/stream/my_posts");

    public static final String historyUrl = userApiUrl("/api/830/history");
    public static final String historyDeleteUrl = userApiUrl("/api/830/history/delete");

    public static final String likedUrl = userApiUrl("/api/830/liked");

    public static final String shortVideoUrl = userApiUrl("/api/830/stream/short_video");

    public static final String commentsUrl = apiUrl("/api/830/comment/comments");

    public static final String commentDetailUrl = apiUrl("/api/830/comment/detail");
    public static final String commentStatsUrl = apiUrl("/api/830/comment/stats");
    public static final String postCommentUrl = userApiUrl("/api/830/comment/post_comment");
    public static final String actionPushUrl = userApiUrl("/api/830/action/push");
    public static final String dislikePushUrl = userApiUrl("/api/830/dislike/push");
    public static final String deleteCommentUrl = apiUrl("/api/830/comment/delete_comment");
    public static final String appUpdateUrl = serviceUrl("/api/830/service/app_update");

    public static final String videoPlayInfoUrl = baseUrl + "/video/openapi/v1/?action=GetVideoPlayInfo&nobase64=true&video_id=";

    public static final int[] primaryTabIds = new int[]{17, 14, 18, 20};
    public static final int[] secondaryTabIds = new int[]{15, 14, 18, 20};
}

/*
 * Lists of ad slot names. ALL_SLOTS holds all fourteen, and the other arrays are subsets of it.
 * LARGE_SLOTS is ALL_SLOTS without "video_large" and the two post-video slots. POST_VIDEO_SLOTS
 * holds exactly those two, and FEED_FIRST_SLOTS holds the two feed_first slots.
 */
package com.ss.android.application.article.ad.model2;

/**
 * 所有ad slot配置
 */
public class AdSlotConfig {

    public static final String[] ALL_SLOTS = new String[]{"feed_first_small", "feed_first_large",
            "detail_large_image", "detail_right_image",
            "stream_large_image", "stream_right_image", "video_large",
            "related_small", "feed_post_video", "detail_post_video",
            "related", "related_below", "feed_others_below", "story_detail"};


    public static final String[] LARGE_SLOTS = new String[]{"feed_first_small", "feed_first_large",
            "detail_large_image", "detail_right_image",
            "stream_large_image", "stream_right_image",
            "related_small", "related", "related_below", "feed_others_below", "story_detail"};

    public static final String[] POST_VIDEO_SLOTS =
            new String[]{"feed_post_video", "detail_post_video"};

    public static final String[] FEED_FIRST_SLOTS = new String[]{"feed_first_small", "feed_first_large"};
}

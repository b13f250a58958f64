/*
 * Holds a push payload as plain public fields that Gson maps to and from JSON through the
 * SerializedName keys, with a nested PushExtra object under the "extra" key. Because both classes
 * have implicit no-argument constructors, Gson runs the field initializers, so keys missing from
 * parsed JSON keep the defaults set here. Some Java names differ from their keys (for example
 * "lightup" becomes lightUpScreenDuration), so the key, not the field name, decides the JSON.
 */
package com.ss.android.application.app.debug.gcm;

import com.google.gson.annotations.SerializedName;

public class PushMessage {
    /**
     * Unless overwritten, type is "article", and passThrough, filter and sound below start at 1
     * rather than Java's 0.
     */
    @SerializedName("type")
    public String type = "article";
    @SerializedName("id")
    public int id;
    @SerializedName("group_id")
    public long groupId;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("open_url")
    public String openUrl;
    @SerializedName("pass_through")
    public int passThrough = 1;
    @SerializedName("filter")
    public int filter = 1;
    /**
     * Kept as a raw string under "push_extra", apart from the structured extra object under
     * "extra".
     */
    @SerializedName("push_extra")
    public String pushExtra;

    @SerializedName("extra")
    public PushExtra extra;

    @SerializedName("sound")
    public int sound = 1;
    /**
     * Defaults to 1000 instead of 0.
     */
    @SerializedName("impr_id")
    public long imprId = 1000;

    @SerializedName("preload_article")
    public int preloadArticle;

    /**
     * Boxed types let a field stay null, and default Gson leaves null fields out of the JSON it
     * writes, so only set values are sent.
     */
    public static class PushExtra {
        @SerializedName("style")
        public Integer style;
        @SerializedName("vibrate")
        public Integer useVibrate;
        @SerializedName("delay_show_interval")
        public Long delayShowInterval;
        @SerializedName("delay_show_timeout")
        public Long delayShowTimeout;
        @SerializedName("delay_show_type")
        public Integer delayShowType;
        @SerializedName("is_floating_mode")
        public Boolean isFloatingMode; //support floating mode
        @SerializedName("show_large_image")
        public Boolean showLargeImage; //if showing large image
        @SerializedName("is_video")
        public Integer isVideo;
        @SerializedName("is_show_video_style")
        public Integer showVideoStyle;
        @SerializedName("duration")
        public Integer duration;
        @SerializedName("media_id")
        public Long mediaId;

        @SerializedName("small_image_url")
        public String smallImageUrl;
        @SerializedName("large_image_url")
        public String largeImageUrl;
        @SerializedName("show_origin_scale_image")
        public Boolean showOriginScaleImage; //if showing image with origin scale

        /**
         * Fields given -1 or another non-null default are always written, since only null fields
         * are skipped.
         */
        @SerializedName("use_app_name_for_empty_title")
        public Integer useAppNameForEmptyTitle = 1;
        @SerializedName("badge")
        public Integer badgeCount = -1;
        @SerializedName("lightup")
        public Float lightUpScreenDuration;
        @SerializedName("led")
        public Integer useLed = -1;
        @SerializedName("delay_show_strategy_type")
        public Integer delayShowStrategyType;
        @SerializedName("imprft")
        public Integer enableImprFilter = -1;
        @SerializedName("alertft")
        public Integer alertft = -1;
        @SerializedName("auto_hide")
        public Integer autoHide = -1;
        @SerializedName("bg_color_s")
        public String bgColorStr;
        @SerializedName("title_color_s")
        public String titleColorStr;
        @SerializedName("content_color_s")
        public String textColorStr;
        @SerializedName("priority")
        public String priority = "default";
        @SerializedName("floating_window_mode")
        public Integer floatingWindowMode;
        @SerializedName("alert2notify")
        public Integer alert2notify = -1;
        @SerializedName("show_right_button")
        public Integer mShowRightButton;
        /**
         * Its default of -1.0 is written to JSON as a number, not omitted.
         */
        @SerializedName("small_image_timeout")
        public Double smallImageTimeout = -1.0;
        /**
         * An explicit null matches the default, so this key is left out unless set.
         */
        @SerializedName("push_article_class")
        public String mPushArticleClass = null;
        @SerializedName("push_article_type")
        public String mPushArticleType = null;
    }
}

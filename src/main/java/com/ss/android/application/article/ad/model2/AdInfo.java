/*
 * Holds one ad as parsed from JSON by Gson, with each field bound to its key through
 * SerializedName and small nested types for images, colours, the choice logo, experiment flags and
 * dislike reasons. InhouseAd wraps an instance and reads it for display, click routing and
 * tracking. The type and DSP flag set here decide which open path a click takes. The only state
 * not filled from JSON is expireTime, which the caller must set after parsing.
 */
package com.ss.android.application.article.ad.model2;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ad.core.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    @SerializedName("id")
    public long mId;
    @SerializedName("log_extra")
    public String mLogExtra;
    @SerializedName("type")
    public String mType;
    @SerializedName("ad_style")
    public int mStyle;
    @SerializedName("ad_substyle")
    public int mSubstyle;
    @SerializedName("button_text")
    public String mButtonText;
    @SerializedName("call_to_action_color")
    public CallToActionColor mCallToActionColor;
    @SerializedName("label")
    public String mLabel;
    @SerializedName("display_type")
    public int mDisplayType;
    @SerializedName("local_style")
    public int mLocalStyle;
    /**
     * Defaults to an empty list when the key is absent, but an explicit JSON null still replaces
     * it, so readers null-check it. InhouseAd takes the first entry's URL, width and height as the
     * creative id and size.
     */
    @SerializedName("image_list")
    public List<AdImage> mImageList = new ArrayList<>();
    @SerializedName("video_info")
    public Ad.VideoInfo mVideoInfo;
    @SerializedName("show_auto_play_tip")
    public boolean mShowAutoPlayTip;
    @SerializedName("show_title_time_on_player")
    public int mShowTitleTimeOnPlayer;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("app_name")
    public String mAppName;
    @SerializedName("icon")
    public AdImage mIcon;
    @SerializedName("package")
    public String mPackageName;
    @SerializedName("source")
    public String mSource;
    @SerializedName("web_url")
    public String mWebUrl;
    @SerializedName("web_title")
    public String mWebTitle;
    @SerializedName("open_url")
    public String mOpenUrl;
    @SerializedName("download_url")
    public String mDownloadUrl;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("ad_choice_logo")
    public AdChoiceLogo mAdChoiceLogo;
    /**
     * Impression trackers: InhouseAd requests each URL on recycle, but only while a view is bound.
     */
    @SerializedName("track_url_list")
    public List<String> mTrackUrlList = new ArrayList<>();
    /**
     * Requested once per click, after the show listener is notified.
     */
    @SerializedName("click_track_url_list")
    public List<String> mClickTrackUrlList = new ArrayList<>();
    /**
     * True unless the response says otherwise; InhouseAd also treats a missing ad as auto-play.
     */
    @SerializedName("auto_play")
    public boolean mAutoPlay = true;
    @SerializedName("tea_extra")
    public String mTeaExtra;
    @SerializedName("display_timeout")
    public long mDisplayTimeout = 15000;
    @SerializedName("expire_seconds")
    public long mExpireSeconds;
    /**
     * When true, a click goes to the DSP path in InhouseAd even if the type is web or app.
     */
    @SerializedName("is_dsp")
    public boolean mIsDSP;
    @SerializedName("ab_extra")
    public AbExtra mAbExtra;
    @SerializedName("dislike_reasons")
    public List<DislikeReason> mDislikeReasons;

    /**
     * Gson skips transient fields, so this stays 0 unless set after parsing, and InhouseAd then
     * falls back to a one-day lifetime.
     */
    public transient long expireTime; // expiry timestamp in millis, not serialized

    /**
     * Exact, case-sensitive match on the type; a null type gives false for both this and isApp.
     */
    public boolean isWeb() {
        return "web".equals(mType);
    }

    public boolean isApp() {
        return "app".equals(mType);
    }

    public boolean isDsp() {
        return mIsDSP;
    }

    public static class CallToActionColor {
        @SerializedName("border")
        public String mBorder;
        @SerializedName("text")
        public String mText;
    }

    public static class AdImage {
        @SerializedName("url")
        public String mUrl;
        @SerializedName("width")
        public int mWidth;
        @SerializedName("height")
        public int mHeight;
    }

    public static class AdChoiceLogo {
        @SerializedName("uri")
        public String mUri;
        @SerializedName("width")
        public int mWidth;
        @SerializedName("height")
        public int mHeight;
        @SerializedName("url_list")
        public List<UrlItem> mUrlList;
    }

    public static class UrlItem {
        @SerializedName("url")
        public String mUrl;
    }

    public static class AbExtra {
        @SerializedName("video_should_playback")
        public boolean mVideoShouldPlayback;
        @SerializedName("video_complete_layer_transparency_inc")
        public boolean mIsVideoCompleteLayerTransparencyInc;
        @SerializedName("video_complete_icon_display")
        public boolean mIsVideoCompleteIconDisplay;
    }

    public static class DislikeReason {
        @SerializedName("id")
        public int mId;
        @SerializedName("text")
        public String mText;
    }
}

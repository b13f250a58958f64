/*
 * Common contract every ad type presents to the rest of the program: metadata getters, show
 * counting and expiry, event creation, and binding to views. AbstractAd and DefaultAd implement it
 * directly, and AdWrapper forwards most calls to another Ad, so callers can hold any of them
 * through this type. VideoInfo is the Gson-mapped video description, with its play and play-over
 * track URL lists.
 */
package com.ss.android.ad.core;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.listener.AdActionListener;
import com.ss.android.ad.listener.AdMarker;
import com.ss.android.ad.model.IntHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告模型(抽象)
 */
public interface Ad {

    int getLayoutType();

    /**
     * 广告显示图片的曝光回调事件
     */
    void setShowListener(ShowListener listener);

    String getButtonText();

    String getAppName();

    boolean isClickable();

    String getSubtitle();

    String getAdId();

    /**
     * Ad呈现的类型
     */
    String getTemplateType();

    boolean isValid();

    String getLabel();

    String getCreativeId();

    String getSourceName();

    List<String> getTrackUrls();

    String getWebUrl();

    /**
     * 评分
     */
    float getRating();

    /**
     * 图片地址
     */
    String getImageUrl();

    /**
     * 是否缓存广告
     */
    boolean isFromCache();

    String getCoverUrl();

    int getPosition();

    int getType();

    void incrementShowCount();

    /**
     * AbstractAd answers this by comparing the time elapsed since creation with a lifetime in
     * seconds; DefaultAd never expires.
     */
    boolean isExpired();

    /**
     * 广告的有效曝光次数
     */
    int getShowCount();

    long getCreateTime();

    void recycle();

    boolean hasVideo();

    int getWidth();

    int getHeight();

    /**
     * 是否下载广告的判断
     */
    boolean isDownloadAd();

    boolean isVideoAd();

    /**
     * 视频时长
     */
    long getDuration();

    AdEvent createEvent(String category, String tag);

    AdEvent createEventWithExtra(String category, String tag, Map<String, Object> extra);

    VideoInfo getVideoInfo();

    List<AdExtra> getImages();

    String getDeepLinkUrl();

    /**
     * AbstractAd returns a protected field that only subclasses assign; DefaultAd returns 0.
     */
    double getVisibleRatio();

    void notifyVideoState(IntHolder eventTracker);

    /**
     * @param adContainer 对外的广告容器包装类
     */
    void bindAdView(AdContainer adContainer);

    /**
     * @param adContainer 对外的广告容器包装类
     * @param mediaViews  媒体元素, 比如视频
     */
    void bindAdViewWithViews(AdContainer adContainer, List<View> mediaViews);

    void setAdViewVisible(AdContainer adContainer, boolean visibility);

    /**
     * The shown implementations treat this as a hook: DefaultAd does nothing and AdWrapper
     * forwards it to its delegate.
     */
    void bindView(ViewGroup rootView, boolean absolutePosition);

    void bindViewWithListener(ViewGroup rootView, boolean absolutePosition,
        AdActionListener listener);

    void bindViewWithMarker(ViewGroup adView, boolean absolutePosition, AdMarker adMarker);

    interface ShowListener {

        /**
         * 图片一个有效展示的回调方法
         */
        void onShow();
    }

    /**
     * 传统意义上视频广告模型
     */
    class VideoInfo {

        /**
         * 视频缩略图地址
         */
        @SerializedName("img_uri")
        public String mImageUrl;

        /**
         * 视频签名
         */
        @SerializedName("video_signature")
        public String mSignature;

        /**
         * 视频id
         */
        @SerializedName("video_id")
        public String mId;

        /**
         * 视频时长
         */
        @SerializedName("video_duration")
        public int mDuration;

        /**
         * Width and height come straight from the JSON and stay 0 when the keys are absent, since
         * Gson leaves unmapped fields at their defaults.
         */
        @SerializedName("width")
        public int mWidth;

        @SerializedName("height")
        public int mHeight;

        /**
         * 播放视频时需要触发上报的track
         */
        @SerializedName("play_track_url_list")
        public List<String> mPlayTrackUrlList = new ArrayList<>();

        /**
         * 播放结束时需要触发上报的track
         */
        @SerializedName("playover_track_url_list")
        public List<String> mPlayOverTrackUrlList = new ArrayList<>();

        /**
         * transient keeps Gson from reading or writing this path, so it only holds a value set at
         * run time.
         */
        public transient String localPath;

        /**
         * 校验当前VideoInfo对象是否合法有效
         * 当且仅当{@code mSignature}和{@code mId}不为null或empty时,视为有效(只要缺其中一个,则任务无效)
         */
        public boolean isValid() {
            // Example: signature "abc" with an empty id is invalid. TextUtils.isEmpty treats null
            // and empty alike, and width, height and duration are not checked.
            return !TextUtils.isEmpty(mSignature)
                    && !TextUtils.isEmpty(mId);
        }
    }
}

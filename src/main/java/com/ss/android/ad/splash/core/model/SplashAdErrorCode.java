package com.ss.android.ad.splash.core.model;

/**
 * 返回给开屏广告的状态码
 */
public final class SplashAdErrorCode {
    /**
     * 成功
     */
    public static final int OK = 2000;

    /**
     * 开屏类型错误
     */
    public static final int SLASH_TYPE_ERROR = 4000;

    /**
     * 图片资源无效
     */
    public static final int IMAGE_INVALID = 4001;

    /**
     * 视频资源无效
     */
    public static final int VIDEO_INVALID = 4002;

    /**
     * 没有广告id
     */
    public static final int NO_AD_ID = 4003;
}

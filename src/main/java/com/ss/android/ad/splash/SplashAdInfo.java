/*
 * Describes one ad; it is the type SplashAdActionListener.onAdClickWithInfo receives along with
 * the clicked view. Instances come only from SplashAdInfoBuilder: its setters chain on the
 * builder, and build passes every builder field to the private constructor. Only adType, adId and
 * webUrl have getters here. Expiry time, log extra, clickability, display type, size, canvas,
 * share info and common params are stored but cannot be read from this class.
 */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.core.model.ShareAdInfo;
import com.ss.android.ad.splash.core.model.SplashCanvasInfo;

/**
 * 点击回调中提供的广告信息
 */

public class SplashAdInfo {

    private long expireTime;
    private String logExtra;

    private int adType;
    private String adId;
    private boolean clickable;//是否可点击
    private String webUrl;//广告落地页
    private int displayType;
    private int height;
    private int width;
    /** 展示及素材信息*/
    private SplashCanvasInfo canvasInfo;
    private ShareAdInfo shareInfo;
    private CommonParams commonParams;

    public int getAdType() {
        return adType;
    }

    public String getAdId() {
        return adId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    //内嵌建造者
    public static class SplashAdInfoBuilder {
        /**
         * Builder fields start at 0, false or null, and build passes them through unchanged; for
         * example, a builder with no setAdId call yields a null adId.
         */
        private long expireTime;
        private String logExtra;
        private int adType;
        private String adId;
        private boolean clickable;
        private String webUrl;
        private int displayType;
        private int height;
        private int width;
        private ShareAdInfo shareInfo;
        private SplashCanvasInfo canvasInfo;
        private CommonParams commonParams;

        public SplashAdInfoBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public SplashAdInfoBuilder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public SplashAdInfoBuilder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public SplashAdInfoBuilder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public SplashAdInfoBuilder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * Stored as given; no URL checking happens here.
         */
        public SplashAdInfoBuilder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public SplashAdInfoBuilder setDisplayType(int displayType) {
            this.displayType = displayType;
            return this;
        }

        /**
         * Width and height may be set in any order; build places them into the constructor in the
         * right positions.
         */
        public SplashAdInfoBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public SplashAdInfoBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public SplashAdInfoBuilder setShareInfo(ShareAdInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        public SplashAdInfoBuilder setCanvasInfo(SplashCanvasInfo canvasInfo) {
            this.canvasInfo = canvasInfo;
            return this;
        }

        public SplashAdInfoBuilder setCommonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        /**
         * Arguments follow the private constructor's order, with width before height. Each call
         * creates a new instance that shares the builder's object references, such as the canvas
         * and share info.
         */
        public SplashAdInfo build() {
            return new SplashAdInfo(expireTime, logExtra, adType, adId, clickable, webUrl, displayType,
                    width, height, canvasInfo, shareInfo, commonParams);
        }

    }

    /**
     * Private, so an instance can only be made through the builder; it only assigns fields and
     * does no validation or defaulting.
     */
    private SplashAdInfo(long expireTime, String logExtra, int adType, String adId, boolean clickable, String webUrl, int displayType, int width, int height, SplashCanvasInfo canvasInfo, ShareAdInfo shareInfo, CommonParams commonParams) {
        this.expireTime = expireTime;
        this.logExtra = logExtra;
        this.adType = adType;
        this.adId = adId;
        this.clickable = clickable;
        this.webUrl = webUrl;
        this.displayType = displayType;
        this.width = width;
        this.height = height;
        this.canvasInfo = canvasInfo;
        this.shareInfo = shareInfo;
        this.commonParams = commonParams;
    }
}

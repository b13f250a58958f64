/*
 * Holds a set of common string parameters: channel, ids, language, app name, session and version
 * values. Callers chain the setters on the nested CommonParamsBuilder, each of which returns the
 * same builder. They then call build, which copies every field into a new CommonParams. Unset
 * fields stay null. Only channel and userId have getters here; the other values are stored but
 * cannot be read from this class.
 */
package com.ss.android.ad.splash;

/**
 * Description: 开屏广告通参
 * */
public class CommonParams {

    private String channel;
    private String deviceId;
    private String appId;
    private String userId;
    private String language;
    private String appName;
    private String sessionId;
    private String versionCode;
    private String updateVersionCode;
    private String versionName;
    private String manifestVersionCode;

    /**
     * Copies all the builder fields, so later builder changes do not affect this instance.
     */
    public CommonParams(CommonParamsBuilder builder) {
        // The builder must be non-null; a null builder throws NullPointerException on this first
        // read.
        appId = builder.appId;
        deviceId = builder.deviceId;
        userId = builder.userId;
        channel = builder.channel;
        language = builder.language;
        appName = builder.appName;
        sessionId = builder.sessionId;
        versionCode = builder.versionCode;
        updateVersionCode = builder.updateVersionCode;
        versionName = builder.versionName;
        manifestVersionCode = builder.manifestVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }


    /**
     * Mutable and unsynchronized; one builder can produce several CommonParams, each a snapshot of
     * the builder's values at the moment build is called.
     */
    public static class CommonParamsBuilder {
        private String channel;
        private String appId;
        private String deviceId;
        private String userId;
        private String language;
        private String appName;
        private String sessionId;
        private String versionCode;
        private String updateVersionCode;
        private String versionName;
        private String manifestVersionCode;

        /**
         * 渠道参数
         * @param channel: 渠道参数
         * */
        public CommonParamsBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Each setter accepts null and overwrites any earlier value, so calling one twice keeps
         * the last value.
         */
        public CommonParamsBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CommonParamsBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public CommonParamsBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public CommonParamsBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public CommonParamsBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public CommonParamsBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CommonParamsBuilder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public CommonParamsBuilder setUpdateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public CommonParamsBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public CommonParamsBuilder setManifestVersionCode(String manifestVersionCode) {
            this.manifestVersionCode = manifestVersionCode;
            return this;
        }

        /**
         * Returns a new instance on every call, so changing the builder afterwards leaves earlier
         * results unchanged.
         */
        public CommonParams build() {
            return new CommonParams(this);
        }
    }

}

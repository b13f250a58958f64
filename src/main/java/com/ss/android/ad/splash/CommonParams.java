package com.ss.android.ad.splash;

/**
 * Description: 开屏广告通参
 * */
public class CommonParams {

    private String channel;
    private String deviceId;
    private String appId;
    private String userId;

    /**
     * Copies all four builder fields, so later builder changes do not affect this instance.
     */
    public CommonParams(CommonParamsBuilder builder) {
        appId = builder.appId;
        deviceId = builder.deviceId;
        userId = builder.userId;
        channel = builder.channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }


    /**
     * Any setter left uncalled leaves its field null.
     */
    public static class CommonParamsBuilder {
        private String channel;
        private String appId;
        private String deviceId;
        private String userId;

        /**
         * 渠道参数
         * @param channel: 渠道参数
         * */
        public CommonParamsBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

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

        /**
         * Each build returns a new instance, so one builder can produce several CommonParams.
         */
        public CommonParams build() {
            return new CommonParams(this);
        }
    }

}

/*
 * Carries the JSON body and success flag of a network request, set through NetworkResponseBuilder
 * and read back through the getters. SplashRealTimeRequester parses it only when getSuccess is
 * true and getJson is non-null.
 */
package com.ss.android.ad.splash;

import org.json.JSONObject;

/**
 * 网络请求的响应。
 */

public final class NetworkResponse {

    private JSONObject json;
    private boolean success;

    public NetworkResponse(NetworkResponse.NetworkResponseBuilder builder) {
        this.json = builder.json;
        this.success = builder.success;

    }

    public JSONObject getJson() {
        return json;
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Unset fields default to null and false, so a response built without setSuccess reads as
     * failed.
     */
    public static class NetworkResponseBuilder {

        private JSONObject json;
        private boolean success;

        /**
         * 设置网络请求响应的 Body。
         */
        public NetworkResponse.NetworkResponseBuilder setJson(final JSONObject json) {
            this.json = json;
            return this;
        }

        /**
         * 设置网络请求是否成功。
         */
        public NetworkResponse.NetworkResponseBuilder setSuccess(final boolean success) {
                this.success = success;
                return this;
        }
    }
}

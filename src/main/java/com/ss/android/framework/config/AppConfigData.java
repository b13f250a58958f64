/*
 * A Gson model for the network settings JSON read by AppConfigModel; each field maps the key named
 * in its annotation.
 */
package com.ss.android.framework.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigData {
    /**
     * Boxed Integers stay null when a key is absent, where an int would read as 0.
     */
    @SerializedName("https_retry_http")
    public Integer httpsRetryHttp;

    @SerializedName("https_retry_http_domains")
    public List<String> httpsRetryHttpDomains;

    @Deprecated
    @SerializedName("http_protocol_policy")
    public Integer httpProtocolPolicy;

    @SerializedName("http_exception_depth")
    public Integer httpExceptionDepth;
}

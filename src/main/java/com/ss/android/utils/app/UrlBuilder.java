/*
 * Collects query parameters in insertion order and joins them onto a base URL. Numbers are stored
 * as their String.valueOf text, and a repeated key replaces the earlier value while keeping its
 * first position. build encodes the parameters as UTF-8 through UrlUtils.buildQueryString.
 */
package com.ss.android.utils.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A helper class for building URL and URL query string.
 */
public class UrlBuilder {
    private String mBaseUrl = null;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public UrlBuilder() {
    }

    public UrlBuilder(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void addIntParam(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public void addLongParam(String key, long value) {
        mParams.put(key, String.valueOf(value));
    }

    public void addDoubleParam(String key, double value) {
        mParams.put(key, String.valueOf(value));
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public String build() {
        if (mParams.isEmpty()) {
            // With no parameters the base is returned as is, even if it is null.
            return mBaseUrl;
        }
        String queryStr = UrlUtils.buildQueryString(mParams, "UTF-8");
        if (mBaseUrl == null || mBaseUrl.length() == 0) {
            return queryStr;
        }
        // e.g. base "a?x=1" with b=2 gives "a?x=1&b=2", while base "a" gives "a?b=2".
        if (mBaseUrl.indexOf('?') >= 0) {
            return mBaseUrl + "&" + queryStr;
        }
        return mBaseUrl + "?" + queryStr;
    }

    @Override
    public String toString() {
        return build();
    }
}

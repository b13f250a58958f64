/*
 * Presents a RequestMetrics object as a RequestInfo by reading its fields one to one. Each getter
 * reads the wrapped object again on every call, so later changes to that object show up here.
 * getMetrics wraps the nested metrics in a new MetricsAdapter, and isSuccess is worked out from
 * the status field.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.ttnet.metrics.RequestMetrics;

import org.json.JSONObject;

public class ConfigAdapter implements RequestInfo {
    /**
     * Not null-checked, so every getter throws NullPointerException if null is passed in.
     */
    private final RequestMetrics config;
    public ConfigAdapter(RequestMetrics config) {
        this.config = config;
    }

    @Override
    public String getName() {
        return config.name;
    }

    @Override
    public MetricsSource getMetrics() {
        // A new adapter is made on every call, so two results are never the same object. A null
        // metrics field fails only when one of the adapter's getters reads it.
        return new MetricsAdapter(config.metrics);
    }

    public int getStatus() {
        return config.status;
    }

    @Override
    public boolean isSuccess() {
        // Only a status of exactly 0 counts as success, so 1, -1 or any other value gives false.
        return getStatus() == 0;
    }

    @Override
    public long getStartTime() {
        return config.startTime;
    }

    @Override
    public long getEndTime() {
        return config.endTime;
    }

    @Override
    public long getDnsTime() {
        return config.dnsTime;
    }

    @Override
    public long getConnectTime() {
        return config.connectTime;
    }

    @Override
    public long getSslTime() {
        return config.sslTime;
    }

    @Override
    public long getSendTime() {
        return config.sendTime;
    }

    @Override
    public long getWaitTime() {
        return config.waitTime;
    }

    @Override
    public long getReceiveTime() {
        return config.receiveTime;
    }

    @Override
    public long getResponseSize() {
        return config.responseSize;
    }

    @Override
    public long getRequestSize() {
        return config.requestSize;
    }

    @Override
    public long getRetryCount() {
        return config.retryCount;
    }

    @Override
    public long getTotalBytes() {
        return config.totalBytes;
    }

    @Override
    public boolean isReused() {
        return config.reused;
    }

    @Override
    public long getQueueTime() {
        return config.queueTime;
    }

    @Override
    public long getRealTime() {
        return config.realTime;
    }

    @Override
    public String getRequestUrl() {
        return config.requestUrl;
    }

    @Override
    public JSONObject getExtra() {
        // Returns the JSONObject held by the metrics object itself, so any change a caller makes
        // to it also changes the wrapped metrics.
        return config.extra;
    }

    @Override
    public boolean isFromCache() {
        return config.fromCache;
    }
}

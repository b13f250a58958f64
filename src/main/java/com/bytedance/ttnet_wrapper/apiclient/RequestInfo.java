package com.bytedance.ttnet_wrapper.apiclient;

import org.json.JSONObject;

/**
 * What was measured for one request: its name and URL, result, timings, sizes and retries.
 */
public interface RequestInfo {

    /**
     * Read-only getters; each implementation decides how a value is measured.
     */
    String getName();

    MetricsSource getMetrics();

    boolean isSuccess();

    long getStartTime();

    long getEndTime();

    long getDnsTime();

    long getConnectTime();

    long getSslTime();

    long getSendTime();

    long getWaitTime();

    long getReceiveTime();

    long getResponseSize();

    long getRequestSize();

    /**
     * A long like the sizes and times, not an int.
     */
    long getRetryCount();

    long getTotalBytes();

    boolean isReused();

    long getQueueTime();

    long getRealTime();

    String getRequestUrl();

    JSONObject getExtra();

    boolean isFromCache();
}

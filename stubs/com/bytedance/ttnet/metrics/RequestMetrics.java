// Stand-in for the outside com.bytedance.ttnet network library: the timings and sizes it measures for one request.
package com.bytedance.ttnet.metrics;

import org.json.JSONObject;

public class RequestMetrics {

    public String name;
    public BaseMetrics metrics;
    public int status;
    public long startTime;
    public long endTime;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long waitTime;
    public long receiveTime;
    public long responseSize;
    public long requestSize;
    public long retryCount;
    public long totalBytes;
    public boolean reused;
    public long queueTime;
    public long realTime;
    public String requestUrl;
    public JSONObject extra;
    public boolean fromCache;
}

/*
 * Plain holder for monitoring settings: a limit, a maximum size, a sample rate, a retry count, an
 * interval in seconds and a whitelist map, all set once by the constructor.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class MonitorConfig {

    public int intervalSeconds;
    public int limit;
    public int maxSize;
    public int retryTimes;
    public int sampleRate;
    Map<String, Integer> whitelist;

    public MonitorConfig(int limit, Map<String, Integer> whitelist, int sampleRate, int retryTimes, int intervalSeconds, int maxSize) {
        this.limit = limit;
        this.whitelist = whitelist;
        this.sampleRate = sampleRate;
        this.retryTimes = retryTimes;
        this.intervalSeconds = intervalSeconds;
        this.maxSize = maxSize;
    }
}

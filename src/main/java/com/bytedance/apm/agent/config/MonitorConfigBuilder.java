/*
 * Produces MonitorConfig objects from fixed defaults; build() copies the current field values, and
 * since whitelist is never assigned here, built configs carry a null whitelist.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class MonitorConfigBuilder {

    private int limit = 3;
    public int maxSize = 800;
    private int sampleRate = 2;
    private int retryTimes = 2;
    private int intervalSeconds = 15;
    private Map<String,Integer> whitelist;


    public MonitorConfigBuilder() {

    }

    public MonitorConfig build() {
        return new MonitorConfig(limit, whitelist, sampleRate, retryTimes,intervalSeconds,maxSize);
    }
}

/*
 * Fallback MonitorConfig that MonitorConfigRegistry uses for any event type without its own
 * config. Every list, URL and JSON lookup returns null, and the numeric settings are fixed
 * constants.
 */
package com.bytedance.frameworks.core.monitor.config;

import java.util.List;

import org.json.JSONObject;

public class DefaultMonitorConfig implements MonitorConfig {

    @Override
    public List<String> getAllowedTypes(String type) {
        // Null here reaches callers of the registry unchanged whenever they fall back to this
        // config.
        return null;
    }

    @Override
    public List<String> getBlockedTypes(String type) {
        return null;
    }

    @Override
    public String getUploadUrl(String type) {
        return null;
    }

    @Override
    public int getMaxBatchSize() {
        return 120;
    }

    @Override
    public int getMaxCacheSize() {
        return 100;
    }

    @Override
    public List<String> getExtraKeys() {
        return null;
    }

    @Override
    public long getFlushIntervalMs() {
        // 40000 ms, which is 40 seconds.
        return 40000;
    }

    @Override
    public JSONObject getExtraConfig() {
        return null;
    }

    @Override
    public int getMaxRetryCount() {
        return 4;
    }

    @Override
    public int getTimeoutSeconds() {
        // In seconds; the registry multiplies by 1000, giving 15000 ms.
        return 15;
    }

    @Override
    public long getCacheExpiryMs() {
        // 600000 ms, which is 10 minutes.
        return 10 * 60 * 1000;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}

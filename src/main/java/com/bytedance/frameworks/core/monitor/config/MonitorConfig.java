/*
 * Per event type settings that MonitorConfigRegistry looks up by type, with subtype passed to the
 * list and URL getters.
 */
package com.bytedance.frameworks.core.monitor.config;

import java.util.List;

import org.json.JSONObject;

public interface MonitorConfig {

    List<String> getAllowedTypes(String type);

    List<String> getBlockedTypes(String type);

    String getUploadUrl(String type);

    int getMaxBatchSize();

    int getMaxCacheSize();

    List<String> getExtraKeys();

    long getFlushIntervalMs();

    JSONObject getExtraConfig();

    int getMaxRetryCount();

    /**
     * Seconds, not milliseconds; the registry converts.
     */
    int getTimeoutSeconds();

    long getCacheExpiryMs();

    boolean isDebugMode();
}

/*
 * Static registry mapping event types to MonitorConfig objects, seeded with DefaultMonitorConfig
 * under the key "default". Every getter uses the config registered for the type when the type is
 * non-empty and present, and otherwise uses the defaultConfig field. Subtype arguments only pick a
 * value within the chosen config.
 */
package com.bytedance.frameworks.core.monitor.config;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorConfigRegistry {
    /**
     * Fallback for unknown, null or empty types; replaced by setDefaultConfig.
     */
    private static MonitorConfig defaultConfig = new DefaultMonitorConfig();
    private static ConcurrentHashMap<String, MonitorConfig> configs = new ConcurrentHashMap<String, MonitorConfig>();

    static {
        configs.put("default", defaultConfig);
    }

    /**
     * Replaces both the fallback field and the "default" map entry. The config must be non-null,
     * because the field is assigned before registerConfig's null check, and later fallback lookups
     * call methods on it.
     */
    public static void setDefaultConfig(MonitorConfig config) {
        defaultConfig = config;
        registerConfig("default", config);
    }

    /**
     * A null config is ignored and an existing entry for the type is overwritten. A null type
     * throws from ConcurrentHashMap.put.
     */
    public static void registerConfig(String type, MonitorConfig config) {
        if (config == null) {
            return;
        }

        configs.put(type, config);
    }

    public static int getBatchSize(String type) {
        // Example: with no entry for "monitor", this returns defaultConfig.getMaxBatchSize(),
        // which is 120 while the default is unchanged. TextUtils.isEmpty also treats null as
        // empty.
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getMaxBatchSize() : defaultConfig.getMaxBatchSize();
    }

    public static int getMaxCacheSize(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getMaxCacheSize() : defaultConfig.getMaxCacheSize();
    }

    public static List<String> getAllowedTypes(String type, String subType) {
        // The type selects the config and the subType is handed to that config's getAllowedTypes.
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getAllowedTypes(subType) : defaultConfig.getAllowedTypes(subType);
    }

    public static JSONObject getExtraConfig(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getExtraConfig() : defaultConfig.getExtraConfig();

    }

    public static int getMaxRetryCount(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getMaxRetryCount() : defaultConfig.getMaxRetryCount();
    }

    public static int getTimeoutMillis(String type) {
        // Converts seconds to milliseconds in int arithmetic; 15 seconds gives 15000.
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getTimeoutSeconds() * 1000 : defaultConfig.getTimeoutSeconds() * 1000;
    }

    public static long getCacheExpiryMs(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getCacheExpiryMs() : defaultConfig.getCacheExpiryMs();
    }

    public static boolean isDebugMode(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).isDebugMode() : defaultConfig.isDebugMode();
    }

    public static List<String> getExtraKeys(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getExtraKeys() : defaultConfig.getExtraKeys();
    }

    public static List<String> getBlockedTypes(String type, String subType) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getBlockedTypes(subType) : defaultConfig.getBlockedTypes(subType);
    }

    public static String getUploadUrl(String type, String subType) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getUploadUrl(subType) : defaultConfig.getUploadUrl(subType);
    }

    public static long getFlushIntervalMs(String type) {
        return !TextUtils.isEmpty(type) && configs.get(type) != null ? configs.get(type).getFlushIntervalMs() : defaultConfig.getFlushIntervalMs();
    }
}

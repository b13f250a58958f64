package com.bytedance.article.common.debuglog;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * debug log上传时，各个日志上传数据源的注册
 */

public class DebugLogSourceRegistry {

    private static ConcurrentHashMap<String, DebugLogSource> sources =
            new ConcurrentHashMap<String, DebugLogSource>();

    /**
     * An empty or null type is rejected with an exception instead of returning null.
     */
    public static DebugLogSource getSource(String type) throws IllegalArgumentException {
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("type must not be null");
        }
        // Returns null when no source is registered for the type.
        return sources.get(type);
    }

    /**
     * Registers the source of an upload type; a later source of the same type replaces it.
     */
    public static void registerSource(String type, DebugLogSource source) {
        if (TextUtils.isEmpty(type) || source == null) {
            return;
        }
        sources.put(type, source);
    }
}

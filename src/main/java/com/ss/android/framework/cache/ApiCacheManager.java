package com.ss.android.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Responses kept per request URL; a failed request drops the one kept for its URL.
 */
public class ApiCacheManager {

    private static final ApiCacheManager INSTANCE = new ApiCacheManager();

    private final Map<String, String> responses = new ConcurrentHashMap<>();

    public static ApiCacheManager getInstance() {
        return INSTANCE;
    }

    public void invalidate(String url) {
        // ConcurrentHashMap takes no null key, so a null url is ignored.
        if (url != null) {
            responses.remove(url);
        }
    }
}

package com.ralvotix.proxyserver.media;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MediaInfo of the cached videos, by cache key and request flag.
 */
public class MediaInfoCache {
    private static volatile MediaInfoCache instance;
    private final Map<String, MediaInfo> infos = new ConcurrentHashMap<>();

    public static MediaInfoCache getInstance(Context context) {
        // Double-checked with a volatile field, so only one instance is made and all threads see
        // it.
        if (instance == null) {
            synchronized (MediaInfoCache.class) {
                if (instance == null) {
                    instance = new MediaInfoCache();
                }
            }
        }
        return instance;
    }

    public MediaInfo get(String key, int flag) {
        // Stored as flag:key, e.g. 0:abc, so the same key keeps one entry per flag.
        return infos.get(flag + ":" + key);
    }

    public void put(String key, int flag, MediaInfo info) {
        infos.put(flag + ":" + key, info);
    }

    public void remove(Set<String> keys, int flag) {
        for (String key : keys) {
            infos.remove(flag + ":" + key);
        }
    }
}

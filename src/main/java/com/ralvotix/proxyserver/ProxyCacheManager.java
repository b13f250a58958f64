package com.ralvotix.proxyserver;

import com.ralvotix.proxyserver.media.MediaInfoCache;

/**
 * The caches that the proxy server reads and fills.
 */
public class ProxyCacheManager {
    private static final ProxyCacheManager INSTANCE = new ProxyCacheManager();
    /**
     * Read directly by the proxy server; each is null until its setter runs.
     */
    volatile DiskLruCache diskLruCache;
    volatile DiskCache diskCache;
    volatile MediaInfoCache mediaInfoCache;

    public static ProxyCacheManager getInstance() {
        return INSTANCE;
    }

    public void setDiskLruCache(DiskLruCache cache) {
        diskLruCache = cache;
    }

    public void setDiskCache(DiskCache cache) {
        diskCache = cache;
    }

    public void setMediaInfoCache(MediaInfoCache cache) {
        mediaInfoCache = cache;
    }

    /** The download cache where one is set and wanted, else the preload cache (may be null). */
    DiskCache cacheFor(boolean download) {
        // Read once so a concurrent setDiskCache cannot change it between the check and the
        // return.
        DiskCache dc = diskCache;
        return download && dc != null ? dc : diskLruCache;
    }
}

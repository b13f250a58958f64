package com.ralvotix.proxyserver;

import android.content.Context;

/**
 * Sets the video proxy up: its cache, its listener and its cache mode (2: downloads).
 */
public class ProxyManager {

    public static void init(DiskLruCache cache, Context context) {
        ProxyHttpClient.initWithDiskLruCache(cache, context);
    }

    public static void init(DiskCache cache, Context context) {
        ProxyHttpClient.initWithDiskCache(cache, context);
    }

    public static void setListener(ProxyListener listener) {
        ProxyHttpClient.setListener(listener);
    }

    public static void setMode(int mode) {
        ProxyHttpClient.setCacheMode(mode);
    }

    public static DownloadCache getDownloadCache() {
        DiskCache cache = ProxyHttpClient.getDiskCache();
        // Null when the proxy's cache is not a DownloadCache, e.g. a plain DiskCache.
        return cache instanceof DownloadCache ? (DownloadCache) cache : null;
    }

    public static PreloadCache getPreloadCache() {
        DiskLruCache cache = ProxyHttpClient.getDiskLruCache();
        // Likewise null unless the size-limited cache is a PreloadCache.
        return cache instanceof PreloadCache ? (PreloadCache) cache : null;
    }
}

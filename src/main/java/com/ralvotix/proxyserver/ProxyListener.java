package com.ralvotix.proxyserver;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Reports of the video proxy and its preloads.
 */
public interface ProxyListener {

    /**
     * The preloader passes the cause as throwable on failure and null on success.
     */
    void onPreloadResult(Boolean success, String url, Throwable throwable);

    void onMessage(String key, String message);

    void onRequestFinished(boolean preload, IOException exception, int httpCode, long started, long ended,
                           String localIp, String remoteIp, String originUrl, String finalUrl);

    void onRead(boolean debug, String key, int code, long value);

    /**
     * The proxy passes the key as msg, the range start as cur, the cached byte count as end, and
     * -1 for an unknown fileLength.
     */
    void onCacheInfo(boolean debug, String msg, boolean isHit, int threadCount, int cur, int end, int fileLength, String realUrl);

    /** Diagnostics of a request that the server answered with 416 (range not satisfiable). */
    void on416(JSONObject jsonObject);

    void onDownloadUpdate(boolean needCache, String key, int length, int totalLength);

    void onProgress(boolean needCache, String key, int current, int total);
}

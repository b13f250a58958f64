package com.bytedance.ttnet_wrapper.apiclient.callback;

/**
 * Told how far an upload got when it succeeds or fails.
 */
public interface ApiProgressCallback<T> {

    void onSuccess(long alreadySent, long totalSize, String host, String path, T response);

    /**
     * e is the cause; alreadySent tells how much went out before it failed.
     */
    void onFailure(long alreadySent, long totalSize, String host, String path, T response, Throwable e);
}

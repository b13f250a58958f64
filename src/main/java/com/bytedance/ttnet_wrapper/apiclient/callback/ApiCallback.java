package com.bytedance.ttnet_wrapper.apiclient.callback;

/**
 * Told when an API request starts, succeeds or fails; may rewrite each URL before it is sent.
 */
public interface ApiCallback<T> {

    void onStart();

    void onSuccess(String url, long accessTime, T response);

    void onFailure(String url, Throwable throwable, long accessTime, T response);

    /**
     * Returns the url to request in place of the given one, built with args.
     */
    String formatUrl(String url, Object... args);
}

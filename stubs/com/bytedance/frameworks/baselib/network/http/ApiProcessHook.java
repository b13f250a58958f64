// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name e.a): the per-request API callback.
package com.bytedance.frameworks.baselib.network.http;

public interface ApiProcessHook<T> {

    /** A request failed. */
    void onFailure(String url, Throwable throwable, long accessTime, T response);

    /** A request succeeded. */
    void onSuccess(String url, long accessTime, T response);

    /** Rewrites a URL before it is sent. */
    String formatUrl(String url, boolean isSsl);

    String formatUrl(String url, boolean isSsl, Object... args);

    /** A request starts. */
    void onStart();
}

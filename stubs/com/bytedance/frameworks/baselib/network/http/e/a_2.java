// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name a): the per-request API callback.
package com.bytedance.frameworks.baselib.network.http.e;

public interface a_2<T> {

    /** A request failed. */
    void a(String url, Throwable throwable, long accessTime, T response);

    /** A request succeeded. */
    void a(String url, long accessTime, T response);

    /** Rewrites a URL before it is sent. */
    String a(String url, boolean isSsl);

    String a(String url, boolean isSsl, Object... args);

    /** A request starts. */
    void a();
}

// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name j): the upload progress callback.
package com.bytedance.frameworks.baselib.network.http.e;

public interface j<T> {

    void a(long alreadySent, long totalSize, String host, String path, T response, Throwable e);

    void a(long alreadySent, long totalSize, String host, String path, T response);
}

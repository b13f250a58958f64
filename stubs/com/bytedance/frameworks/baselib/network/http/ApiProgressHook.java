// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name e.j): the upload progress callback.
package com.bytedance.frameworks.baselib.network.http;

public interface ApiProgressHook<T> {

    void onFailure(long alreadySent, long totalSize, String host, String path, T response, Throwable e);

    void onSuccess(long alreadySent, long totalSize, String host, String path, T response);
}

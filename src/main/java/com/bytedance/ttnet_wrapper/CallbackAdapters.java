/*
 * Wraps the wrapper's own callback types in the network layer's hook interfaces so the network
 * layer can call them. Each returned anonymous hook keeps the given callback and forwards every
 * call to it, wrapping each ResponseInfo in a new ApiResponseAdapter at call time. Only
 * adaptHostListener checks for null and returns null; the other two always return a hook, which
 * calls the captured callback directly.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.frameworks.baselib.network.http.ApiProcessHook;
import com.bytedance.frameworks.baselib.network.http.ApiHostHook;
import com.bytedance.frameworks.baselib.network.http.ApiProgressHook;
import com.bytedance.ttnet.model.ResponseInfo;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponseAdapter;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiHostListener;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiProgressCallback;

import java.util.List;

/**
 * Adapters between {@link ApiCallback} and {@link ApiProcessHook}
 * Adapters between {@link ApiProgressCallback} and {@link ApiProgressHook}
 * Adapters between {@link ApiHostListener} and {@link ApiHostHook}
 */
public class CallbackAdapters {

    /**
     * On failure and on success a new ApiResponseAdapter is built around the ResponseInfo for each
     * call, so the callback sees an ApiResponse rather than the network type.
     */
    public static ApiProcessHook<ResponseInfo> adaptCallback(final ApiCallback<ApiResponse> callback) {
        return new ApiProcessHook<ResponseInfo>() {
            @Override
            public void onFailure(String url, Throwable throwable, long accessTime, ResponseInfo response) {
                callback.onFailure(url, throwable, accessTime, new ApiResponseAdapter(response));
            }

            @Override
            public void onSuccess(String url, long accessTime, ResponseInfo response) {
                callback.onSuccess(url, accessTime, new ApiResponseAdapter(response));
            }

            @Override
            public String formatUrl(String url, boolean isSSl) {
                // The two-argument form forwards an empty argument array, so the callback always
                // gets a non-null varargs value.
                return callback.formatUrl(url, isSSl, new Object[0]);
            }
            @Override
            public String formatUrl(String url, boolean isSSl, Object... args) {
                return callback.formatUrl(url,args,args);
            }
            @Override
            public void onStart() {
                callback.onStart();
            }
        };
    }

    /**
     * Progress counts, host and path pass through unchanged, the response is wrapped for each
     * call, and on failure the throwable is passed last, in the same order as in the hook.
     */
    public static ApiProgressHook<ResponseInfo> adaptProgressCallback(final ApiProgressCallback<ApiResponse> callback) {
        return new ApiProgressHook<ResponseInfo>() {
            @Override
            public void onFailure(long alreadySend, long totalSize, String host, String path, ResponseInfo response, Throwable e) {
                callback.onFailure(alreadySend, totalSize, host, path, new ApiResponseAdapter(response), e);
            }

            @Override
            public void onSuccess(long alreadySend, long totalSize, String host, String path, ResponseInfo response) {
                callback.onSuccess(alreadySend, totalSize, host, path, new ApiResponseAdapter(response));
            }
        };
    }

    public static ApiHostHook adaptHostListener(final ApiHostListener hostListener) {
        // A null listener maps to a null hook, so the result can be passed on without installing a
        // hook that forwards to nothing.
        if (hostListener == null) {
            return null;
        }
        return new ApiHostHook() {
            @Override
            public String getHost() {
                return hostListener.getHost();
            }

            @Override
            public void onHostsChanged(List<String> hosts) {
                hostListener.onHostsChanged(hosts);
            }
        };
    }
}

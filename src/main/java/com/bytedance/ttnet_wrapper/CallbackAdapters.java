package com.bytedance.ttnet_wrapper;

import com.bytedance.frameworks.baselib.network.http.e.a_2;
import com.bytedance.frameworks.baselib.network.http.e.e_2;
import com.bytedance.frameworks.baselib.network.http.e.j;
import com.bytedance.ttnet.model.ResponseInfo;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponseAdapter;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiHostListener;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiProgressCallback;

import java.util.List;

/**
 * Adapters between {@link ApiCallback} and {@link a_2}
 * Adapters between {@link ApiProgressCallback} and {@link j}
 * Adapters between {@link ApiHostListener} and {@link e_2}
 */
public class CallbackAdapters {

    /**
     * Wraps every response in an ApiResponseAdapter before forwarding; callback must be non-null
     * or each call throws.
     */
    public static a_2<ResponseInfo> adaptCallback(final ApiCallback<ApiResponse> callback) {
        return new a_2<ResponseInfo>() {
            @Override
            public void a(String url, Throwable throwable, long accessTime, ResponseInfo response) {
                callback.onFailure(url, throwable, accessTime, new ApiResponseAdapter(response));
            }

            @Override
            public void a(String url, long accessTime, ResponseInfo response) {
                callback.onSuccess(url, accessTime, new ApiResponseAdapter(response));
            }

            @Override
            public String a(String url, boolean isSSl) {
                // The two-argument form forwards an empty argument array.
                return callback.formatUrl(url, isSSl, new Object[0]);
            }
            @Override
            public String a(String url, boolean isSSl, Object... args) {
                // Forwards args in both the second and third positions; url and args are passed
                // through, isSSl is not.
                return callback.formatUrl(url,args,args);
            }
            @Override
            public void a() {
                callback.onStart();
            }
        };
    }

    public static j<ResponseInfo> adaptProgressCallback(final ApiProgressCallback<ApiResponse> callback) {
        return new j<ResponseInfo>() {
            @Override
            public void a(long alreadySend, long totalSize, String host, String path, ResponseInfo response, Throwable e) {
                callback.onFailure(alreadySend, totalSize, host, path, new ApiResponseAdapter(response), e);
            }

            @Override
            public void a(long alreadySend, long totalSize, String host, String path, ResponseInfo response) {
                callback.onSuccess(alreadySend, totalSize, host, path, new ApiResponseAdapter(response));
            }
        };
    }

    /**
     * A null listener yields null rather than a wrapper, unlike the other two adapters.
     */
    public static e_2 adaptHostListener(final ApiHostListener hostListener) {
        if (hostListener == null) {
            return null;
        }
        return new e_2() {
            @Override
            public String a() {
                return hostListener.getHost();
            }

            @Override
            public void a(List<String> hosts) {
                hostListener.onHostsChanged(hosts);
            }
        };
    }
}

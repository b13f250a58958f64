// Stand-in for the outside com.bytedance.ttnet network library: there is no native network stack here, so init keeps what the app hands in for the library's callbacks.
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.ApiProcessHook;
import com.bytedance.frameworks.baselib.network.http.ApiHostHook;
import com.bytedance.frameworks.baselib.network.http.ApiProgressHook;
import com.bytedance.ttnet.model.ResponseInfo;

public class TtnetInitializer {

    private static volatile HostInfo sHostInfo;
    private static volatile ApiProcessHook<ResponseInfo> sApiCallback;
    private static volatile ApiProgressHook<ResponseInfo> sProgressCallback;
    private static volatile ApiHostHook sHostListener;
    private static volatile boolean sReconnectOnChange;
    private static volatile boolean sInitialized;

    public static void setHostInfo(HostInfo hostInfo) {
        sHostInfo = hostInfo;
    }

    public static HostInfo getHostInfo() {
        return sHostInfo;
    }

    public static void initialize(Context context, Application application, ApiProcessHook<ResponseInfo> apiCallback,
                                  ApiProgressHook<ResponseInfo> progressCallback, ApiHostHook hostListener, boolean reconnectOnChange) {
        sApiCallback = apiCallback;
        sProgressCallback = progressCallback;
        sHostListener = hostListener;
        sReconnectOnChange = reconnectOnChange;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static ApiProcessHook<ResponseInfo> getApiCallback() {
        return sApiCallback;
    }
}

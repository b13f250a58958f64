// Stand-in for the outside com.bytedance.ttnet network library: there is no native network stack here, so init keeps what the app hands in for the library's callbacks.
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.e.a_2;
import com.bytedance.frameworks.baselib.network.http.e.e_2;
import com.bytedance.frameworks.baselib.network.http.e.j;
import com.bytedance.ttnet.model.ResponseInfo;

public class TtnetInitializer {

    private static volatile c_2 sHostInfo;
    private static volatile a_2<ResponseInfo> sApiCallback;
    private static volatile j<ResponseInfo> sProgressCallback;
    private static volatile e_2 sHostListener;
    private static volatile boolean sReconnectOnChange;
    private static volatile boolean sInitialized;

    public static void setHostInfo(c_2 hostInfo) {
        sHostInfo = hostInfo;
    }

    public static c_2 getHostInfo() {
        return sHostInfo;
    }

    public static void initialize(Context context, Application application, a_2<ResponseInfo> apiCallback,
                                  j<ResponseInfo> progressCallback, e_2 hostListener, boolean reconnectOnChange) {
        sApiCallback = apiCallback;
        sProgressCallback = progressCallback;
        sHostListener = hostListener;
        sReconnectOnChange = reconnectOnChange;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static a_2<ResponseInfo> getApiCallback() {
        return sApiCallback;
    }
}

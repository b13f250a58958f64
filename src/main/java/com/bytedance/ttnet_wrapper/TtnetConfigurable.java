/*
 * Adds to WrapperSettings the setters for providers, callbacks and a reconnect flag that an
 * implementation collects before it is initialized. TtnetWrapperImpl stores these values and hands
 * them to the network layer in initialize, while EmptyTtnetWrapper ignores them.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiHostListener;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiProgressCallback;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.bytedance.ttnet_wrapper.config.WrapperSettings;
import com.ss.android.appinfo.AppInfoProvider;

/**
 * Interface to control some common configuration of TtnetWrapper
 */
public interface TtnetConfigurable extends WrapperSettings {
    void setHostInfoProvider(HostInfoProvider hostInfo);

    void setApiCallback(ApiCallback<ApiResponse> callback);

    void setHostListener(ApiHostListener hostListener);

    void setProgressCallback(ApiProgressCallback<ApiResponse> callback);

    void setAppInfoProvider(AppInfoProvider appInfoProvider);

    /**
     * In TtnetWrapperImpl this flag is passed to the network initializer, so it only takes effect
     * when set before initialize.
     */
    void setReconnectOnChange(boolean fallback);
}

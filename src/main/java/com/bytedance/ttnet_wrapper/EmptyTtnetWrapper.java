/*
 * Implements TtnetConfigurable with methods that ignore their arguments and keep no state, so
 * calls on it succeed without any effect. ComponentRegistry passes this class with the
 * configurable key when fetching, and isEnabled returning false lets callers tell it apart from a
 * working implementation.
 */
package com.bytedance.ttnet_wrapper;

import android.content.Context;

import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiHostListener;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiProgressCallback;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.ss.android.appinfo.AppInfoProvider;

/**
 * Perform no operation, used before TtnetWrapper is set
 */
public class EmptyTtnetWrapper implements TtnetConfigurable {

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void setHostInfoProvider(HostInfoProvider hostInfo) {
    }

    @Override
    public void setApiCallback(ApiCallback<ApiResponse> callback) {
    }

    @Override
    public void setHostListener(ApiHostListener hostListener) {
    }

    @Override
    public void setProgressCallback(ApiProgressCallback<ApiResponse> callback) {
    }

    @Override
    public void setAppInfoProvider(AppInfoProvider appInfoProvider) {
    }

    @Override
    public void setDomain(String domain) {
    }

    @Override
    public void setDebugMode(boolean enable) {
    }

    @Override
    public void setTestMode(boolean enable) {
    }

    @Override
    public void setReconnectOnChange(boolean fallback) {
    }

    /**
     * The only member with a result: false shows that no real configuration stands behind this
     * object, whereas TtnetWrapperImpl returns true.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}

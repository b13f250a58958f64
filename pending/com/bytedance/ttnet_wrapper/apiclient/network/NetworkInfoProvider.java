package com.bytedance.ttnet_wrapper.apiclient.network;

import android.content.Context;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;

/**
 * Connection details, with fixed answers for supported and metered.
 */
public class NetworkInfoProvider implements ConnectionInfo {

    private Context appContext;

    /**
     * Only the application context is kept, so a passed-in Activity is not retained; with null,
     * config checks report disabled.
     */
    public NetworkInfoProvider(Context appContext) {
        if (null != appContext) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    @Override
    public Object getConnectionClass() {
        // Reads a shared singleton and does not depend on appContext.
        return com.bytedance.frameworks.baselib.network.connectionclass.b_2.b().c();
    }

    @Override
    public Object getNetworkClass() {
        return com.bytedance.frameworks.baselib.network.connectionclass.a_2.a().c();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isMetered() {
        return false;
    }

    @Override
    public boolean isConfigEnabled() {
        // Without a context the configuration cannot be read, so this reports disabled.
        if (null == appContext) {
            return false;
        }

        return com.bytedance.ttnet.config.a_2.a(appContext).g();
    }
}

package com.bytedance.ttnet_wrapper.appinfo;

import com.ss.android.appinfo.AppInfoProvider;

/**
 * Holds the app's AppInfoProvider for the network layer.
 */
public class AppInfoHolder {

    /**
     * Volatile so other threads see the provider that was set; null until setProvider runs.
     */
    private static volatile AppInfoProvider sProvider;

    public static void setProvider(AppInfoProvider provider) {
        sProvider = provider;
    }

    public static AppInfoProvider getProvider() {
        return sProvider;
    }
}

// Stand-in for the outside com.bytedance.ttnet network library: its process-wide settings (plain HTTP, debug mode, API domain, test mode).
package com.bytedance.ttnet.config;

import android.content.Context;

public class TtnetConfigProvider {

    /** Send requests over plain http instead of https. */
    public static volatile boolean forceHttp;

    public static volatile boolean debugMode;

    private static volatile TtnetConfigProvider sInstance;

    private volatile String domain;
    private volatile boolean testMode;

    public static TtnetConfigProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TtnetConfigProvider.class) {
                if (sInstance == null) {
                    sInstance = new TtnetConfigProvider();
                }
            }
        }
        return sInstance;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    /** Sets test mode (the shrunk form the wrapper's connectivity listener calls). */
    public void a(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }
}

package com.ss.android.ad.splash.core;

import android.content.Context;

import com.ss.android.ad.splash.SplashAdConfiguration;

/**
 * Initialises the splash SDK once with the application context and the host's optional configuration.
 */
public class InitHelper {

    private static boolean sInited;

    public static synchronized void init(Context context, SplashAdConfiguration configuration) {
        // The requester is taken on every call with a configuration, even after init; the context
        // only on the first call with a non-null one.
        if (configuration != null) {
            GlobalInfo.setSplashWorkOperation(configuration.getRequester());
        }
        if (sInited || context == null) {
            return;
        }
        // The application context, so this static holds no activity.
        GlobalInfo.setContext(context.getApplicationContext());
        sInited = true;
    }
}

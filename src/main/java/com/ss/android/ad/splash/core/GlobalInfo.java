package com.ss.android.ad.splash.core;

import android.content.Context;

import com.ss.android.ad.splash.SplashAdRequester;

/**
 * State the splash SDK shares between its parts: the application context and the host's request hook.
 */
public class GlobalInfo {

    /**
     * Holds the application context once InitHelper has run; null before that.
     */
    private static Context sContext;
    private static boolean sSupportRealTimeRequestAd;
    /**
     * Replaced on each init call that carries a configuration.
     */
    private static SplashAdRequester sSplashWorkOperation;

    public static Context getContext() {
        return sContext;
    }

    /**
     * The setters are package-private, so only the core package writes this state.
     */
    static void setContext(Context context) {
        sContext = context;
    }

    public static boolean isSupportRealTimeRequestAd() {
        return sSupportRealTimeRequestAd;
    }

    static void setSupportRealTimeRequestAd(boolean support) {
        sSupportRealTimeRequestAd = support;
    }

    public static SplashAdRequester getSplashWorkOperation() {
        return sSplashWorkOperation;
    }

    static void setSplashWorkOperation(SplashAdRequester requester) {
        sSplashWorkOperation = requester;
    }
}

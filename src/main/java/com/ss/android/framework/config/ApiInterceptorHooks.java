package com.ss.android.framework.config;

import android.content.Context;

/**
 * The hook the API client calls each time it builds the common request parameters, so the app can
 * bring them up to date first. The application sets it.
 */
public class ApiInterceptorHooks {

    public interface Hook {
        void onBuildCommonParams(Context context);
    }

    /**
     * Volatile, so the hook set at startup is seen by the threads that build requests. It is null
     * until set, so callers must check.
     */
    private static volatile Hook sHook;

    public static void setHook(Hook hook) {
        sHook = hook;
    }

    public static Hook getHook() {
        return sHook;
    }
}

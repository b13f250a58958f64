package com.ss.android.framework.config;

import android.content.Context;

/**
 * The hook the push SDK runs in the main process when it starts, so the app can set up what push
 * handling needs. The application sets it.
 */
public class PushHook {

    public interface Initializer {
        void init(Context context);
    }

    /**
     * Volatile, so a value set at startup is seen by the push SDK's threads. It is null until set,
     * so readers must check.
     */
    private static volatile Initializer sInitializer;

    public static void setInitializer(Initializer initializer) {
        sInitializer = initializer;
    }

    public static Initializer getInitializer() {
        return sInitializer;
    }
}

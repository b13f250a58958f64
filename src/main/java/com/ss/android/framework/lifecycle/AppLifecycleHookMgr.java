package com.ss.android.framework.lifecycle;

import android.app.Activity;

/**
 * Holds the one hook that is told when the main activity is created; null until one is set.
 */
public final class AppLifecycleHookMgr {

    public interface Hook {
        void onMainActivityCreate(Activity activity);
    }

    /**
     * Volatile so a hook set on one thread is seen by callers on others. A later setHook replaces
     * the earlier hook.
     */
    private static volatile Hook hook;

    private AppLifecycleHookMgr() {
    }

    public static void setHook(Hook h) {
        hook = h;
    }

    public static Hook getHook() {
        return hook;
    }
}

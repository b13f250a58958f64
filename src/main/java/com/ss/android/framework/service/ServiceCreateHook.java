package com.ss.android.framework.service;

import android.app.Service;

/**
 * The one listener told when one of the app's services is created (a service calls it from its
 * onCreate).
 */
public final class ServiceCreateHook {

    public interface Listener {
        void onServiceCreated(Service service);
    }

    /**
     * Volatile so a listener set on one thread is seen by a service created on another. Null until
     * set; a later set replaces the earlier listener.
     */
    private static volatile Listener sListener;

    private ServiceCreateHook() {
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static Listener getListener() {
        return sListener;
    }
}

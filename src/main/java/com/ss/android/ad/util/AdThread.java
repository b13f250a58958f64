package com.ss.android.ad.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread on which ad providers load, pool and time out their ads.
 */
public class AdThread {
    private static HandlerThread thread;

    private AdThread() {
    }

    public static synchronized Looper getLooper() {
        // Started on first use and never quit, so every caller shares one looper.
        if (thread == null) {
            thread = new HandlerThread("ad_thread");
            thread.start();
        }
        // Waits until the started thread has its looper ready.
        return thread.getLooper();
    }
}

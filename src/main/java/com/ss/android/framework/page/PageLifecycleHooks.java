package com.ss.android.framework.page;

import android.app.Activity;

/**
 * Holds the one listener that pages tell of their resume and pause (AbsActivity calls it).
 */
public final class PageLifecycleHooks {

    public interface PageLifecycleListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    /**
     * Volatile, and holds only one listener: setListener replaces the previous one.
     */
    private static volatile PageLifecycleListener listener;

    private PageLifecycleHooks() {
    }

    public static void setListener(PageLifecycleListener l) {
        listener = l;
    }

    /** Null until a listener is set. */
    public static PageLifecycleListener getListener() {
        return listener;
    }
}

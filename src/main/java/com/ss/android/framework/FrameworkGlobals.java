package com.ss.android.framework;

import android.app.Application;

/**
 * Mutable process-wide statics with no synchronization.
 */
public class FrameworkGlobals {
    public static int level;
    public static String tag;

    public static Application application;

    public static String packageName;
}

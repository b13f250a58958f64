package com.ss.android.medialib.common;

import android.util.Log;

/**
 * Thin forwarders to android.util.Log at debug and error level.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

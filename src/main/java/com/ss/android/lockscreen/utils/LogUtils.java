/*
 * Level-gated wrapper over android.util.Log: messages below the package-wide level are dropped,
 * and at the default INFO level debug output is off.
 */
package com.ss.android.lockscreen.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Log priorities rise from VERBOSE to ERROR, so a message prints when level is at most its
     * priority.
     */
    static int level = Log.INFO;

    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public static void debug(String tag, String msg) {
        if (msg == null) return;
        if (level <= Log.DEBUG)  {
            Log.d(tag,msg);
        }
    }

    public static void info(String tag, String msg) {
        if (msg == null) return;
        if (level <= Log.INFO)  {
            Log.i(tag,msg);
        }
    }

    public static void error(String tag, String msg) {
        if (msg == null) return;
        if (level <= Log.ERROR)  {
            Log.e(tag,msg);
        }

    }

    public static void error(String tag, String msg, Throwable t) {
        // Logs when either the message or the throwable is present.
        if (msg == null && t == null) return;
        if (level <= Log.ERROR) {
            Log.e(tag, msg, t);
        }
    }

    public static void handleThrowable(Throwable throwable) {
        if (throwable == null) return;
        throwable.printStackTrace();
        // Rethrows only at debug level, so at the default INFO the error is just printed.
        if (isDebugEnabled()) {
            throw new RuntimeException("Error! Now in debug, we alert to you to correct it !", throwable);
        }
    }

    public static void logInfo(String msg) {
        LogUtils.info("LockScreenLog", msg);
    }
}

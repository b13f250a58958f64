package com.ss.android.utils.kit;

import android.util.Log;

/**
 * The app's log facade over android.util.Log. Debug-level output (d, debug, log) is written only
 * while debug logging is on: `adb shell setprop log.tag.SSLogger DEBUG` turns it on.
 */
public class Logger {

    /**
     * Only this tag's loggable level is read. Lines are still written under the caller's own tag.
     */
    private static final String SWITCH_TAG = "SSLogger";

    private Logger() {
    }

    public static boolean isDebug() {
        // Tags default to INFO, so debug output stays off until the property lowers SSLogger's
        // level.
        return Log.isLoggable(SWITCH_TAG, Log.DEBUG);
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf writes a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Info, warning and error lines are written whatever the switch says.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}

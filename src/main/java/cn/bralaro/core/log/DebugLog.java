package cn.bralaro.core.log;

import android.util.Log;

/**
 * Log lines of the hotspot share, written only while enabled is set.
 */
public class DebugLog {

    /**
     * The methods below write unconditionally, so callers test this flag first.
     */
    public static volatile boolean enabled = true;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

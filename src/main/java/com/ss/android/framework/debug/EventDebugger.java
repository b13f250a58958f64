package com.ss.android.framework.debug;

import android.util.Log;

/**
 * Writes the events that TagFilter lets through to the log, one line each, for debugging.
 */
public final class EventDebugger {
    private static final String TAG = "EventDebugger";

    private EventDebugger() {
    }

    /**
     * The event goes through String.valueOf, so a null event logs as "null".
     */
    public static void log(String event) {
        Log.i(TAG, String.valueOf(event));
    }
}

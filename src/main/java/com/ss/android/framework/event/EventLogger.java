/*
 * Callback that receives each event with its message, extras and duration.
 */
package com.ss.android.framework.event;

import org.json.JSONObject;

public interface EventLogger {
    void logEvent(String event, String msg, JSONObject extra, long duration, boolean v3, int methodId);
}

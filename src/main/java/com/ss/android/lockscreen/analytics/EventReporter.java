/*
 * Forwards named analytics events with a JSON payload to the event listener held by the
 * LockScreenManager singleton, and turns booleans into the 1 or 0 that event fields carry.
 */
package com.ss.android.lockscreen.analytics;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;

import org.json.JSONObject;

public class EventReporter {
    public static void reportEvent(final String event, final JSONObject jsonObject) {
        // The listener is read on each call, so events sent while none is registered are dropped,
        // not queued.
        LockScreenHost.EventListener listener = LockScreenManager.getInstance().getEventListener();
        if (listener != null) {
            listener.onEvent(event, jsonObject);
        }
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }
}

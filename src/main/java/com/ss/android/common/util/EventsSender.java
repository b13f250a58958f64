package com.ss.android.common.util;

/**
 * The switch and host of the debug event sender, which hands each logged event on to an
 * event-verify server on the developer's machine; set from the debug settings (AppData).
 */
public class EventsSender {
    private static final EventsSender INSTANCE = new EventsSender();

    /**
     * Volatile, so a write from the debug settings reaches other threads without locking.
     */
    private volatile String host;
    private volatile boolean senderEnable;

    public static EventsSender inst() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSenderEnable(boolean enable) {
        senderEnable = enable;
    }
}

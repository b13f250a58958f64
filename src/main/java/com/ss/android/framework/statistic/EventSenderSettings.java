package com.ss.android.framework.statistic;

/** The debug event-verify server the statistics layer sends to, and whether it does. */
public class EventSenderSettings {
    private static final EventSenderSettings INSTANCE = new EventSenderSettings();

    /**
     * Volatile so values set on one thread are seen by others without locking.
     */
    private volatile String host;
    private volatile boolean enabled;

    public static EventSenderSettings getInstance() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

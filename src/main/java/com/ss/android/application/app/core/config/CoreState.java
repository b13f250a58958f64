package com.ss.android.application.app.core.config;

/**
 * Process-wide switches that the settings load from preferences and the server; read by the
 * network setup and the push status check.
 */
public final class CoreState {
    /** Whether the settings page may turn notifications on: -1 until the settings are loaded. */
    public static volatile int allowSettingsNotifyEnable = -1;

    /** 1 sends the app's API requests over OkHttp. */
    public static volatile int useOkHttp = 0;

    /**
     * Only static switches. They are volatile so that a write on one thread is seen by readers on
     * any other.
     */
    private CoreState() {
    }
}

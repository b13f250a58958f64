package com.ss.android.application.app.core;

import retrofit2.Response;

/**
 * Keeps the outcome of the app's last API response: its HTTP code and when it came.
 */
public class ResponseMonitor {
    private static final ResponseMonitor INSTANCE = new ResponseMonitor();

    private volatile int lastCode = -1;
    private volatile long lastTime;

    public static ResponseMonitor getInstance() {
        return INSTANCE;
    }

    public void onResponse(Response<?> response) {
        if (response == null) {
            return;
        }
        lastCode = response.code();
        lastTime = System.currentTimeMillis();
    }

    public int getLastCode() {
        return lastCode;
    }

    public long getLastTime() {
        return lastTime;
    }
}

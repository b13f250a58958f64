package com.ss.android.application.app.core;

import com.ss.android.application.app.core.fps.MonitorReporter;

import retrofit2.Response;

/**
 * Watches the answers of the app's API calls: each answer with an HTTP error status is counted
 * in the monitor under its status code.
 */
public class ResponseMonitor {
    private static final ResponseMonitor INSTANCE = new ResponseMonitor();

    public static ResponseMonitor getInstance() {
        return INSTANCE;
    }

    public void onResponse(Response<?> response) {
        // A null answer and any 2xx status are not counted; only the error statuses are.
        if (response == null || response.isSuccessful()) {
            return;
        }
        try {
            // The metric key is the status code, for example a 404 answer counts 1 under
            // "http_404".
            MonitorReporter.reportMetric("api_response", "http_" + response.code(), 1f);
        } catch (Throwable ignored) {
            // The monitor must not fail the call it watches.
        }
    }
}

package com.ss.android.application.app.protector.callback;

/**
 * Receives an error raised during startup together with the name of the method it came from.
 */
public interface ErrorCallback {
    /**
     * @param e             error
     * @param startupMethod call from which method
     */
    void onError(Throwable e, String startupMethod);
}

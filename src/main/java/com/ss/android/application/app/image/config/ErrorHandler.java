package com.ss.android.application.app.image.config;

import android.content.Context;

/**
 * Interface define error handler when load image
 */

public interface ErrorHandler {

    /**
     * get error message id
     */
    int getErrorMessageId(Context context, Throwable throwable);

    /**
     * get error message with args
     *
     * @param throwable Throwable
     * @return int for error messages
     */
    int getErrorMessageIdForArgs(Throwable throwable, String[] args);

    /**
     * whether the throwable is a network error
     */
    boolean isNetworkError(Throwable throwable);

    /**
     * get the error type of exception
     */
    int getErrorType(Throwable throwable);
}

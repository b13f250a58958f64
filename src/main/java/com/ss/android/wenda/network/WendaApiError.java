/*
 * Exception that carries the server's error code and tip text; the tip also becomes the exception
 * message, so getMessage() and mErrorTips hold the same string.
 */
package com.ss.android.wenda.network;

/**
 * 问答api返回异常
 */
public class WendaApiError extends Exception {

    public final int mErrorCode;
    public final String mErrorTips;

    public WendaApiError(int error, String message) {
        super(message);
        mErrorCode = error;
        mErrorTips = message;
    }

    @Override
    public String toString() {
        // A missing cause prints as the literal null.
        return "ShopApiError{" + "Cause="
                + (getCause() == null ? null : getCause().toString()) + ", mErrorTips=" + mErrorTips + ", mErrorCode=" + mErrorCode + '}';
    }
}

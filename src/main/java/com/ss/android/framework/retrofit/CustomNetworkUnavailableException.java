/*
 * Checked exception carrying only a message, passed unchanged to Exception.
 */
package com.ss.android.framework.retrofit;

public class CustomNetworkUnavailableException extends Exception {
    public CustomNetworkUnavailableException(String message) {
        super(message);
    }
}

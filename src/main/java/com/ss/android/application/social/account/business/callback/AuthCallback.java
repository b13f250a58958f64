/*
 * Notified when an authorization is cancelled or fails with an error code and message.
 */
package com.ss.android.application.social.account.business.callback;

public interface AuthCallback {

    void onCancel();

    void onError(int errorCode, String errorMessage);
}

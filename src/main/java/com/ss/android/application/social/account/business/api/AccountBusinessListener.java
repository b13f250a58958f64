package com.ss.android.application.social.account.business.api;

import android.content.Context;

import com.ss.android.application.social.account.business.callback.AuthCallback;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * Entry points for third-party login, binding, verification, email login and user-info fetch.
 * Results arrive asynchronously through the listener or callback passed in, never as return
 * values.
 */
public interface AccountBusinessListener {

    /**
     * Uses the account SDK to log in with the token acquired from a third platform (like google / facebook).
     *
     * @param listener receives the user info or the error code.
     */
    void loginWithStats(Context context, EventParams extra, String platformAppId, int id, String platform, String accessToken,
                        String accessTokenSecret, String expiresIn, String uid, int newPlatform, String way,
                        int subscribeNewsletter, String verificationCode, AuthProgressListener listener);

    /**
     * Sends the token acquired from a third platform (like google / facebook) to the server.
     *
     * @param listener receives the user info or the error code.
     */
    void bindPlatformWithStats(Context context, EventParams extra, int id, String platform, String accessToken, String accessTokenSecret,
                               String expiresIn, String uid, int newPlatform, String way, int subscribeNewsletter,
                               String verificationCode, AuthProgressListener listener);


    /**
     * In the implementation here a successful bind is reported through onCancel; only failures
     * reach onError.
     */
    void bindAccount(Context context, AuthCallback authCallback);

    void verifyAccount(Context context, String platform, AuthCallback callback);

    /**
     * Work runs on its own task; results go to both the email callback and the progress listener.
     */
    void startEmailLogin(Context appContext, String mEmail, String mPassword, EmailLoginTask.EmailLoginCallback emailLoginCallback, AuthProgressListener mLoginListener);

    /**
     * mIsNewUser may be null. It is used only when the server response has no new_user field.
     */
    void fetchUserInfo(final Context context, String platform, int id, int newPlatform, Boolean mIsNewUser, AuthProgressListener listener);
}

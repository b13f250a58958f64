package com.alvabex.feature.fantasy.depend;

/**
 * Told how a sign-in that the game asked the host for ended.
 */
public abstract class LoginCallback {

    /**
     * @param success the user signed in
     * @param bound   the account is bound, so the user may play
     */
    public void onLoginResult(boolean success, boolean bound) {
    }
}

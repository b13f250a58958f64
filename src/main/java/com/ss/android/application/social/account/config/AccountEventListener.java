package com.ss.android.application.social.account.config;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;

/**
 * Told when a user signs in to or out of a platform.
 */
public interface AccountEventListener extends AccountService {

    void onLogin(Context context, String authPlatform, String authUserId);

    /**
     * Takes the same platform and user id as onLogin, so a logout can be paired with its login.
     */
    void onLogout(Context context, String authPlatform, String authUserId);
}

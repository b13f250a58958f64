package com.ss.android.application.social.utils;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.buzz.login.BuzzLoginService;
import com.ss.android.buzz.login.listener.LoginListener;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Dagger factory of the app component: the app's one SocialAccountManager, once sign-in is wired. */
public final class SocialAccountManagerFactory implements Factory<SocialAccountManager> {
    private final Provider<BuzzLoginService> loginService;
    private final Provider<LoginListener> loginListener;

    private SocialAccountManagerFactory(Provider<BuzzLoginService> loginService, Provider<LoginListener> loginListener) {
        this.loginService = loginService;
        this.loginListener = loginListener;
    }

    @Override
    public SocialAccountManager get() {
        // Both providers are asked first so the login service and listener exist before the
        // manager is handed out. Their results are not kept.
        loginService.get();
        loginListener.get();
        // Always returns the one shared instance; the factory adds no scope of its own.
        return SocialAccountManager.getInstance();
    }

    public static SocialAccountManagerFactory create(Provider<BuzzLoginService> loginService,
            Provider<LoginListener> loginListener) {
        return new SocialAccountManagerFactory(loginService, loginListener);
    }
}

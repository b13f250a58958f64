/*
 * Works as a Dagger Factory for LoginListener. get, getService and provideService all delegate to
 * provideServiceChecked, which returns CoreServices.getLoginService(). create returns the single
 * shared factory instance.
 */
package com.ss.android.application.app.core;

import com.ss.android.buzz.login.listener.LoginListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginServiceFactory implements Factory<LoginListener> {
    private static final LoginServiceFactory INSTANCE = new LoginServiceFactory();

    @Override
    public LoginListener get() {
        return getService();
    }

    public LoginListener getService() {
        return provideService();
    }

    public static LoginListener provideService() {
        return provideServiceChecked();
    }

    public static LoginServiceFactory create() {
        return INSTANCE;
    }

    public static LoginListener provideServiceChecked() {
        // Dagger's Preconditions.checkNotNull throws NullPointerException with this message if the
        // login service is null.
        return Preconditions.checkNotNull(CoreServices.getLoginService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

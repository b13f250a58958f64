/*
 * Works as a Dagger Factory for SsoUrlConfig. get, getService and provideService all delegate to
 * provideServiceChecked, which returns whatever CoreServices.getNetworkHelper() gives. create
 * returns the single shared factory instance.
 */
package com.ss.android.application.app.core;

import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SocialAccountServiceFactory implements Factory<SsoUrlConfig> {
    private static final SocialAccountServiceFactory INSTANCE = new SocialAccountServiceFactory();

    @Override
    public SsoUrlConfig get() {
        return getService();
    }

    public SsoUrlConfig getService() {
        return provideService();
    }

    public static SsoUrlConfig provideService() {
        return provideServiceChecked();
    }

    public static SocialAccountServiceFactory create() {
        return INSTANCE;
    }

    public static SsoUrlConfig provideServiceChecked() {
        // Dagger's Preconditions.checkNotNull throws NullPointerException with this message if
        // that value is null.
        return Preconditions.checkNotNull(CoreServices.getNetworkHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

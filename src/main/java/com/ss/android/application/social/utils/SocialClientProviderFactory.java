package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.client.AccountClientFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the factory that picks a client per sign-in platform. */
public final class SocialClientProviderFactory implements Factory<AccountClientFactory> {
    private static final SocialClientProviderFactory INSTANCE = new SocialClientProviderFactory();

    @Override
    public AccountClientFactory get() {
        return provide();
    }

    public static SocialClientProviderFactory instanceInitializationHelper() {
        return INSTANCE;
    }

    public static AccountClientFactory provide() {
        return Preconditions.checkNotNull(new AccountClientFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.service.AccountConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the sign-in platforms' configuration. */
public final class ClientCredentialsFactory implements Factory<AccountConfigProvider> {
    /**
     * The factory holds no state, so one shared instance serves every request.
     */
    private static final ClientCredentialsFactory INSTANCE = new ClientCredentialsFactory();

    @Override
    public AccountConfigProvider get() {
        return provide();
    }

    public static ClientCredentialsFactory instanceInitializationHelper() {
        return INSTANCE;
    }

    public static AccountConfigProvider provide() {
        // Throws NullPointerException at injection if the configuration instance is null, instead
        // of handing out null.
        return Preconditions.checkNotNull(AccountConfigProvider.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

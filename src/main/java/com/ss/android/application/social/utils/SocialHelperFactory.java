package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the account manager that runs sign-in. */
public final class SocialHelperFactory implements Factory<AccountManager> {
    private static final SocialHelperFactory INSTANCE = new SocialHelperFactory();

    @Override
    public AccountManager get() {
        return provide();
    }

    public static SocialHelperFactory getInstance() {
        return INSTANCE;
    }

    public static AccountManager provide() {
        return Preconditions.checkNotNull(AccountManager.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.AccountManager2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the account manager that runs sign-in. */
public final class SocialHelperFactory implements Factory<AccountManager2> {
    private static final SocialHelperFactory INSTANCE = new SocialHelperFactory();

    @Override
    public AccountManager2 get() {
        return provide();
    }

    public static SocialHelperFactory getInstance() {
        return INSTANCE;
    }

    public static AccountManager2 provide() {
        return Preconditions.checkNotNull(AccountManager2.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

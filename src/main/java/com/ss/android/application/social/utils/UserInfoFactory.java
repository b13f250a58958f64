package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.business.api.UserInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: an empty user info, filled once the user signs in. */
public final class UserInfoFactory implements Factory<UserInfo> {
    private static final UserInfoFactory INSTANCE = new UserInfoFactory();

    @Override
    public UserInfo get() {
        return provide();
    }

    public static UserInfoFactory getInstance() {
        return INSTANCE;
    }

    public static UserInfo provide() {
        return Preconditions.checkNotNull(new UserInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

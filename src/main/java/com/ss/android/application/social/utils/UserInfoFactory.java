package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.business.api.UserInfo2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: an empty user info, filled once the user signs in. */
public final class UserInfoFactory implements Factory<UserInfo2> {
    private static final UserInfoFactory INSTANCE = new UserInfoFactory();

    @Override
    public UserInfo2 get() {
        return provide();
    }

    public static UserInfoFactory getInstance() {
        return INSTANCE;
    }

    public static UserInfo2 provide() {
        return Preconditions.checkNotNull(new UserInfo2(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

package com.ss.android.framework.base;

import com.ss.android.framework.app.AppInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the app id holder. */
public final class AppInfoFactory implements Factory<AppInfo> {
    private static final AppInfoFactory INSTANCE = new AppInfoFactory();

    @Override
    public AppInfo get() {
        return provide();
    }

    public static AppInfoFactory getInstance() {
        return INSTANCE;
    }

    public static AppInfo provide() {
        // Each call makes a new AppInfo. It keeps no state, reading the id from AppInfoProvider on
        // each call.
        return Preconditions.checkNotNull(new AppInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

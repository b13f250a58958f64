package com.ss.android.application.social.core;

import com.ss.android.application.social.regions.RegionCodeSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the account region settings. */
public final class AccountSettingsFactory implements Factory<RegionCodeSettings> {
    /**
     * The factory holds no state, so one shared instance serves every request.
     */
    private static final AccountSettingsFactory INSTANCE = new AccountSettingsFactory();

    @Override
    public RegionCodeSettings get() {
        return provide();
    }

    public static AccountSettingsFactory create() {
        return INSTANCE;
    }

    public static RegionCodeSettings provide() {
        // Throws NullPointerException at injection if the settings instance is null, instead of
        // handing out null.
        return Preconditions.checkNotNull(RegionCodeSettings.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

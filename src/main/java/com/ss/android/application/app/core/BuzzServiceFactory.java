/*
 * Works as a Dagger Factory for FeatureGate. get, getService and provideService all pass through
 * to provideServiceChecked, which returns CoreServices.getBuzzService(). create always hands out
 * the one shared instance.
 */
package com.ss.android.application.app.core;

import com.ss.android.buzz.gate.FeatureGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BuzzServiceFactory implements Factory<FeatureGate> {
    private static final BuzzServiceFactory INSTANCE = new BuzzServiceFactory();

    @Override
    public FeatureGate get() {
        return getService();
    }

    public FeatureGate getService() {
        return provideService();
    }

    public static FeatureGate provideService() {
        return provideServiceChecked();
    }

    public static BuzzServiceFactory create() {
        return INSTANCE;
    }

    public static FeatureGate provideServiceChecked() {
        // Dagger's Preconditions.checkNotNull throws NullPointerException with this message if the
        // service is null.
        return Preconditions.checkNotNull(CoreServices.getBuzzService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

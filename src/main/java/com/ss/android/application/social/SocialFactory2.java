package com.ss.android.application.social;

import dagger.internal.Factory;

/**
 * Factory that always builds a new DefaultSocialPage; get() is the provider entry point and
 * delegates to createInstance.
 */
public final class SocialFactory2 implements Factory<DefaultSocialPage> {
    private static final SocialFactory2 INSTANCE = new SocialFactory2();

    @Override
    public DefaultSocialPage get() {
        return this.createInstance();
    }

    public DefaultSocialPage createInstance() {
        return newInstance();
    }

    public static DefaultSocialPage newInstance() {
        return new DefaultSocialPage();
    }

    public static SocialFactory2 getInstance() {
        return INSTANCE;
    }
}

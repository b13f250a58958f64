package com.ss.android.application.social;

import dagger.internal.Factory;

/**
 * Factory that always builds a new DefaultSocialPage; get() is the provider entry point and
 * delegates to createInstance.
 */
public final class DefaultSocialPageFactory implements Factory<DefaultSocialPage> {
    private static final DefaultSocialPageFactory INSTANCE = new DefaultSocialPageFactory();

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

    public static DefaultSocialPageFactory getInstance() {
        return INSTANCE;
    }
}

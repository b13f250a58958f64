/*
 * Provides the social page factory as a ServiceProvider built through a Builder that holds no
 * state. getSocialProvider binds DefaultSocialPageFactory.getInstance() once, when the method
 * reference is created, and each Provider.get() then calls get on that instance.
 */
package com.ss.android.application.app.core;

import com.ss.android.application.social.DefaultSocialPageFactory;
import com.ss.android.application.social.SocialPageBase;

import javax.inject.Provider;

public final class SocialServiceModule implements ServiceProvider {

    private SocialServiceModule(Builder builder) {
    }

    public static ServiceProvider create() {
        return new Builder().build();
    }

    @Override
    public Provider<SocialPageBase> getSocialProvider() {
        return DefaultSocialPageFactory.getInstance()::get;
    }

    public static final class Builder {

        private Builder() {
        }

        public ServiceProvider build() {
            return new SocialServiceModule(this);
        }
    }
}

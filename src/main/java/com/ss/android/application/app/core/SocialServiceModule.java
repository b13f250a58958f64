package com.ss.android.application.app.core;

import com.ss.android.application.social.SocialFactory2;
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
        // getInstance() is evaluated here, once per call; the returned provider keeps that
        // instance and calls its get() each time.
        return SocialFactory2.getInstance()::get;
    }

    public static final class Builder {

        private Builder() {
        }

        public ServiceProvider build() {
            return new SocialServiceModule(this);
        }
    }
}

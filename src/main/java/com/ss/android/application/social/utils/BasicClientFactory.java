package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.client.placeholder.PlaceholderClientImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the basic (placeholder) account client. */
public final class BasicClientFactory implements Factory<PlaceholderClientImpl> {
    /**
     * The factory holds no state, so one shared instance serves every request.
     */
    private static final BasicClientFactory INSTANCE = new BasicClientFactory();

    @Override
    public PlaceholderClientImpl get() {
        return provide();
    }

    public static BasicClientFactory getInstance() {
        return INSTANCE;
    }

    public static PlaceholderClientImpl provide() {
        // Throws NullPointerException at injection if the shared client is null, instead of
        // handing out null.
        return Preconditions.checkNotNull(PlaceholderClientImpl.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

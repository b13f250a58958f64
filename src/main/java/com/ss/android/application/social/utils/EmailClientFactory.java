package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.client.email.EmailClientImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the email sign-in client. */
public final class EmailClientFactory implements Factory<EmailClientImpl> {
    /**
     * The factory holds no state, so one shared instance serves every request.
     */
    private static final EmailClientFactory INSTANCE = new EmailClientFactory();

    @Override
    public EmailClientImpl get() {
        return provide();
    }

    public static EmailClientFactory getInstance() {
        return INSTANCE;
    }

    public static EmailClientImpl provide() {
        // Throws NullPointerException at injection if the shared email client is null.
        return Preconditions.checkNotNull(EmailClientImpl.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

package com.ss.android.application.social.utils;

import com.ss.android.application.social.account.client.contacts.ContactsPermissionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory of the app component: the contacts permission check. */
public final class ContactsPermissionHandlerFactory implements Factory<ContactsPermissionHandler> {
    /**
     * The factory holds no state, so one shared instance serves every request.
     */
    private static final ContactsPermissionHandlerFactory INSTANCE = new ContactsPermissionHandlerFactory();

    @Override
    public ContactsPermissionHandler get() {
        return provide();
    }

    public static ContactsPermissionHandlerFactory instanceInitializationHelper() {
        return INSTANCE;
    }

    public static ContactsPermissionHandler provide() {
        // Every call builds a new handler, so the null check here never fails; each provide()
        // gives a separate instance.
        return Preconditions.checkNotNull(new ContactsPermissionHandler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

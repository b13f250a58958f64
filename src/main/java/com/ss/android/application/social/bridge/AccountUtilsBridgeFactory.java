package com.ss.android.application.social.bridge;

import dagger.internal.Factory;

/**
 * Dagger provider for AccountUtilsBridge; every call to get, create or newBridge builds a new bridge
 * rather than reusing one.
 */
public final class AccountUtilsBridgeFactory implements Factory<AccountUtilsBridge> {
    /**
     * Shared factory instance; the factory holds no state, so one instance serves all callers.
     */
    private static final AccountUtilsBridgeFactory instance = new AccountUtilsBridgeFactory();

    @Override
    public AccountUtilsBridge get() {
        return create();
    }

    public AccountUtilsBridge create() {
        return newBridge();
    }

    public static AccountUtilsBridge newBridge() {
        return new AccountUtilsBridge();
    }

    public static AccountUtilsBridgeFactory getInstance() {
        return instance;
    }
}

/*
 * Base for the delegate singletons. getService asks findService on each call for a registered
 * service. Only when that is null does it fall back to a single default from createService, made
 * once and cached in serviceInstance. A service registered later replaces the default on the next
 * call.
 */
package com.ss.android.application.social.account.core;

import android.content.Context;

import com.ss.android.application.social.account.AccountManager;

public abstract class AccountServiceHolder<T extends AccountService> {

    protected T serviceInstance;

    public T getService() {
        T service = findService();
        if (service == null) {
            return getOrCreateService();
        }
        return service;
    }

    public abstract T findService();

    public abstract T createService();

    protected T getOrCreateService() {
        if (serviceInstance == null) {
            serviceInstance = createService();
        }
        return serviceInstance;
    }

    public Context getContext() {
        return AccountManager.getInstance().getContext();
    }

}

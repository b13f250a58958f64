/*
 * Base for account components that lazily builds and caches two collaborators: an IntentNavigator
 * made from the subclass's getContext, and an AccountBusinessImpl. Each getter creates its object
 * on the first call and returns the same one afterwards, and subclasses can read or replace the
 * protected caches.
 */
package com.ss.android.application.social.account;

import com.ss.android.application.social.account.business.api.AccountBusinessImpl;
import com.ss.android.application.social.account.business.api.AccountBusinessListener;
import com.ss.android.application.social.account.business.navigation.IntentNavigator;
import com.ss.android.application.social.account.business.navigation.Navigator;

public abstract class AbstractAccount implements AccountComponent {
    protected Navigator businessCache;
    protected AccountBusinessListener accountCache;

    public Navigator getBusiness() {
        if (businessCache == null) {
            // getContext is read only here, on the first call, and not again once the navigator is
            // cached.
            businessCache = new IntentNavigator(getContext());
        }
        return businessCache;
    }

    public AccountBusinessListener getAccountService() {
        if (accountCache == null) {
            accountCache = new AccountBusinessImpl();
        }
        return accountCache;
    }
}

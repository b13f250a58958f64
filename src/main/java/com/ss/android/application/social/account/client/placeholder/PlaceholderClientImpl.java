/*
 * Singleton client that fronts the account service supplying a PrefKey auth client, in the same
 * way as the email client. getAuthClient is forwarded to the service from getService, which the
 * base class can obtain from AccountConfigProvider through findService or build through
 * createService as an implementation that returns null. initialize registers a non-null auth
 * client with FlagHolder; logout does nothing.
 */
package com.ss.android.application.social.account.client.placeholder;

import android.content.Context;

import com.fensanor.FlagHolder;
import com.fensanor.sdk.core.auth.PrefKey;
import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.Singleton;

public class PlaceholderClientImpl extends BaseAccountClient implements PlaceholderClient {

    /**
     * Factory behind getInstance; with the private constructor, this is the only place a
     * PlaceholderClientImpl is built.
     */
    private static Singleton<PlaceholderClientImpl> instanceFactory = new Singleton<PlaceholderClientImpl>() {
        @Override
        protected PlaceholderClientImpl create() {
            return new PlaceholderClientImpl();
        }
    };

    @Override
    public AccountService createService() {
        return createPlaceholderAccount();
    }

    @Override
    public AccountService findService() {
        return getDefaultAccount();
    }

    private PlaceholderClientImpl() {

    }

    public static PlaceholderClientImpl getInstance() {
        return instanceFactory.get();
    }


    public PlaceholderClient createPlaceholderAccount() {
        // Returns null for the auth client, so initialize registers nothing while this
        // implementation is the service.
        return new PlaceholderClient() {
            @Override
            public PrefKey getAuthClient() {
                return null;
            }
        };
    }

    public PlaceholderClient getDefaultAccount() {
        return AccountConfigProvider.getInstance().getPlaceholderClient();
    }

    @Override
    public PrefKey getAuthClient() {
        return ((PlaceholderClient) getService()).getAuthClient();
    }

    @Override
    public void initialize(Context applicationContext) {
        // set listener
        if (getAuthClient() != null) {
            // Registration happens only for a non-null key, so a null auth client leaves
            // FlagHolder untouched.
            FlagHolder.setListener(getAuthClient());
        }
    }

    @Override
    public void logout() {

    }

}

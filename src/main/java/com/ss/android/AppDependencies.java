package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.AccountNetworkClient;

/**
 * Common dependencies of the application.
 */
public interface AppDependencies {

    /**
     * Returns app name string.
     *
     * @return app name
     */
    String getAppName();

    /**
     * Returns application Context instance.
     *
     * @return application Context instance
     */
    Context getContext();

    /**
     * Returns account Client instance.
     *
     * @return account Client instance
     */
    AccountNetworkClient getAccountClient();

}

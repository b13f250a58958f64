package com.alvabex.feature.fantasy.depend;

import android.content.Context;

/**
 * The services the host app hands in to the game.
 */
public class DependManager {
    private static volatile Context context;
    private static volatile AccountService accountService;
    private static volatile AppInfoProvider appInfoProvider;
    /**
     * Holds true until init sets it.
     */
    private static volatile boolean overseas = true;
    private static volatile AgreementCallback agreementCallback;

    public static void init(Context context, AccountService accountService, AppInfoProvider appInfoProvider,
                            boolean overseas) {
        // Keeps the application context only, so no screen is held by this static field. A null
        // context stays null.
        DependManager.context = context == null ? null : context.getApplicationContext();
        DependManager.accountService = accountService;
        DependManager.appInfoProvider = appInfoProvider;
        DependManager.overseas = overseas;
    }

    /** The host handed in its services. */
    public static boolean isAvailable() {
        // Only the two services count. The context and the agreement callback may still be null.
        return accountService != null && appInfoProvider != null;
    }

    public static Context getContext() {
        return context;
    }

    public static AccountService getAccountService() {
        return accountService;
    }

    public static AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }

    public static boolean isOverseas() {
        return overseas;
    }

    /**
     * Set apart from init. It stays null until the host sets it.
     */
    public static void setAgreementCallback(AgreementCallback agreementCallback) {
        DependManager.agreementCallback = agreementCallback;
    }

    public static AgreementCallback getAgreementCallback() {
        return agreementCallback;
    }
}

package com.alvabex.feature.fantasy.depend;

/**
 * The services the host app hands in to the game.
 */
public class DependManager {
    private static volatile AccountService accountService;
    private static volatile AppInfoProvider appInfoProvider;
    private static volatile boolean overseas = true;

    public static void init(AccountService accountService, AppInfoProvider appInfoProvider, boolean overseas) {
        DependManager.accountService = accountService;
        DependManager.appInfoProvider = appInfoProvider;
        DependManager.overseas = overseas;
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
}

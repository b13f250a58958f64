// Stand-in for the account SDK (no registry serves it): keeps the dependencies the app initializes it with.
package com.ss.android.account;

import com.ss.android.AppDependencies;

public final class AccountSdk {
    private static volatile AppDependencies dependencies;

    private AccountSdk() {
    }

    public static void init(AppDependencies appDependencies) {
        dependencies = appDependencies;
    }

    /** Throws IllegalStateException until init has been called. */
    public static AppDependencies getDependencies() {
        if (dependencies == null) {
            throw new IllegalStateException("AccountSdk.init has not been called");
        }
        return dependencies;
    }
}

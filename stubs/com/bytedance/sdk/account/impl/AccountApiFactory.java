// Stand-in for the account SDK (no registry serves it): hands out the account API.
package com.bytedance.sdk.account.impl;

import android.content.Context;

import com.bytedance.sdk.account.api.AccountApi;

public final class AccountApiFactory {
    private static final AccountApi API = new AccountApi();

    private AccountApiFactory() {
    }

    public static AccountApi getAccountApi(Context context) {
        return API;
    }

    public static AccountApi getUserApi(Context context) {
        return API;
    }
}

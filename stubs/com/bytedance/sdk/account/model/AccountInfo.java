// Stand-in for the account SDK (no registry serves it): the signed-in user as the server returned it.
package com.bytedance.sdk.account.model;

public class AccountInfo {
    private final String userJson;
    private final boolean newUser;

    public AccountInfo(String userJson, boolean newUser) {
        this.userJson = userJson;
        this.newUser = newUser;
    }

    public String getUserJson() {
        return userJson;
    }

    public boolean isNewUser() {
        return newUser;
    }
}

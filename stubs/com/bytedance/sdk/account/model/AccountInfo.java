// Stand-in for the account SDK (no registry serves it): the signed-in user as the server returned it.
package com.bytedance.sdk.account.model;

import org.json.JSONObject;

public class AccountInfo {
    private final JSONObject userJson;
    private final boolean newUser;

    public AccountInfo(JSONObject userJson, boolean newUser) {
        this.userJson = userJson;
        this.newUser = newUser;
    }

    public JSONObject getUserJson() {
        return userJson;
    }

    public boolean isNewUser() {
        return newUser;
    }
}

/*
 * Adds token, identity, extras and account info to the error holder; buildResponse copies
 * accountInfo, and extras starts empty.
 */
package com.bytedance.sdk.account.oauth;

import android.os.Bundle;

import com.bytedance.sdk.account.model.AccountInfo;

public class AuthResult extends AuthError {
    public String accessToken;
    public String openId;
    public String userName;
    public Bundle extras = new Bundle();
    public AccountInfo accountInfo;
}

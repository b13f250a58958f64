// Stand-in for the account SDK (no registry serves it): receives the result of binding a platform token.
package com.ss.android.account;

import com.bytedance.sdk.account.api.response.OAuthResponse;

public interface AccountSdkBindCallback {
    void onBindError(OAuthResponse response);

    void onBindConflict(OAuthResponse response, String accessToken, String accessTokenSecret, String userInfo);

    void onBindSuccess(OAuthResponse response);
}

// Stand-in for the account SDK (no registry serves it): the result of a sign-in or bind with a platform token.
package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.model.AccountInfo;

public class OAuthResponse extends BaseResponse {
    public AccountInfo accountInfo;
}

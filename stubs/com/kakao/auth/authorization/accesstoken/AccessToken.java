// Stand-in for the Kakao sign-in SDK: a session's access token.
package com.kakao.auth.authorization.accesstoken;

public interface AccessToken {
    String getAccessToken();
}

// Stand-in for the Kakao sign-in SDK: what the app hands the SDK at init; it allows every sign-in way.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public ISessionConfig getSessionConfig() {
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
            }
        };
    }
}

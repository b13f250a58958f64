// Stand-in for the Kakao sign-in SDK: which sign-in ways the app allows.
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();
}

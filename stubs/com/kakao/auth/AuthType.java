// Stand-in for the Kakao sign-in SDK (not served on Maven Central): the ways a user can sign in.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_TALK_ONLY, KAKAO_STORY, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}

// Stand-in for the Kakao sign-in SDK: the KakaoTalk and KakaoStory apps are not on this device.
package com.kakao.auth;

public class AuthCodeManager {
    public boolean isTalkLoginAvailable() {
        return false;
    }

    public boolean isStoryLoginAvailable() {
        return false;
    }
}

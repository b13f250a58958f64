// Stand-in for the Kakao sign-in SDK: keeps the adapter it is initialized with.
package com.kakao.auth;

public final class KakaoSDK {
    private static volatile KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}

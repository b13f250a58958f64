package com.ss.android.application.social.kakao;

import android.content.Context;

import com.kakao.auth.KakaoAdapter;

/**
 * What the app hands the Kakao SDK at init; the SDK's default session settings stay.
 */
public class KakaoSdkAdapter extends KakaoAdapter {

    public KakaoSdkAdapter(Context context) {
    }
}

package com.ss.android.ad.splash;

import android.view.View;

/**
 * 开屏广告点击响应监听
 */

public interface SplashAdActionListener {
    /**
     * 广告被点击时回调
     *
     * @param view 广告视图
     * **/
    void onAdClick(View view);

    /**
     * 广告被点击时回调，附带广告信息
     *
     * @param view 广告视图
     * @param splashAdInfo 广告信息
     * **/
    void onAdClickWithInfo(View view, SplashAdInfo splashAdInfo);
}

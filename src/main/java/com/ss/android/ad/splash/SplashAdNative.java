package com.ss.android.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 开屏主要交互
 */

public interface SplashAdNative {
    /**
     * 设置点击回调
     *
     * */
    SplashAdNative setActionListener(SplashAdActionListener splashAdListener);

    /**
     * 获取开屏广告视图
     * @param activity
     * @return ViewGroup
     * */
    ViewGroup getSplashAdView(final Context activity);
}

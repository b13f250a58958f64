/*
 * Supplies request configuration and sends splash ad requests, reporting results through
 * SplashAdCallBack.
 */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.core.SplashAdCallBack;
import com.ss.android.ad.splash.request.SplashAdRequestConfig;

public interface SplashAdRequester {
    SplashAdRequestConfig getRequestConfig();
    void requestSplashAd(String params, SplashAdCallBack callBack);
}

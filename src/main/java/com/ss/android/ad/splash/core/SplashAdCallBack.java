package com.ss.android.ad.splash.core;

/**
 * Result of a splash ad request made through the host's SplashAdRequester.
 */
public interface SplashAdCallBack {

    void onSuccess(int what, Object result);

    void onFail(int what, Object result);
}

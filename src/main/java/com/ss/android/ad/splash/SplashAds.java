/*
 * Static entry point that hands out the SplashAdManagerImpl instance under three interface views.
 * The manager, lifecycle listener and UI configurator fields all point to the same object, cast in
 * turn from one to the next. SplashAdManagerImpl must therefore implement all three interfaces, or
 * class initialization throws ClassCastException.
 */
package com.ss.android.ad.splash;

import android.content.Context;

import com.ss.android.ad.splash.core.InitHelper;
import com.ss.android.ad.splash.core.SplashAdManagerImpl;

/**
 * 开屏广告SDK入口
 */

public class SplashAds {
    private static SplashAdManager splashAdManager = SplashAdManagerImpl.getInstance();
    private static AppLifecycleListener appLifecycleListener = (AppLifecycleListener) splashAdManager;
    private static SplashAdUiConfigurator splashAdConfigurator = (SplashAdUiConfigurator) appLifecycleListener;

    /**
     * Each getter runs InitHelper.init with the given context and a null second argument before
     * returning its view.
     */
    public static SplashAdManager getSplashAdManager(Context context) {
        InitHelper.init(context, null);
        return splashAdManager;
    }

    public static AppLifecycleListener getAppLifecycleListener(Context context) {
        InitHelper.init(context, null);
        return appLifecycleListener;
    }

    public static SplashAdUiConfigurator getSplashAdConfigurator(Context context) {
        InitHelper.init(context, null);
        return splashAdConfigurator;
    }

    /**
     * 初始化函数
     * @param context ApplicationContext
     */
    @Deprecated
    public static void init(Context context) {
        InitHelper.init(context, null);
    }

}

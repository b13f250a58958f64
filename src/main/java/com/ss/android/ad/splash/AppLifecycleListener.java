package com.ss.android.ad.splash;

/**
 * Description: 应用生命周期回调
 * */
public interface AppLifecycleListener {

    /** 应用回到前台 */
    void onAppForeground();

    /** 应用回到后台 */
    void onAppBackground();

    /** 应用销毁 */
    void onAppDestroy();

}

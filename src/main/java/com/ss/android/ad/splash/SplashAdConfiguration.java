/*
 * Bundles three executor services, a cache switch, a splash ad requester and the common
 * parameters. Each of these values is exposed through its own getter, with getConfig returning the
 * CommonParams.
 */
package com.ss.android.ad.splash;

import java.util.concurrent.ExecutorService;

/**
 * 开屏广告的配置
 */

public class SplashAdConfiguration {

    private ExecutorService splashExecutor;
    private ExecutorService loadExecutor;
    private ExecutorService downloadExecutor;

    private boolean mEnableCache;

    private SplashAdRequester requester;

    private CommonParams config;

    public ExecutorService getSplashExecutor() {
        return splashExecutor;
    }

    public ExecutorService getLoadExecutor() {
        return loadExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public boolean getEnableCache() {
        return mEnableCache;
    }

    public SplashAdRequester getRequester() {
        return requester;
    }

    public CommonParams getConfig() {
        return config;
    }
}

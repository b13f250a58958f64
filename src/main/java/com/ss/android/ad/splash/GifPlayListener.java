/*
 * Passed to SplashImageLoader.loadImage to report animated image end or failure.
 */
package com.ss.android.ad.splash;

public interface GifPlayListener {
    /** 动图播放结束 */
    void gifPlayEnd();

    /** 动图加载失败 */
    void error();
}

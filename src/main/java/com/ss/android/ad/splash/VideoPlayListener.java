package com.ss.android.ad.splash;

/**
 * Description 视频广告播放状态监听
 */

public interface VideoPlayListener {
    /** 视频开始播放 */
    void onPlayStart();

    /** 视频播放结束 */
    void onPlayEnd();
}

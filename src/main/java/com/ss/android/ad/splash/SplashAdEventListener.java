package com.ss.android.ad.splash;

import org.json.JSONObject;

/**
 * 开屏广告日志事件监听
 */

public interface SplashAdEventListener {
    /** 日志事件回调
     * @param tag 事件标签
     * @param label 事件名
     * @param isAd 附加值
     * @param adId 广告id
     * @param ext 附加信息
     * */
    void onEvent(final String tag, final String label, final long isAd, final long adId, final JSONObject ext);
}

package com.ss.android.ad.splash;

/**
 * Returning false means the splash screen should not appear.
 */
public interface SplashAdShowCondition {
    /**
     * 开屏的出现条件接口
     * @return 出现条件是否满足
     * */
    boolean canShow();
}

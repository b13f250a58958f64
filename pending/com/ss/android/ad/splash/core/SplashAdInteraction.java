/*
 * Callbacks that splash ad views use to report image or video clicks with their click details,
 * skips, time-outs and errors.
 */
package com.ss.android.ad.splash.core;

import com.ss.android.ad.splash.core.model.SplashAd;
import com.ss.android.ad.splash.core.model.SplashAdClickConfig;

interface SplashAdInteraction {

    void onImageAdClick(SplashAd ad, SplashAdClickConfig clickConfig);

    void onVideoAdClick(SplashAd ad, SplashAdClickConfig clickConfig);

    void onSkip(SplashAd ad);

    void onTimeOut();

    void onError();

    void setAdShowTime();

}

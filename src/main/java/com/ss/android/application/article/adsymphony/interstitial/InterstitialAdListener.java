package com.ss.android.application.article.adsymphony.interstitial;

import com.bytedance.ad.symphony.listener.ad.AdEventListener;

public interface InterstitialAdListener {
    AdEventListener getAdData();

    /**
     * Fallback used when show() gets no listener; it supplies no event listener.
     */
    class NoOpInterstitialAdListener implements InterstitialAdListener {
        @Override
        public AdEventListener getAdData() {
            return null;
        }
    }
}

package com.ss.android.application.article.adsymphony.interstitial;

import com.bytedance.ad.symphony.model.data.AdData;

public interface InterstitialAdListener {
    AdData getAdData();

    /**
     * Fallback used when show() gets no listener; it supplies no ad data.
     */
    class NoOpInterstitialAdListener implements InterstitialAdListener {
        @Override
        public AdData getAdData() {
            return null;
        }
    }
}

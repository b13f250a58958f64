package com.ss.android.application.article.adsymphony.interstitial;

import com.bytedance.ad.symphony.ad.interstitial.InterstitialAd;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.adsymphony.manager.AdSymphonyManager;
import com.ss.android.application.article.adsymphony.model.item.AdSymphonyItem;

/**
 * Controller that shows the interstitial ad of an {@link AdSymphonyItem}.
 */
public class InterstitialAdController {
    private AdSymphonyItem adItem;
    private InterstitialAdListener listener;

    /**
     * A null item is ignored. The item is prepared before the provider is asked for an ad. The
     * listener's AdData is passed to the ad before it is shown.
     */
    public void show(AdSymphonyItem adItem, InterstitialAdListener l) {
        if (adItem == null) {
            return;
        }
        Logger.debug("InterstitialAdControllerView", "dev：show ad:" + adItem.adId);
        this.adItem = adItem;
        this.listener = l;
        adItem.prepare();
        InterstitialAd interstitialAd = AdSymphonyManager.getInstance().getAdProvider().getAd(adItem);
        if (interstitialAd != null) {
            this.adItem.setAd(interstitialAd);
            ((InterstitialAd) this.adItem.getAd()).setAdData(getOrCreateListener().getAdData());
        }
        ((InterstitialAd) this.adItem.getAd()).show();
    }

    /**
     * Creates the listener lazily, so a null listener yields a no-op one whose AdData is null.
     */
    private InterstitialAdListener getOrCreateListener() {
        if (listener == null) {
            listener = new InterstitialAdListener.NoOpInterstitialAdListener();
        }
        return listener;
    }
}

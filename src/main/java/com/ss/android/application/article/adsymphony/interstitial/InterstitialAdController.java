package com.ss.android.application.article.adsymphony.interstitial;

import com.bytedance.ad.symphony.ad.interstitial.InterstitialProxyAd;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.adsymphony.manager.AdSymphonyManager;
import com.ss.android.application.article.adsymphony.ad.AdSymphonyItem;

/**
 * Controller that shows the interstitial ad of an {@link AdSymphonyItem}.
 */
public class InterstitialAdController {
    private AdSymphonyItem adItem;
    private InterstitialAdListener listener;

    /**
     * A null item is ignored. The show is tracked before the provider is asked for an ad. The
     * listener's event listener is set on the ad before it is shown.
     */
    public void show(AdSymphonyItem adItem, InterstitialAdListener l) {
        if (adItem == null) {
            return;
        }
        Logger.debug("InterstitialAdControllerView", "dev：show ad:" + adItem.adId);
        this.adItem = adItem;
        this.listener = l;
        adItem.trackShow();
        InterstitialProxyAd interstitialAd = AdSymphonyManager.getInstance().getInterstitialManager().loadAd(adItem);
        if (interstitialAd != null) {
            this.adItem.setProxyAd(interstitialAd);
            ((InterstitialProxyAd) this.adItem.getProxyAd()).setAdEventListener(getOrCreateListener().getAdData());
        }
        ((InterstitialProxyAd) this.adItem.getProxyAd()).show();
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

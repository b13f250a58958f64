// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; an interstitial ad as the app holds it.
package com.bytedance.ad.symphony.ad.interstitial;

import com.bytedance.ad.symphony.ad.ProxyAd;

public interface InterstitialProxyAd extends ProxyAd {

    void show();
}

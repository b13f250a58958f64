// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; a loaded interstitial that can be shown.
package com.bytedance.ad.symphony.ad.interstitial;

import com.bytedance.ad.symphony.model.data.AdData;

public interface InterstitialAd {

    void setAdData(AdData adData);

    void show();
}

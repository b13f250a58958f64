/*
 * Interstitial ad model. After parsing it reports its fetch event when asked to. It builds its
 * event parameters once from the parsed log extra. When no proxy ad has been set, it falls back to
 * a no-op proxy ad.
 */
package com.ss.android.application.article.adsymphony.ad;

import com.bytedance.ad.symphony.ad.ProxyAd;
import com.bytedance.ad.symphony.ad.interstitial.InterstitialProxyAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdSymphonyItem extends BaseAdModel {

  private InterstitialProxyAd proxyAd2 = new EmptyProxyAd();

  @Override
  protected ProxyAd createProxyAd() {
    return getDefaultProxyAd();
  }

  @Override
  public void parse(JSONObject obj, boolean doReport) {
    super.parse(obj, doReport);
    reportEvent(doReport);
  }

  @Override
  protected Map<String, Object> createParams() {
    // Built on the first call and reused on later calls.
    if (extraParams == null) {
      extraParams = new HashMap<>(20);
      appendLogExtra(extraParams);
    }

    return extraParams;
  }

  protected InterstitialProxyAd getDefaultProxyAd() {
    return proxyAd2;
  }
}

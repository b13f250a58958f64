/*
 * No-op interstitial ad that never reports itself as loaded and has no ad info. It ignores
 * listener and parameter setters as well as show and destroy calls.
 */
package com.ss.android.application.article.adsymphony.ad;

import com.bytedance.ad.symphony.ad.interstitial.InterstitialProxyAd;
import com.bytedance.ad.symphony.listener.ad.AdEventListener;
import com.bytedance.ad.symphony.model.AdInfo;

import java.util.Map;

public class EmptyProxyAd implements InterstitialProxyAd {
  @Override
  public void setAdEventListener(AdEventListener adEventLister) {

  }

  @Override
  public void setEventParams(Map<String, Object> params) {

  }

  @Override
  public AdInfo getAdInfo() {
    return null;
  }

  @Override
  public boolean isLoaded() {
    return false;
  }

  @Override
  public void show() {

  }

  @Override
  public void destroy() {

  }
}

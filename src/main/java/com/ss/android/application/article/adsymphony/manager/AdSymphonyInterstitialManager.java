/*
 * Thin layer over the SDK's interstitial manager. buildInterstitialConfig supplies the listener
 * and priority setting that AdSymphonyManager.initSdk passes into AdSymphony.init. The other
 * methods look up the manager from the AdSymphony singleton on each call and use it to request,
 * preload or toggle interstitial ads. loadAd turns a parsed item into a request built from its
 * fill strategy, placement types and event parameters.
 */
package com.ss.android.application.article.adsymphony.manager;

import android.content.Context;

import com.bytedance.ad.symphony.AdSymphony;
import com.bytedance.ad.symphony.ad.interstitial.InterstitialProxyAd;
import com.bytedance.ad.symphony.listener.SymphonyListener;
import com.bytedance.ad.symphony.manager.InterstitialAdManager;
import com.bytedance.ad.symphony.manager.config.InterstitialConfig;
import com.bytedance.ad.symphony.strategy.StrategyConfig;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.adsymphony.config.AdPlacementConfig;
import com.ss.android.application.article.adsymphony.ad.AdSymphonyItem;
import com.ss.android.framework.setting.SettingsManager;

public class AdSymphonyInterstitialManager {
  private Context context;

  public AdSymphonyInterstitialManager(Context context) {
    this.context = context;
  }

  InterstitialConfig buildInterstitialConfig() {
    SymphonyListener listener = new SymphonyListener() {

      @Override
      public void onInitialized() {
        Logger.debug("InterstitialAdManager", "dev：开始预加载程序启动时候的Interstitial广告");
        // When the SDK signals that it is initialized, asks it to load the placements in the
        // excluded list.
        getSymphony().loadAds(AdPlacementConfig.Placements.excludedPlacements);
      }

      @Override
      public void onConfigUpdated() {
        // 广告SDK配置更新了
        Logger.debug("InterstitialAdManager", "Symphony配置更新了");
      }
    };
    return new InterstitialConfig(context)
        .setListener(listener)
        .setSettings(SettingsManager.getInstance().getInterstitialAdPriorityEnable());
  }

  public InterstitialProxyAd loadAd(AdSymphonyItem adItem) {
    // A null item yields null without touching the SDK.
    if (adItem != null) {
      return getSymphony().getAd(adItem.fillStrategy, adItem.placementTypes, adItem.buildEventParams());
    } else {
      return null;
    }
  }

  private InterstitialAdManager getSymphony() {
    return AdSymphony.getInstance().getInterstitialAdManager();
  }

  public void notifyBackSwitchFront() {
    // Preloads the fixed interstitial placement list; AdSymphonyManager.startInterstitialAds calls
    // this behind its startup flag.
    getSymphony().loadAds(AdPlacementConfig.Placements.interstitialPlacements);
  }

  public void setAdSwitch(boolean on) {
    // Changes the same strategy config that getSymphonyConfig returns.
    getSymphony().getStrategyConfig().setEnabled(on);
  }

  public StrategyConfig getSymphonyConfig() {
    return getSymphony().getStrategyConfig();
  }
}

/*
 * Process-wide entry point for the ad SDK. initSdk builds the SDK configuration from four parts: a
 * settings fetcher that downloads the setting URL with the common request parameters, the
 * background executor, an event listener that turns SDK events into custom-tag reports, and the
 * interstitial config. startInterstitialAds then preloads the interstitial placements. The
 * singleton owns the one AdSymphonyInterstitialManager that both methods use.
 */
package com.ss.android.application.article.adsymphony.manager;

import android.content.Context;

import com.bytedance.ad.symphony.AdSymphony;
import com.bytedance.ad.symphony.SymphonyConfig;
import com.bytedance.ad.symphony.listener.SymphonyEventListener;
import com.bytedance.ad.symphony.network.SettingFetcher;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.adsymphony.event.AdEventReporter;
import com.ss.android.application.article.adsymphony.event.AdStateEvents;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.UrlUtils;

import java.util.Map;

import org.json.JSONObject;

public class AdSymphonyManager {
  private static final String TAG = "b";
  /**
   * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile AdSymphonyManager instance;
  /**
   * Static, but assigned in the constructor from the application context.
   */
  private static Context appContext;

  private Boolean sdkInitialized = false;
  private Boolean startupDone = false;
  private AdSymphonyInterstitialManager interstitialManager;

  private AdSymphonyManager() {
    appContext = AppContextHolder.getContext();
    interstitialManager = new AdSymphonyInterstitialManager(appContext);
  }

  public static AdSymphonyManager getInstance() {
    if (instance == null) {
      synchronized (AdSymphonyManager.class) {
        if (instance == null) {
          instance = new AdSymphonyManager();
        }
      }
    }

    return instance;
  }

  //初始化广告SDK
  public void initSdk() {
    // settingFetcher and eventListener are field initializers, so they already exist when this
    // runs.
    AdSymphony.init(new SymphonyConfig(appContext, settingFetcher)
        .setExecutor(ThreadPools.BACKGROUND_EXECUTOR)
        .setEventListener(eventListener)
        .setInterstitialConfig(interstitialManager.buildInterstitialConfig())
        .setDebug(UrlUtils.isDevEnv()));
  }

  private SettingFetcher settingFetcher = new SettingFetcher() {
    @Override
    public JSONObject fetchSetting(String url) {
      Logger.debug(TAG, "request get ad setting,url:" + url);
      String param = BaseApiClient.appendCommonParams(url);
      // Any network or JSON failure is logged and makes the method return null.
      try {
        String response = NetApiClient.getInstance().getPlain(param);
        return new JSONObject(response);
      } catch (Exception e) {
        Logger.debug(TAG, "network error");
        e.printStackTrace();
      }

      return null;
    }

    @Override
    public String getSettingUrl() {
      return ApiEndpoints.AD_SETTING_URL;
    }
  };

  private SymphonyEventListener eventListener = new SymphonyEventListener() {
    // Outside the dev environment every event is reported. In the dev environment, events are
    // dropped only while the filter-ad-log setting is on.
    @Override
    public void onEvent(String eventName, Map<String, Object> eventParam) {
      // report event
      if (!UrlUtils.isDevEnv() || !SettingsManager.getInstance().getFilterAdLog()) {
        AdEventReporter.report(appContext, new AdStateEvents.CustomTagEvent(eventName, eventParam));
      }
    }
  };

  public AdSymphonyInterstitialManager getInterstitialManager() {
    return interstitialManager;
  }

  public void startInterstitialAds() {
    // The flag makes later calls skip the preload, so the placements are requested on the first
    // call.
    if (!startupDone) {
      synchronized (startupDone) {
        startupDone = true;

        interstitialManager.notifyBackSwitchFront();
      }
    }
  }
}

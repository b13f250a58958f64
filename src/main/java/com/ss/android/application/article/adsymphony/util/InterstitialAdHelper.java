/*
 * Decides when to preload and show interstitial ads for two scenes: returning from a detail page
 * to the feed, and the app going to the background. Each scene keeps a daily count in shared
 * preferences, plus a previous count that is UNSET when none is stored. On the entering side (app
 * foreground, detail enter), the count is checked against the scene config's start and interval,
 * and an ad is fetched on a background thread. On the leaving side (app background, detail leave),
 * a dwell-time event is reported, the count grows by one, and any preloaded ad is shown. Counts
 * reset on a new day when the singleton is built.
 */
package com.ss.android.application.article.adsymphony.util;

import android.content.Context;

import com.bytedance.ad.symphony.listener.ad.AdEventListener;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model.AdConfigResponse;
import com.ss.android.application.article.adsymphony.ad.AdSymphonyItem;
import com.ss.android.application.article.adsymphony.event.AdEventReporter;
import com.ss.android.application.article.adsymphony.event.AdStateEvents;
import com.ss.android.application.article.adsymphony.interstitial.InterstitialAdController;
import com.ss.android.application.article.adsymphony.interstitial.InterstitialAdListener;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.app.TimeFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdHelper {
  /**
   * Marks a previous count as absent; the start rule applies only while it holds this value.
   */
  public static int UNSET = -1;

  private static volatile InterstitialAdHelper instance;
  /**
   * Volatile because tasks on the background handler write these fields, while callers of the
   * listener and detail methods read them.
   */
  private volatile AdSymphonyItem backstageAd = null;
  private volatile AdSymphonyItem detailAd = null;
  /**
   * When true, blocks both preloading and showing in both scenes.
   */
  private boolean suppressed = false;
  private final Object detailLock = new Object();
  private final Object backstageLock = new Object();
  /**
   * Start time in milliseconds of the current visit, or 0 when no visit is open; the leaving side
   * reports it and then clears it.
   */
  private long backstageSwitchTime = 0;
  private long detailSwitchTime = 0;
  private Context appContext;

  public enum InterstitialScene {
    /**
     * Each value is sent as interstitial_scene in the ad request and is also used to look up that
     * scene's config.
     */
    DETAIL_TO_FEED(1),
    BACKSTAGE_TO_RECEPTION(3);

    private final int value;

    InterstitialScene(int scene) {
      value = scene;
    }

    public int getValue() {
      return value;
    }
  }

  private InterstitialAdHelper() {
    appContext = AppContextHolder.getContext();
    // Runs only when the singleton is first built in this process.
    resetCountersIfNewDay();
  }

  public static InterstitialAdHelper getInstance() {
    if (instance == null) {
      synchronized (InterstitialAdHelper.class) {
        if (instance == null) {
          instance = new InterstitialAdHelper();
        }
      }
    }
    return instance;
  }

  private ForegroundMonitor.ForegroundListener backstageListener =
      new ForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground(String activityName) {
          // 进前台判断是否预加载
          AdConfigResponse.InterstitialAdConfig config = AdConfigPrefModel.getInstance().getAdData()
              .getInterstitialConfigByScene(InterstitialScene.BACKSTAGE_TO_RECEPTION.getValue());
          // Set before the config check, so the next background entry reports dwell time even for
          // a scene with no config.
          backstageSwitchTime = System.currentTimeMillis();
          if (config == null) {
            return;
          }

          if (backstageAd != null || suppressed) {
            return;
          }

          int preEnterBackgroundTime = AdConfigPrefModel.getInstance().preEnterBackgroundTime.getValue();
          int enterBackgroundTime = AdConfigPrefModel.getInstance().enterBackgroundTimes.getValue();
          // 满足时间间隔
          boolean intervalReached = (preEnterBackgroundTime != UNSET
              && config.mDisplayInterval + preEnterBackgroundTime <= enterBackgroundTime);
          // 满足开始值
          boolean startReached = (enterBackgroundTime + 1 >= config.mDisplayStart && preEnterBackgroundTime == UNSET);

          // With interval 3 and a previous count of 2, intervalReached preloads once the count reaches 5. With
          // no previous count and start 2, startReached preloads from count 1, because the coming
          // background entry adds one.
          if (intervalReached || startReached) {
            loadBackstageAd();
          }
        }

        @Override
        public void onBackground(String activityName) {
          // 进后台展示广告
          AdConfigResponse.InterstitialAdConfig config = AdConfigPrefModel.getInstance().getAdData()
              .getInterstitialConfigByScene(InterstitialScene.BACKSTAGE_TO_RECEPTION.getValue());

          // report event first
          if (backstageSwitchTime != 0) {
            // Elapsed time is reported in whole seconds; for example, 95,400 ms becomes 95.
            // Clearing the start time stops a second background entry without a foreground from
            // reporting again.
            long past = System.currentTimeMillis() - backstageSwitchTime;
            AdStateEvents.BackSwitchFrontState event = new AdStateEvents.BackSwitchFrontState(past / 1000);
            AdEventReporter.report(appContext, event);
            backstageSwitchTime = 0;
          }

          // Dwell time is reported even when suppressed or unconfigured; only counting and showing
          // stop here.
          if (suppressed || config == null) {
            return;
          }

          // Counting before the show lets the stored previous count include this entry. For
          // example, a count of 1 becomes 2, the ad shows, and 2 is stored as the previous count.
          incrementCounter(AdConfigPrefModel.getInstance().enterBackgroundTimes, 1);
          // backstageAd is cleared after showing and the count is recorded, so the interval rule
          // decides the next preload.
          if (backstageAd != null) {
            InterstitialAdController controller = new InterstitialAdController();
            controller.show(backstageAd, new InterstitialAdListener() {
              @Override
              public AdEventListener getAdData() {
                return new AdEventListener() {
                };
              }
            });
            AdConfigPrefModel.getInstance().preEnterBackgroundTime.setValue(
                AdConfigPrefModel.getInstance().enterBackgroundTimes.getValue());
            backstageAd = null;
          }
        }
      };

  private void loadBackstageAd() {
    // Fetches off the calling thread. The null checks inside the lock keep a single result when
    // several posts queue up, and a null fetch leaves the slot empty for a later retry.
    ThreadPools.getBackgroundHandler().post(new Runnable() {
      @Override
      public void run() {
        if (backstageAd == null) {
          synchronized (backstageLock) {
            if (backstageAd == null) {
              backstageAd = fetchAd(InterstitialScene.BACKSTAGE_TO_RECEPTION);
            }
          }
        }
      }
    });
  }

  private void loadDetailAd() {
    ThreadPools.getBackgroundHandler().post(new Runnable() {
      @Override
      public void run() {
        if (detailAd == null) {
          synchronized (detailLock) {
            if (detailAd == null) {
              detailAd = fetchAd(InterstitialScene.DETAIL_TO_FEED);
            }
          }
        }
      }
    });
  }

  private AdSymphonyItem fetchAd(InterstitialScene scene) {
    try {
      Map<String, Object> params = new HashMap<>();
      params.put("interstitial_scene", scene.getValue());
      String response = ArticleApiClient.getInstance().getInterstitialAd(params);
      if (!StringUtils.isEmpty(response)) {
        JSONObject rawData = new JSONObject(response);
        // Uses only the first item under data.items; a missing key or an empty array throws, and
        // the method returns null.
        JSONObject adJSON = rawData.getJSONObject("data").getJSONArray("items").getJSONObject(0);
        AdSymphonyItem ad = new AdSymphonyItem();
        // Passing true sends the item's fetch event once, during parsing.
        ad.parse(adJSON, true);
        return ad;
      }
    } catch (Exception e) {
      Logger.error("InterstitialAdHelper", "", e);
    }
    return null;
  }

  public void registerBackstageListener() {
    if (!AppStateUtils.isMainProcess()) {
      return;
    }
    ForegroundMonitor.getInstance().addListener(backstageListener);
  }

  public void onDetailEnter() {
    if (!AppStateUtils.isMainProcess()) {
      return;
    }
    // Recorded before the early returns, so leaving the page reports dwell time even when no ad is
    // loaded.
    detailSwitchTime = System.currentTimeMillis();
    if (detailAd != null || suppressed) {
      return;
    }
    AdConfigResponse.InterstitialAdConfig config = AdConfigPrefModel.getInstance().getAdData()
        .getInterstitialConfigByScene(InterstitialScene.DETAIL_TO_FEED.getValue());
    if (config == null) {
      return;
    }

    int preDetailToFeedTime = AdConfigPrefModel.getInstance().preDetailToFeedTime.getValue();
    int detailToFeedTime = AdConfigPrefModel.getInstance().detailToFeedTimes.getValue();

    // 满足时间间隔
    boolean intervalReached = (preDetailToFeedTime != UNSET
        && config.mDisplayInterval + preDetailToFeedTime <= detailToFeedTime);
    // 满足开始值
    boolean startReached = (detailToFeedTime + 1 >= config.mDisplayStart
        && preDetailToFeedTime == UNSET);

    // Uses the same start and interval rules as the background scene. For example, with start 3,
    // no previous count and a count of 2, 2 + 1 >= 3, so the ad is preloaded.
    if (!intervalReached && !startReached) {
      return;
    }
    loadDetailAd();
  }

  public void onDetailLeave() {
    if (!AppStateUtils.isMainProcess()) {
      return;
    }
    if (detailSwitchTime != 0) {
      long past = System.currentTimeMillis() - detailSwitchTime;
      // times is the count plus one because the count is incremented only after this report,
      // making it the ordinal of this return; a count of 4 is sent as 5.
      AdStateEvents.DetailBackFeedState event = new AdStateEvents.DetailBackFeedState(past / 1000,
          AdConfigPrefModel.getInstance().detailToFeedTimes.getValue() + 1);
      AdEventReporter.report(appContext, event);
      detailSwitchTime = 0;
    }

    if (suppressed) {
      return;
    }
    // Counts this return before the show check, so it is counted whether or not an ad is ready.
    incrementCounter(AdConfigPrefModel.getInstance().detailToFeedTimes, 1);
    // 判断是否展示
    if (detailAd != null) {
      InterstitialAdController controller = new InterstitialAdController();
      controller.show(detailAd, new InterstitialAdListener() {
        @Override
        public AdEventListener getAdData() {
          return new AdEventListener() {
          };
        }
      });
    }
  }

  private void incrementCounter(MultiProcessSharedPrefModel.IntPreference counter, int delta) {
    if (counter != null) {
      counter.setValue(counter.getValue() + delta);
    }
  }

  /**
   * On a new calendar day, both counts go to 0 and both previous times go to UNSET, so the start
   * rule (startReached) applies again for the first display.
   */
  private void resetCountersIfNewDay() {
    long currentTime = System.currentTimeMillis();
    long preRecodeDate = AdConfigPrefModel.getInstance().preRecodeDate.getValue();
    // 隔天重置计数
    if (!TimeFormatter.isSameDay(currentTime, preRecodeDate)) {
      // Storing the current time makes later builds on the same day skip the reset.
      AdConfigPrefModel.getInstance().preRecodeDate.setValue(System.currentTimeMillis());
      AdConfigPrefModel.getInstance().enterBackgroundTimes.setValue(0);
      AdConfigPrefModel.getInstance().detailToFeedTimes.setValue(0);
      AdConfigPrefModel.getInstance().preEnterBackgroundTime.setValue(UNSET);
      AdConfigPrefModel.getInstance().preDetailToFeedTime.setValue(UNSET);
    }
  }
}

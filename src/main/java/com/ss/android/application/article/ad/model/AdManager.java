/*
 * A process-wide singleton that sets up the ad SDK and keeps its provider configs in sync. Configs
 * that arrive with the app settings are pushed to the SDK and written, in the background, to the
 * ad_config preferences. loadAdData later reads them back, hands them to the SDK and may preload
 * feed ads. The class also preloads slot groups, builds header-bidding and device-info payloads,
 * reports request outcomes as events, and holds two string-keyed caches of ad data and ad
 * instances.
 */
package com.ss.android.application.article.ad.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ss.android.ad.AdPersonalizationSetter;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.provider.AdProviderUtils;
import com.ss.android.ad.targeting.AdTargeting;
import com.ss.android.ad.targeting.AdTargetingManager;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.AdSlotConfig;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.UrlUtils;
import com.ss.android.utils.kit.cache.KeyValueCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AdManager implements AdSettings.EventTracker {

  private static final String TAG = "c";
  /** Time of the last periodic preload. */
  private long mLastPreloadTime = 0;

  /** Flag indicates whether ads need preloading */
  private boolean mNeedPreload;

  private static AdManager sInstance;

  /** Flag indicates whether home ads have been preloaded */
  private Boolean mHomeAdsPreloaded = false;

  /** Flag indicates whether detail ads have been preloaded */
  private Boolean mDetailAdsPreloaded = false;

  /** Flag indicates whether video large ad have been preloaded */
  private Boolean mVideoLargePreloaded = false;

  /**
   * Plain string-keyed caches. The put, get and remove methods below only wrap them.
   */
  public KeyValueCache<String, AdItem> mAdDataCache = new KeyValueCache<>();
  public KeyValueCache<String, Ad> mAdInstanceCache = new KeyValueCache<>();

  /**
   * Static, but assigned in the private constructor from AppContextHolder, so it is set once
   * getInstance has run.
   */
  private static Context mContext;

  private AdManager() {
    mContext = AppContextHolder.get();
  }

  public void initAdSdk() {
    // The SDK settings are taken from app state at call time: native-ad priority, the IO executor,
    // the current locale and the dev-environment flag.
    AdSettings.Builder builder =
        new AdSettings.Builder(mContext)
            .setNativeAdPriority(SettingsManager.getInstance().getNativeAdPriorityEnable())
            .setExecutor(ThreadPools.IO_EXECUTOR)
            .setLocale(AppData.getInstance().getCurrentLocale())
            .setDevEnv(UrlUtils.isDevEnv());
    // Applies the stored usePersonalizedAds choice before AdSettings.init runs.
    AdPersonalizationSetter.setEnabled(
        AdConfigPrefModel.getInstance().usePersonalizedAds.get().booleanValue());
    AdSettings.init(builder);
    // Registers this object, so the SDK's request outcomes come back through reportAdRequestFailed
    // and reportAdRequestSucceed.
    AdSettings.getAdManager(mContext).setEventTracker(this);
  }

  public static AdManager getInstance() {
    // Created lazily on the first call, under the class lock.
    if (sInstance == null) {
      synchronized (AdManager.class) {
        if (sInstance == null) sInstance = new AdManager();
      }
    }
    return sInstance;
  }

  private SharedPreferences getAdConfigPreferences() {
    return mContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
  }

  public void onAppSettingsLoaded(AppConfig appConfig) {
    Logger.d(TAG, "fromAppSetting");

    // A null adConfigs leaves both the SDK and the stored copy untouched.
    if (appConfig.adConfigs != null) {
      onAdsUpdated(appConfig.adConfigs);

      AdSettings.getAdManager(mContext).updateAds(appConfig.adConfigs);

      // Shallow copy, so the background save works on its own list even if appConfig.adConfigs is
      // changed later.
      final List<com.ss.android.ad.AdManager> adManagers = new ArrayList<>(appConfig.adConfigs);
      saveAdsToPreferences(adManagers);
    }
  }

  private void saveAdsToPreferences(final List<com.ss.android.ad.AdManager> adManagers) {
    BackgroundTask.execute(
        new Runnable() {
          @Override
          public void run() {
            SharedPreferences preferences = getAdConfigPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing first drops any provider that is absent from this update.
            editor.clear();
            try {
              for (com.ss.android.ad.AdManager adManager : adManagers) {
                // Invalid configs are skipped. Each valid one is stored as JSON under its provider
                // id as a string, e.g. key "3" for providerId 3.
                if (adManager.isValid()) {
                  String adManagerString =
                      GsonHolder.getGson().toJson(adManager, com.ss.android.ad.AdManager.class);
                  editor.putString(String.valueOf(adManager.providerId), adManagerString);
                }
              }
              // Marker read by isCacheOutdated. If serialization throws, this line is skipped, so
              // that store is ignored on the next load.
              editor.putInt("version_code", 2);
            } catch (Throwable e) {

            }
            // Runs even after an error in the loop, so the cleared state and any entries written
            // before the failure are still saved.
            editor.apply();
          }
        });
  }

  public void loadAdData() {
    Logger.d(TAG, "initData");
    // loadCachedAds reads the preferences map here on the main thread. Parsing each key then runs
    // on the IO scheduler, and with no observeOn, onNext also arrives there.
    ThreadPools.getMainHandler()
        .post(
            new Runnable() {
              @Override
              public void run() {
                // Get init data asynchronously.
                loadCachedAds()
                    .subscribeOn(ThreadPools.getIoScheduler())
                    .subscribe(
                        new Subscriber<List<com.ss.android.ad.AdManager>>() {
                          @Override
                          public void onCompleted() {}

                          @Override
                          public void onError(Throwable e) {
                            Logger.d(TAG, "onError, error-->" + e.getMessage());
                          }

                          @Override
                          public void onNext(List<com.ss.android.ad.AdManager> adManagers) {
                            // Gets the full list in one call, because loadCachedAds ends in
                            // toList. If every key was dropped, the list is empty and it still
                            // runs.
                            onAdsLoaded(adManagers);
                          }

                          public void onAdsLoaded(List<com.ss.android.ad.AdManager> adManagers) {
                            onAdsUpdated(adManagers);

                            AdSettings.getAdManager(mContext).updateAds(adManagers);

                            // Feed-first slots are preloaded only when the preloadFeedFirstAd
                            // preference is on.
                            if (AdConfigPrefModel.getInstance().preloadFeedFirstAd.get()) {
                              preloadHomeAds();
                            }
                          }
                        });
              }
            });
  }

  private void preloadHomeAds() {
    // Later calls find the flag true and do nothing.
    synchronized (mHomeAdsPreloaded) {
      if (!mHomeAdsPreloaded) {
        mHomeAdsPreloaded = true;
        for (int i = 0; i < AdSlotConfig.FEED_FIRST_SLOTS.length; ++i) {
          AdSettings.getAdManager(mContext).preload(AdSlotConfig.FEED_FIRST_SLOTS[i]);
        }
      }
    }
  }

  /**
   * Same once-per-process pattern as preloadHomeAds, for the post-video slots.
   */
  public void preloadDetailAds() {
    synchronized (mDetailAdsPreloaded) {
      if (!mDetailAdsPreloaded) {
        mDetailAdsPreloaded = true;
        for (int i = 0; i < AdSlotConfig.POST_VIDEO_SLOTS.length; ++i) {
          AdSettings.getAdManager(mContext).preload(AdSlotConfig.POST_VIDEO_SLOTS[i]);
        }
      }
    }
  }

  /**
   * Same once-per-process pattern, for the single video_large slot.
   */
  public void preloadVideoLargeAd() {
    synchronized (mVideoLargePreloaded) {
      if (!mVideoLargePreloaded) {
        mVideoLargePreloaded = true;
        Logger.d(TAG, "tryPreloadVideoLargeAds");
        AdSettings.getAdManager(mContext).preload("video_large");
      }
    }
  }

  /**
   * 根据时间间隔预缓存广告
   */
  public void preloadPeriodicAds() {
    // 10 * 60 * 1000 = 600000 ms. mLastPreloadTime starts at 0, so the first call always preloads.
    // A call 5 minutes later is skipped, and one 11 minutes later preloads again.
    final int AD_PRELOAD_INTERVAL_MS = 10 * 60 * 1000;
    long currentTime = System.currentTimeMillis();
    // 每隔10分钟预缓存一次广告
    if (currentTime - mLastPreloadTime > AD_PRELOAD_INTERVAL_MS) {
      mLastPreloadTime = currentTime;
      for (int i = 0; i < AdSlotConfig.LARGE_SLOTS.length; ++i) {
        AdSettings.getAdManager(mContext).preload(AdSlotConfig.LARGE_SLOTS[i]);
      }
      // Clears the pending flag that preloadIfPending checks.
      mNeedPreload = false;
    }
  }

  private Observable<List<com.ss.android.ad.AdManager>> loadCachedAds() {
    SharedPreferences preferences = getAdConfigPreferences();
    final Map<String, ?> all = preferences.getAll();
    // A store without a version_code of 2 or more gives an empty stream, so the subscriber never
    // gets onNext.
    if (all == null || isCacheOutdated(all)) {
      return Observable.empty();
    }
    Logger.d(TAG, "keySet-->" + all.keySet().size());
    // Every key, version_code included, goes through getCachedAd. Keys that fail there are
    // dropped, and the rest are gathered into one list.
    return Observable.from(all.keySet())
        .flatMap(
            new Func1<String, Observable<com.ss.android.ad.AdManager>>() {
              @Override
              public Observable<com.ss.android.ad.AdManager> call(String s) {
                com.ss.android.ad.AdManager ad = getCachedAd(all, s);
                if (ad != null) {
                  return Observable.just(ad);
                }
                return Observable.empty();
              }
            })
        .toList();
  }

  private boolean isCacheOutdated(Map<String, ?> all) {
    int versionCode = 0;
    try {
      // A missing value fails to unbox and a non-Integer value fails the cast. Both leave
      // versionCode at 0, which counts as outdated.
      versionCode = (Integer) all.get("version_code");
    } catch (Exception e) {
    }

    return (versionCode < 2);
  }

  private com.ss.android.ad.AdManager getCachedAd(Map<String, ?> all, String key) {
    try {
      // Non-numeric keys such as version_code throw here and give null. Negative ids, non-string
      // values and bad JSON also give null.
      int providerId = Integer.parseInt(key);
      String adString = (String) all.get(key);
      if (providerId >= 0 && adString != null) {
        return GsonHolder.getGson().fromJson(adString, com.ss.android.ad.AdManager.class);
      }
      return null;
    } catch (Throwable e) {
      return null;
    }
  }

  @Override
  public void reportAdRequestFailed(
      String adSlotType, String adSlot, int providerId, String message, double duration) {
    // Each field is set twice, once per event schema. Only the capitalisation of the status
    // differs between the two.
    AdEvents.AdRequestEvent event = new AdEvents.AdRequestEvent();
    event.mRequestStatus = "Failed";
    event.mRequestStatusV3 = "failed";
    event.mErrorMessage = message;
    event.mErrorMessageV3 = message;
    event.mAdSlot = adSlot;
    event.mAdSlotV3 = adSlot;
    event.mAdSlotType = adSlotType;
    event.mAdSlotTypeV3 = adSlotType;
    event.mAdRequestTime = duration;
    event.mAdRequestTimeV3 = duration;
    event.mAdProviderId = providerId;
    event.mAdProviderIdV3 = providerId;
    EventReporter.reportEvent(event);
  }

  @Override
  public void reportAdRequestSucceed(String adSlotType, String adSlot, int providerId, double duration) {
    // Same double-filled event as the failure report, but with no error message.
    AdEvents.AdRequestEvent event = new AdEvents.AdRequestEvent();
    event.mRequestStatus = "Succeed";
    event.mRequestStatusV3 = "succeed";
    event.mAdSlot = adSlot;
    event.mAdSlotV3 = adSlot;
    event.mAdSlotType = adSlotType;
    event.mAdSlotTypeV3 = adSlotType;
    event.mAdRequestTime = duration;
    event.mAdRequestTimeV3 = duration;
    event.mAdProviderId = providerId;
    event.mAdProviderIdV3 = providerId;
    EventReporter.reportEvent(event);
  }

  public void putAdData(String key, AdItem value) {
    mAdDataCache.put(key, value);
  }

  public void removeAdData(String key) {
    mAdDataCache.remove(key);
  }

  public AdItem getAdData(String key) {
    return mAdDataCache.get(key);
  }

  public void putAdInstance(String key, Ad ad) {
    mAdInstanceCache.put(key, ad);
  }

  public void removeAdInstance(String key) {
    mAdInstanceCache.remove(key);
  }

  public Ad getAdInstance(String key) {
    return mAdInstanceCache.get(key);
  }

  /**
   * A null item returns -1. Otherwise the item's adData is wrapped as an InhouseAd and the SDK's
   * int result is returned unchanged.
   */
  public int requestAd(AdItem adItem) {
    if (adItem == null) {
      return -1;
    }
    final InhouseAd inhouseAd = new InhouseAd(mContext, adItem.adData);
    return AdSettings.getAdManager(BaseApplication.getInstance())
        .requestAd(adItem.strategy, adItem.placementId, inhouseAd);
  }

  public Ad fetchAd(AdItem adItem, AdSettings.PreloadedAd preloadedAd) {
    if (adItem == null) {
      return null;
    }

    // An InhouseAd is built only when the item carries adData. Otherwise null is passed along with
    // the preloaded ad.
    final InhouseAd inhouseAd = adItem.adData != null ? new InhouseAd(mContext, adItem.adData) : null;
    return AdSettings.getAdManager(mContext).fetchAd(adItem.strategy,
        adItem.placementId, preloadedAd, inhouseAd);
  }

  /**
   * For each placement type of every stored config whose api_type equals apiType, adds an entry to
   * ad_info_upload. An entry holds the floor preloaded ad and any available header-bidding
   * preloaded ads with their prices. An empty apiType, a null body or no stored configs leave the
   * body unchanged.
   */
  public void fillHeaderBiddingInfo(String apiType, final JsonObject body) {
    if (TextUtils.isEmpty(apiType) || body == null) {
      return ;
    }

    List<AdPlacementConfig> apiConfigs = AdConfigPrefModel.getInstance().adApiConfig.getValue();
    if (apiConfigs == null) {
      return ;
    }

    JsonArray uploadArray = new JsonArray();
    for (AdPlacementConfig apiConfig : apiConfigs) {
      if (!apiType.equals(apiConfig.mApiType)) {
        continue;
      }
      List<String> placementTypes = apiConfig.mContainPlacementTypes;
      if (placementTypes == null) {
        continue;
      }

      for (String placementType : placementTypes) {
        JsonObject uploadPlacement = new JsonObject();
        uploadPlacement.addProperty("placement_type", placementType);

        int placementId = getBidPlacementId(placementType);
        // Here the lookup key is the placement id from getBidPlacementId. Below, the same call is
        // keyed by provider ids.
        final AdSettings.PreloadedAd floorAd = AdSettings.getAdManager(mContext).getPreloadedAd(placementId, placementType);
        if (floorAd != null) {
          JsonObject obj = new JsonObject();
          obj.addProperty("placement_id", floorAd.placementId);
          obj.addProperty("provider_id", floorAd.providerId);
          uploadPlacement.add("preloaded_ad_info", obj);
        }

        List<Integer> hbProviders = getHeaderBiddingProviders(placementType);
        if (hbProviders != null) {
          JsonArray uploadHeaderBidding = new JsonArray();
          for (int providerId : hbProviders) {
            final AdSettings.PreloadedAd hbAd = AdSettings.getAdManager(mContext).getPreloadedAd(providerId, placementType);
            // Only ads flagged available contribute a price.
            if (hbAd != null && hbAd.available) {
              JsonObject hbObj = new JsonObject();
              hbObj.addProperty("ad_price", hbAd.price);
              hbObj.addProperty("provider_id", hbAd.providerId);
              hbObj.addProperty("placement_id", hbAd.placementId);
              uploadHeaderBidding.add(hbObj);
            }
          }
          // header_bidding_info is left out rather than sent empty. A placement with nothing
          // preloaded still appears, with only its placement_type.
          if (uploadHeaderBidding.size() > 0) {
            uploadPlacement.add("header_bidding_info", uploadHeaderBidding);
          }
        }
        uploadArray.add(uploadPlacement);
      }
    }

    Logger.d(TAG, "header bidding body:" + uploadArray.toString());

    AdSettings.getAdManager(mContext).log("header bidding body");

    // Added even when empty, e.g. when no config matches apiType the body gets an empty array.
    body.add("ad_info_upload", uploadArray);
  }

  public void addUserAgentInfo(final JsonObject jsonObject) {
    if (jsonObject == null) {
      return;
    }
    // The system agent falls back to an empty string when http.agent is unset. The WebView agent
    // is asked for without a WebView instance.
    jsonObject.addProperty("ad_system_user_agent",
        System.getProperty("http.agent", ""));
    jsonObject.addProperty("ad_user_agent",
        WebViewHelper.getUserAgent(mContext ,(WebView)null));
  }

  /**
   * Keeps only the header-bidding provider ids, in targeting order. Missing targeting gives an
   * empty list.
   */
  private List<Integer> getHeaderBiddingProviders(String placementType) {
    final AdTargeting targeting = AdTargetingManager.get(mContext)
        .getTargeting(placementType);

    if (targeting == null || targeting.getProviderIds() == null) {
      return new ArrayList<>();
    }

    List<Integer> allProviders = targeting.getProviderIds();
    List<Integer> hbProviders = new ArrayList<>();

    for (int providerId : allProviders) {
      if (!AdProviderUtils.isHbProvider(providerId)) {
        continue;
      }
      hbProviders.add(providerId);
    }
    return hbProviders;
  }

  private List<Integer> getBiddingProvidersExcluding(String placementType) {
    final AdTargeting targeting = AdTargetingManager.get(mContext)
        .getTargeting(placementType);

    if (targeting == null || targeting.getProviderIds() == null) {
      return new ArrayList<>();
    }

    // Copied, so removing ids leaves the targeting's own list unchanged.
    List<Integer> allProviders = new ArrayList<>(targeting.getProviderIds());

    // Drop header bidding providers and provider 7000.
    Iterator<Integer> iter = allProviders.iterator();
    while (iter.hasNext()) {
      int providerId = iter.next();
      // An id is kept only if it is neither header-bidding nor 7000, e.g. [hb, 7000, x] reduces to
      // [x].
      if (!AdProviderUtils.isHbProvider(providerId)
          && 7000 != providerId) {
        continue;
      }
      iter.remove();
    }
    return allProviders;
  }

  private int getBidPlacementId(String placementType) {
    // An empty type returns -1 without asking the SDK. Otherwise getBidPlacement is asked with the
    // non-header-bidding providers from getBiddingProvidersExcluding.
    if (TextUtils.isEmpty(placementType)) {
      return -1;
    }

    List<Integer> bidProviders = getBiddingProvidersExcluding(placementType);
    return AdSettings.getAdManager(mContext)
        .getBidPlacement(placementType, null, bidProviders);
  }

  public void preloadIfPending() {
    // Even when pending, the ten-minute gap in preloadPeriodicAds still applies.
    if (mNeedPreload) {
      preloadPeriodicAds();
    }
  }

  private void onAdsUpdated(List<com.ss.android.ad.AdManager> adManagers) {
  }

  /**
   * Build ad device info. Including geo permission etc.
   */
  public String buildDeviceInfoJson() {
    // Fields are filled in order: the two consent flags as 1 or 0, then the network operator code.
    // An exception stops the filling, so the keys written before it stay and the later ones are
    // missing.
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("enable_personalized_ads",
          AdConfigPrefModel.getInstance().usePersonalizedAds.get().booleanValue() ?
              1 : 0);
      jsonObject.put("enable_location",
          AppLocalSettingModel.getInstance().gdprLocationAllowed.get().booleanValue() ?
              1 : 0);
      jsonObject.put("mcc_mnc",
          ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
              .getNetworkOperator());
    } catch (Exception e) {
      // Ignore
    }
    return jsonObject.toString();
  }
}

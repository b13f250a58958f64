/*
 * Keeps ad settings as typed preferences in one multi-process store named ad_model, reached
 * through a single eagerly created instance. Each field pairs a key with a default value. The
 * JSON-backed fields hand a Gson TypeToken to a Lazy so that generic lists and objects can be read
 * back. fillFromAppConfig copies values from a fetched AppConfig into the store inside one bulk
 * task, and getAdData reads back the stored ad data object.
 */
package com.ss.android.application.article.ad.model;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.article.adsymphony.util.InterstitialAdHelper;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdConfigPrefModel extends MultiProcessSharedPrefModel {

    /**
     * Anchored regexes for Play Store app links, either a market scheme or a web details URL, each
     * needing at least one character after id=; their only use is as the default for
     * buzzVideoGpSchema.
     */
    private static final String[] playStoreUrlPatterns = new String[]{
            "^(market://details\\?id=).+",
            "^(https://play.google.com/store/apps/details\\?id=).+",
    };

    /**
     * Declared after playStoreUrlPatterns because static initializers run in textual order.
     * Building the instance evaluates Arrays.asList(playStoreUrlPatterns), which would throw on a
     * still-null array if the two declarations were swapped.
     */
    private static AdConfigPrefModel instance = new AdConfigPrefModel();

    public static AdConfigPrefModel getInstance() {
        return instance;
    }

    public BooleanPreference preloadFeedFirstAd = new BooleanPreference("preload_feed_first_ad_ahead", false);
    public BooleanPreference enableGoogleAdMediaView = new BooleanPreference("enable_google_ad_using_media_view", false);
    public BooleanPreference oldSplashImageCleared = new BooleanPreference("old_splash_image_cleared_second", false);
    public BooleanPreference enablePreloadVideoAd = new BooleanPreference("enable_preload_video_ad", true);
    public IntPreference adPostpatchMinVideoLength = new IntPreference("ad_postpatch_min_video_length", 10);
    public IntPreference adPostpatchLoadAdOpportunity = new IntPreference("ad_postpatch_load_ad_opportunity", 80);
    public StringPreference jsActlogUrl = new StringPreference("js_actlog_url", null);

    //广告流向配置信息
    public JsonPreference<List<AdPlacementConfig>> adApiConfig = new JsonPreference<>(
            "ad_api_config", new ArrayList<AdPlacementConfig>(), new Lazy() {
        @Override
        protected Object create() {
            return getTypeToken();
        }

        // The anonymous TypeToken subclass keeps the full generic type List<AdPlacementConfig>,
        // which erasure would otherwise lose, so the stored JSON can be parsed back into typed
        // config objects.
        protected TypeToken<List<AdPlacementConfig>> getTypeToken() {
            return new TypeToken<List<AdPlacementConfig>>() {};
        }
    });

    public BooleanPreference feedVideoAdShowControlBar = new BooleanPreference("feed_video_ad_show_control_bar", false);

    public IntPreference fbAdEnableIntensiveStyle = new IntPreference("fb_ad_enable_intensive_style", 0);

    public BooleanPreference usePersonalizedAds = new BooleanPreference("use_personalized_ads", true);

    //广告插屏频率控制
    public IntPreference enterBackgroundTimes = new IntPreference("enter_background_times", 0);
    public IntPreference detailToFeedTimes = new IntPreference("detail_to_feed_times", 0);
    /**
     * Both "pre" timestamps start at InterstitialAdHelper.UNSET rather than 0, so the first
     * comparison uses that constant as the baseline.
     */
    public IntPreference preEnterBackgroundTime = new IntPreference("pre_enter_background_time", InterstitialAdHelper.UNSET);
    public IntPreference preDetailToFeedTime = new IntPreference("pre_detail_to_feed_time", InterstitialAdHelper.UNSET);
    public LongPreference preRecodeDate = new LongPreference("pre_recode_date", 0L);

    //GP Schema
    public JsonPreference<List<String>> buzzVideoGpSchema = new JsonPreference<>(
            "buzz_video_gp_schema", Arrays.asList(playStoreUrlPatterns), new Lazy() {
        // Uses the same TypeToken pattern as adApiConfig, here for a list of pattern strings.
        @Override
        protected Object create() {
            return getTypeToken();
        }

        protected TypeToken<List<String>> getTypeToken() {
            return new TypeToken<List<String>>() {};
        }
    });

    public BooleanPreference buzzVideoVideoAdFix = new BooleanPreference("buzz_video_video_ad_fix", true);
    public BooleanPreference buzzVideoDspLink = new BooleanPreference("buzz_video_dsp_link", true);
    public BooleanPreference hideAdSetting = new BooleanPreference("feed_ad_hide_enable", true);
    /**
     * Private, so it is read only through getAdData and written only by fillFromAppConfig; its
     * declared default is an empty AdConfigResponse.
     */
    private JsonPreference<AdConfigResponse> adData = new JsonPreference<>("ad_data", new AdConfigResponse(), new Lazy() {
        @Override
        protected Object create() {
            return getTypeToken();
        }

        protected TypeToken<AdConfigResponse> getTypeToken() {
            return new TypeToken<AdConfigResponse>() {};
        }
    });
    /**
     * All writes go through the single editor passed to the bulk task. Fields written without a
     * check take whatever the config holds, while the guarded ones keep their stored value when
     * the config leaves them null.
     */
    public void fillFromAppConfig(final AppConfig appConfig) {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor editor) {
                preloadFeedFirstAd.setValue(appConfig.preloadFeedFirstAdAhead, editor);
                enableGoogleAdMediaView.setValue(appConfig.enableAdMobMediaView, editor);
                enablePreloadVideoAd.setValue(appConfig.enablePreloadVideoAd, editor);
                adPostpatchMinVideoLength.setValue(appConfig.adPostPatchMinVideoLength, editor);
                adPostpatchLoadAdOpportunity.setValue(appConfig.adPostPatchLoadAdOpportunity, editor);
                jsActlogUrl.setValue(appConfig.adJsActLogUrl, editor);
                // Written without a null check, unlike the guarded fields below.
                adApiConfig.setValue(appConfig.mAdApiConfigs, editor);
                feedVideoAdShowControlBar.setValue(appConfig.feedVideoAppAdShowControlBar, editor);
                // Both mAdData checks guard the same object: when it is null, neither the
                // intensive style nor the stored ad data changes.
                if (appConfig.mAdData != null) {
                    fbAdEnableIntensiveStyle.setValue(appConfig.mAdData.fbAdEnableIntensiveStyle, editor);
                }
                if (appConfig.mAdData != null) {
                    adData.setValue(appConfig.mAdData, editor);
                }
                if (appConfig.gpSchemaPatterns != null) {
                    buzzVideoGpSchema.setValue(appConfig.gpSchemaPatterns, editor);
                }
                // videoAdFix and DSPLinkEnable are compared with null, so they are boxed values; a
                // missing one leaves the current preference untouched, and that preference
                // defaults to true.
                if(appConfig.videoAdFix != null) {
                    buzzVideoVideoAdFix.setValue(appConfig.videoAdFix, editor);
                }
                if(appConfig.DSPLinkEnable != null) {
                    buzzVideoDspLink.setValue(appConfig.DSPLinkEnable, editor);
                }
            }
        });
    }

    @Override
    protected String getPrefName() {
        // The store name every preference here reads and writes under; changing it would point
        // them all at a different store, leaving values saved under the old name unread.
        return "ad_model";
    }

    @Override
    protected void onMigrate(int fromVersion) {

    }

    /**
     * Migration version 0 together with the empty onMigrate means no change of stored layout is
     * handled here.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    /**
     * Returns the value held by the private adData preference.
     */
    public AdConfigResponse getAdData() {
        return adData.getValue();
    }

    /**
     * Private, so the eager instance returned by getInstance is the only one.
     */
    private AdConfigPrefModel() {
    }
}

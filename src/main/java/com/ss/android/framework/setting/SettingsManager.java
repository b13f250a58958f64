/*
 * Exposes a process-wide set of debug switches kept in a multi-process shared-preference model.
 * One SettingsManager is created lazily by getInstance() and owns one DebugPrefModel, whose fields
 * each bind a stored key to a default value. Most getters go through readValue, which picks
 * getValue or getStoredValue according to the build flavor reported by StatisticFlags. Every
 * setter writes straight to its preference with setValue. Several getters are aliases that forward
 * to another getter, so both names read the same stored key.
 */
package com.ss.android.framework.setting;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.StatisticFlags;

public class SettingsManager {
    public static final String TAG = "d";
    /**
     * Stays null until the first getInstance() call, then holds the manager that later calls
     * return.
     */
    private static SettingsManager instance;
    /**
     * Built together with the manager, so the preference model lives as long as the stored
     * instance. It is public, so callers can reach preferences that have no accessor in this
     * class, such as forceNewUser.
     */
    public DebugPrefModel debugPrefs = new DebugPrefModel();

    private SettingsManager() {
    }

    /**
     * Creates the manager on first use; once instance is set, calls return it without entering the
     * synchronized block.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                instance = new SettingsManager();
            }
        }
        return instance;
    }

    /**
     * Central read path: on the GP flavor it returns pref.getValue(), otherwise
     * pref.getStoredValue(). T follows the preference type, so the boolean and int getters here
     * auto-unbox a Boolean or Integer.
     */
    private <T> T readValue(MultiProcessSharedPrefModel.PrefKey<T> pref) {
        if (StatisticFlags.isGpFlavor()) {
            return pref.getValue();
        } else {
            return pref.getStoredValue();
        }
    }

    /** The live game's debug page (DebugFantasyController): its debug mode and a main page without the stories tab. */
    public boolean isFantasyDebugModeEnabled() {
        return readValue(debugPrefs.fantasyDebugMode);
    }

    /**
     * Setters do not look at the flavor; only reads choose between getValue and getStoredValue.
     */
    public void setFantasyDebugModeEnabled(boolean enable) {
        debugPrefs.fantasyDebugMode.setValue(enable);
    }

    public boolean isNoStoriesTabEnabled() {
        return readValue(debugPrefs.noStoriesTab);
    }

    public void setNoStoriesTabEnabled(boolean enable) {
        debugPrefs.noStoriesTab.setValue(enable);
    }

    public boolean getNativeAdPriorityEnable() {
        return readValue(debugPrefs.nativeAdPriorityEnable);
    }
    
    public boolean getInterstitialAdPriorityEnable() {
        return readValue(debugPrefs.interstitialAdPriorityEnable);
    }

    public void setNativeAdPriorityEnable(boolean enable) {
        debugPrefs.nativeAdPriorityEnable.setValue(enable);
    }

    public void setShowArticleWebTypeEnable(boolean enable) {
        debugPrefs.showArticleWebTypeEnable.setValue(enable);
    }

    public boolean getShowArticleWebTypeEnable() {
        return readValue(debugPrefs.showArticleWebTypeEnable);
    }

    public boolean getShowViewHolderTypeEnable() {
        return readValue(debugPrefs.showViewHolderTypeEnable);
    }
    
    public boolean getColdBootDialogDebug() {
        return readValue(debugPrefs.coldBootDialogDebug);
    }
    
    public void setColdBootDialogDebug(boolean enable) {
        debugPrefs.coldBootDialogDebug.setValue(enable);
    }

    public void setShowViewHolderTypeEnable(boolean enable) {
        debugPrefs.showViewHolderTypeEnable.setValue(enable);
    }

    public void setVideoTabSearchBarEnable(boolean b) {
        debugPrefs.videoTabSearchBarEnable.setValue(b);
    }

    /**
     * Returns true until it is set otherwise, because videoTabSearchBarEnable is one of the few
     * preferences here that default to true.
     */
    public boolean getVideoTabSearchBarEnable() {
        return readValue(debugPrefs.videoTabSearchBarEnable);
    }

    public void setMonitorDebugEnable(boolean enable) {
        debugPrefs.monitorDebugEnable.setValue(enable);
    }

    public boolean getMonitorDebugEnable() {
        return readValue(debugPrefs.monitorDebugEnable);
    }

    public void setImpressionDebugEnable(boolean enable) {
        debugPrefs.impressionDebugEnable.setValue(enable);
    }

    public boolean getImpressionDebugEnable() {
        return readValue(debugPrefs.impressionDebugEnable);
    }

    public void setInterstitialAdPriorityEnable(boolean enable) {
        debugPrefs.interstitialAdPriorityEnable.setValue(enable);
    }

    public void setAlwaysShowLoginPopup(boolean enable) {
        debugPrefs.alwaysShowLoginPopup.setValue(enable);
    }

    public boolean getUseHttp() {
        return readValue(debugPrefs.useHttp);
    }

    public boolean getAlwaysShowLoginPopup() {
        return readValue(debugPrefs.alwaysShowLoginPopup);
    }

    /**
     * Backed by the key "alwasy_get_app_settings"; the key string must stay exactly as written, or
     * reads will miss values already stored under it.
     */
    public void setAlwaysGetAppSettings(boolean enable) {
        debugPrefs.alwaysGetAppSettings.setValue(enable);
    }

    public boolean getAlwaysGetAppSettings() {
        return readValue(debugPrefs.alwaysGetAppSettings);
    }

    public void setUseHttp(boolean enable) {
        debugPrefs.useHttp.setValue(enable);
    }

    public boolean getAlwaysSendHttpSample() {
        return readValue(debugPrefs.alwaysSendHttpSample);
    }

    public void setAlwaysSendHttpSample(boolean enable) {
        debugPrefs.alwaysSendHttpSample.setValue(enable);
    }

    public boolean getFixOkhttpProxy() {
        return readValue(debugPrefs.fixOkhttpProxy);
    }

    public void setFixOkhttpProxy(boolean enable) {
        debugPrefs.fixOkhttpProxy.setValue(enable);
    }

    public void setApplyMdDesignOnTablayout(boolean enable) {
        debugPrefs.applyMdDesignOnTablayout.setValue(enable);
    }

    public boolean getApplyMdDesignOnTablayout() {
        return readValue(debugPrefs.applyMdDesignOnTablayout);
    }

    public void setAlwaysShowTabTip(boolean enable) {
        debugPrefs.alwaysShowTabTip.setValue(enable);
    }

    public boolean getAlwaysShowTabTip() {
        return readValue(debugPrefs.alwaysShowTabTip);
    }

    public void setAlwaysShowBottomRefreshTabTip(boolean enable) {
        debugPrefs.alwaysShowBottomRefreshTabTip.setValue(enable);
    }

    public boolean getAlwaysShowBottomRefreshTabTip() {
        return readValue(debugPrefs.alwaysShowBottomRefreshTabTip);
    }

    public void setAlwaysJumpToComment(boolean enable) {
        debugPrefs.alwaysJumpToComment.setValue(enable);
    }

    public boolean getAlwaysJumpToComment() {
        return readValue(debugPrefs.alwaysJumpToComment);
    }

    public void setShowVideoErrorContent(boolean enable) {
        debugPrefs.showVideoErrorContent.setValue(enable);
    }

    public boolean getShowVideoErrorContent() {
        return readValue(debugPrefs.showVideoErrorContent);
    }

    public void setAlwaysShowPullToRefreshGuide(boolean enable) {
        debugPrefs.alwaysShowPullToRefreshGuide.setValue(enable);
    }

    /**
     * Alias: reads the same alwaysShowPullToRefreshGuide key as getAlwaysShowPullToRefreshGuide,
     * which setAlwaysShowPullToRefreshGuide writes.
     */
    public boolean isForceShowPullGuide() {
        return getAlwaysShowPullToRefreshGuide();
    }

    /** Debug switch: the main page asks for the user portrait on every start, shown before or not. */
    public boolean isPortraitDialogForced() {
        // This class has no matching setter for alwaysShowUserPortrait.
        return readValue(debugPrefs.alwaysShowUserPortrait);
    }

    /**
     * Alias of getAlwaysShowBottomRefreshTabTip; both read alwaysShowBottomRefreshTabTip.
     */
    public boolean isForceShowBottomTabTip() {
        return getAlwaysShowBottomRefreshTabTip();
    }

    /**
     * Alias of getAlwaysGetAppSettings, so it follows the same "alwasy_get_app_settings" key.
     */
    public boolean isForceFetchSettings() {
        return getAlwaysGetAppSettings();
    }

    /**
     * Alias of getDebugForRecommend; setDebugForRecommend controls both.
     */
    public boolean isRecommendDebugEnabled() {
        return getDebugForRecommend();
    }

    public boolean getAlwaysShowPullToRefreshGuide() {
        return readValue(debugPrefs.alwaysShowPullToRefreshGuide);
    }

    public void setUseImmersiveVideoPlay(boolean enable) {
        debugPrefs.useImmersiveVideoPlay.setValue(enable);
    }

    public boolean getUseAsyncMediaplayer() {
        return readValue(debugPrefs.useAsyncMediaplayer);
    }

    public void setShowVideoBitrateLayout(boolean enable) {
        debugPrefs.showVideoBitrateLayout.setValue(enable);
    }

    public boolean getUseImmersiveVideoPlay() {
        return readValue(debugPrefs.useImmersiveVideoPlay);
    }

    public void setImmersiveLargeVideoTest(boolean enable) {
        debugPrefs.immersiveLargeVideoTest.setValue(enable);
    }

    public boolean getShowVideoBitrateLayout() {
        return readValue(debugPrefs.showVideoBitrateLayout);
    }

    public void setImmersiveSmallVideoTest(boolean enable) {
        debugPrefs.immersiveSmallVideoTest.setValue(enable);
    }

    public boolean getImmersiveLargeVideoTest() {
        return readValue(debugPrefs.immersiveLargeVideoTest);
    }

    public void setShowAddToDebug(boolean enable) {
        debugPrefs.showAddToDebug.setValue(enable);
    }

    public boolean getImmersiveSmallVideoTest() {
        return readValue(debugPrefs.immersiveSmallVideoTest);
    }

    public void setUseAsyncMediaplayer(boolean enable) {
        debugPrefs.useAsyncMediaplayer.setValue(enable);
    }

    public boolean getShowAddToDebug() {
        return readValue(debugPrefs.showAddToDebug);
    }

    public void setShowMediaplayerUsed(boolean enable) {
        debugPrefs.showMediaplayerUsed.setValue(enable);
    }

    public boolean getShowMediaplayerUsed() {
        return readValue(debugPrefs.showMediaplayerUsed);
    }

    public void setTestAppActiveEvent(boolean enable) {
        debugPrefs.testAppActiveEvent.setValue(enable);
    }

    public boolean getTestAppActiveEvent() {
        return readValue(debugPrefs.testAppActiveEvent);
    }

    public void setTestLocalPushEnableLocalTime(boolean enable) {
        debugPrefs.testLocalPushEnableLocalTime.setValue(enable);
    }

    public boolean getTestLocalPushEnableLocalTime() {
        return readValue(debugPrefs.testLocalPushEnableLocalTime);
    }

    public void setDoNotBindAd(boolean enable) {
        debugPrefs.doNotBindAd.setValue(enable);
    }

    public boolean getDoNotBindAd() {
        return readValue(debugPrefs.doNotBindAd);
    }

    public void setShowTwoLineRelativeNews(boolean enable) {
        debugPrefs.showTwoLineRelativeNews.setValue(enable);
    }

    public boolean getShowTwoLineRelativeNews() {
        return readValue(debugPrefs.showTwoLineRelativeNews);
    }

    public void setMediaplayerSwitch(boolean enable) {
        debugPrefs.mediaplayerSwitch.setValue(enable);
    }

    /**
     * Returns the boxed Integer without unboxing it; it is -1 until setPushDetailBackStrategy
     * stores another value.
     */
    public Integer getPushDetailBackStrategy() {
        return readValue(debugPrefs.pushDetailBackStrategy);
    }

    public void setDegreeYoutubeLeech(boolean enable) {
        debugPrefs.degreeYoutubeLeech.setValue(enable);
    }

    /**
     * Unboxes the stored Integer; it is 0 until setMediaplayerType changes it.
     */
    public int getMediaplayerType() {
        return readValue(debugPrefs.mediaplayerType);
    }

    public void setHttp1Only(boolean enable) {
        debugPrefs.http1Only.setValue(enable);
    }

    public boolean getMediaplayerSwitch() {
        return readValue(debugPrefs.mediaplayerSwitch);
    }

    public void setShowAdProviderId(boolean enable) {
        debugPrefs.showAdProviderId.setValue(enable);
    }

    public boolean getDegreeYoutubeLeech() {
        return readValue(debugPrefs.degreeYoutubeLeech);
    }

    public void setDebugForTestDomain(boolean enable) {
        debugPrefs.debugForTestDomain.setValue(enable);
    }

    public void setNetSdkType(int type) {
        debugPrefs.netSdkType.setValue(type);
    }

    /**
     * Reads -1 until setNetSdkType has stored a value, because netSdkType defaults to -1.
     */
    public int getNetSdkType() {
        return readValue(debugPrefs.netSdkType);
    }

    public void setDebugForRecommend(boolean b) {
        debugPrefs.debugForRecommend.setValue(b);
    }

    /**
     * adStyle, adSubstyle and v38Style all default to 0, so these three getters return 0 until
     * their setters run.
     */
    public int getAdStyle() {
        return readValue(debugPrefs.adStyle);
    }

    public int getAdSubstyle() {
        return readValue(debugPrefs.adSubstyle);
    }

    public int getV38Style() {
        return readValue(debugPrefs.v38Style);
    }

    public boolean getHttp1Only() {
        return readValue(debugPrefs.http1Only);
    }
    
    /**
     * Reads through isEnabled() rather than readValue, so the flavor choice between getValue and
     * getStoredValue does not apply here.
     */
    public boolean getShowAdProviderId() {
        return debugPrefs.showAdProviderId.isEnabled();
    }

    /**
     * Also reads through isEnabled() and skips readValue; filterAdLog has no setter in this class.
     */
    public boolean getFilterAdLog(){
        return debugPrefs.filterAdLog.isEnabled();
    }

    public boolean getDebugForTestDomain() {
        return readValue(debugPrefs.debugForTestDomain);
    }

    public boolean getDebugForRecommend() {
        return readValue(debugPrefs.debugForRecommend);
    }

    public void setPushDetailBackStrategy(int i) {
        debugPrefs.pushDetailBackStrategy.setValue(i);
    }

    public void setMediaplayerType(int type) {
        debugPrefs.mediaplayerType.setValue(type);
    }

    public void setAdStyle(int style) {
        debugPrefs.adStyle.setValue(style);
    }

    public void setAdSubstyle(int substyle) {
        debugPrefs.adSubstyle.setValue(substyle);
    }
    
    public void setV38Style(int style) {
        debugPrefs.v38Style.setValue(style);
    }

    /**
     * Stores the threshold in blockThreshold (default 500); this class has no getter for it.
     */
    public void setBlockThreshold(int threshold) {
        debugPrefs.blockThreshold.setValue(threshold);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the SettingsManager that
     * created it. The field initializers below build every preference when the model is
     * constructed.
     */
    public class DebugPrefModel extends MultiProcessSharedPrefModel {

        @Override
        protected String getPrefName() {
            // The store name that every preference below is kept under.
            return "debug_pref_model";
        }

        @Override
        protected int getMigrationVersion() {
            return 1;
        }

        /**
         * Receives the previously stored version but makes no key changes for any old version.
         */
        @Override
        protected void onMigrate(int oldVersion) {
        }

        /**
         * These key fields must stay above debugForRecommend and debugForTestDomain. Field
         * initializers run top to bottom, so a key declared later would still be null when those
         * preferences are built.
         */
        private String debugForRecommendKey = "debug_for_recommend";
        private String debugForTestDomainKey = "debug_for_test_domain";

        /**
         * Each BooleanPreference pairs a stored key with the value returned before anything is
         * written; nearly all default to false.
         */
        BooleanPreference nativeAdPriorityEnable = new BooleanPreference("native_ad_priority_enable", false);
        BooleanPreference showArticleWebTypeEnable = new BooleanPreference("show_article_web_type_enable", false);
        BooleanPreference showViewHolderTypeEnable = new BooleanPreference("show_view_holder_type_enable", false);
        BooleanPreference coldBootDialogDebug = new BooleanPreference("key_cold_boot_dialog_debug", false);
        BooleanPreference videoTabSearchBarEnable = new BooleanPreference("video_tab_search_bar_enable", true);
        BooleanPreference monitorDebugEnable = new BooleanPreference("monitor_debug_enable", false);
        BooleanPreference impressionDebugEnable = new BooleanPreference("impression_debug_enable", false);
        BooleanPreference interstitialAdPriorityEnable = new BooleanPreference("interstitial_ad_priority_enable", false);
        BooleanPreference useHttp = new BooleanPreference("use_http", false);
        BooleanPreference alwaysShowLoginPopup = new BooleanPreference("always_show_login_popup", false);
        /**
         * The key string is kept as written; renaming it would point the preference at a different
         * stored entry.
         */
        BooleanPreference alwaysGetAppSettings = new BooleanPreference("alwasy_get_app_settings", false);
        BooleanPreference alwaysSendHttpSample = new BooleanPreference("always_send_http_sample", false);
        BooleanPreference fixOkhttpProxy = new BooleanPreference("fix_okhttp_proxy", false);
        BooleanPreference applyMdDesignOnTablayout = new BooleanPreference("apply_md_design_on_tablayout", false);
        BooleanPreference alwaysShowTabTip = new BooleanPreference("always_show_tab_tip", false);
        BooleanPreference alwaysShowUserPortrait = new BooleanPreference("always_show_user_portrait", false);
        BooleanPreference alwaysShowBottomRefreshTabTip = new BooleanPreference("always_show_bottom_refresh_tab_tip", false);
        BooleanPreference alwaysJumpToComment = new BooleanPreference("always_jump_to_comment", false);
        BooleanPreference alwaysShowPullToRefreshGuide = new BooleanPreference("always_show_pull_to_refresh_guide", false);
        BooleanPreference showVideoErrorContent = new BooleanPreference("show_video_error_content", false);
        BooleanPreference showMediaplayerUsed = new BooleanPreference("show_mediaplayer_used", false);
        BooleanPreference testAppActiveEvent = new BooleanPreference("test_app_active_event", false);
        BooleanPreference testLocalPushEnableLocalTime = new BooleanPreference("test_local_push_enable_local_time", false);
        BooleanPreference doNotBindAd = new BooleanPreference("do_not_bind_ad", false);
        BooleanPreference showTwoLineRelativeNews = new BooleanPreference("show_two_line_relative_news", false);
        BooleanPreference useAsyncMediaplayer = new BooleanPreference("use_async_mediaplayer", false);
        BooleanPreference useImmersiveVideoPlay = new BooleanPreference("use_immersive_video_play", false);
        BooleanPreference showVideoBitrateLayout = new BooleanPreference("show_video_bitrate_layout", false);
        BooleanPreference immersiveLargeVideoTest = new BooleanPreference("immersive_large_video_test", false);
        BooleanPreference immersiveSmallVideoTest = new BooleanPreference("immersive_small_video_test", false);
        BooleanPreference showAddToDebug = new BooleanPreference("show_add_to_debug", false);
        /**
         * The media player type is stored as an int and defaults to 0.
         */
        IntPreference mediaplayerType = new IntPreference("mediaplayer_type", 0);
        BooleanPreference mediaplayerSwitch = new BooleanPreference("mediaplayer_switch", false);
        BooleanPreference degreeYoutubeLeech = new BooleanPreference("degree_youtube_leech", false);
        /** Debug: every sign-in answer counts as a new user's. */
        public BooleanPreference forceNewUser = new BooleanPreference("force_new_user", false);
        BooleanPreference debugForRecommend = new BooleanPreference(debugForRecommendKey, false);
        BooleanPreference debugForTestDomain = new BooleanPreference(debugForTestDomainKey, false);
        /**
         * Deprecated and without an accessor in SettingsManager.
         */
        @Deprecated
        BooleanPreference shouldGoMainInPushDetail = new BooleanPreference("should_go_main_in_push_detail", false);
        /**
         * -1 is what getPushDetailBackStrategy returns before any value is set.
         */
        IntPreference pushDetailBackStrategy = new IntPreference("push_detail_back_strategy", -1);
        
        /**
         * -1 is what getNetSdkType returns until setNetSdkType runs.
         */
        IntPreference netSdkType = new IntPreference("net_sdk_type", -1);
        IntPreference adStyle = new IntPreference("ad_style", 0);
        IntPreference adSubstyle = new IntPreference("ad_substyle", 0);
        IntPreference v38Style = new IntPreference("v38_style", 0);
        BooleanPreference http1Only = new BooleanPreference("http1_only", false);
        BooleanPreference showAdProviderId = new BooleanPreference("show_ad_provider_id", false);

        /**
         * Deprecated, defaults to true, and has no accessor in SettingsManager.
         */
        @Deprecated
        BooleanPreference useAppLogV3 = new BooleanPreference("use_app_log_v3", true);

        /**
         * Written by setBlockThreshold; the 500 default applies until then.
         */
        IntPreference blockThreshold = new IntPreference("block_threshold", 500);

        /**
         * The public preferences from here to useNewLoginStyle have no accessors in
         * SettingsManager, so callers outside this package use them through the debugPrefs field.
         */
        public BooleanPreference alwaysShowBuzzIntro = new BooleanPreference("key_always_show_buzz_intro", false);
        public BooleanPreference useInvitationStyle = new BooleanPreference("key_use_invitation_style", false);
        public BooleanPreference buzzAlwaysSelectLanguage = new BooleanPreference("key_buzz_always_select_language", false);
        public BooleanPreference disableAppLogEncryption = new BooleanPreference("key_disable_app_log_encryption", false);
        public BooleanPreference alwaysLoginAsNewUser = new BooleanPreference("key_always_login_as_new_user", false);

        public BooleanPreference useNewLoginStyle = new BooleanPreference("key_use_new_login_style", false);

        /**
         * Public, and also read by getFilterAdLog through isEnabled().
         */
        public BooleanPreference filterAdLog = new BooleanPreference("key_filter_ad_log", false);
        /**
         * fantasyDebugMode and noStoriesTab back the fantasy debug and stories-tab getters and
         * setters at the top of SettingsManager.
         */
        BooleanPreference fantasyDebugMode = new BooleanPreference("fantasy_debug_mode", false);
        BooleanPreference noStoriesTab = new BooleanPreference("no_stories_tab", false);
    }

}

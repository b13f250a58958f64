/*
 * Holds the app's remote settings as one object that Gson fills from a server JSON object. Each
 * field is bound to a JSON key by its SerializedName annotation, and each nested static class
 * models one JSON sub-object. parseFromJson is the entry point: it runs Gson over the whole
 * object, then sets adConfigs from the raw ad_config array through AdManager.parseAdConfigs. Every
 * class here can be built without arguments, so its field initializers and constructor set the
 * values kept when a key is absent; boxed fields without an initializer stay null. ShortcutsConfig
 * turns its item list into launcher ShortcutInfo objects through RxJava, loading each icon bitmap
 * first, and FontSetting picks its starting font from StatisticFlags.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.buzz.BuzzSharedPrefs;
import com.ss.android.framework.locale.SettingLocaleEntity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Boxed fields such as Integer, Long and Boolean are left null when their key is missing. Readers
 * can therefore tell an unset value from false or zero, but must check for null before unboxing,
 * or a NullPointerException follows. Primitive fields fall back to 0, false or their initializer
 * instead. A field without a SerializedName annotation is matched by its own Java name.
 */
public class AppConfig {

  @SerializedName("lazy_load_policy")
  public Integer lazyLoadPolicy;

  @SerializedName("use_mediaplayer_type")
  public Integer useMediaPlayerType;

  @SerializedName("use_async_mediaplayer")
  public Boolean useAsyncMediaPlayer;

  @SerializedName("bottom_tab_bd")
  public BottomTabConfig bottomTabBD;

  /**
   * This is a primitive, so a missing key reads as false, not null.
   */
  @SerializedName("android_video_rate_manual")
  public boolean videoRateManualEnable;

  @SerializedName("android_video_rate_auto_relegate_manual")
  public boolean videoRateAutoRelegateEnable;

  @SerializedName("buzz_video_feed_refresh_tip_style")
  public Integer feedRefreshTipStyle;

  @SerializedName("buzz_video_feed_refresh_tip_interval")
  public Long feedShowRefreshTipInterval;

  @SerializedName("buzz_video_feed_refresh_tip_show_duration")
  public Long feedRefreshTipDuration;

  /**
   * Gson builds one ReportItem per array element. The list is null, not empty, when the key is
   * absent.
   */
  @SerializedName("feed_report_list")
  public List<com.ss.android.application.article.report.ReportItem> feedReportOptions;

  /**
   * Because the element type is Object, Gson keeps each element in its generic form: maps for JSON
   * objects, lists for arrays, and Double for any number, even an integer one.
   */
  @SerializedName("report_options")
  public List<Object> articleReportOptions;

  @SerializedName("report_comment_options")
  public List<Object> commentReportOptions;

  /**
   * fb分享的图片
   */
  @SerializedName("fbstory_share_image")
  public boolean mFbStoryShareImage = false;

  /**
   * whats_app_icon动效
   */
  @SerializedName("whats_app_icon_animation_strategy")
  public com.ss.android.buzz.feed.animation.WhatsAppAnimationStrategy.WhatsAppAnimationSetting whatsAppAnimationStrategySetting = null;

  @SerializedName("buzz_ugc_bottom_guide_setting")
  public com.ss.android.buzz.guide.model.GuideSetting ugcbottomguidesetting = null;

  /**
   * The keys of this map are the member names of the JSON object. Each value is deserialized as an
   * AppLog.BlackListConfig.
   */
  @SerializedName("app_events_blacklist")
  public Map<String, AppLog.BlackListConfig> appEventsBlackList;

  /**
   * Null until the key is present; readers must handle the absent case themselves.
   */
  @SerializedName("buzz_feed_card_prefetch")
  public BuzzSharedPrefs.CardPrefetchConfig buzzFeedPrefetchSetting = null;
  @SerializedName("article_host_list")
  public List<String> articleHostList;
  @SerializedName("article_content_host_list")
  public List<String> articleContentHostList;

  @SerializedName("lucky_draw_config")
  public BuzzSharedPrefs.LuckyDrawConfig mLuckyDrawConfig = null;

  @SerializedName("refresh_token_job_interval")
  public Integer refreshTokenJobInterval;

  @SerializedName("gif_autoplay_settings")
  public Boolean showGifAutoPlaySetting;
  @SerializedName("use_ok_http")
  public Integer useOkHttp;
  /* InstantView start */
  @SerializedName("instant_view_switch_text")
  public String instantViewSwitchText;
  /* InstantView end */

  @SerializedName("gif_autoplay_default_pref")
  public Integer gifAutoPlayDefaultPref;

  @SerializedName("video_autoplay_default_pref")
  public Integer videoAutoPlayDefaultPref;

  @SerializedName("http_protocol_policy")
  public Integer httpProtocolPolicy;

  /**
   * This field has no annotation, so Gson would fill it only from a key literally named adConfigs.
   * parseFromJson overwrites it afterwards in every case, so only the value built from the
   * ad_config array survives.
   */
  public List<com.ss.android.ad.AdManager> adConfigs;
  /**
   * Unlike adConfigs, this list is filled directly by Gson from ad_api_config.
   */
  @SerializedName("ad_api_config")
  public List<com.ss.android.application.article.ad.model.AdPlacementConfig> mAdApiConfigs;

  @SerializedName("ad_data")
  public com.ss.android.application.article.ad.model.AdConfigResponse mAdData;

  @SerializedName("js_actlog_url")
  public String adJsActLogUrl;

  @SerializedName("last_read_refresh")
  public Integer lastReadRefreshEnable;

  @SerializedName("follow_in_metab")
  public Integer followInMeTab;

  /**
   * 双列视频V4.1.0优化
   */
  @SerializedName("double_video_v410_style")
  public Integer doubleVideoV410Style;

  /**
   * This is a boxed flag, so null means the server sent nothing. It must not be unboxed unchecked.
   */
  @SerializedName("force_fetch_user_info")
  public Boolean mForceFetchUserInfo;

  @SerializedName("upload_gcm_token_interval")
  public Long uploadGcmTokenInterval;

  @SerializedName("feedback_in_feed_more")
  public Boolean mIsShowFeedbackInFeedMore;

  /**
   * 详情页评论异常弹窗文案
   */
  @SerializedName("article_comment_too_long_tips")
  public String articleCommentTooLongTips;

  /**
   * 评论字数限制
   */
  @SerializedName("article_comment_max_text_length")
  public Integer articleCommentMaxTextLength;

  /**
   * use http switch
   */
  @SerializedName("flag_switch_http")
  public Boolean useHttp;
  @SerializedName("repost_input_hint")
  public String repostInputHint;
  @SerializedName("default_local_push_interval")
  public Long defaultLocalPushInterval;
  @SerializedName("default_local_push_retry_interval")
  public Long defaultLocalPushRetryInterval;

  @SerializedName("shortcuts_config")
  public ShortcutsConfig shortcutsConfig;

  @SerializedName("ttnet_disable_gzip")
  public Boolean mTtnetDisbaleGzip;

  @SerializedName("gif_click_to_detail")
  public Integer gifClickToDetail;

  @SerializedName("hide_explore_follow_entry")
  public Boolean hideExploreFollowEntry;

  @SerializedName("hide_video_titlebar_delay")
  public Long hideVideoTitlebarDelay;

  @SerializedName("show_following_at_play")
  public String showFollowAtPlay;

  @SerializedName("max_guide_count")
  public Integer maxGuideCount;

  @SerializedName("show_video_volumn_icon")
  public Boolean showVideoVolumnIcon;

  @SerializedName("thumbnail_show_style")
  public Integer thumbNailShowType;

  @SerializedName("ui_style_feed_image_position")
  public Integer uiStyleFeedImagePosition;

  @SerializedName("fb_read_permissions")
  public List<String> fbReadPermissions;

  @SerializedName("login_platform_order")
  public List<String> loginPlatformOrder;

  /**
   * A JSON number under this key is narrowed to float by Gson. It stays null when the key is
   * absent.
   */
  @SerializedName("impression_min_visibility_percent")
  public Float impressionMinVisibilityPercent;

  @SerializedName("list_display_time_enabled")
  public Boolean listDisplayTimeEnable;

  @SerializedName("stories_tab_float_window")
  public StoriesFloatWindowGuide mStoriesFloatWindowGuide;

  @SerializedName("stories_tab_red_dot")
  public StoriesRedDotGuide mStoriesRedDotGuide;

  @SerializedName("share_whatsapp_suffix")
  public ShareWhatsappSuffix shareWhatsappSuffix;

  @SerializedName("share_short_link_config")
  public ShareShortLinkConfig shareShortLinkConfig;

  @SerializedName("ugc_config")
  public BuzzSharedPrefs.PublishIconConfig ugcConfig;

  @SerializedName("http_event_config")
  public HttpEventConfig httpEventConfig;

  @SerializedName("intercept_urls")
  public List<String> interceptUrls;

  /**
   * The JSON key and the field name differ. The initializer value -1 is what readers see when
   * video_play_stall_time is missing.
   */
  @SerializedName("video_play_stall_time")
  public int videoRatemaxStallCount = -1;
  /**
   * This also keeps -1 when video_default_resolution is absent, because Gson only writes primitive
   * fields whose keys are present.
   */
  @SerializedName("video_default_resolution")
  public int videoDefaultResolution = -1;
  @SerializedName("video_sound_icon_show")
  public boolean mVideoSoundEnableShow;

  /**
   * Defaults to 0 when buzz_login_style is missing.
   */
  @SerializedName("buzz_login_style")
  public int loginStyle = 0;

  /**
   * Null, not an empty list, when the key is absent, so callers iterating it need a null check.
   */
  @SerializedName("buzz_video_gp_schema")
  public List<String> gpSchemaPatterns = null;

  @SerializedName("comment_login_style")
  public Integer unloginCommentMode;
  @SerializedName("comment_login_label")
  public String unloginCommentLabel;

  /**
   * 登录后补充用户信息弹窗
   */
  @SerializedName("comment_login_modify_profile_dialog")
  public Integer mLoginModifyProfile;

  /**
   * video_ad_fix
   */
  @SerializedName("buzz_video_video_ad_fix")
  public Boolean videoAdFix = Boolean.TRUE;

  @SerializedName("video_avator_click_jump_type")
  public Integer mFeedAvatorClickType;

  /**
   * feed底部栏样式
   */
  @SerializedName("buzz_video_feed_follow_view_style")
  public Integer mFeedBottomStyle;

  @SerializedName("ui_feed_newsinfoview_policy")
  public Integer mFeedNewsInfoView;

  @SerializedName("feed_language_dialog_style")
  public Integer mLanguageSettingShowType;

  /**
   * 列表图片上分享
   */
  @SerializedName("feed_video_share_icon")
  public boolean mExposeVideoShareIcon = false;

  /**
   * 全屏列表图片上分享
   */
  @SerializedName("fullscreen_video_share_icon")
  public boolean mExposeFullScreenShareIcon = false;

  /**
   * 静默分享到平台
   */
  @SerializedName("one_key_share_to_platform")
  public int mSilentShareToPlatformTrigger = 0;

  /**
   * share_templates
   */
  @SerializedName("share_templates")
  public ShareTemplates shareTemplates;

  /**
   * share_direct_guide
   */
  @SerializedName("share_direct_guide")
  public ShareDirectGuide shareDirectGuide;

  /**
   * buzz_video_dsp_link
   */
  @SerializedName("buzz_video_dsp_link")
  public Boolean DSPLinkEnable = Boolean.TRUE;

  /**
   * Boxed, so three states are possible: true, false, or null when the key is not sent.
   */
  @SerializedName("buzz_video_navigation_search_bar_enable")
  public Boolean mSearchBarEnable;

  /**
   * topic_twitter_setting
   */
  @SerializedName("topic_twitter_setting")
  public TwitterSetting topicTwitterSetting;

  @SerializedName("uninstall_survey_url")
  public String uninstallSurveyUrl;

  @SerializedName("upload_leech_error_detail_probability")
  public Integer uploadLeechDetailProbability;

  /**
   * kol_recommend_language_list
   */
  @SerializedName("kol_recommend_language_list")
  public List<String> kolRecommendLanguageList = null;

  @SerializedName("enable_net_speed_test")
  public Boolean enableNetSpeedTest;
  @SerializedName("net_sdk_type")
  public Integer netSdkType;
  @SerializedName("enable_net_channel_select")
  public Boolean enableNetSelectChannel;
  @SerializedName("gecko_config")
  public GeckoSetting geckoSetting;
  @SerializedName("user_description_letter_limit")
  public Integer userDescriptionLetterLimit;

  @SerializedName("verified_user_description_link")
  public VerifiedDescriptionLink verified_user_description_link;

  // 打开和后退关闭push sdk stop 服务
  @SerializedName("push_sdk_shut_push_onstop_service")
  public Boolean mPushSdkShutPushOnStopService;

  @SerializedName("push_sdk_allow_start_notify_service")
  public Boolean mPushSdkAllowStartNotifyService;

  // 打开关闭push sdk 是否允许拉活
  @SerializedName("push_sdk_allow_push_daemon_alive")
  public Boolean mPushSdkAllowPushDaemonMonitor;

  // 打开关闭push sdk 是否允许one pixel拉活
  @SerializedName("push_sdk_allow_one_pixel_alive")
  public Boolean mPushSdkAllowOffAlive;

  // 打开关闭push sdk 是否允许job schedule订阅拉活
  @SerializedName("push_sdk_allow_job_schedule_alive")
  public Boolean mPushSdkAllowPushJobService;

  @SerializedName("push_sdk_allow_intercept_when_push_disabled")
  public Boolean mPushSdkAllowInterceptWhenPushDisabled;

  // 是否使用新的消息处理方式
  @SerializedName("push_sdk_use_new_message_handle_method")
  public Boolean mPushSdkUseNewMessageHandleMethod;

  @SerializedName("push_sdk_update_token_interval")
  public Integer mPushSdkUpdateTokenIntervalTimeSecond;

  @SerializedName("push_sdk_update_sender_interval")
  public Integer mPushSdkUpdateSenderIntervalTimeSecond;

  // 是否打开发送gcm发送heart beat
  @SerializedName("push_enable_send_gcm_heart_beat")
  public Boolean mPushEnableSendGcmHeartBeat;

  // 是否开启过滤不同渠道push触达的流程
  @SerializedName("enable_filter_muti_push_reach")
  public Boolean mEnableFilterMutiPushReach;

  // 过滤间隔时间
  @SerializedName("muti_push_reach_filter_interval")
  public Long mMutiPushReachFilterInterval;

  @SerializedName("push_detail_back_strategy")
  public Integer pushDetailBackStrategy;

  // 是否允许下载视频模式
  @SerializedName("download_video_mode_on")
  public Boolean downloadVideoModeOn;

  @SerializedName("show_smart_view_switch")
  public Boolean showSmartViewSwitch;

  // 此APP是否允许设置waterfall显示阅读数
  @SerializedName("water_fall_show_view_count")
  public Boolean showWaterfallShowViewCount;

  // 此APP是否允许展示通知设置
  @SerializedName("show_notifications_settings")
  public Boolean showNotificationsSettings;

  @SerializedName("permanent_notify_enable")
  public Integer permanentNotifyEnable;

  @SerializedName("preload_feed_first_ad_ahead")
  public Boolean preloadFeedFirstAdAhead;

  @SerializedName("allow_settings_notify_enable")
  public Integer allowSettingsNotifyEnable;

  @SerializedName("bottom_tab_refresh_tip")
  public BottomTabRefreshTip bottomTabRefreshTip;

  @SerializedName("pull_to_refresh_guide")
  public PullToRefreshGuide pullToRefreshGuide;

  // 通知状态常驻后通知时间间隔
  @SerializedName("permanent_notify_wifi_refresh_interval")
  public Integer permanentNotifyWifiRefreshInterval;

  // 通知状态常驻后通知时间间隔
  @SerializedName("permanent_notify_mobile_refresh_interval")
  public Integer permanentNotifyMobileRefreshInterval;

  @SerializedName("permanent_notify_refresh_count")
  public Integer permanentNotifyRefreshCount;
  @SerializedName("permanent_notify_replace_interval")
  public Integer permanentNotifyReplaceInterval;

  @SerializedName("allow_permanent_notify")
  public Integer allowPermanentNotify;

  @SerializedName("gcm_wake_job_interval")
  public Integer gcmWakeJobInterval;

  @SerializedName("notification_alert_type")
  public Integer mNotificationAlertType;

  /**
   * me_tab_banner_settings
   */
  @SerializedName("me_tab_banner_settings")
  public MeTabBannerSettings meTabBannerSettings;

  @SerializedName("show_language_select_alert")
  public Integer showLanguageSelectAlert;

  @SerializedName("pic_list")
  public String packageInstallCheckList;

  @SerializedName("tab_badge_style")
  public TabBadgeStyle tabBadgeStyle;

  @SerializedName("update_badge_interval")
  public Long updateBadgeInterval;

  @SerializedName("search_button_version")
  public String searchBarPostion;

  @SerializedName("breaking_news_card_duration")
  public Integer mBreakingNewsIndicatorDuration;

  @SerializedName("notify_fresh_period")
  public Integer notifyFreshPeriod;
  @SerializedName("close_active_push_alert")
  public Integer closeActivePushAlert;

  @SerializedName("discover_tip_setting")
  public DiscoverTipSetting mDiscoverTipSetting;

  @SerializedName("comment_guide_setting")
  public Integer mCommentGuideSetting;

  @SerializedName("http_referer")
  public String httpReferer;
  @SerializedName("share_action_list_with_region")
  public boolean mShareActionListWithRegion;

  /**
   * category_refresh_interval: 刷新间隔时间
   */
  @SerializedName("category_refresh_interval")
  public Long feedAutoRefreshInterval;
  @SerializedName("category_auto_refresh_invoke")
  public String categoryRefreshInvoke;

  @SerializedName("feed_actions")
  public com.ss.android.framework.statistic.event.DislikeConfig feedListActions;

  @SerializedName("enable_preload_video_ad")
  public Boolean enablePreloadVideoAd;

  @SerializedName("video_density_compat_enabled")
  public boolean mDensityCompatEnabled;
  /**
   * 开关缓存配置
   */
  @SerializedName("video_cache_switch")
  public Boolean videoCacheOn;

  /**
   * 缓存大小设置
   **/
  @SerializedName("video_cache_max_size")
  public Integer videoCacheMaxSize;

  @SerializedName("native_escape_config")
  public NativeEscapeConfig mNativeTransCodeSetting;

  @SerializedName("apk_share_strategy")
  public ApkShareStrategy mApkShareStrategy;

  @SerializedName("article_comment_tips")
  public CommentTipsSetting mCommentTipsSetting;

  @SerializedName("detail_title_bar_auto_fold")
  public Boolean detailTitleBarAutoFold;

  @SerializedName("ad_postpatch_load_ad_opportunity")
  public int adPostPatchLoadAdOpportunity;

  @SerializedName("ad_postpatch_min_video_length")
  public int adPostPatchMinVideoLength;

  @SerializedName("enable_google_ad_using_media_view")
  public Boolean enableAdMobMediaView;

  @SerializedName("enable_send_screen_state_event")
  public Boolean enableSendScreenStateEvent;

  @SerializedName("enable_local_push")
  public Boolean enableLocalPush;

  @SerializedName("enter_launch_pause_delay_time")
  public Long mEnterLaunchPauseDelayTime;
  @SerializedName("enable_client_time_fix")
  public Boolean mEnableClientTimeFix;
  @SerializedName("enable_sp_apply_optimize")
  public Boolean mEnableSpApplyOptimize;

  /**
   * Both locale lists share the SettingLocaleEntity element type but come from separate keys, so
   * either can be null while the other is filled.
   */
  @SerializedName("alert_available_locales")
  public List<SettingLocaleEntity> alertAvailableLocales;

  @SerializedName("locales")
  public List<SettingLocaleEntity> availableLocales;

  @SerializedName("lbs_flags")
  public Integer locationFlags;

  @SerializedName("lbs_locate_interval")
  public Integer locationLocateIntervalSec;

  @SerializedName("lbs_sync_interval")
  public Integer uploadIntervalSec;

  @SerializedName("webview_pool_size")
  public Integer mWebViewPoolSize;

  @SerializedName("detail_web_preload")
  public Integer mWebPreload;

  @SerializedName("preload_channel")
  public Integer preloadChannel;

  /**
   * The empty-string default means readers never get null here unless the JSON sends an explicit
   * null.
   */
  @SerializedName("share_apk_name")
  public String shareApkName = "";

  /**
   * The literal true is autoboxed to Boolean.TRUE. Being a boxed field, an explicit JSON null
   * would still replace it with null.
   */
  @SerializedName("apk_share_toggle")
  public Boolean shareApkToggle = true;

  @SerializedName("share_apk_title")
  public String shareApkTitle = "";

  @SerializedName("show_category_red_dot")
  public Integer mShowCategoryRedDot;

  @SerializedName("show_category_scroll_animation")
  public String showCategoryScrollAnimation;

  @SerializedName("enable_not_disturb_user_at_night")
  public Boolean mEnableNotDisturbUserAtNight;

  @SerializedName("not_disturb_max_morning_hour_time")
  public Integer mNotDisturbMaxMorningHourTime;

  @SerializedName("not_disturb_min_night_hour_time")
  public Integer mNotDisturbMinNightHourTime;

  @SerializedName("show_setting_gender_option")
  public Integer mShowGenderOption;

  @SerializedName("disable_impression_rely_on_event_v1")
  public Boolean mDisableImpressionRelyOnEventV1;

  /**
   * This is a primitive flag with a false default, so a missing key and an explicit false behave
   * the same.
   */
  @SerializedName("buzz_thumbnail_load")
  public boolean buzzThumbnailEnable = false;

  @SerializedName("disable_article_info_layer")
  public Integer disabledInfoLayout;
  @SerializedName("picture_load_event_config")
  public com.ss.android.application.app.glide.business.GlideLoadMonitor.GlideEventSetting glideEventSetting = null;

  @SerializedName("buzz_feed_image_preload")
  public boolean feedImgPreloadEnable = false;

  @SerializedName("share_banner_cell_switcher")
  public boolean shareBannerCellSwitcher = false;

  @SerializedName("ab_version")
  public String mAbVersion;

  @SerializedName("show_follow_tab_badge")
  public boolean showFollowTabBadge = false;

  /**
   * This stays null until apk_download_config arrives.
   */
  @SerializedName("apk_download_config")
  public BuzzSharedPrefs.ApkDownloadConfig apkDownloadSetting = null;

  // @see {{@link FontSetting}}
  @SerializedName("font_setting")
  public FontSetting fontSetting = new FontSetting();

  /**
   * Starts as an empty string, so a missing key yields "" rather than null.
   */
  @SerializedName("buzz_video_refresh_tip_content")
  public String feedRefreshTipContent = "";

  /**
   * Accepts null. In that case it returns a fresh AppConfig whose fields hold only their
   * initializer values, and adConfigs is built from a null array.
   */
  public static AppConfig parseFromJson(JSONObject jsonObject) {
    // This default instance is returned unchanged when jsonObject is null. Otherwise it is
    // replaced by the Gson result below.
    AppConfig config = new AppConfig();

    // Gson reads the object's string form, so every annotated field, including those in the nested
    // classes, is filled in this single pass.
    if (jsonObject != null) {
      config = GsonHolder
          .getGson().fromJson(jsonObject.toString(), AppConfig.class);
    }

    // parse ad configs
    JSONArray ad_config = jsonObject != null ? jsonObject.optJSONArray("ad_config") : null;
    // This runs after Gson, so it replaces whatever Gson may have put into adConfigs. It is passed
    // null both when jsonObject is null and when ad_config is missing or is not an array, because
    // optJSONArray returns null in those cases.
    config.adConfigs = com.ss.android.ad.AdManager.parseAdConfigs(ad_config);
    return config;
  }

  /**
   * Every field is boxed, so an absent member is null rather than false or zero.
   */
  public static class BottomTabRefreshTip {

    @SerializedName("enable")
    public Boolean enable;

    @SerializedName("load_more_times")
    public Integer loadMoreTimes;

    @SerializedName("duration")
    public Float duration;
  }

  /**
   * The style field is matched by its own key. None of the four fields has a default, so each is
   * null when its key is absent.
   */
  public static class PullToRefreshGuide {

    //enable
    @SerializedName("enable")
    public Boolean enable;

    // launch_times
    @SerializedName("launch_times")
    public Integer launchTimes;

    // animation_repeat_times
    @SerializedName("animation_repeat_times")
    public Integer repeatTimes;

    @SerializedName("style")
    public Integer style;
  }

  /**
   * All fields are primitive or String, so a missing key gives false, 0 or null. isValid is the
   * gate before the tab is used.
   */
  public static class BottomTabConfig {

    @SerializedName("enable")
    public boolean enable;

    @SerializedName("position")
    public int position;

    @SerializedName("style")
    public int style;

    @SerializedName("tab_icon")
    public String tabIcon;

    @SerializedName("tab_name")
    public String tabName;

    @SerializedName("tab_url")
    public String tabUrl;

    /**
     * Requires a positive position, a style of exactly 0 or 1, and non-empty icon and URL. tabName
     * and enable are not checked. For example, position 2, style 1, icon "a", URL "b" passes;
     * position 0 fails, and so does style 2 with everything else set.
     */
    public boolean isValid() {
      return position > 0 && (style == 0 || style == 1)
          && !TextUtils.isEmpty(tabIcon) && !TextUtils.isEmpty(tabUrl);
    }
  }

  /**
   * Because channels is a Set, duplicate channel names in the JSON array collapse into one entry.
   */
  public static class GeckoSetting {

    @SerializedName("channels")
    public Set<String> channels;

    @SerializedName("enable")
    public Boolean enable;
  }

  /**
   * The field names differ from the JSON keys; mapping is by annotation only, so renaming the
   * fields is harmless but changing the keys is not.
   */
  public static class VerifiedDescriptionLink {

    // normal_verify_link
    @SerializedName("normal_verify_link")
    public String mNomalLink;

    // superior_verify_link
    @SerializedName("superior_verify_link")
    public String mSuperLink;

    @SerializedName("punchline_creater_user")
    public String mCommentCreaterLink;
  }

  /**
   * Holds one string per share target, each null when its key is missing.
   */
  public static class ShareTemplates {

    @SerializedName("system")
    public String system;

    @SerializedName("facebook")
    public String facebook;

    @SerializedName("twitter")
    public String twitter;
  }

  /**
   * All Boolean flags start as false and only the logo name has a non-null default. Absent keys
   * therefore keep these values, because Gson builds the object with its no-arg constructor.
   */
  public static class ShareDirectGuide {

    /**
     * buzz share image direct with pic_watermark
     */
    @SerializedName("share_direct_with_pic_watermark_enable")
    public Boolean share_direct_with_pic_watermark_enable = false;

    /**
     * buzz share image with direct way
     */
    @SerializedName("share_with_direct_way")
    public Boolean share_with_direct_way = false;

    /**
     * buzz share video with direct way
     */
    @SerializedName("share_video_direct")
    public Boolean share_video_direct = false;

    /**
     * This default name is kept whenever share_video_direct_logo_name is not sent.
     */
    @SerializedName("share_video_direct_logo_name")
    public String share_video_direct_logo_name = "topbuzz" ;

    /**
     * buzz share gif with direct way
     */
    @SerializedName("share_gif_direct")
    public Boolean share_gif_direct = false;
  }

  /**
   * Every one of the twelve platform flags starts as true. A platform is turned off only when its
   * key is sent as false, or as null, which leaves the boxed field null.
   */
  public static class ShareShortLinkConfig {

    @SerializedName("fb_messenger")
    public Boolean fbmessenger_enable = true;

    @SerializedName("facebook")
    public Boolean fb_enable = true;

    @SerializedName("facebookstory")
    public Boolean fbstory_enable = true;

    @SerializedName("band")
    public Boolean band_enable = true;

    @SerializedName("email")
    public Boolean email_enable = true;

    @SerializedName("kakao")
    public Boolean kakao_enable = true;

    @SerializedName("line")
    public Boolean line_enable = true;

    @SerializedName("message")
    public Boolean message_enable = true;

    @SerializedName("system")
    public Boolean system_enable = true;

    @SerializedName("twitter")
    public Boolean twitter_enable = true;

    @SerializedName("whatsapp")
    public Boolean whatsapp_enable = true;

    @SerializedName("copy")
    public Boolean copy_enable = true;
  }

  /**
   * All text fields default to an empty string, prefix use defaults to true and the watermark to
   * false. Readers can concatenate the strings without null checks unless the JSON sends nulls
   * explicitly.
   */
  public static class ShareWhatsappSuffix {

    /**
     * share_whatsapp_one_link_only_suffix
     */
    @SerializedName("share_whatsapp_one_link_only_suffix_text")
    public String share_whatsapp_one_link_only_suffix_text = "";

    @SerializedName("share_whatsapp_prefix_text")
    public String share_whatsapp_prefix_text = "";

    @SerializedName("share_whatsapp_suffix_text")
    public String share_whatsapp_suffix_text = "";

    @SerializedName("share_whatsapp_suffix_url")
    public String share_whatsapp_suffix_url = "";

    @SerializedName("share_whatsapp_enable_prefix")
    public Boolean share_whatsapp_prefix_enable = true;

    @SerializedName("share_whatsapp_enable_watermark")
    public Boolean share_whatsapp_watermark_enable = false;

    @SerializedName("share_whatsapp_onelink_prefix")
    public String share_whatsapp_onelink_prefix = "";

    @SerializedName("share_whatsapp_onelink_url")
    public String share_whatsapp_onelink_url = "";

    @SerializedName("share_whatsapp_onelink_suffix")
    public String share_whatsapp_onelink_suffix = "";

  }

  /**
   * Both links stay null when their keys are absent.
   */
  public static class TwitterSetting {

    @SerializedName("twitter_browser_link")
    public String browserLink;

    @SerializedName("twitter_native_app_link")
    public String nativeLink;

  }

  /**
   * The defaults 15 and 24 and the false switch apply whenever the matching key is missing from
   * discover_tip_setting.
   */
  public static class DiscoverTipSetting {
    // show_discover_tip
    @SerializedName("show_discover_tip")
    public Boolean mShowDiscoverTip = false;

    // discover_tip_count
    @SerializedName("discover_tip_count")
    public Integer mDiscoverTipCount = 15;

    // tip_show_interval
    @SerializedName("tip_show_interval")
    public Integer mTipInterval = 24;
  }

  /**
   * The last field is bound to article_comment_reply_tip even though its Java name drops the
   * article prefix.
   */
  public static class CommentTipsSetting {
    // article_comment_tip
    @SerializedName("article_comment_tip")
    public String article_comment_tip;

    // top_comment_tip
    @SerializedName("top_comment_tip")
    public String top_comment_tip;

    // bottom_bar_comment_tip
    @SerializedName("bottom_bar_comment_tip")
    public String bottom_bar_comment_tip;

    // article_comment_reply_tip
    @SerializedName("article_comment_reply_tip")
    public String comment_reply_tip;
  }

  /**
   * All members are primitives with explicit zero or false defaults, so a partly filled
   * native_escape_config leaves the missing switches off and the missing timeouts at 0.
   */
  public static class NativeEscapeConfig {

    @SerializedName("enable_preload")
    public boolean mIsPreload = false;

    @SerializedName("enable_transcode")
    public boolean mIsTransCode = false;

    @SerializedName("enable_check_net")
    public boolean mIsEnableCheckNet = false;

    @SerializedName("enable_net_4G")
    public boolean mIsEnableNet4G = false;

    @SerializedName("enable_net_wifi")
    public boolean mIsEnableNetWIFI = false;

    @SerializedName("enable_net_other")
    public boolean mIsEnableNetOther = false;

    @SerializedName("time_out_db_cache")
    public int mTimeOutDBCache = 0;

    @SerializedName("time_out_trans_code")
    public int mTimeOutTransCode = 0;

    @SerializedName("time_out_html_download")
    public int mTimeOutHtmlDownload = 0;

    @SerializedName("smart_type")
    public int mSmartType = 0;

    @SerializedName("smart_view_type")
    public int mSmartViewType = 0;
  }

  /**
   * Both values are primitive, so an absent key reads as 0.
   */
  public static class ApkShareStrategy {

    // 分享间隔
    @SerializedName("apk_share_enable_interval")
    public int interval;
    @SerializedName("apk_share_enable_interval_count")
    public int count;
  }

  /**
   * The flag is boxed, so readers should treat null as distinct from an explicit false.
   */
  public static class MeTabBannerSettings {

    // show_banner
    @SerializedName("show_banner")
    public Boolean showBanner;

    // image_url
    @SerializedName("image_url")
    public String imageUrl;

    // link_url
    @SerializedName("link_url")
    public String linkUrl;
  }

  /**
   * enable is boxed and is not consulted by createShortcuts; callers decide whether to build
   * shortcuts.
   */
  public static class ShortcutsConfig {

    @SerializedName("enable")
    public Boolean enable;

    @SerializedName("shortcuts")
    public List<ShortcutItem> shortcuts;

    /**
     * Emits exactly one list. shortcuts must be non-null, since its size is read while the chain
     * is assembled. An item whose image or build fails is left out rather than failing the whole
     * list. With an empty list, the seed list is emitted as is.
     */
    public rx.Observable<List<ShortcutInfo>> createShortcuts(final Context context) {
      // Each item is expanded through flatMap, which merges the inner streams as they finish. The
      // result order can therefore follow icon-load completion rather than config order.
      return rx.Observable
          .from(shortcuts)
          .flatMap(new rx.functions.Func1<ShortcutItem, rx.Observable<ShortcutInfo>>() {
            @Override
            public rx.Observable<ShortcutInfo> call(ShortcutItem shortcutItem) {
              return shortcutItem.createShortcut(context);
            }
          })
          .reduce(new ArrayList<ShortcutInfo>(shortcuts.size()),
              new rx.functions.Func2<List<ShortcutInfo>, ShortcutInfo, List<ShortcutInfo>>() {
                // reduce starts from the ArrayList created above and adds each ShortcutInfo to
                // that same instance, then emits it once the source completes.
                @Override
                public List<ShortcutInfo> call(List<ShortcutInfo> shortcutInfoList,
                    ShortcutInfo shortcutInfo) {
                  shortcutInfoList.add(shortcutInfo);
                  return shortcutInfoList;
                }
              }
          );
    }

    /**
     * Each item maps one JSON entry to one launcher shortcut. The ShortcutInfo API it uses needs
     * Android 7.1 or later.
     */
    public static class ShortcutItem {

      @SerializedName("text")
      public String text;

      @SerializedName("deeplink")
      public String deeplink;

      @SerializedName("img_url")
      public String imgUrl;

      /**
       * The JSON key contains a hyphen, so it can only be bound through this annotation.
       */
      @SerializedName("shortcut-id")
      public String shortcutId;

      /**
       * The icon is loaded first, and the ShortcutInfo is built from the resulting bitmap in map.
       * onErrorResumeNext turns any error, from the load or from an exception thrown while
       * building, such as parsing a null deeplink, into an empty stream, so a bad item just
       * disappears from the list.
       */
      public rx.Observable<ShortcutInfo> createShortcut(final Context context) {
        return GlideImageLoader2.loadBitmap(context, imgUrl, false)
            .map(new rx.functions.Func1<Bitmap, ShortcutInfo>() {
              @Override
              public ShortcutInfo call(Bitmap icon) {
                // The shortcut id comes from the config, so two items sharing an id produce
                // ShortcutInfo objects with the same id. The intent opens the deeplink with
                // ACTION_VIEW, and the disabled message comes from an app string resource.
                return new ShortcutInfo.Builder(context, shortcutId)
                    .setShortLabel(text)
                    .setIcon(Icon.createWithBitmap(icon))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
                    .setDisabledMessage(
                        context.getString(com.alvabex.buzzvideo.R.string.app_shortcuts_disabled_message))
                    .build();
              }
            }).onErrorResumeNext(rx.Observable.<ShortcutInfo>empty());
      }
    }


  }

  /**
   * urlRules stays null when url_rules is absent.
   */
  public static class HttpEventConfig {

    @SerializedName("url_rules")
    public List<AppLog.UrlRule> urlRules;
  }

  /**
   * An instance is created for the AppConfig field initializer and again by Gson when font_setting
   * is present. Values from the JSON override whatever the constructor chose.
   */
  public static class FontSetting {

    @SerializedName("font_style")
    public String fontStyle = "medium";

    @SerializedName("font_size")
    public int fontSize = 16;

    /**
     * Starts at size 16 and style "medium". When stats are enabled the font becomes 19 "medium";
     * otherwise, when tracing is enabled, it becomes 18 "regular". Stats take priority when both
     * flags are on.
     */
    public FontSetting() {
      if (com.ss.android.framework.statistic.StatisticFlags.isStatsEnabled()) {
        setFont(19, "medium");
      } else if (com.ss.android.framework.statistic.StatisticFlags.isTracingEnabled()) {
        setFont(18, "regular");
      }
    }

    /**
     * The parameters are size first, then style, the reverse of the field order.
     */
    public void setFont(int fontSize, String fontStyle) {
      this.fontStyle = fontStyle;
      this.fontSize = fontSize;
    }
  }

  /**
   * One string per tab key, each null when its key is not present.
   */
  public static class TabBadgeStyle {

    @SerializedName("funny")
    public String funny;

    @SerializedName("gif")
    public String gif;

    @SerializedName("local")
    public String local;

    @SerializedName("me")
    public String me;

    @SerializedName("stories")
    public String stories;

    @SerializedName("subscribe")
    public String subscribe;

  }

  /**
   * The defaults mean a guide with no JSON members is enabled, shown 3 times at launch 3, with
   * duration 5 and frequency 86400.
   */
  public static class StoriesFloatWindowGuide {

    @SerializedName("enable")
    public boolean mEnable = true;

    @SerializedName("content")
    public String mContent;

    @SerializedName("total_times")
    public int mTotalTimes = 3;

    @SerializedName("show_at_launch_time")
    public int mShowAtLaunchTime = 3;

    @SerializedName("duration")
    public long mDuration = 5L;

    @SerializedName("frequency")
    public long mFrequency = 86400L;

    @SerializedName("image_urls")
    public List<String> mUrls;

    {
      // This block runs at construction, before Gson assigns fields. The list is empty when
      // image_urls is absent, and a JSON value for image_urls replaces it.
      if (mUrls == null) {
        mUrls = new ArrayList<>();
      }
    }

  }

  /**
   * Disabled by default. The frequency, launch delay and count defaults 86400, 180 and 8 apply to
   * missing keys.
   */
  public static  class StoriesRedDotGuide{
    @SerializedName("enable")
    public boolean mEnable = false;
    @SerializedName("frequency")
    public long mFrequency = 86400L;
    @SerializedName("show_after_launch_duration")
    public int mShowAfterLaunchDuration = 180;
    @SerializedName("show_number")
    public int mShowNumber = 8;

    @SerializedName("is_always_show")
    public boolean mIsAlwaysShow;
  }

  /**
   * Video view counts are hidden by default in the feed and shown by default in the double list;
   * JSON values override both.
   */
  public static class ViewCountConfig {
    //阅读量配置
    @SerializedName("hide_video_view_count")
    public boolean hideFeedVideoViewCount = true;

    @SerializedName("hide_story_view_count")
    public boolean hideDoubleListVideoViewCount = false;
  }

  /**
   * Declared after the nested classes but still an AppConfig field. It is null unless
   * buzz_video_view_count_config is sent, so the ViewCountConfig defaults apply only when the
   * object is present.
   */
  @SerializedName("buzz_video_view_count_config")
  public ViewCountConfig videoViewCountConfig;

  /* feed video ads component settings */
  @SerializedName("feed_video_ad_show_control_bar")
  public Boolean feedVideoAppAdShowControlBar;


}

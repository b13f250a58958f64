/*
 * Keeps the app-wide runtime state and server-driven settings in one lazily created singleton, and
 * serves other components as URL hook, settings hook, main-thread message callback, impression
 * callback and action reporter. Settings move by three paths. onLoad reads the "app_setting"
 * preferences into fields, applySettingsResult merges a fetched payload through applySettings, and
 * fillEditor (the hook the constructor registers with AppSettings) writes the fields back when
 * saveAppState runs, so a new persisted field needs matching keys in all three. The activity
 * lifecycle calls track foreground and session time, count launches and start background work such
 * as settings fetches, ad refreshes and push-token upload. Worker threads report back to a
 * main-looper handler by message code, and that handler updates the in-memory article cache, the
 * listeners and the request flags.
 */
package com.ss.android.application.app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.bytedance.common.antifraud.AntiFraudManager;
import com.bytedance.common.utility.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.jalnelin.job.JobModel;
import com.jalnelin.sdk.setting.PushSettingHelper;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.jalnelin.token.SendGCMTokenThread;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdActivityHolder;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAds;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.batchaction.ItemActionExtra;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.browser.WebBrowserFragment;
import com.ss.android.application.app.browser.gecko.GeckoSettings;
import com.ss.android.application.app.core.config.CoreState;
import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.app.core.init.HomeShowConfig;
import com.ss.android.application.app.core.model.AppFlags;
import com.ss.android.application.app.core.model.AppSettingListener;
import com.ss.android.application.app.core.model.RefreshGroupThread;
import com.ss.android.application.app.core.model.FeedbackState;
import com.ss.android.application.app.core.model.NotificationState;
import com.ss.android.application.app.core.model.RefreshListener;
import com.ss.android.application.app.core.model.SessionState;
import com.ss.android.application.app.core.model.ShareStyleConfig;
import com.ss.android.application.app.core.settings.PrefUtils;
import com.ss.android.application.app.display.AccountSettingsModel;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.display.LocaleModel;
import com.ss.android.application.app.bus.AppLogConfigUpdateEvent;
import com.ss.android.application.app.glide.business.GlideLoadMonitor;
import com.ss.android.application.app.guide.GuideSharedPrefs;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.app.mine.FontSizeChangeEvent;
import com.ss.android.application.app.mine.tpoints.TPointsRewardHelper;
import com.ss.android.application.app.nativeprofile.ProfileVerifyLinkSettings;
import com.ss.android.application.app.network.ApiPaths;
import com.ss.android.application.app.notify.AppNotice;
import com.ss.android.application.app.notify.PermanentNotifyManager;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.CampaignParams;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.adsymphony.manager.AdSymphonyManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.application.article.detail.newdetail.LRUCacheLinkedHashMap;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.feed.LastReadDataManager;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.social.AccountFragment;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.social.regions.RegionCodeSettings;
import com.ss.android.buzz.BuzzSharedPrefs;
import com.ss.android.buzz.guide.BuzzGuidePrefModel;
import com.ss.android.common.util.EventsSender;
import com.ss.android.coremodel.ItemType;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.feedback.FeedbackSettings;
import com.ss.android.framework.IntentHelper;
import com.bytedance.common.utility.prefs.SharedPrefsCompat;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.impression.ImpressionCallback;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.hotfix.ConfigEntry;
import com.ss.android.utils.app.locale.LocaleManager;
import com.ss.android.framework.location.LocationUploadHelper;
import com.ss.android.framework.location.LocationHelper;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.retrofit.appinterceptor.WebViewUserAgentInterceptor;
import com.ss.android.framework.retrofit.appinterceptor.UserAgentInterceptor;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.SettingUploadThread;
import com.ss.android.framework.applog.AppLogSettings;
import com.ss.android.framework.compat.SharedPrefsApplier;
import com.ss.android.framework.setting.SettingsFetchThread;
import com.ss.android.framework.setting.SettingsHook;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.sharedpref.SharedPrefMigrator;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.EventSenderSettings;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.message.manager.MessageManager;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.app.AppLocaleResolver;
import com.ss.android.utils.app.DeviceIdSaver;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.IdCache;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.cache.MemoryCache;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.uilib.util.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements several callback interfaces so one instance can serve as auth result listener,
 * handler callback, impression callback, URL builder hook, settings hook and app-log event filter
 * and action reporter. The field initializers, the constructor and initCoreComponents register it
 * for the handler, the impression manager, AppSettings and BaseApiClient; each interface method
 * below is one of those entry points.
 */
public class AppData implements AuthResultListener, MessageHandler2.MessageCallback, ImpressionCallback,
                                BaseApiClient.UrlBuilderHook,
                                SettingsHook, AppLog.EventFilter, AppLog.ActionReporter<ConfigEntry> {
    /**
     * Lazily created by getInstance under the class lock; every caller shares this one instance
     * for the whole process.
     */
    private static AppData sInstance;
    protected static PorterDuffColorFilter sColorFilter;
    /**
     * Server flag close_active_push_alert. While it is true, isDetailLinkAllowed rejects detail
     * and main links, and fillEditor persists it so the choice survives restarts.
     */
    protected boolean closeActivePushAlert;
    protected String commentLoginLabel;
    /**
     * Parsed lazily from reportOptionsJson by getReportOptionList. applySettings sets it back to
     * null whenever that JSON text changes, so the next getter call parses the new options again.
     */
    protected List<ReportItem> reportOptionList;
    /**
     * Gson-parsed form of feedActionsJson, built on demand by getFeedActionsModel and reset to
     * null by applySettings when the feed_actions object changes.
     */
    protected DislikeConfig feedActionsModel;
    protected boolean featureFlagPrimary;
    protected boolean featureFlagSecondary;
    protected String feedActionsJson;
    /**
     * Weak reference to the last resumed activity, so holding it never keeps a finished activity
     * alive. onActivityPaused compares the paused activity with it to decide whether the time
     * since lastResumeTime belongs to that activity.
     */
    public WeakReference<Activity> currentActivity;
    /**
     * Launch counter. onActivityResumed increments it when more than three minutes passed since
     * the last pause, and it saturates rather than wrapping past Long.MAX_VALUE.
     */
    public long appActiveCount;
    protected long serverTimeDiff;
    private boolean showCommentListHeadEntryFlag;
    private boolean use440CommentStyle;
    private List<ReportItem> reportCommentListCache;
    private String reportCommentOptionsJson;
    private List<ReportItem> reportUserProfileListCache;
    private List<ReportItem> reportExtraListCache;
    /**
     * Wall-clock millisecond time of the first local activation. onLoad replaces a missing stored
     * value (read as -1) or one lying in the future with the current time and marks state for
     * saving.
     */
    private long firstLocalActivateTime;
    /**
     * Video cache sizes filled by parseCacheSizes from videoCacheSizeBitrateConfig. They stay 0
     * until a non-empty config is parsed, and fall back to 3000 and 5000 when the keys are missing
     * or the JSON fails.
     */
    public long cache4gSize;
    public long cacheWifiSize;
    /**
     * Time of the last ad reload; refreshAdCaches uses it to allow at most one reload per ten
     * minutes.
     */
    private long lastAdRefreshTime;
    private String alertLabel;
    private LastReadDataManager lastReadDataManager;
    private String videoRateConfig;
    private CampaignParams campaignParams;
    /**
     * Weak reference to the main page host, set by setMainPage, so the main page can be collected
     * once it is finished.
     */
    private WeakReference<MainPageHost> mainPageRef;
    /**
     * Created on the first getLinkCache call with that caller's capacity; later calls return the
     * same map and ignore their capacity argument.
     */
    private LRUCacheLinkedHashMap<String, String> linkCache;
    private String sessionTag;
    protected boolean showFeedbackAlert;
    public int videoSwipeMode = 0;
    public int detailPostVideoAdShowCount = 1;
    private int keepNotifyCount = 0;
    private int maxNotifyCount = 0;
    private int notifyFreshPeriod = 0;
    protected int useMediaPlayerType = 2;
    protected boolean flagSwitchHttp = false;
    protected boolean useAsyncMediaPlayer = true;
    protected boolean video4gCacheSwitch = false;
    public boolean videoEndingViewStyle = true;
    public int doubleVideoV410Style = 7;
    protected boolean showVideoVolumeIcon = true;
    protected boolean showCommentForListVideo = true;
    protected boolean showUndigForListVideo = true;
    protected boolean showVideoShareCount = true;
    protected boolean videoScaleEnable = false;
    protected boolean showLiveVideoIntroV460 = true;
    protected boolean showDoubleListSwipeGuide = true;
    private boolean enable430LikeAnim = true;
    private boolean videoListTitleRobot = false;
    private boolean legacyEnabled = true;
    private String legacyText = "";
    protected boolean pushPopupEnabled = true;
    protected boolean refreshPending = false;
    /**
     * Stored under upload_gcm_token_interval. applySettings never lets a server value lower it
     * below 86400.
     */
    public long uploadGcmTokenInterval = 86400L;
    public boolean fetchDeeplink = true;
    public boolean fetchFirebaseDynamicLink = true;
    protected String interceptUrls = "";
    /**
     * URL prefixes parsed from the interceptUrls JSON array text, used by isInterceptUrl.
     * applySettings and onLoad clear and rebuild the list whenever the text changes, so the list
     * and the text stay in step.
     */
    protected List<String> interceptUrlList = new ArrayList<>();
    protected boolean pullEnabled = true;
    /**
     * Bit mask read by shouldLogEvent. The default -1 lets every event through, 0 blocks every
     * event, and positive values select event types bit by bit.
     */
    protected int filterMask = -1;
    protected String httpRefererValue = null;
    /**
     * Stored under unify_api_useragent. onSettingsSynced pushes the HTTP agent to the network
     * clients unless it is 0, so the default -1 applies the agent.
     */
    protected int unifyApiUserAgentValue = -1;
    protected String shareTemplates = "";
    protected boolean reservedFlag = false;
    protected boolean releasePreloadWhenPlay = false;
    protected boolean isInitialized = false;
    /**
     * Dirty flag for persisted fields changed outside a settings fetch. onActivityPaused saves
     * state once on the worker handler and clears it, and saveAppState clears it as well.
     */
    protected boolean settingsPendingSave = false;
    /**
     * Names of user settings changed locally since the last upload. collectSettingItems sends only
     * these unless ignoreTime is set, and syncSettings clears the set right after collecting.
     */
    protected final Set<String> permanentSettingKeys = new HashSet<>();
    /**
     * Rebuilt as a new object on each syncSettings call; addSettingItem fills it with key and
     * integer pairs before it is sent.
     */
    protected JSONObject pendingSettingsJson = new JSONObject();
    /**
     * Version code saved by the previous run. fillEditor always writes 830, so 0 marks a new
     * install in isNewInstall and any other value differing from 830 marks an upgrade in
     * onAppStart.
     */
    public int lastVersionCode = 0;
    /**
     * Becomes true once a settings response marked useDefault has been applied. requestSettings
     * asks for default settings as well while it is still false.
     */
    protected boolean defaultSettingLoaded = false;
    /**
     * With lastSettingsRequestTime below, throttles checkFetchSettings: it needs more than an hour
     * since the last applied result and more than two minutes since the last request.
     */
    protected long lastSettingsFetchTime = 0L;
    protected long lastSettingsRequestTime = 0L;
    protected boolean settingsRequesting = false;
    protected long lastFeedbackTime = 0L;
    protected int commentLoginStyle = 1;
    public int gifClickToDetail = 1;
    protected String reportOptionsJson = null;
    private String reportUserProfileJson = null;
    public boolean appShortcutShowed = false;
    protected int statusBarColor = -1;
    /**
     * Push message ids seen recently, held by an IdCache built with argument 10. The cache is
     * serialized to notify_message_ids, so callers can use containsIdEntry to spot an id already
     * seen, even after a restart.
     */
    protected IdCache idCache = new IdCache(10);
    /**
     * Runs handleMessage on the main looper. Worker threads and callbacks post their results here
     * by message code instead of touching UI-facing state directly.
     */
    protected MessageHandler2 mainHandler = new MessageHandler2(Looper.getMainLooper(), this);
    /**
     * Accumulated foreground seconds. sessionDuration restarts at 0 when a resume follows a pause
     * that is more than three minutes old, while activeDuration keeps growing.
     */
    public long activeDuration = 0L;
    public long sessionDuration = 0L;
    /**
     * Millisecond timestamps of the last resume and pause. Being volatile, a write on one thread
     * is seen by reads on the worker handler and other threads.
     */
    public volatile long lastResumeTime = 0L;
    protected volatile long lastPauseTime = 0L;
    /**
     * Badge styles per bottom tab, filled from the server's tab_badge_style object and looked up
     * by getTabBadgeStyle through tab codes.
     */
    private String meBadgeStyle = ".";
    private String subscribeBadgeStyle = ".";
    private String gifBadgeStyle = "";
    private String localBadgeStyle = "";
    private String funnyBadgeStyle = "";
    private String storiesBadgeStyle = "";
    private String badgeStyleTab10 = "";
    private String badgeStyleTab12 = "";
    /**
     * Starts as "default" but is replaced by onLoad and applySettings, which both fall back to
     * "none", the value getDefaultSearchVersion returns.
     */
    public String searchButtonVersion = "default";
    private int bottomTabStyle = 2;
    private int followInMetab = -1;
    public int currentTabIndex = 0;
    private int thumbnailShowStyle = 0;
    private String launchSource = null;
    private String launchCategory = null;
    /**
     * Listeners told by refreshSettingsOnResume and notifyAppSettingsChange; ListenerList entries
     * may be null, so both loops skip nulls.
     */
    protected ListenerList<RefreshListener> refreshListeners = new ListenerList<>();
    protected ListenerList<AppSettingListener> settingChangeListeners = new ListenerList<>();
    /**
     * Guards uploadGcmToken against overlapping uploads. The worker sets it when the upload starts
     * and the main-thread subscriber clears it when the result arrives.
     */
    private boolean uploadingGcmToken = false;
    public long appRegisterTime = 0L;
    public long lastActiveTime = 0L;
    public long currentVersionActiveCount = 0L;
    private boolean videoCacheSwitch = true;
    /**
     * Debug builds start at 524288 and others at 102400. onLoad and applySettings overwrite it
     * with the stored or server value, both falling back to 524288.
     */
    private int videoCacheMaxSize = StatisticFlags.isDebug() ? 524288 : 102400;
    private int videoCacheMaxSize4g = 524288;
    private String videoCacheSizeBitrateConfig = "";
    private String commentMessageId = "";
    private int enableMiscV3Policy = 3;
    protected int videoTimeExpires = 3600;
    /**
     * Server value upload_leech_error_detail_probability; getVideoFetchLimit returns this same
     * field.
     */
    protected int uploadLeechErrorDetailProbability = 10;
    protected long hideVideoTitlebarDelay = 0L;
    protected long syncAdapterInterval = JobModel.DEFAULT_SYNC_WAKE_UP_INTERVAL;
    protected int preloadChannel = 0;
    /** Keys of a video source's preload_size map for Wi-Fi and for mobile networks. */
    public Long wifiPreloadSizeKey = 1L;
    public Long mobilePreloadSizeKey = 0L;
    /**
     * Server badge refresh interval; getUpdateBadgeInterval never hands out less than 180.
     */
    public long updateBadgeInterval = 1800L;
    protected boolean gifAutoplaySettings = true;
    protected long lastActivityTime = 0L;
    public int gifAutoplayDefaultPref = 1;
    /**
     * User choice for GIF autoplay; -1 means none was made, and getGifAutoplayMode and
     * getFeedGifAutoplayMode then return their own defaults.
     */
    public int gifAutoplayUserPref = -1;
    public int gifAutoplayFeedDefaultPref = 1;
    /**
     * Read through getVideoAutoplayMode. In isVideoAutoplayAllowed mode 2 blocks autoplay and mode
     * 1 allows it only on Wi-Fi, so the default 2 never autoplays.
     */
    public int videoAutoplayDefaultPref = 2;
    /**
     * User choice for video autoplay; -1 means none was made, and getVideoAutoplayMode then
     * returns videoAutoplayDefaultPref.
     */
    public int videoAutoplayUserPref = -1;
    /**
     * Font size level 0 to 3. onLoad resets stored values outside that range to 0, and
     * applyFontSizeSetting takes a server value only in 1 to 3.
     */
    protected int fontSizePref = 0;
    protected int textSizeLevel = 0;
    public int showIntroductionCount = 0;
    protected boolean introductionShown = false;
    protected String articleHostList = "";
    protected String articleContentHostList = "";
    /**
     * hasArticleHosts reports whether this is above zero; onLoad and fillEditor use 1 as its
     * stored default.
     */
    public int lastReadRefresh = 0;
    protected String repostInputHint = "";
    private String detailReportText = "";
    /**
     * Login snapshot taken in initCoreComponents and refreshed in onResult. The user id is -1
     * while logged out, and hasAccountSessionChanged compares it with the account manager's id to
     * detect a switch of user.
     */
    protected boolean isLoggedInFlag = false;
    private boolean autoRefreshEnabled = true;
    protected long loggedInUserIdValue = -1L;
    /**
     * Server permission for the permanent notification. The notification counts as on only when
     * this is above 0 and permanentNotifyEnable is true.
     */
    private int allowPermanentNotify = 0;
    private boolean permanentNotifyEnable = false;
    private int permanentNotifyWifiInterval = 1200;
    private int permanentNotifyMobileInterval = 3600;
    private int permanentNotifyReplaceInterval = 6;
    private int permanentNotifyRefreshCount = 5;
    private int permanentNotifyThreshold = 80;
    private boolean showSmartViewSwitch = false;
    /**
     * True once setPermanentNotify ran or a permanent_notify_enable value was found in
     * preferences. While it is false, applySettings applies the server's permanent_notify_enable;
     * after that the stored value stays.
     */
    private boolean permanentNotifySet = false;
    private String instantViewSwitchText = "";
    private int instantViewMode = 1;
    private String floatInstantViewGuideText = "";
    private boolean categoryEditDotVisible = true;
    private long lastCategoryEditDotTime = 0L;
    private boolean categoryEditTipVisible = true;
    private int locationTimeout = 60;
    private boolean isSysLocaleUpload = true;
    private boolean isLocaleRequestGps = false;
    private int lbsSyncInterval = 300;
    private int lbsAlertInterval = 7200;
    private int lbsLocateInterval = 600;
    private int articleCommentMaxTextLength = 2000;
    private String articleCommentTooLongTips = "";
    private String signinTip = "";
    /**
     * Debug event sender host and the time it was recorded. getEventSenderHost reloads both from
     * preferences and blanks a host older than two days.
     */
    private String eventSenderHost = "";
    private long eventSenderHostRecordTime = 0L;
    private String styleName = "page";
    /**
     * These state objects and appFlags save and load themselves with the app context, called from
     * fillEditor and onLoad, not through the shared editor.
     */
    public final NotificationState appNotificationState = new NotificationState();
    public final ShareStyleConfig shareStyleState = new ShareStyleConfig();
    public final FeedbackState feedbackState = new FeedbackState();
    public final NotificationState notificationState = new NotificationState();
    public final AppFlags appFlags = new AppFlags();
    public boolean didClickVideoTab = false;
    /**
     * Pull-to-refresh guide settings. shouldShowPullToRefreshGuide needs the guide unshown,
     * enabled and showIntroductionCount exactly equal to pullGuideLaunchTimes, so with the default
     * 2 it shows only when the count is exactly 2.
     */
    public boolean didShowPullGuide = false;
    public boolean pullGuideEnabled = true;
    public int pullGuideAnimationRepeatTimes = 2;
    public int pullGuideLaunchTimes = 2;
    public int pullGuideStyle = 1;
    private boolean listPreloadEnabled = false;
    private int listPreloadCount = 2;
    private boolean listDisplayTimeEnabled = false;
    private boolean enableNetChannelSelect = false;
    private boolean bottomTabRefreshTipEnable = false;
    private int bottomTabRefreshLoadMoreTimes = 3;
    private float bottomTabRefreshDuration = 15.0F;
    private boolean enableDoubleListHorizontal = false;
    private int galleryDetailStyle = 0;
    public int maxGuideCount = 1;
    public int guideShownCount = 0;
    /**
     * In-memory articles keyed by Article.buildKey(). Handler messages and dispatchArticleUpdate
     * update or evict entries, so every screen reading the cache sees the same article objects.
     */
    public MemoryCache<String, Article> articleCache = new MemoryCache<>();
    /**
     * FeedLoadState per key from buildCacheKey, kept only in memory. putFeedStateWithSuffix stores
     * copies rather than the caller's objects.
     */
    protected HashMap<String, FeedLoadState> feedItemCache = new HashMap<>();
    /**
     * One map per bottom-tab position (0, 1, 2, 4, 5, 6, 7, 10, 11 and 12), each from category to
     * SessionState. getSessionState and putSessionState ignore any other position.
     */
    protected final ArrayMap<String, SessionState> viewTimeMapTab0 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab1 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab2 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab4 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab5 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab6 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab7 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab10 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab11 = new ArrayMap<>();
    protected final ArrayMap<String, SessionState> viewTimeMapTab12 = new ArrayMap<>();
    private boolean messageManagerInited = false;
    private String defaultUserAgent = "BacaBerita App/8.3.0 (Linux; U; Android " + Build.VERSION.SDK_INT
            + "; en-us) Mobile Safari";
    public final ListenerList<ItemListener> itemListeners = new ListenerList<>();
    private boolean mainInitDone = false;
    /**
     * True while a user-settings upload is running. syncSettings does nothing while it is set, and
     * messages 10005 (success) and 10006 clear it.
     */
    private boolean settingsPending = false;
    /**
     * Fetch result handler. It applies the result on the thread that calls it, then posts 10008 to
     * the main handler when something changed or 10009 on failure; both messages clear
     * settingsRequesting, and an unchanged result posts nothing.
     */
    private SettingsFetchThread.SettingsCallback settingsCallback = new SettingsFetchThread.SettingsCallback() {
        @Override
        public void onSettingsLoaded(SettingsFetchThread.SettingsData result) {
            if (result != null) {
                Logger.d("AppData", "onGetSettings->OK");
                if (applySettingsResult(result)) {
                    mainHandler.obtainMessage(10008).sendToTarget();
                }
            } else {
                Logger.d("AppData", "onGetSettings->ERROR");
                mainHandler.obtainMessage(10009).sendToTarget();
            }
        }
    };
    public final ListenerList<ViewTimeListener> viewTimeListeners = new ListenerList<>();
    private boolean showLiveVideoLocalSwitch = true;
    private boolean showDoubleListSwipeGuideSecond = true;
    private boolean liveVideoSwitchSecond = false;
    public int showLiveVideoMaxTimes = 3;
    /**
     * Shared AppSettings store. The constructor makes this object its settings hook, so
     * AppSettings can call back into onLoad and fillEditor.
     */
    public final AppSettings settingsManager = AppSettings.getInstance();
    protected final Context appContext;
    protected final String baseUrlPath;
    protected final String weixinAppId;
    protected final AlertManager alertManager;
    private MessageManager messageManager;

    /**
     * Order matters. The hook is set first, and registerInitConfig runs last, so any values
     * AppInitConfig already loaded overwrite the field initializers' defaults.
     */
    protected AppData(Context context, String basePath, String appId) {
        settingsManager.setSettingsHook(this);
        appContext = context;
        baseUrlPath = basePath;
        weixinAppId = appId;
        alertManager = new AlertManager(appContext, this);
        ImpressionManager.getInstance().setCallback(this);
        messageManager = new MessageManager(context);
        LocaleManager.init(context);
        registerInitConfig();
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    /**
     * Lazy creation that is not synchronized; the map and its capacity come from whichever caller
     * arrives first.
     */
    public LRUCacheLinkedHashMap<String, String> getLinkCache(int capacity) {
        if (linkCache == null) {
            linkCache = new LRUCacheLinkedHashMap<>(capacity);
        }
        return linkCache;
    }

    @Override
    public HttpUrl.Builder process(HttpUrl.Builder originUrlB) {
        if (originUrlB == null) {
            return originUrlB;
        }
        if (isFlagSwitchHttp()) {
            originUrlB.scheme("http");
        }
        return originUrlB;
    }

    public int getMaxGuideCount() {
        return maxGuideCount;
    }

    public boolean isNetChannelSelectEnabled() {
        return enableNetChannelSelect;
    }

    public boolean isListDisplayTimeEnabled() {
        return listDisplayTimeEnabled;
    }

    public void setListDisplayTimeEnabled(boolean enabled) {
        this.listDisplayTimeEnabled = enabled;
    }

    public void setDidShowPullGuide(boolean shown) {
        this.didShowPullGuide = shown;
    }

    public int getPullGuideStyle() {
        return pullGuideStyle;
    }

    /**
     * Because && binds tighter than ||, the SettingsManager override returns true whatever the
     * other three conditions say. Example: with the guide unshown and enabled, a count of 2 and
     * launch times 2 gives true, while a count of 3 gives false.
     */
    public boolean shouldShowPullToRefreshGuide() {
        Logger.d("AppData", "PullToRefreshGuide update: shouldShowPullToRefreshGuide");
        return !didShowPullGuide && pullGuideEnabled && showIntroductionCount == pullGuideLaunchTimes
                || SettingsManager.getInstance().isForceShowPullGuide();
    }

    public int getPullGuideAnimationRepeatTimes() {
        return pullGuideAnimationRepeatTimes;
    }

    public void setDidClickVideoTab(boolean clicked) {
        this.didClickVideoTab = clicked;
    }

    /**
     * True when the tip was never stored as shown, the server enabled it and the caller's
     * load-more count reached the threshold. With the default 3, counts 3 and 4 give true and 2
     * gives false; the SettingsManager override forces true.
     */
    public boolean shouldShowBottomTabRefreshTip(int loadMoreTimes) {
        return !GuideSharedPrefs.getInstance().refreshTipShown.getValue() && bottomTabRefreshTipEnable
                && loadMoreTimes >= bottomTabRefreshLoadMoreTimes
                || SettingsManager.getInstance().isForceShowBottomTabTip();
    }

    public float getBottomTabRefreshDuration() {
        return bottomTabRefreshDuration;
    }

    /**
     * On only when the server allows the permanent notification and the user setting is enabled.
     */
    public boolean isPermanentNotifyOn() {
        if (isPermanentNotifyEnabled()) {
            return permanentNotifyEnable;
        }
        return false;
    }

    /**
     * Queues "permanent" for the next user-settings upload, marks that a choice exists so later
     * server values stop overriding it, and flags state for saving on the next pause.
     */
    public void setPermanentNotify(boolean enable) {
        permanentSettingKeys.add("permanent");
        this.permanentNotifyEnable = enable;
        permanentNotifySet = true;
        settingsPendingSave = true;
    }

    /**
     * Double-checked lazy creation on the class lock, using the application instance and the fixed
     * base path "/news_article".
     */
    public static AppData getInstance() {
        if (sInstance == null) {
            synchronized (AppData.class) {
                if (sInstance == null) {
                    sInstance = new AppData(BaseApplication.getInstance(), "/news_article",
                        "WEIXIN_APP_ID_PLACEHOLDER");
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies AppInitConfig and HomeShowConfig values into this object only when AppInitConfig
     * already has its config loaded; otherwise the field defaults stay until onLoad runs.
     */
    private void registerInitConfig() {
        AppInitConfig initConfig = AppInitConfig.getInstance();
        if (initConfig.isConfigLoaded()) {
            HomeShowConfig initSettings = HomeShowConfig.getInstance();
            initConfig.applyToAppConfig(this);
            initSettings.applyTo(this);
        }
    }

    /** An ads schema the main page opens once, on its next resume. */
    private String pendingAdsSchema = "";
    /** 1: a notification opens its article straight away, over the main page. */
    private int notificationMode;

    public String getPendingAdsSchema() {
        return pendingAdsSchema;
    }

    public void setPendingAdsSchema(String schema) {
        pendingAdsSchema = schema;
    }

    public int getNotificationMode() {
        return notificationMode;
    }

    /**
     * Also tells AdActivityHolder about the main activity when the host is one, so ad code can
     * reach it.
     */
    public void setMainPage(MainPageHost host) {
        mainPageRef = new WeakReference<>(host);
        if (host instanceof Activity) {
            AdActivityHolder.getInstance(appContext).setMainActivity((Activity) host);
        }
    }

    /**
     * Called once from onAppCreate. It starts the ad SDK, installs this object as URL hook,
     * publishes the API base path and snapshots login state for hasAccountSessionChanged. It
     * starts permanent-notification rotation when that is allowed, and posts user-agent setup to
     * the worker handler so the main thread does not build it.
     */
    protected void initCoreComponents(Context context) {
        AdManager.getInstance().initAdSdk();
        SplashAds.init(context);
        BaseApiClient.setUrlBuilderHook(this);
        ApiPaths.basePath = baseUrlPath;
        SocialAccountManager accountManager = SocialAccountManager.getInstance();
        isLoggedInFlag = accountManager.isLoggedIn();
        if (accountManager.isLoggedIn()) {
            loggedInUserIdValue = accountManager.getUserId();
        } else {
            loggedInUserIdValue = -1L;
        }
        if (isPermanentNotifyEnabled()) {
            PermanentNotifyManager.getInstance(appContext).startRotation();
        }
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                initNetworkConfig();
            }
        });
    }

    /**
     * Runs on the worker handler. The web view user agent goes to the network and video clients.
     * The event sender is enabled with the recorded host only when that host has not expired and
     * Logger.debug() is true; otherwise both sender switches are turned off, and any exception is
     * swallowed so startup goes on.
     */
    private void initNetworkConfig() {
        NetworkServiceHelper.setUserAgent(WebViewHelper.getUserAgent(BVApplication.getInstance(), null));
        BaseApiClient.setVideoUserAgent(WebViewHelper.getUserAgent(BVApplication.getInstance(), null));
        try {
            if (!StringUtils.isEmpty(getEventSenderHost()) && Logger.debug()) {
                applyEventSenderHost();
            } else {
                EventSenderSettings.getInstance().setEnabled(false);
                EventsSender.inst().setSenderEnable(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null rather than an empty list for empty input, an empty array or bad JSON. Empty
     * elements are skipped, so ["a","","b"] gives [a, b], and an array holding only empty strings
     * gives an empty list.
     */
    public List<String> parseStringList(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            if (length <= 0) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String item = array.getString(i);
                if (!StringUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void fillEditor(SharedPreferences.Editor editor) {
        editor.putBoolean("default_setting_loaded", defaultSettingLoaded);
        editor.putInt("keep_notify_count", keepNotifyCount);
        editor.putInt("max_notify_count", maxNotifyCount);
        editor.putInt("notify_fresh_period", notifyFreshPeriod);
        PrefUtils.put(editor, "intercept_urls", interceptUrls, "");
        PrefUtils.put(editor, "http_referer", httpRefererValue, null);
        PrefUtils.put(editor, "unify_api_useragent", unifyApiUserAgentValue, -1);
        PushNotifyStatusController.saveDataIntoLocal(editor);
        // Writes the current version code rather than lastVersionCode, so the next run's onLoad
        // sees 830 and onAppStart stops reporting an upgrade.
        editor.putInt("last_version_code", 830);
        editor.putBoolean("app_shortcut_showed", appShortcutShowed);
        editor.putBoolean("india_app_promotion_enable", indiaAppPromotionEnabled);
        editor.putString("share_templates", shareTemplates);
        PrefUtils.put(editor, "close_active_push_alert", closeActivePushAlert, false);
        PrefUtils.put(editor, "report_options", reportOptionsJson, null);
        PrefUtils.put(editor, "report_comment_options", reportCommentOptionsJson, null);
        PrefUtils.put(editor, "report_user_profile", reportUserProfileJson, null);
        editor.putString("feed_actions", feedActionsJson);
        // idCache.serialize() here and idCache.load in onLoad round-trip the recent push message
        // ids.
        editor.putString("notify_message_ids", idCache.serialize());
        editor.putLong("first_local_activate_time", firstLocalActivateTime);
        editor.putInt("allow_settings_notify_enable", CoreState.allowSettingsNotifyEnable);
        // The language currently chosen inside the app; onLoad restores it only when AppInitConfig
        // has not loaded its config.
        editor.putString("internal_language", AppLocaleResolver.getInstance().getCurrentLanguage());
        editor.putLong("app_active_count", appActiveCount);
        editor.putLong("current_version_active_count", currentVersionActiveCount);
        editor.putLong("app_register_time", appRegisterTime);
        PrefUtils.put(editor, "show_feedback_alert", showFeedbackAlert, false);
        editor.putInt("font_size_pref", fontSizePref);
        PrefUtils.put(editor, "article_host_list", articleHostList, "");
        PrefUtils.put(editor, "article_content_host_list", articleContentHostList, "");
        PrefUtils.put(editor, "last_read_refresh", lastReadRefresh, 1);
        PrefUtils.put(editor, "repost_input_hint", repostInputHint, "");
        PrefUtils.put(editor, "use_ok_http", CoreState.useOkHttp, 0);
        PrefUtils.put(editor, "detail_report_text", detailReportText, "");
        editor.putInt("show_introduction_count", showIntroductionCount);
        PrefUtils.put(editor, "allow_permanent_notify", allowPermanentNotify, 0);
        PrefUtils.put(editor, "permanent_notify_enable", permanentNotifyEnable, false);
        PrefUtils.put(editor, "permanent_notify_mobile_refresh_interval", permanentNotifyMobileInterval, 3600);
        PrefUtils.put(editor, "permanent_notify_wifi_refresh_interval", permanentNotifyWifiInterval, 1200);
        PrefUtils.put(editor, "permanent_notify_replace_interval", permanentNotifyReplaceInterval, 6);
        PrefUtils.put(editor, "permanent_notify_refresh_count", permanentNotifyRefreshCount, 5);
        editor.putBoolean("show_smart_view_switch", showSmartViewSwitch);
        editor.putString("instant_view_switch_text", instantViewSwitchText);
        PrefUtils.put(editor, "float_instant_view_guide_text", floatInstantViewGuideText, "");
        PrefUtils.put(editor, "is_sys_locale_upload", isSysLocaleUpload, true);
        PrefUtils.put(editor, "is_locale_request_gps", isLocaleRequestGps, false);
        PrefUtils.put(editor, "lbs_sync_interval", lbsSyncInterval, 300);
        PrefUtils.put(editor, "lbs_alert_interval", lbsAlertInterval, 7200);
        PrefUtils.put(editor, "lbs_locate_interval", lbsLocateInterval, 600);
        PrefUtils.put(editor, "article_comment_max_text_length", articleCommentMaxTextLength, 2000);
        PrefUtils.put(editor, "article_comment_too_long_tips", articleCommentTooLongTips, "");
        PrefUtils.put(editor, "signin_tip", signinTip, "");
        PrefUtils.put(editor, "key_category_edit_dot_visible", categoryEditDotVisible, true);
        PrefUtils.put(editor, "key_last_category_edit_dot_time", lastCategoryEditDotTime, 0L);
        PrefUtils.put(editor, "key_category_edit_tip_visible", categoryEditTipVisible, true);
        PrefUtils.put(editor, "upload_gcm_token_interval", uploadGcmTokenInterval, 86400L);
        PrefUtils.put(editor, "fetch_deeplink", fetchDeeplink, true);
        PrefUtils.put(editor, "fetch_firebase_dynamic_link", fetchFirebaseDynamicLink, true);
        PrefUtils.put(editor, "comment_login_style", commentLoginStyle, 1);
        editor.putString("comment_login_label", commentLoginLabel);
        PrefUtils.put(editor, "style", styleName, "page");
        editor.putString("alert_label", alertLabel);
        PrefUtils.put(editor, "push_popup_enabled", pushPopupEnabled, true);
        PrefUtils.put(editor, "gif_autoplay_settings", gifAutoplaySettings, false);
        PrefUtils.put(editor, "gif_click_to_detail", gifClickToDetail, 1);
        PrefUtils.put(editor, "gif_autoplay_user_pref", gifAutoplayUserPref, -1);
        PrefUtils.put(editor, "gif_autoplay_default_pref", gifAutoplayDefaultPref, 1);
        PrefUtils.put(editor, "gif_autoplay_feed_default_pref", gifAutoplayFeedDefaultPref, 1);
        PrefUtils.put(editor, "video_autoplay_user_pref", videoAutoplayUserPref, -1);
        PrefUtils.put(editor, "video_autoplay_default_pref", videoAutoplayDefaultPref, 2);
        PrefUtils.put(editor, "video_cache_switch", videoCacheSwitch, true);
        editor.putInt("video_cache_max_size", videoCacheMaxSize);
        PrefUtils.put(editor, "video_cache_max_size_4g", videoCacheMaxSize4g, 524288);
        editor.putString("me", meBadgeStyle);
        PrefUtils.put(editor, "me", meBadgeStyle, ".");
        PrefUtils.put(editor, "tab_badge_style_subscribe", subscribeBadgeStyle, ".");
        PrefUtils.put(editor, "tab_badge_style_gif", gifBadgeStyle, "");
        PrefUtils.put(editor, "tab_badge_style_local", localBadgeStyle, "");
        PrefUtils.put(editor, "tab_badge_style_funny", funnyBadgeStyle, "");
        PrefUtils.put(editor, "tab_badge_style_stories", storiesBadgeStyle, "");
        PrefUtils.put(editor, "search_button_version", searchButtonVersion, getDefaultSearchVersion());
        PrefUtils.put(editor, "follow_in_metab", followInMetab, -1);
        PrefUtils.put(editor, "did_click_video_tab", didClickVideoTab, false);
        PrefUtils.put(editor, "pull_to_refresh_guide_enable", pullGuideEnabled, true);
        PrefUtils.put(editor, "pull_to_refresh_guide_animation_repeat_times", pullGuideAnimationRepeatTimes, 2);
        PrefUtils.put(editor, "pull_to_refresh_guide_launch_times", pullGuideLaunchTimes, 2);
        PrefUtils.put(editor, "pull_to_refresh_guide_style", pullGuideStyle, 1);
        editor.putBoolean("did_show_pull_to_refresh_guide", didShowPullGuide);
        editor.putLong("key_server_time_diff", serverTimeDiff);
        PrefUtils.put(editor, "flag_switch_http", flagSwitchHttp, false);
        // These state objects persist through appContext themselves, not through this editor.
        appNotificationState.save(appContext);
        shareStyleState.save(appContext);
        feedbackState.save(appContext);
        notificationState.save(appContext);
        PrefUtils.put(editor, "update_metab_badge_interval_forsp", updateBadgeInterval, 1800L);
        PrefUtils.put(editor, "list_display_time_enabled", listDisplayTimeEnabled, false);
        PrefUtils.put(editor, "enable_net_channel_select", enableNetChannelSelect, false);
        PrefUtils.put(editor, "use_async_mediaplayer", useAsyncMediaPlayer, true);
        PrefUtils.put(editor, "bottom_tab_refresh_tip_enable", bottomTabRefreshTipEnable, false);
        PrefUtils.put(editor, "bottom_tab_refresh_tip_load_more_times", bottomTabRefreshLoadMoreTimes, 3);
        PrefUtils.put(editor, "bottom_tab_refresh_tip_duration", bottomTabRefreshDuration, 15.0F);
        PrefUtils.put(editor, "preload_channel", preloadChannel, 0);
        PrefUtils.put(editor, "max_guide_count", maxGuideCount, 1);
        PrefUtils.put(editor, "hide_video_titlebar_delay", hideVideoTitlebarDelay, 0L);
        PrefUtils.put(editor, "upload_leech_error_detail_probability", uploadLeechErrorDetailProbability, 10);
        PrefUtils.put(editor, "video_time_expires", videoTimeExpires, 3600);
        PrefUtils.put(editor, "use_mediaplayer_type", useMediaPlayerType, 2);
        PrefUtils.put(editor, "show_video_volumn_icon", showVideoVolumeIcon, true);
        PrefUtils.put(editor, "show_comment_for_list_video", showCommentForListVideo, true);
        PrefUtils.put(editor, "show_undig_for_list_video", showUndigForListVideo, true);
        PrefUtils.put(editor, "show_video_share_count", showVideoShareCount, true);
        PrefUtils.put(editor, "4g_video_cache_switch", video4gCacheSwitch, false);
        PrefUtils.put(editor, "video_scale_enable", videoScaleEnable, false);
        PrefUtils.put(editor, "sync_adapter_interval", syncAdapterInterval,
                JobModel.DEFAULT_SYNC_WAKE_UP_INTERVAL);
        PrefUtils.put(editor, "double_video_v410_style", doubleVideoV410Style, 7);
        PrefUtils.put(editor, "video_ending_view_style", videoEndingViewStyle, true);
        PrefUtils.put(editor, "enable_video_swipe", videoSwipeMode, 0);
        PrefUtils.put(editor, "thumbnail_show_style", thumbnailShowStyle, 0);
        PrefUtils.put(editor, "enable_430_like_anim", enable430LikeAnim, true);
        PrefUtils.put(editor, "enable_misc_v3_policy", enableMiscV3Policy, 3);
        editor.putBoolean("enable_double_tap_like", DoubleTapTipManager.getInstance().enabled);
        editor.putInt("double_tap_tip_max_show_times", DoubleTapTipManager.getInstance().maxShowTimes);
        editor.putInt("double_tap_tip_duration", DoubleTapTipManager.getInstance().delayMillis);
        PrefUtils.put(editor, "detail_post_video_ad_show_count", detailPostVideoAdShowCount, 1);
        PrefUtils.put(editor, "show_comment_list_head_entry", showCommentListHeadEntryFlag, false);
        PrefUtils.put(editor, "show_live_video_local_switch", showLiveVideoLocalSwitch, true);
        PrefUtils.put(editor, "show_double_list_swipe_guide_second", showDoubleListSwipeGuideSecond, true);
        PrefUtils.put(editor, "show_live_video_max_times", showLiveVideoMaxTimes, 3);
        PrefUtils.put(editor, "use_440_comment_style", use440CommentStyle, false);
        PrefUtils.put(editor, "relaese_preload_when_play", releasePreloadWhenPlay, false);
        PrefUtils.put(editor, "show_live_video_intro_v460", showLiveVideoIntroV460, true);
        PrefUtils.put(editor, "show_double_list_swipe_guide", showDoubleListSwipeGuide, true);
        PrefUtils.put(editor, "video_list_title_robot", videoListTitleRobot, false);
        PrefUtils.put(editor, "enable_double_list_horizontal", enableDoubleListHorizontal, false);
        PrefUtils.put(editor, "video_cache_size_bitrate_config", videoCacheSizeBitrateConfig, "");
        PrefUtils.put(editor, "video_rate_config", videoRateConfig, "");
        PrefUtils.put(editor, "gallery_detail_style", galleryDetailStyle, 0);
        appFlags.save(appContext);
        // Keeps AppInitConfig and HomeShowConfig in step with the values just written, so both
        // sources agree on the next start.
        AppInitConfig.getInstance().syncFromAppConfig();
        HomeShowConfig.getInstance().saveToPrefs();
        // Commits the editor; any put placed after this line would not be saved with this batch.
        SharedPrefsApplier.apply(editor);
    }

    /**
     * Adds the paused activity's foreground time, in whole seconds, to both duration counters.
     * When the paused activity is the one recorded at resume, the time is now minus
     * lastResumeTime, raised to 2 when it comes to zero or less; any other activity is credited a
     * fixed 5. Example: resumed at 10000 ms and paused at 17500 ms adds 7.
     */
    public void onActivityPaused(final Activity activity) {
        AppEventsLogger.deactivateApp(activity);
        long now = System.currentTimeMillis();
        Activity lastActivity;
        if (currentActivity != null) {
            lastActivity = currentActivity.get();
        } else {
            lastActivity = null;
        }
        long duration = 5L;
        if (lastActivity != null && lastActivity == activity) {
            duration = (now - lastResumeTime) / 1000L;
            if (duration <= 0L) {
                duration = 2L;
            }
        }
        activeDuration += duration;
        sessionDuration += duration;
        lastPauseTime = now;
        // The alert bookkeeping and any pending save run on the worker handler, which keeps
        // preference writes off the main thread.
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                alertManager.onActivityPause(activity);
                if (settingsPendingSave) {
                    saveAppState(activity);
                    settingsPendingSave = false;
                }
            }
        });
    }

    /**
     * The activity becomes the app-events logger context unless reading its extras throws; a null
     * intent or null extras also throws and falls back to the application context. A resume more
     * than 180000 ms after the last pause starts a new session: sessionDuration resets and both
     * launch counters rise, dropping to Long.MAX_VALUE / 2 instead of overflowing. The very first
     * resume, with lastPauseTime still 0, always counts as a launch.
     */
    public void onActivityResumed(Activity activity) {
        Context context;
        try {
            // Touching the extras throws when the intent carries a bad parcelable.
            activity.getIntent().getExtras().getString("Check BadParcelableException");
            context = activity;
        } catch (Exception e) {
            context = activity.getApplicationContext();
        }
        try {
            AppEventsLogger.activateApp(context);
        } catch (Exception ignored) {
        }
        long now = System.currentTimeMillis();
        currentActivity = new WeakReference<>(activity);
        lastResumeTime = now;
        if (now - lastPauseTime > 180000L) {
            sessionDuration = 0L;
            appActiveCount = appActiveCount == Long.MAX_VALUE ? 4611686018427387903L : appActiveCount + 1L;
            currentVersionActiveCount = currentVersionActiveCount != Long.MAX_VALUE
                    ? currentVersionActiveCount + 1L : 4611686018427387903L;
            settingsPendingSave = true;
        }
        applyStatusBarColor(activity);
        // Splash activities only do the timing work above; the main-start work in
        // onActivityStarted waits for a later activity.
        if (!shouldSkipStart(activity)) {
            onActivityStarted(activity);
        }
    }

    /**
     * Initializes the message manager once and hands it the uninstall question URL from
     * DeviceRegisterManager. messageManagerInited makes later calls return at once; it runs on the
     * worker handler.
     */
    private void flushMessageManager() {
        if (messageManagerInited) {
            return;
        }
        if (messageManager != null) {
            messageManager.init();
            messageManager.updateUrl(DeviceRegisterManager.getUninstallQuestionUrl());
            messageManagerInited = true;
        }
    }

    /** The uninstall survey URL of the log settings goes to the message manager. */
    public void setUninstallSurveyUrl(String url) {
        // A null URL, or a missing manager, leaves the current URL in place.
        if (messageManager != null && url != null) {
            messageManager.updateUrl(url);
        }
    }

    private boolean shouldSkipStart(Activity activity) {
        if (BottomTabRouter.isSplashActivity(activity)) {
            return true;
        }
        return false;
    }

    /**
     * Returns at once while the app is in the background. Otherwise it reloads ads when online and
     * allowed, initializes the message manager once, and posts the per-start work to the worker
     * handler in this order: alerts, account, subscriptions, the settings-fetch check, location,
     * push token upload (retryCount 101), app-log config, user-settings sync and, for the main
     * page, a location upload.
     */
    public void onActivityStarted(final Activity activity) {
        markMainInitDone();
        if (AppStateUtils.isInBackground()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(activity) && AppStateUtils.shouldRefreshAds()) {
            refreshAdCaches();
        }
        if (!messageManagerInited) {
            ThreadPools.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    flushMessageManager();
                }
            });
        }
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                alertManager.onActivityResume(activity);
                SocialAccountManager.getInstance().refreshOnResume(activity);
                SubscribeManager.getInstance().refresh(false);
                checkFetchSettings(activity);
                LocationHelper.getInstance().requestLocation();
                uploadGcmToken(activity, false, 101);
                AppLog.getInstance().refreshConfig(false);
                maybeSyncSettings();
                if (activity instanceof MainPageHost) {
                    LocationUploadHelper.getInstance().upload();
                }
                onPullGuideShown();
            }
        });
    }

    /**
     * 600000 ms is ten minutes; a start nine minutes after the last reload does nothing, and one
     * at eleven minutes reloads both the ad data and the interstitial ads.
     */
    private void refreshAdCaches() {
        if (System.currentTimeMillis() - lastAdRefreshTime > 600000L) {
            AdManager.getInstance().loadAdData();
            AdSymphonyManager.getInstance().startInterstitialAds();
            lastAdRefreshTime = System.currentTimeMillis();
        }
    }

    public void onPreferencesChanged() {
        alertManager.reset();
        onPullGuideDismissed();
    }

    @Override
    public void onResult(boolean succ, int errorCode) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                boolean oldLoggedIn = isLoggedInFlag;
                SocialAccountManager accountManager = SocialAccountManager.getInstance();
                isLoggedInFlag = accountManager.isLoggedIn();
                if (hasAccountSessionChanged()) {
                    resetSessionStates();
                    ArticleStore.getInstance().clearCache();
                    clearArticleCache();
                    FeedRepository.getInstance().clearData(appContext);
                }
                CategoryManager categoryManager = CategoryManager.getInstance();
                if (oldLoggedIn != isLoggedInFlag) {
                    categoryManager.refresh();
                }
                AppLog.getInstance().refreshConfig(true);
                DeviceRegisterManager.refresh("account_refresh");
            }
        });
    }

    /**
     * Compares the account manager's user id with the stored one and stores the new id as a side
     * effect, so a second call right after returns false. Logging out counts as a change only if a
     * positive id was stored.
     */
    private boolean hasAccountSessionChanged() {
        SocialAccountManager accountManager = SocialAccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            if (loggedInUserIdValue != accountManager.getUserId()) {
                loggedInUserIdValue = accountManager.getUserId();
                return true;
            }
        } else if (loggedInUserIdValue > 0L) {
            loggedInUserIdValue = -1L;
            return true;
        }
        return false;
    }

    /**
     * Maps a feed kind code to its feedItemCache key. Only kinds 1 and 3 append strKey, so (1,
     * "news") gives "_recent_news" and a null strKey gives "_recent_null"; every other listed kind
     * shares one key. Unknown codes give null, and callers then neither read nor write the cache.
     */
    private static String buildCacheKey(int key, String strKey) {
        switch (key) {
            case 1:
                // For recent states, we need to keep them for several categories
                return "_recent_" + strKey;
            case 2:
                return "_favor_";
            case 3:
                return "_related_" + strKey;
            case 4:
                return "_subscribe_";
            case 5:
                return "_my_posts_";
            case 6:
                return "_immersive_video_";
            case 7:
                return "_comment_detail_";
            case 8:
                return "_history_";
            case 9:
                return "_liked";
            case 13:
                return "_short_video_topic_";
            case 15:
                return "_buzz_content_detail_";
            case 16:
                return "_topic_detail_";
            default:
                return null;
        }
    }

    public void putFeedState(FeedLoadState state, int key, String strKey) {
        putFeedStateWithSuffix(state, key, strKey, null);
    }

    /**
     * Stores a copy, so later changes the caller makes to its own state do not reach the cache; a
     * non-empty suffix is set on the copy only. A null state is stored as null, and
     * getLocalFeedKey then hands out a fresh state for that key.
     */
    public void putFeedStateWithSuffix(FeedLoadState state, int key, String strKey, String strKeySuffix) {
        String cacheKey = buildCacheKey(key, strKey);
        if (cacheKey == null) {
            return;
        }
        if (state != null) {
            FeedLoadState realState = new FeedLoadState(state);
            if (!TextUtils.isEmpty(strKeySuffix)) {
                realState.keySuffix = strKeySuffix;
            }
            state = realState;
        }
        feedItemCache.put(cacheKey, state);
    }

    /**
     * Never returns null for a known kind: a missing entry yields a new empty FeedLoadState, which
     * is not stored. A cached entry is returned as the same instance, so clearing mergeAction
     * below changes the cache entry itself.
     */
    public FeedLoadState getLocalFeedKey(int key, String strKey) {
        String cacheKey = buildCacheKey(key, strKey);
        if (cacheKey == null) {
            return null;
        }
        FeedLoadState state = feedItemCache.get(cacheKey);
        if (state == null) {
            state = new FeedLoadState();
        }
        // Only recent and short video topic states keep their merge flag.
        if (key != 1 && key != 13) {
            state.mergeAction = false;
        }
        return state;
    }

    /**
     * Drops the panel cell with this id from the cached feeds of its category and list category,
     * whether the user closed it or hid it.
     */
    public void removePanel(long panelId, String category, String listCategory, boolean hidden) {
        // Looks only at recent-feed entries (kind 1) for both names, and walks each list from the
        // end so removing a cell never shifts an index still to be visited. If both names are
        // equal, the same list is simply scanned twice.
        for (String strKey : new String[]{category, listCategory}) {
            FeedLoadState state = feedItemCache.get(buildCacheKey(1, strKey));
            if (state == null || state.articles == null) {
                continue;
            }
            for (int i = state.articles.size() - 1; i >= 0; i--) {
                CellRef cell = state.articles.get(i);
                if (cell != null && cell.pgcInfo != null && cell.pgcInfo.panelId == panelId) {
                    state.articles.remove(i);
                }
            }
        }
    }

    /** This version has no no-image mode: feed images and panels always load theirs. */
    public boolean isImageEnabled() {
        return true;
    }

    /**
     * Per-category header click counts for this process; it lives only in memory and is never
     * saved.
     */
    private final CategoryTracker categoryTracker = new CategoryTracker();

    public CategoryTracker getCategoryTracker() {
        return categoryTracker;
    }

    /** Counts the clicks on each category's feed header. */
    public static class CategoryTracker {
        private final HashMap<String, Integer> clicks = new HashMap<>();

        /**
         * Synchronized so concurrent clicks do not lose counts; the first click on a category
         * stores 1, the next 2.
         */
        public synchronized void recordClick(String category) {
            Integer count = clicks.get(category);
            clicks.put(category, count == null ? 1 : count + 1);
        }
    }

    public void removeFeedState(int key, String strKey) {
        String cacheKey = buildCacheKey(key, strKey);
        if (cacheKey == null) {
            return;
        }
        feedItemCache.remove(cacheKey);
    }

    /**
     * With ignoreTime all four settings are queued whatever changed; otherwise only those named in
     * permanentSettingKeys, and nothing at all when that set is empty. night_mode is always sent
     * as 0, and apn_notify and permanent as 1 or 0.
     */
    protected void collectSettingItems(boolean ignoreTime) {
        if (!ignoreTime && (permanentSettingKeys == null || permanentSettingKeys.isEmpty())) {
            return;
        }
        if (ignoreTime || permanentSettingKeys.contains("night_mode")) {
            addSettingItem("night_mode", 0);
        }
        if (ignoreTime || permanentSettingKeys.contains("apn_notify")) {
            addSettingItem("apn_notify", PushNotifyStatusController.getNotifyEnableVarValue() ? 1 : 0);
        }
        if (ignoreTime || permanentSettingKeys.contains("font_size")) {
            addSettingItem("font_size", fontSizePref);
        }
        if (ignoreTime || permanentSettingKeys.contains("permanent")) {
            addSettingItem("permanent", permanentNotifyEnable ? 1 : 0);
        }
    }

    /**
     * Runs only for the first default-settings response, because applySettingsResult passes
     * firstDefault as success. The server size replaces the stored one only when the user never
     * chose one (stored 0) and the value lies in 1 to 3; a missing key reads as -1 and is ignored.
     * A FontSizeChangeEvent is posted whenever a non-zero size is in effect, even if nothing
     * changed.
     */
    protected boolean applyFontSizeSetting(JSONObject setting, boolean success) {
        boolean changed = false;
        if (!success) {
            return false;
        }
        int fontSizeValue = optIntValue(setting, "font_size");
        fontSizePref = getAppPreferences(appContext).getInt("font_size_pref", 0);
        if (fontSizePref == 0 && fontSizeValue > 0 && fontSizeValue <= 3) {
            fontSizePref = fontSizeValue;
            changed = true;
        }
        if (fontSizePref > 0) {
            EventBus.getDefault().post(new FontSizeChangeEvent(1));
        }
        return changed;
    }

    /**
     * Merges one server settings object into the fields. The typed AppConfig goes first to the
     * other setting stores, and a failure there is logged without stopping the rest. Each key is
     * then compared with its field and copied when different, setting changed. Keys read with
     * optInt, optBoolean or optLong and an explicit default reset the field to that default when
     * the server omits them, while those read through optIntValue or optLongValue come back as -1
     * and are usually kept.
     */
    protected boolean applySettings(JSONObject settings) {
        int i;
        JSONArray array;
        String v;
        boolean bTmp;
        long tmp;
        try {
            AppConfig appConfig = AppConfig.parseFromJson(settings);
            AppInitConfig.getInstance().saveFontSettings(appConfig);
            GuideSharedPrefs.getInstance().applyConfig(appConfig);
            DisplaySettings.getInstance().applySettings(appConfig);
            PushSettingHelper.fromAppSetting(appConfig);
            NetModelPref.getInstance().saveConfig(appConfig);
            FeedbackSettings.getInstance().saveSettings(appConfig);
            LocaleModel.getInstance().updateSettings(appConfig);
            AdManager.getInstance().onAppSettingsLoaded(appConfig);
            AdConfigPrefModel.getInstance().fillFromAppConfig(appConfig);
            AppLogSettings.getInstance().applyGlobalConfig(appConfig);
            ProfileVerifyLinkSettings.getInstance().saveVerifiedUser(appConfig);
            ShareConfigModel.getInstance().apply(appConfig);
            AntiFraudManager.getInstance(BaseApplication.getInstance())
                    .onAppDataReceived(settings.optJSONObject("antifraud"));
            GeckoSettings.getInstance().apply(appConfig);
            AccountSettingsModel.getInstance().updateSettings(appConfig);
            HomeShowConfig.getInstance().applyServerConfig(appConfig);
            com.ss.android.application.fantasy.FantasyDepend.onAppSettings(BaseApplication.getInstance(), settings);
            applyServerConfig(appConfig);
            saveFontSettings(appConfig);
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }
        boolean result = true;
        final boolean[] stringChanged = new boolean[1];
        boolean changed = false;

        // optIntValue returns -1 for a missing or non-numeric key, so the > 0 test leaves the
        // stored count alone.
        i = optIntValue(settings, "max_notify_count");
        if (i > 0 && i != maxNotifyCount) {
            maxNotifyCount = i;
            changed = true;
        }
        i = optIntValue(settings, "notify_fresh_period");
        if (i > 0 && i != notifyFreshPeriod) {
            notifyFreshPeriod = i;
            changed = true;
        }

        // A missing key (-1) keeps the flag; 0 turns it off and any positive value turns it on.
        i = optIntValue(settings, "close_active_push_alert");
        bTmp = i > 0;
        if (i >= 0 && bTmp != closeActivePushAlert) {
            closeActivePushAlert = bTmp;
            changed = true;
        }

        // A missing key (-1) is ignored. Any other differing value is stored with a floor of
        // 86400, so a server 3600 is stored as 86400.
        tmp = optLongValue(settings, "upload_gcm_token_interval");
        if (tmp >= 0 && tmp != uploadGcmTokenInterval) {
            uploadGcmTokenInterval = Math.max(86400L, tmp);
            changed = true;
        }

        tmp = settings.optLong("hide_video_titlebar_delay", 0L);
        if (tmp != hideVideoTitlebarDelay) {
            hideVideoTitlebarDelay = tmp;
            changed = true;
        }

        tmp = settings.optLong("sync_adapter_interval", JobModel.DEFAULT_SYNC_WAKE_UP_INTERVAL);
        if (tmp != syncAdapterInterval) {
            syncAdapterInterval = tmp;
            changed = true;
        }

        // process intercept_urls
        try {
            array = settings.optJSONArray("intercept_urls");
            v = (array == null) ? "" : array.toString();
        } catch (Exception exp) {
            array = null;
            v = null;
        }
        if (v != null && !v.equals(interceptUrls)) {
            try {
                interceptUrlList.clear();
                interceptUrls = v;
                parseJsonArray(array, interceptUrlList);
            } catch (Exception exp) {
            }
            changed = true;
        }

        bTmp = settings.optBoolean("video_ending_view_style", true);
        if (bTmp != videoEndingViewStyle) {
            videoEndingViewStyle = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_double_list_swipe_guide", true);
        if (bTmp != showDoubleListSwipeGuide) {
            showDoubleListSwipeGuide = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_video_share_count", true);
        if (bTmp != showVideoShareCount) {
            showVideoShareCount = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_comment_for_list_video", true);
        if (bTmp != showCommentForListVideo) {
            showCommentForListVideo = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("video_list_title_robot", false);
        if (bTmp != videoListTitleRobot) {
            videoListTitleRobot = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("relaese_preload_when_play", false);
        if (bTmp != releasePreloadWhenPlay) {
            releasePreloadWhenPlay = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_undig_for_list_video", true);
        if (bTmp != showUndigForListVideo) {
            showUndigForListVideo = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("enable_double_list_horizontal", false);
        if (bTmp != enableDoubleListHorizontal) {
            enableDoubleListHorizontal = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("4g_video_cache_switch", false);
        if (bTmp != video4gCacheSwitch) {
            video4gCacheSwitch = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("use_async_mediaplayer", true);
        if (bTmp != useAsyncMediaPlayer) {
            useAsyncMediaPlayer = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_video_volumn_icon", false);
        if (bTmp != showVideoVolumeIcon) {
            showVideoVolumeIcon = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("video_scale_enable", false);
        if (bTmp != videoScaleEnable) {
            videoScaleEnable = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_double_list_swipe_guide_second", true);
        if (bTmp != showDoubleListSwipeGuideSecond) {
            showDoubleListSwipeGuideSecond = bTmp;
            changed = true;
        }

        i = settings.optInt("show_live_video_max_times", 3);
        if (i != showLiveVideoMaxTimes) {
            showLiveVideoMaxTimes = i;
            changed = true;
        }

        i = settings.optInt("enable_misc_v3_policy", 3);
        if (i != enableMiscV3Policy) {
            enableMiscV3Policy = i;
            changed = true;
        }

        i = settings.optInt("upload_leech_error_detail_probability", 0);
        if (i != uploadLeechErrorDetailProbability) {
            uploadLeechErrorDetailProbability = i;
            changed = true;
        }

        i = settings.optInt("enable_video_swipe", 0);
        if (i != videoSwipeMode) {
            videoSwipeMode = i;
            changed = true;
        }

        i = settings.optInt("video_time_expires", 3600);
        if (i != videoTimeExpires) {
            videoTimeExpires = i;
            changed = true;
        }

        i = settings.optInt("comment_login_style", 1);
        if (i != commentLoginStyle) {
            commentLoginStyle = i;
            changed = true;
        }

        i = settings.optInt("double_video_v410_style", 7);
        if (i != doubleVideoV410Style) {
            doubleVideoV410Style = i;
            changed = true;
        }

        i = settings.optInt("thumbnail_show_style", 0);
        if (i != thumbnailShowStyle) {
            thumbnailShowStyle = i;
            changed = true;
        }

        i = settings.optInt("detail_post_video_ad_show_count", 1);
        if (i != detailPostVideoAdShowCount) {
            detailPostVideoAdShowCount = i;
            changed = true;
        }

        // optStringValue returns "" for a missing key, which then replaces the stored templates.
        v = optStringValue(settings, "share_templates");
        if (v == null) {
            v = "";
        }
        if (!v.equals(shareTemplates)) {
            shareTemplates = v;
            changed = true;
        }

        // parseChangedArray returns the new array text, or null when absent, and reports a change
        // through stringChanged[0]. A change drops the parsed list so its getter parses the new
        // text lazily.
        reportOptionsJson = parseChangedArray(stringChanged, settings, "report_options", reportOptionsJson);
        if (stringChanged[0]) {
            reportOptionList = null;
            changed = true;
        }
        reportCommentOptionsJson = parseChangedArray(stringChanged, settings, "report_comment_options",
                reportCommentOptionsJson);
        if (stringChanged[0]) {
            reportCommentListCache = null;
            changed = true;
        }
        reportUserProfileJson = parseChangedArray(stringChanged, settings, "report_user_profile",
                reportUserProfileJson);
        if (stringChanged[0]) {
            reportUserProfileListCache = null;
            changed = true;
        }

        // Same pattern for the feed_actions object; dropping the model makes getFeedActionsModel
        // run Gson again on the next call.
        feedActionsJson = parseChangedObject(stringChanged, settings, "feed_actions", feedActionsJson);
        if (stringChanged[0]) {
            feedActionsModel = null;
            changed = true;
        }

        bTmp = settings.optBoolean("enable_430_like_anim", true);
        if (bTmp != enable430LikeAnim) {
            enable430LikeAnim = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("show_comment_list_head_entry", false);
        if (bTmp != showCommentListHeadEntryFlag) {
            showCommentListHeadEntryFlag = bTmp;
            changed = true;
        }

        // The double-tap settings live on DoubleTapTipManager's singleton fields but are persisted
        // through this class's onLoad and fillEditor.
        bTmp = settings.optBoolean("enable_double_tap_like", true);
        if (bTmp != DoubleTapTipManager.getInstance().enabled) {
            DoubleTapTipManager.getInstance().enabled = bTmp;
            changed = true;
        }

        i = settings.optInt("double_tap_tip_max_show_times", 1);
        if (i != DoubleTapTipManager.getInstance().maxShowTimes) {
            DoubleTapTipManager.getInstance().maxShowTimes = i;
            changed = true;
        }

        i = settings.optInt("double_tap_tip_duration", 3000);
        if (i != DoubleTapTipManager.getInstance().delayMillis) {
            DoubleTapTipManager.getInstance().delayMillis = i;
            changed = true;
        }

        bTmp = settings.optBoolean("use_440_comment_style", false);
        if (bTmp != use440CommentStyle) {
            use440CommentStyle = bTmp;
            changed = true;
        }

        // The whole block is skipped when tab_badge_style is absent. Inside it a missing entry
        // reads as "" and replaces that tab's stored style.
        JSONObject tabBadgeStyle = settings.optJSONObject("tab_badge_style");
        if (tabBadgeStyle != null) {
            v = optStringValue(tabBadgeStyle, "me");
            if (v != null && !v.equals(meBadgeStyle)) {
                meBadgeStyle = v;
                changed = true;
            }

            v = optStringValue(tabBadgeStyle, "subscribe");
            if (v != null && !v.equals(subscribeBadgeStyle)) {
                subscribeBadgeStyle = v;
                changed = true;
            }

            v = optStringValue(tabBadgeStyle, "gif");
            if (v != null && !v.equals(gifBadgeStyle)) {
                gifBadgeStyle = v;
                changed = true;
            }

            v = optStringValue(tabBadgeStyle, "local");
            if (v != null && !v.equals(localBadgeStyle)) {
                localBadgeStyle = v;
                changed = true;
            }

            v = optStringValue(tabBadgeStyle, "funny");
            if (v != null && !v.equals(funnyBadgeStyle)) {
                funnyBadgeStyle = v;
                changed = true;
            }

            v = optStringValue(tabBadgeStyle, "stories");
            if (v != null && !v.equals(storiesBadgeStyle)) {
                storiesBadgeStyle = v;
                changed = true;
            }
        }

        // A missing key gives "none", the same value getDefaultSearchVersion returns.
        v = settings.optString("search_button_version", "none");
        if (!v.equals(searchButtonVersion)) {
            searchButtonVersion = v;
            changed = true;
        }

        i = settings.optInt("follow_in_metab", -1);
        if (i != followInMetab) {
            followInMetab = i;
            changed = true;
        }

        // optString with a null fallback returns null when the key is absent, so absence clears
        // the stored value.
        v = settings.optString("video_rate_config", null);
        if (!IntentHelper.isEqual(v, videoRateConfig)) {
            videoRateConfig = v;
            changed = true;
        }

        v = settings.optString("http_referer", null);
        if (!IntentHelper.isEqual(v, httpRefererValue)) {
            httpRefererValue = v;
            changed = true;
        }

        // optStringValue never returns null, so equals is always called on a real string; a
        // missing label becomes "".
        v = optStringValue(settings, "comment_login_label");
        if (!v.equals(commentLoginLabel)) {
            commentLoginLabel = v;
            changed = true;
        }

        // A changed bitrate config is parsed into cache4gSize and cacheWifiSize right away, not
        // just stored.
        v = optStringValue(settings, "video_cache_size_bitrate_config");
        if (!v.equals(videoCacheSizeBitrateConfig)) {
            videoCacheSizeBitrateConfig = v;
            parseCacheSizes();
            changed = true;
        }

        i = settings.optInt("use_mediaplayer_type", 2);
        if (i != useMediaPlayerType) {
            useMediaPlayerType = i;
            changed = true;
        }

        // getJSONObject throws when bottom_tab_refresh_tip is absent, which skips the block and
        // keeps all three values. Inside it, each missing key falls back to the current value, so
        // only keys the server sent can change anything.
        try {
            JSONObject bottomTabTip = settings.getJSONObject("bottom_tab_refresh_tip");
            bTmp = bottomTabTip.optBoolean("enable", bottomTabRefreshTipEnable);
            if (bTmp != bottomTabRefreshTipEnable) {
                bottomTabRefreshTipEnable = bTmp;
                changed = true;
            }

            i = bottomTabTip.optInt("load_more_times", bottomTabRefreshLoadMoreTimes);
            if (i != bottomTabRefreshLoadMoreTimes) {
                bottomTabRefreshLoadMoreTimes = i;
                changed = true;
            }

            float duration = (float) bottomTabTip.optDouble("duration", bottomTabRefreshDuration);
            if (duration != bottomTabRefreshDuration) {
                bottomTabRefreshDuration = duration;
                changed = true;
            }

            Logger.d("AppData", "BottomTabRefreshTip update: " + bottomTabRefreshTipEnable + " "
                    + bottomTabRefreshLoadMoreTimes);
        } catch (JSONException e) {
        }

        try {
            // Same pattern as the bottom-tab tip: a missing pull_to_refresh_guide object keeps all
            // four guide values, and each missing key inside it keeps its own.
            JSONObject pullToRefreshGuide = settings.getJSONObject("pull_to_refresh_guide");
            Logger.d("AppData", "PullToRefreshGuide update: " + pullToRefreshGuide);
            i = pullToRefreshGuide.optInt("animation_repeat_times", pullGuideAnimationRepeatTimes);
            if (i != pullGuideAnimationRepeatTimes) {
                pullGuideAnimationRepeatTimes = i;
                changed = true;
            }

            bTmp = pullToRefreshGuide.optBoolean("enable", pullGuideEnabled);
            if (bTmp != pullGuideEnabled) {
                pullGuideEnabled = bTmp;
                changed = true;
            }

            i = pullToRefreshGuide.optInt("launch_times", pullGuideLaunchTimes);
            if (i != pullGuideLaunchTimes) {
                pullGuideLaunchTimes = i;
                changed = true;
            }

            i = pullToRefreshGuide.optInt("style", pullGuideStyle);
            if (i != pullGuideStyle) {
                pullGuideStyle = i;
                changed = true;
            }

            Logger.d("AppData", "PullToRefreshGuide update: " + pullGuideAnimationRepeatTimes + " "
                    + pullGuideEnabled + " " + pullGuideLaunchTimes + " " + pullGuideStyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tmp = settings.optLong("update_badge_interval", 1800L);
        if (tmp != updateBadgeInterval) {
            updateBadgeInterval = tmp;
            changed = true;
        }

        i = settings.optInt("gif_click_to_detail", 1);
        if (i != gifClickToDetail) {
            gifClickToDetail = i;
            changed = true;
        }

        // Negative values are ignored; a change also calls refreshNotifySettings with the app
        // context.
        i = settings.optInt("allow_settings_notify_enable", 1);
        if (i != CoreState.allowSettingsNotifyEnable && i >= 0) {
            CoreState.allowSettingsNotifyEnable = i;
            refreshNotifySettings(appContext);
            changed = true;
        }
        i = settings.optInt("gif_autoplay_default_pref", 1);
        if (i != gifAutoplayDefaultPref) {
            gifAutoplayDefaultPref = i;
            changed = true;
        }
        i = settings.optInt("gif_autoplay_feed_default_pref", 1);
        if (i != gifAutoplayFeedDefaultPref) {
            gifAutoplayFeedDefaultPref = i;
            changed = true;
        }

        i = settings.optInt("video_autoplay_default_pref", 2);
        if (i != videoAutoplayDefaultPref) {
            videoAutoplayDefaultPref = i;
            changed = true;
        }

        i = settings.optInt("preload_channel", 0);
        if (i != preloadChannel) {
            preloadChannel = i;
            changed = true;
        }

        i = settings.optInt("video_cache_max_size", 524288);
        if (i != videoCacheMaxSize) {
            videoCacheMaxSize = i;
            changed = true;
        }

        i = settings.optInt("video_cache_max_size_4g", 524288);
        if (i != videoCacheMaxSize4g) {
            videoCacheMaxSize4g = i;
            changed = true;
        }

        // A missing key gives -1, which differs from a stored mode and is then stored as -1.
        i = optIntValue(settings, "use_ok_http");
        if (i != CoreState.useOkHttp) {
            CoreState.useOkHttp = i;
            changed = true;
        }

        bTmp = settings.optBoolean("gif_autoplay_settings", false);
        if (bTmp != gifAutoplaySettings) {
            gifAutoplaySettings = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("video_cache_switch", false);
        if (bTmp != videoCacheSwitch) {
            videoCacheSwitch = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("flag_switch_http", false);
        if (bTmp != flagSwitchHttp) {
            flagSwitchHttp = bTmp;
            changed = true;
        }

        // The host lists go to ArticleQueryThread at once as well as being stored. A missing key
        // gives "", which parseStringList turns into null.
        v = optStringValue(settings, "article_host_list");
        if (!StringUtils.equal(v, articleHostList)) {
            articleHostList = v;
            ArticleQueryThread.setDetailHosts(parseStringList(v));
            changed = true;
        }
        v = optStringValue(settings, "article_content_host_list");
        if (!StringUtils.equal(v, articleContentHostList)) {
            articleContentHostList = v;
            ArticleQueryThread.setListHosts(parseStringList(v));
            changed = true;
        }

        i = optIntValue(settings, "last_read_refresh");
        if (i != lastReadRefresh && i >= 0) {
            lastReadRefresh = i;
            changed = true;
        }

        v = optStringValue(settings, "repost_input_hint");
        if (!StringUtils.equal(v, repostInputHint)) {
            repostInputHint = v;
            changed = true;
        }

        // Withdrawing the permission with 0 cancels any shown permanent notification at once; a
        // missing key (-1) changes nothing.
        i = optIntValue(settings, "allow_permanent_notify");
        if (i != allowPermanentNotify && i >= 0) {
            allowPermanentNotify = i;
            if (!isPermanentNotifyEnabled()) {
                PermanentNotifyManager.getInstance(appContext).cancelNotification();
            }
            changed = true;
        }

        i = optIntValue(settings, "permanent_notify_mobile_refresh_interval");
        if (i != permanentNotifyMobileInterval && i >= 0) {
            permanentNotifyMobileInterval = i;
            changed = true;
        }

        i = optIntValue(settings, "permanent_notify_wifi_refresh_interval");
        if (i != permanentNotifyWifiInterval && i >= 0) {
            permanentNotifyWifiInterval = i;
            changed = true;
        }

        i = optIntValue(settings, "permanent_notify_replace_interval");
        if (i != permanentNotifyReplaceInterval && i >= 0) {
            permanentNotifyReplaceInterval = i;
            changed = true;
        }

        i = optIntValue(settings, "permanent_notify_refresh_count");
        if (i != permanentNotifyRefreshCount && i >= 0) {
            permanentNotifyRefreshCount = i;
            changed = true;
        }

        bTmp = settings.optBoolean("show_smart_view_switch", false);
        if (bTmp != showSmartViewSwitch) {
            showSmartViewSwitch = bTmp;
            changed = true;
        }
        // Empty texts are ignored, so the server can replace these two strings but never clear
        // them.
        v = settings.optString("instant_view_switch_text", "");
        if (!StringUtils.isEmpty(v) && !v.equals(instantViewSwitchText)) {
            instantViewSwitchText = v;
            changed = true;
        }

        v = settings.optString("float_instant_view_guide_text", "");
        if (!StringUtils.isEmpty(v) && !v.equals(floatInstantViewGuideText)) {
            floatInstantViewGuideText = v;
            changed = true;
        }

        // The server value only applies while the user has not chosen a setting.
        i = optIntValue(settings, "permanent_notify_enable");
        // setPermanentNotify also sets permanentNotifySet, so the server value is applied at most
        // once; after that the stored value wins, and other values such as -1 do nothing.
        if (i == 0 && !permanentNotifySet) {
            setPermanentNotify(false);
            changed = true;
        } else if (i == 1 && !permanentNotifySet) {
            setPermanentNotify(true);
            changed = true;
        }

        // lbs_flags is a bit set: bit 0 (value 1) enables system-locale upload and bit 7 (0x80)
        // enables GPS requests. A missing key gives -1, all bits set, which turns both on; 129
        // turns both on and 128 only GPS.
        i = optIntValue(settings, "lbs_flags");
        bTmp = (i & 1) == 1;
        if (bTmp != isSysLocaleUpload) {
            isSysLocaleUpload = bTmp;
            changed = true;
        }
        bTmp = (i & 0x80) == 128;
        if (bTmp != isLocaleRequestGps) {
            isLocaleRequestGps = bTmp;
            changed = true;
        }
        // i > -1 keeps the stored interval when the key is missing; 0 is accepted and stored.
        i = optIntValue(settings, "lbs_sync_interval");
        if (i > -1 && i != lbsSyncInterval) {
            lbsSyncInterval = i;
            changed = true;
        }
        i = optIntValue(settings, "lbs_alert_interval");
        if (i > -1 && i != lbsAlertInterval) {
            lbsAlertInterval = i;
            changed = true;
        }
        i = optIntValue(settings, "lbs_locate_interval");
        if (i > -1 && i != lbsLocateInterval) {
            lbsLocateInterval = i;
            changed = true;
        }

        i = optIntValue(settings, "article_comment_max_text_length");
        if (i > -1 && i != articleCommentMaxTextLength) {
            articleCommentMaxTextLength = i;
            changed = true;
        }

        v = optStringValue(settings, "article_comment_too_long_tips");
        if (!StringUtils.equal(v, articleCommentTooLongTips)) {
            articleCommentTooLongTips = v;
            changed = true;
        }
        v = optStringValue(settings, "signin_tip");
        if (!StringUtils.equal(v, signinTip)) {
            signinTip = v;
            changed = true;
        }

        // The non-short-circuit | makes appFlags.parse run even when changed is already true.
        changed = appFlags.parse(settings) | changed;
        // Not counted as a change. The default is the current value, so a missing key keeps it,
        // and any positive number turns software drawing on.
        hardwareAccelDisabled = settings.optInt("disable_browser_hardware_accel", hardwareAccelDisabled ? 1 : 0) > 0;

        bTmp = settings.optBoolean("india_app_promotion_enable", indiaAppPromotionEnabled);
        if (bTmp != indiaAppPromotionEnabled) {
            indiaAppPromotionEnabled = bTmp;
            changed = true;
        }

        bTmp = settings.optBoolean("list_display_time_enabled", false);
        if (bTmp != listDisplayTimeEnabled) {
            listDisplayTimeEnabled = bTmp;
            changed = true;
        }
        bTmp = settings.optBoolean("enable_net_channel_select", enableNetChannelSelect);
        if (bTmp != enableNetChannelSelect) {
            enableNetChannelSelect = bTmp;
            changed = true;
        }

        i = settings.optInt("max_guide_count", maxGuideCount);
        if (i != maxGuideCount) {
            maxGuideCount = i;
            changed = true;
        }

        // When gallery_detail_style differs, the field is updated and result stays true; only when
        // it is equal does result take the accumulated changed flag.
        i = settings.optInt("gallery_detail_style", galleryDetailStyle);
        if (i != galleryDetailStyle) {
            galleryDetailStyle = i;
        } else {
            result = changed;
        }

        onSettingsApplied();
        settings.optJSONObject("ttuploader_config");
        // 初始化支持手机登录的区号
        JSONArray mobileLogin = settings.optJSONArray("mobile_login");
        // mobile_login may be absent, and RegionCodeSettings then gets null.
        RegionCodeSettings.getInstance().loadSettings(mobileLogin);
        return result;
    }

    /**
     * Writes guide and feed settings from AppConfig into two multi-process preference models, each
     * as one bulk edit. An exception in the second edit is logged and stops the remaining setValue
     * calls. The apk download config is written only when present, so a missing one keeps the
     * stored value.
     */
    private void applyServerConfig(final AppConfig appConfig) {
        if (appConfig == null) {
            return;
        }
        BuzzGuidePrefModel.INSTANCE.bulkUpdate(new Function1<MultiProcessSharedPrefModel.BulkEdit, Unit>() {
            @Override
            public Unit invoke(MultiProcessSharedPrefModel.BulkEdit bulkEdit) {
                BuzzGuidePrefModel.INSTANCE.saveSetting(appConfig.ugcbottomguidesetting, bulkEdit);
                return null;
            }
        });
        BuzzSharedPrefs.INSTANCE.bulkUpdate(new Function1<MultiProcessSharedPrefModel.BulkEdit, Unit>() {
            @Override
            public Unit invoke(MultiProcessSharedPrefModel.BulkEdit bulkEdit) {
                try {
                    BuzzSharedPrefs.INSTANCE.getWhatsAppIconAnimationStrategy()
                            .setValue(appConfig.whatsAppAnimationStrategySetting, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getShareApkName().setValue(appConfig.shareApkName, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getFeedImgPreloadEnable().setValue(appConfig.feedImgPreloadEnable, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getFeedPrefetchSetting().setValue(appConfig.buzzFeedPrefetchSetting, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getLuckyDrawConfig().setValue(appConfig.mLuckyDrawConfig, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getThumbnailEnable().setValue(appConfig.buzzThumbnailEnable, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getShareBannerCellSwitcher()
                            .setValue(appConfig.shareBannerCellSwitcher, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getKolRecommendLanguageList()
                            .setValue(appConfig.kolRecommendLanguageList, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getShowFollowTabBadge().setValue(appConfig.showFollowTabBadge, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getLoginStyle().setValue(appConfig.loginStyle, bulkEdit);
                    BuzzSharedPrefs.INSTANCE.getImpressionMinVisibilityPercent()
                            .setValue(appConfig.impressionMinVisibilityPercent, bulkEdit);
                    BuzzSharedPrefs.ApkDownloadConfig apkDownloadSetting = appConfig.apkDownloadSetting;
                    if (apkDownloadSetting != null) {
                        BuzzSharedPrefs.INSTANCE.getApkDownloadConfig().setValue(apkDownloadSetting, bulkEdit);
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                return null;
            }
        });
    }

    /**
     * Forwards only the image-load event setting to GlideLoadMonitor, and only when AppConfig
     * carries one.
     */
    private void saveFontSettings(AppConfig appConfig) {
        if (appConfig != null && appConfig.glideEventSetting != null) {
            GlideLoadMonitor.INSTANCE.setGlideEventSetting(appConfig.glideEventSetting);
        }
    }

    /**
     * A non-negative override from SettingsManager wins; otherwise the stored push detail back
     * strategy is returned.
     */
    public int getPermanentNotifyTimes() {
        if (SettingsManager.getInstance().getPushDetailBackStrategy() >= 0) {
            return SettingsManager.getInstance().getPushDetailBackStrategy();
        }
        return PushModelPrefs.getInstance().detailBackStrategy.getValue();
    }

    public static int getUseOkHttpMode() {
        return CoreState.useOkHttp;
    }

    public int getFontSize() {
        return fontSizePref;
    }

    public void setFontSize(int size) {
        permanentSettingKeys.add("font_size");
        this.fontSizePref = size;
        settingsPendingSave = true;
    }

    public int getVideoAutoplayMode() {
        return videoAutoplayUserPref < 0 ? videoAutoplayDefaultPref : videoAutoplayUserPref;
    }

    /**
     * Mode 2 never autoplays, mode 1 autoplays only on Wi-Fi, and any other mode, such as 0,
     * always autoplays.
     */
    public boolean isVideoAutoplayAllowed() {
        return getVideoAutoplayMode() != 2 && (getVideoAutoplayMode() != 1
                || NetworkUtils.getNetworkType(appContext) == NetworkUtils.NetworkType.WIFI);
    }

    public long getQueryTimeout() {
        return uploadGcmTokenInterval;
    }

    public int getVideoFetchLimit() {
        return uploadLeechErrorDetailProbability;
    }

    public void setVideoAutoplayUserPref(int videoAutoplay) {
        videoAutoplayUserPref = videoAutoplay;
    }

    /**
     * Both GIF getters prefer the user's choice; only while it is negative do they fall back to
     * their own default.
     */
    public int getGifAutoplayMode() {
        return gifAutoplayUserPref < 0 ? gifAutoplayDefaultPref : gifAutoplayUserPref;
    }

    public int getFeedGifAutoplayMode() {
        return gifAutoplayUserPref < 0 ? gifAutoplayFeedDefaultPref : gifAutoplayUserPref;
    }

    public void setGifAutoplayUserPref(int gifAutoplay) {
        gifAutoplayUserPref = gifAutoplay;
    }

    public long getNativeDelay() {
        return lastActivityTime;
    }

    public void setNativeDelay(long time) {
        lastActivityTime = time;
    }

    /**
     * Dispatches main-thread messages by code. 20 merges saved (repin) flags into cached articles,
     * 21 copies an updated article into the cache and tells item listeners, 22 and 105 relay item
     * and view-time changes, and 102 refreshes the app-log config and saves device ids on the
     * worker handler. 10005 and 10006 end a user-settings upload, 10008 and 10009 end a settings
     * fetch, and 10010 stores a push message id.
     */
    @SuppressWarnings("unchecked")
    @Override
    @TargetApi(3)
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20:
                // Malformed payloads are dropped without notice: a list element of another type
                // throws inside the try and lands in the empty catch.
                if (msg.obj == null) {
                    return;
                }
                try {
                    List<Article> articles = (List<Article>) msg.obj;
                    if (articles.isEmpty()) {
                        return;
                    }
                    for (Article article : articles) {
                        if (!article.mUserRepin) {
                            continue;
                        }
                        // Only sets the saved flag, never clears it, and the saved time only moves
                        // forward: a cached 100 with an incoming 200 becomes 200, while an
                        // incoming 50 leaves 100.
                        Article cached = articleCache.get(article.buildKey());
                        if (cached != null && !cached.mUserRepin) {
                            cached.mUserRepin = true;
                            if (cached.mUserRepinTime < article.mUserRepinTime) {
                                cached.mUserRepinTime = article.mUserRepinTime;
                            }
                        }
                    }
                } catch (Exception exp) {
                }
                break;
            case 21: {
                // Articles without a positive group id are dropped. When the article is cached,
                // the cache entry absorbs the update and is what listeners receive, so they all
                // share one instance.
                Article updated = msg.obj instanceof Article ? (Article) msg.obj : null;
                if (updated == null || updated.mGroupId <= 0L) {
                    return;
                }
                Article cached = articleCache.get(updated.buildKey());
                if (cached != null) {
                    cached.copyFrom(updated);
                    updated = cached;
                }
                for (ItemListener listener : itemListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onItemUpdated(updated);
                }
                break;
            }
            case 22:
                if (msg.obj instanceof SpipeItem) {
                    try {
                        // arg1 == 0 marks a deletion and arg2 == 1 forces the refresh path in
                        // dispatchArticleUpdate.
                        dispatchArticleUpdate((Article) msg.obj, msg.arg1 == 0, msg.arg2 == 1);
                    } catch (Exception exp) {
                        Logger.e("AppData", "exception in handlemsg : " + exp.toString());
                    }
                }
                break;
            case 102:
                ThreadPools.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyAppEvent();
                        // Device ids are saved only once both the install id and the device id are
                        // known; until then only the event is posted.
                        if (!StringUtils.isEmpty(AppLog.getInstallId())
                                && !StringUtils.isEmpty(DeviceRegisterManager.getDeviceId())) {
                            HashMap<String, String> deviceIds = new HashMap<>();
                            DeviceRegisterManager.putDeviceIds(deviceIds);
                            DeviceIdSaver.save(appContext, deviceIds);
                        }
                    }
                });
                break;
            case 105:
                if (msg.obj instanceof Long) {
                    try {
                        // obj carries the group id and arg1 0 means added, as updateItemState sets
                        // them.
                        notifyViewTime((Long) msg.obj, msg.arg1 == 0);
                    } catch (Exception exp) {
                        Logger.e("AppData", "exception in handlemsg : " + exp.toString());
                    }
                }
                break;
            case 10005:
                // Upload success marks the settings as sent and records the time that
                // maybeSyncSettings' one-day check reads.
                AppSettings.getInstance().setSendUserSettingsResult(appContext, true);
                setLastUserSettingsTime(System.currentTimeMillis());
                settingsPending = false;
                break;
            case 10006:
                settingsPending = false;
                break;
            case 10008:
                settingsRequesting = false;
                notifyAppSettingsChange();
                break;
            case 10009:
                settingsRequesting = false;
                break;
            case 10010: {
                if (!(msg.obj instanceof IdCache.IdEntry)) {
                    return;
                }
                int flag = msg.arg1;
                IdCache.IdEntry idEntry = (IdCache.IdEntry) msg.obj;
                if (Logger.debug()) {
                    Logger.d("PushService", "save MessageId = " + idEntry.toString());
                }
                // Only flag 1 records the id, and then saves state right away so the id survives a
                // crash.
                if (flag == 1) {
                    addIdEntry(idEntry);
                    saveAppState(appContext);
                }
                break;
            }
            default:
                break;
        }
    }

    public void setMessageTag(String id) {
        messageManager.updateUrl(id);
    }

    protected void notifyAppEvent() {
        EventBus.getDefault().post(new AppLogConfigUpdateEvent());
    }

    public List<CellRef> mergeCellRefs(List<CellRef> cellRefs) {
        return CellRefListUtils.mergeWithCache(articleCache, cellRefs);
    }

    /**
     * Acts only on detail links, and only when openNow is set. group_id is required: a missing or
     * non-numeric one throws and is logged. item_id and aggr_type default to 0, so a detail link
     * with query group_id=42&item_id=7 prefetches article (42, 7, 0).
     */
    public void handleDeepLink(String s, boolean openNow, String extra, JSONObject trace) {
        if (StringUtils.isEmpty(s)) {
            return;
        }
        try {
            Uri uri = Uri.parse(s);
            if ("detail".equals(uri.getHost())) {
                long groupId = Long.parseLong(uri.getQueryParameter("group_id"));
                String itemIdStr = uri.getQueryParameter("item_id");
                long itemId = !StringUtils.isEmpty(itemIdStr) ? Long.parseLong(itemIdStr) : 0L;
                String aggrTypeStr = uri.getQueryParameter("aggr_type");
                int aggrType = !StringUtils.isEmpty(aggrTypeStr) ? Integer.parseInt(aggrTypeStr) : 0;
                if (groupId > 0L && openNow) {
                    prefetchArticleDetail(new Article(groupId, itemId, aggrType));
                }
            }
        } catch (Exception e) {
            Logger.error("AppData", "", e);
        }
    }

    /**
     * Detail and main links are allowed unless the server closed active push alerts; any other
     * host, empty input or a parse failure gives false.
     */
    public boolean isDetailLinkAllowed(String link) {
        if (StringUtils.isEmpty(link)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(link);
            if ("detail".equals(uri.getHost()) || "main".equals(uri.getHost())) {
                return !closeActivePushAlert;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Warms the article store on a background api thread. It skips when offline, or when the
     * stored detail already has content or is marked loaded; otherwise it loads the detail, saving
     * the body only when nothing was stored, and preloads its video. Every Throwable is swallowed,
     * so a failed prefetch goes unnoticed.
     */
    void prefetchArticleDetail(final Article article) {
        if (appContext == null) {
            return;
        }
        if (article == null) {
            return;
        }
        new AbsApiThread() {
            @Override
            public void run() {
                try {
                    if (!NetworkUtils.isNetworkAvailable(appContext)) {
                        return;
                    }
                    // try to prefetch
                    ArticleStore store = ArticleStore.getInstance();
                    DetailData detailResultTmp = store.getDetail(article, true);
                    if (detailResultTmp != null) {
                        if (detailResultTmp.article != null && !StringUtils.isEmpty(detailResultTmp.article.mContent)) {
                            // html-cached detail
                            return;
                        }
                        if (detailResultTmp.article != null && detailResultTmp.article.mContentLoaded) {
                            return;
                        }
                    }
                    boolean needSaveBody = detailResultTmp == null || detailResultTmp.article == null;
                    DetailData detailResult = ArticleQueryThread.loadArticleDetail(store, article.mGroupId,
                            article.mItemId, article.mAggrType, needSaveBody, null, true);
                    if (detailResult != null && detailResult.article != null
                            && detailResult.article.mVideo != null) {
                        VideoPreloader.preloadPushVideo(appContext, detailResult.article);
                    }
                } catch (Throwable throwable) {
                }
            }
        }.start();
    }

    public ActionDbHelper getDefaultProvider() {
        return getProviderFor(null);
    }

    /**
     * Every item type, null included, resolves to the ArticleStore singleton, so the action and
     * impression methods below all write to the same store.
     */
    public ActionDbHelper getProviderFor(ItemType type) {
        return ArticleStore.getInstance();
    }

    public void clearFeedCache() {
        feedItemCache.clear();
    }

    public Fragment getFeedFragment() {
        return new AccountFragment();
    }

    public String getRepostHint() {
        return repostInputHint;
    }

    /**
     * Category "13" also has its view time persisted. When its state is first created in a tab,
     * the stored main feed time wins if it is later: a given 1000 with a stored 1500 keeps 1500.
     * Later calls store the new time, while other categories live only in memory. For a position
     * with no map, each call builds a state that is not kept.
     */
    public void setSessionTimeState(String category, long sessionTimeState, int position) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        SessionState state = getSessionState(category, position);
        if (state == null) {
            state = new SessionState(category);
            putSessionState(category, position, state);
            if (category.equals("13")) {
                Logger.d("AppData", "\u53d6\u672c\u5730\u4e3bFeed\u65f6\u95f4\u6233");
                long lastTs = AppLocalSettingModel.getInstance().getMainFeedViewTime();
                if (sessionTimeState < lastTs) {
                    sessionTimeState = lastTs;
                }
            }
        } else if (category.equals("13")) {
            Logger.d("AppData", "\u53ea\u5c06\u4e3bFeed\u65f6\u95f4\u6233\u6301\u4e45\u5316");
            AppLocalSettingModel.getInstance().setMainFeedViewTime(sessionTimeState);
        }
        state.viewTime = sessionTimeState;
        Logger.d("AppData", "Set view_time: " + new Date(sessionTimeState));
    }

    /**
     * Positions 3, 8, 9 and anything above 12 have no map and give null.
     */
    public SessionState getSessionState(String category, int position) {
        if (position == 0) {
            return viewTimeMapTab0.get(category);
        } else if (position == 1) {
            return viewTimeMapTab1.get(category);
        } else if (position == 2) {
            return viewTimeMapTab2.get(category);
        } else if (position == 4) {
            return viewTimeMapTab4.get(category);
        } else if (position == 5) {
            return viewTimeMapTab5.get(category);
        } else if (position == 6) {
            return viewTimeMapTab6.get(category);
        } else if (position == 7) {
            return viewTimeMapTab7.get(category);
        } else if (position == 10) {
            return viewTimeMapTab10.get(category);
        } else if (position == 11) {
            return viewTimeMapTab11.get(category);
        } else if (position == 12) {
            return viewTimeMapTab12.get(category);
        }
        return null;
    }

    private void putSessionState(String category, int position, SessionState state) {
        if (position == 0) {
            viewTimeMapTab0.put(category, state);
        } else if (position == 1) {
            viewTimeMapTab1.put(category, state);
        } else if (position == 2) {
            viewTimeMapTab2.put(category, state);
        } else if (position == 4) {
            viewTimeMapTab4.put(category, state);
        } else if (position == 5) {
            viewTimeMapTab5.put(category, state);
        } else if (position == 6) {
            viewTimeMapTab6.put(category, state);
        } else if (position == 7) {
            viewTimeMapTab7.put(category, state);
        } else if (position == 10) {
            viewTimeMapTab10.put(category, state);
        } else if (position == 11) {
            viewTimeMapTab11.put(category, state);
        } else if (position == 12) {
            viewTimeMapTab12.put(category, state);
        }
    }

    /**
     * A different session time invalidates paging, so both cursors and the refresh and load-more
     * times reset; the same time leaves the state untouched.
     */
    public void updateSessionTime(String category, long sessionTime, int position) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        SessionState state = getSessionState(category, position);
        if (state == null) {
            state = new SessionState(category);
            state.sessionTime = sessionTime;
            putSessionState(category, position, state);
        } else if (state.sessionTime != sessionTime) {
            state.sessionTime = sessionTime;
            state.topCursor = null;
            state.bottomCursor = null;
            state.lastRefreshTime = 0L;
            state.lastLoadMoreTime = 0L;
        }
    }

    /**
     * Resets every stored state in all ten tab maps but keeps the entries, so categories stay
     * registered.
     */
    public void resetSessionStates() {
        for (SessionState state : viewTimeMapTab0.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab1.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab2.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab4.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab5.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab6.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab7.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab10.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab11.values()) {
            state.reset();
        }
        for (SessionState state : viewTimeMapTab12.values()) {
            state.reset();
        }
    }

    public boolean hasArticleHosts() {
        return lastReadRefresh > 0;
    }

    /**
     * Returns 0 for anything that is not a detail link under one of the three accepted schemes,
     * lacks a positive group_id or fails to parse; a non-numeric id throws into the catch and also
     * gives 0. Otherwise the store decides the link type for that article.
     */
    public int resolveDetailLinkType(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return 0;
            }
            if (!scheme.equals("sslocal") && !scheme.equals("localsdk")
                    && !scheme.equals(AdsAppBaseActivity.getSnssdkScheme())) {
                return 0;
            }
            if (!"detail".equals(uri.getHost())) {
                return 0;
            }
            String groupIdStr = uri.getQueryParameter("group_id");
            long groupId = !StringUtils.isEmpty(groupIdStr) ? Long.valueOf(groupIdStr) : -1L;
            String itemIdStr = uri.getQueryParameter("item_id");
            long itemId = !StringUtils.isEmpty(itemIdStr) ? Long.valueOf(itemIdStr) : 0L;
            String aggrTypeStr = uri.getQueryParameter("aggr_type");
            int aggrType = !StringUtils.isEmpty(aggrTypeStr) ? Integer.valueOf(aggrTypeStr) : 0;
            if (groupId <= 0L) {
                return 0;
            }
            ArticleStore store = ArticleStore.getInstance();
            if (store == null) {
                return 0;
            }
            return store.getDetailLinkType(new Article(groupId, itemId, aggrType));
        } catch (Exception e) {
            return 0;
        }
    }

    public WebBridge createWebBridge(Context webContext, WebView webView, AppLogEvent extra) {
        return new JsBridgeHandler(webContext, webView, extra);
    }

    /**
     * Both dimensions must reach the pad minimums from resources; onLoad uses this to pick the
     * default font size.
     */
    public static boolean isLargeScreen(Context context, int w, int h) {
        Resources r = context.getResources();
        int minWidth = r.getDimensionPixelSize(R.dimen.large_pad_min_width);
        int minHeight = r.getDimensionPixelSize(R.dimen.large_pad_min_height);
        return w >= minWidth && h >= minHeight;
    }

    public static ColorFilter getSharedColorFilter() {
        return sColorFilter;
    }

    /**
     * Bits by event type: 0x20 for type 4, 0x1 for types 1 and 7 except names starting "subject_",
     * which need 0x2, and 0x4 for type 2; other types always pass. With mask 0x5, type 1 and type
     * 2 events pass but a "subject_" type 7 event does not.
     */
    @Override
    public boolean shouldLogEvent(int type, String name) {
        int mask = this.filterMask;
        if (mask < 0) {
            return true;
        }
        if (mask == 0) {
            return false;
        }
        switch (type) {
            case 4:
                return (mask & 0x20) > 0;
            case 1:
            case 7:
                if (name != null && name.startsWith("subject_")) {
                    return (mask & 0x2) > 0;
                }
                return (mask & 0x1) > 0;
            case 2:
                return (mask & 0x4) > 0;
            default:
                return true;
        }
    }

    /**
     * Refuses to run on the main thread, because the store work inside handleItemCommand runs on
     * the calling thread. Each item_remove or item_update command with a command id and item id is
     * applied, commands missing required fields throw and are skipped, and the ids of handled
     * commands are acknowledged in one request.
     */
    public void handleServerCommands(List<JSONObject> commands) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.e("AppData", "Try handle Delete or Update Group command in Main Thread");
            return;
        }
        if (commands == null) {
            Logger.e("AppData", "Commands is Null");
            return;
        }
        ArrayList<String> commandIds = new ArrayList<>();
        for (int i = 0; i < commands.size(); i++) {
            try {
                JSONObject command = commands.get(i);
                if (command == null) {
                    continue;
                }
                String cType = command.getString("command_type");
                if ("item_remove".equals(cType)) {
                    String cid = command.getString("command_id");
                    // This value is placed in the item-id position of the Article that
                    // handleItemCommand builds, with group id 0.
                    long groupId = command.getLong("item_id");
                    if (!StringUtils.isEmpty(cid) && handleItemCommand(cid, groupId, true)) {
                        commandIds.add(cid);
                    }
                } else if ("item_update".equals(cType)) {
                    String cid = command.getString("command_id");
                    long groupId = command.getLong("item_id");
                    if (!StringUtils.isEmpty(cid) && handleItemCommand(cid, groupId, false)) {
                        commandIds.add(cid);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (!commandIds.isEmpty()) {
            postCommandAcks(commandIds);
        }
    }

    /**
     * At most two attempts, stopping at the first response whose message is "success". An
     * exception and any other reply both count as a failed attempt, and after two failures the ids
     * are not sent again.
     */
    private void postCommandAcks(List<String> commandIds) {
        if (commandIds == null || commandIds.isEmpty()) {
            return;
        }
        // Try twice to report handled commands.
        for (int i = 0; i < 2; i++) {
            try {
                JSONArray array = new JSONArray();
                for (String id : commandIds) {
                    array.put(id);
                }
                JSONObject params = new JSONObject();
                params.put("command_ids", array);
                String response = NetApiClient.getInstance().post(AppApiUrls.commandAckUrl, params.toString());
                if ("success".equals(new JSONObject(response).getString("message"))) {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true as soon as the work is set up, so the command is acknowledged even if the store
     * call fails. A delete removes the article from the store and emits null; an update reads the
     * stored article, refreshes it and emits the article read before the refresh. Results move to
     * the main thread for dispatchArticleUpdate.
     */
    protected boolean handleItemCommand(String commandId, long groupId, final boolean delete) {
        if (StringUtils.isEmpty(commandId) || groupId <= 0L) {
            return false;
        }
        final Article needHandleArticle = new Article(0L, groupId, 0);
        Observable.unsafeCreate(new Observable.OnSubscribe<Article>() {
            @Override
            public void call(Subscriber<? super Article> subscriber) {
                ArticleStore store = ArticleStore.getInstance();
                Article item = null;
                if (delete) {
                    if (store != null) {
                        store.deleteArticle(needHandleArticle);
                    }
                    subscriber.onNext(null);
                } else {
                    if (store != null) {
                        item = store.getArticle(needHandleArticle);
                        store.refreshArticle(needHandleArticle);
                    }
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Article>() {
            @Override
            public void onNext(Article article) {
                // A null result stands for the requested article; the refresh is forced only when
                // the store had the article.
                dispatchArticleUpdate(article == null ? needHandleArticle : article, delete, article != null);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("AppData", "222" + e.getMessage());
            }

            @Override
            public void onCompleted() {
            }
        });
        return true;
    }

    /**
     * A deletion evicts the cached article and tells every item listener. Otherwise a refresh
     * thread starts when the caller asked for one or the article sits in the in-memory cache; a
     * rejected execution is ignored.
     */
    private void dispatchArticleUpdate(Article item, boolean deleted, boolean cacheOnly) {
        if (item == null) {
            return;
        }
        if (deleted) {
            // In case there was in cache, delete it
            articleCache.remove(item.buildKey());
            for (ItemListener listener : itemListeners) {
                if (listener != null) {
                    listener.onItemDeleted(item);
                }
            }
            return;
        }
        if (!cacheOnly) {
            cacheOnly = articleCache.get(item.buildKey()) != null;
        }
        if (cacheOnly) {
            try {
                new RefreshGroupThread(appContext, mainHandler, item).start();
            } catch (RejectedExecutionException ignore) {
            }
        }
    }

    public BrowserFragment getBrowserConfig() {
        return new WebBrowserFragment();
    }

    public boolean isPermanentNotifyEnabled() {
        return allowPermanentNotify > 0;
    }

    /**
     * Returns the Wi-Fi interval; the mobile interval has its own getter.
     */
    public int getPermanentNotifyRefreshInterval() {
        return permanentNotifyWifiInterval;
    }

    public int getPermanentNotifyMobileInterval() {
        return permanentNotifyMobileInterval;
    }

    public int getPermanentNotifyReplaceInterval() {
        return permanentNotifyReplaceInterval;
    }

    public int getPermanentNotifyRefreshCount() {
        return permanentNotifyRefreshCount;
    }

    public boolean isSmartViewSwitchOn() {
        return showSmartViewSwitch;
    }

    public String getInstantViewSwitchText() {
        return instantViewSwitchText;
    }

    /**
     * Builds the web view user agent: the base agent plus " JsSdk/2", then the app token and
     * version, then the network type unless offline. An empty or null base agent yields "" with no
     * suffixes.
     */
    public String getHttpAgentForWebView(Context context, WebView webView) {
        String userAgent = WebViewHelper.getUserAgent(context, webView);
        if (userAgent == null) {
            userAgent = "";
        }
        if (!StringUtils.isEmpty(userAgent)) {
            userAgent += " JsSdk/2";
        }
        if (StringUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        StringBuilder b = new StringBuilder(userAgent);
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(appContext);
        b.append(" TopBuzz/");
        b.append("8.3.0");
        if (networkType != NetworkUtils.NetworkType.NONE) {
            b.append(" NetType/");
            b.append(NetworkUtils.getNetworkTypeName(networkType));
        }
        return b.toString();
    }

    /**
     * Written straight to preferences at once rather than waiting for the next fillEditor save.
     */
    public void setKeyCategoryEditTipVisible(boolean visible) {
        categoryEditTipVisible = visible;
        SharedPreferences.Editor e = getAppPreferences(appContext).edit();
        e.putBoolean("key_category_edit_tip_visible", categoryEditTipVisible);
        SharedPrefsCompat.apply(e);
    }

    /**
     * Hands the location settings to the upload and location helpers on the worker handler,
     * reading the field values at the time the task runs.
     */
    public void updateSystemLocale(Context context) {
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                LocationUploadHelper uploadHelper = LocationUploadHelper.getInstance();
                Bundle data = new Bundle();
                data.putBoolean("is_sys_locale_upload", isSysLocaleUpload);
                data.putBoolean("is_locale_request_gps", isLocaleRequestGps);
                data.putInt("locale_upload_interval", lbsSyncInterval);
                uploadHelper.setConfig(data);
                LocationHelper.getInstance().setLocateInterval(lbsLocateInterval);
            }
        });
    }

    /**
     * Re-reads the host and its time from preferences on every call. The expiry below clears only
     * the fields in memory, not the stored values.
     */
    public String getEventSenderHost() {
        loadEventSenderPrefs();
        // A recorded host expires after two days.
        if (System.currentTimeMillis() - eventSenderHostRecordTime > 172800000L) {
            eventSenderHost = "";
            eventSenderHostRecordTime = 0L;
        }
        return eventSenderHost;
    }

    private void loadEventSenderPrefs() {
        if (appContext != null) {
            SharedPreferences preferences = appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
            eventSenderHost = preferences.getString("event_sender_host", "");
            eventSenderHostRecordTime = preferences.getLong("event_sender_host_record_time", 0L);
        }
    }

    /**
     * Uses whatever host is in memory, so it should follow getEventSenderHost as initNetworkConfig
     * does.
     */
    public void applyEventSenderHost() {
        EventSenderSettings.getInstance().setHost(eventSenderHost);
        EventSenderSettings.getInstance().setEnabled(true);
        EventsSender.inst().setHost(eventSenderHost);
        EventsSender.inst().setSenderEnable(true);
    }

    /**
     * An empty system http.agent is returned unchanged; otherwise the app name and version token
     * is appended to it.
     */
    protected String getHttpAgent() {
        String systemUA = System.getProperty("http.agent");
        if (StringUtils.isEmpty(systemUA)) {
            return systemUA;
        }
        return !StringUtils.isEmpty("8.3.0") ? systemUA + " BuzzVideo/8.3.0" : systemUA;
    }

    public int getArticleCommentMaxLength() {
        return articleCommentMaxTextLength;
    }

    public String getArticleCommentTooLongTips() {
        return articleCommentTooLongTips;
    }

    /** The server's line shown above the sign-in buttons; empty when it sent none. */
    public String getSigninTip() {
        return signinTip;
    }

    /**
     * Created once on first use, with the app preferences.
     */
    public LastReadDataManager getLastReadDataManager() {
        if (lastReadDataManager == null) {
            lastReadDataManager = LastReadDataManager.getInstance(getAppPreferences(appContext));
        }
        return lastReadDataManager;
    }

    public Article getArticleFromCache(String categoryKey) {
        return articleCache != null ? articleCache.get(categoryKey) : null;
    }

    /**
     * Also drops every feed load state, not only the articles.
     */
    public void clearArticleCache() {
        articleCache.clear();
        clearFeedCache();
    }

    /**
     * Keeps an Article's ext JSON in step with its like state: user_like and like_count are
     * written into it, an empty ext JSON starting a new object, and the article is saved through
     * the store. JSON or store errors are swallowed, so the ext JSON may stay unchanged.
     */
    protected void updateArticleJson(int type, SpipeItem item) {
        if (item == null) {
            return;
        }
        ActionDbHelper provider = getProviderFor(item.mItemType);
        if (provider != null && provider instanceof ArticleStore && item instanceof Article) {
            Article article = (Article) item;
            try {
                JSONObject obj;
                if (StringUtils.isEmpty(article.mExtJson)) {
                    obj = new JSONObject();
                } else {
                    obj = new JSONObject(article.mExtJson);
                }
                obj.put("user_like", article.mUserLike);
                obj.put("like_count", article.mLikeCount);
                article.mExtJson = obj.toString();
                ((ArticleStore) provider).updateArticle(article);
            } catch (Exception e) {
            }
        }
    }

    /**
     * To save any kind of numeric value outside of phone settings.
     *
     * @param name
     *     A unique name of the numeric value you want to save
     * @param value
     *     The value you want to save
     */
    public void putAppInt(String name, int value) {
        // Negative values and empty names are ignored, and so is a missing context.
        if (appContext != null && !StringUtils.isEmpty(name) && value >= 0) {
            SharedPreferences.Editor e = getAppPreferences(appContext).edit();
            e.putInt(name, value);
            SharedPrefsCompat.apply(e);
        }
    }

    /**
     * To retrieve a numeric value out of phone settings.
     *
     * @param name
     *     The unique name of the numeric value you want to get.
     */
    public int getAppInt(String name) {
        // Missing keys, empty names and a missing context all read as 0, so a stored 0 and no
        // value look the same.
        if (appContext != null && !StringUtils.isEmpty(name)) {
            return getAppPreferences(appContext).getInt(name, 0);
        }
        return 0;
    }

    /**
     * True only for a positive id that matches the logged-in user while online. A toast explains
     * the not-logged-in and offline cases, while a different user fails without a message.
     */
    public boolean canUseCurrentUser(long userId) {
        if (userId <= 0L) {
            return false;
        }
        SocialAccountManager manager = SocialAccountManager.getInstance();
        if (!manager.isLoggedIn()) {
            ViewUtils.showToast(appContext, R.string.ss_hint_not_login);
            return false;
        }
        if (manager.getUserId() != userId) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ViewUtils.showToast(appContext, R.string.ss_error_network_error);
            return false;
        }
        return true;
    }

    public void addItemListener(ItemListener listener) {
        itemListeners.add(listener);
    }

    public void removeItemListener(ItemListener listener) {
        itemListeners.remove(listener);
    }

    @Override
    public void onLoad(Context context) {
        if (SharedPrefMigrator.needMigrate(context)) {
            SharedPrefMigrator.migrate(context);
        }
        SharedPreferences pref = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        lastVersionCode = pref.getInt("last_version_code", 0);
        indiaAppPromotionEnabled = pref.getBoolean("india_app_promotion_enable", false);
        defaultSettingLoaded = pref.getBoolean("default_setting_loaded", false);
        keepNotifyCount = pref.getInt("keep_notify_count", 0);
        maxNotifyCount = pref.getInt("max_notify_count", 0);
        notifyFreshPeriod = pref.getInt("notify_fresh_period", 0);
        interceptUrls = pref.getString("intercept_urls", "");
        try {
            interceptUrlList.clear();
            if (interceptUrls.length() > 0) {
                parseJsonArray(new JSONArray(interceptUrls), interceptUrlList);
            }
        } catch (Exception e) {
        }
        httpRefererValue = pref.getString("http_referer", null);
        unifyApiUserAgentValue = pref.getInt("unify_api_useragent", -1);
        PushNotifyStatusController.loadLocalData(pref);
        pushPopupEnabled = pref.getBoolean("push_popup_enabled", true);
        lastFeedbackTime = pref.getLong("last_get_all_feedback_time", 0L);
        shareTemplates = pref.getString("share_templates", getDefaultUserAgentJson());
        closeActivePushAlert = pref.getBoolean("close_active_push_alert", false);
        reportOptionsJson = pref.getString("report_options", null);
        reportCommentOptionsJson = pref.getString("report_comment_options", null);
        reportUserProfileJson = pref.getString("report_user_profile", null);
        feedActionsJson = pref.getString("feed_actions", null);
        // An empty string loads no ids.
        idCache.load(pref.getString("notify_message_ids", ""));
        firstLocalActivateTime = pref.getLong("first_local_activate_time", -1L);
        long now = System.currentTimeMillis();
        // A missing (-1) or future first-activation time is replaced with now and saved on the
        // next pause.
        if (firstLocalActivateTime < 0L || firstLocalActivateTime > now) {
            firstLocalActivateTime = now;
            settingsPendingSave = true;
        }
        CoreState.allowSettingsNotifyEnable = pref.getInt("allow_settings_notify_enable", 1);
        showFeedbackAlert = pref.getBoolean("show_feedback_alert", false);
        // Default font size: 0 on normal screens, and on large screens 3 when density is at least
        // 300 dpi and the display meets the pad minimums, else 2. A large-screen device at 320 dpi
        // meeting both minimums gets 3, while one at 240 dpi gets 2.
        boolean isLargeScreen = context.getResources().getBoolean(R.bool.is_large_screen);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean useLargeFontSize = metrics.densityDpi >= 300;
        int defaultFontSize = isLargeScreen
                ? (useLargeFontSize && isLargeScreen(context, metrics.widthPixels, metrics.heightPixels) ? 3 : 2)
                : 0;
        fontSizePref = pref.getInt("font_size_pref", defaultFontSize);
        if (fontSizePref < 0 || fontSizePref > 3) {
            fontSizePref = 0;
        }
        // Any stored permanent_notify_enable, even false, counts as a choice, so server values are
        // not applied afterwards.
        permanentNotifySet = pref.contains("permanent_notify_enable");
        articleHostList = pref.getString("article_host_list", "");
        articleContentHostList = pref.getString("article_content_host_list", "");
        // The host lists are pushed to ArticleQueryThread here too, so stored hosts take effect
        // before the first settings fetch.
        ArticleQueryThread.setDetailHosts(parseStringList(articleHostList));
        ArticleQueryThread.setListHosts(parseStringList(articleContentHostList));
        repostInputHint = pref.getString("repost_input_hint", "");
        CoreState.useOkHttp = pref.getInt("use_ok_http", 0);
        detailReportText = pref.getString("detail_report_text", "");
        allowPermanentNotify = pref.getInt("allow_permanent_notify", 0);
        permanentNotifyEnable = pref.getBoolean("permanent_notify_enable", false);
        permanentNotifyMobileInterval = pref.getInt("permanent_notify_mobile_refresh_interval", 3600);
        permanentNotifyWifiInterval = pref.getInt("permanent_notify_wifi_refresh_interval", 1200);
        permanentNotifyReplaceInterval = pref.getInt("permanent_notify_replace_interval", 6);
        permanentNotifyRefreshCount = pref.getInt("permanent_notify_refresh_count", 5);
        showSmartViewSwitch = pref.getBoolean("show_smart_view_switch", false);
        instantViewSwitchText = pref.getString("instant_view_switch_text", "");
        floatInstantViewGuideText = pref.getString("float_instant_view_guide_text", "");
        isSysLocaleUpload = pref.getBoolean("is_sys_locale_upload", true);
        isLocaleRequestGps = pref.getBoolean("is_locale_request_gps", false);
        lbsSyncInterval = pref.getInt("lbs_sync_interval", 300);
        lbsAlertInterval = pref.getInt("lbs_alert_interval", 7200);
        lbsLocateInterval = pref.getInt("lbs_locate_interval", 600);
        eventSenderHost = pref.getString("event_sender_host", "");
        eventSenderHostRecordTime = pref.getLong("event_sender_host_record_time", 0L);
        articleCommentMaxTextLength = pref.getInt("article_comment_max_text_length", 2000);
        articleCommentTooLongTips = pref.getString("article_comment_too_long_tips", "");
        signinTip = pref.getString("signin_tip", "");
        categoryEditDotVisible = pref.getBoolean("key_category_edit_dot_visible", true);
        lastCategoryEditDotTime = pref.getLong("key_last_category_edit_dot_time", 0L);
        categoryEditTipVisible = pref.getBoolean("key_category_edit_tip_visible", true);
        commentLoginStyle = pref.getInt("comment_login_style", 1);
        commentLoginLabel = pref.getString("comment_login_label", "");
        styleName = pref.getString("style", "page");
        alertLabel = pref.getString("alert_label", "");
        gifAutoplaySettings = pref.getBoolean("gif_autoplay_settings", false);
        videoCacheSwitch = pref.getBoolean("video_cache_switch", true);
        videoCacheMaxSize = pref.getInt("video_cache_max_size", 524288);
        videoCacheMaxSize4g = pref.getInt("video_cache_max_size_4g", 524288);
        meBadgeStyle = pref.getString("me", ".");
        subscribeBadgeStyle = pref.getString("tab_badge_style_subscribe", ".");
        gifBadgeStyle = pref.getString("tab_badge_style_gif", "");
        localBadgeStyle = pref.getString("tab_badge_style_local", "");
        funnyBadgeStyle = pref.getString("tab_badge_style_funny", "");
        storiesBadgeStyle = pref.getString("tab_badge_style_stories", "");
        followInMetab = pref.getInt("follow_in_metab", -1);
        pullGuideAnimationRepeatTimes = pref.getInt("pull_to_refresh_guide_animation_repeat_times", 2);
        didShowPullGuide = pref.getBoolean("did_show_pull_to_refresh_guide", false);
        serverTimeDiff = pref.getLong("key_server_time_diff", 0L);
        flagSwitchHttp = pref.getBoolean("flag_switch_http", false);
        appNotificationState.load(context);
        shareStyleState.load(context);
        feedbackState.load(context);
        notificationState.load(context);
        updateBadgeInterval = pref.getLong("update_metab_badge_interval_forsp", 1800L);
        listDisplayTimeEnabled = pref.getBoolean("list_display_time_enabled", false);
        enableNetChannelSelect = pref.getBoolean("enable_net_channel_select", false);
        useAsyncMediaPlayer = pref.getBoolean("use_async_mediaplayer", true);
        preloadChannel = pref.getInt("preload_channel", 0);
        bottomTabRefreshLoadMoreTimes = pref.getInt("bottom_tab_refresh_tip_load_more_times", 3);
        bottomTabRefreshTipEnable = pref.getBoolean("bottom_tab_refresh_tip_enable", false);
        bottomTabRefreshDuration = pref.getFloat("bottom_tab_refresh_tip_duration", 15.0F);
        hideVideoTitlebarDelay = pref.getLong("hide_video_titlebar_delay", 0L);
        uploadLeechErrorDetailProbability = pref.getInt("upload_leech_error_detail_probability", 0);
        videoTimeExpires = pref.getInt("video_time_expires", 3600);
        useMediaPlayerType = pref.getInt("use_mediaplayer_type", 2);
        showVideoVolumeIcon = pref.getBoolean("show_video_volumn_icon", true);
        video4gCacheSwitch = pref.getBoolean("4g_video_cache_switch", false);
        videoScaleEnable = pref.getBoolean("video_scale_enable", false);
        syncAdapterInterval = pref.getLong("sync_adapter_interval", JobModel.DEFAULT_SYNC_WAKE_UP_INTERVAL);
        doubleVideoV410Style = pref.getInt("double_video_v410_style", 7);
        videoSwipeMode = pref.getInt("enable_video_swipe", 0);
        thumbnailShowStyle = pref.getInt("thumbnail_show_style", 0);
        enableMiscV3Policy = pref.getInt("enable_misc_v3_policy", 1);
        showLiveVideoIntroV460 = pref.getBoolean("show_live_video_intro_v460", true);
        showDoubleListSwipeGuide = pref.getBoolean("show_double_list_swipe_guide", true);
        //详情页视频结束广告显示次数
        detailPostVideoAdShowCount = pref.getInt("detail_post_video_ad_show_count", 1);
        enable430LikeAnim = pref.getBoolean("enable_430_like_anim", true);
        DoubleTapTipManager.getInstance().enabled = pref.getBoolean("enable_double_tap_like", true);
        DoubleTapTipManager.getInstance().maxShowTimes = pref.getInt("double_tap_tip_max_show_times", 1);
        DoubleTapTipManager.getInstance().delayMillis = pref.getInt("double_tap_tip_duration", 3000);
        showCommentListHeadEntryFlag = pref.getBoolean("show_comment_list_head_entry", false);
        showLiveVideoLocalSwitch = pref.getBoolean("show_live_video_local_switch", true);
        showDoubleListSwipeGuideSecond = pref.getBoolean("show_double_list_swipe_guide_second", true);
        showLiveVideoMaxTimes = pref.getInt("show_live_video_max_times", 3);
        releasePreloadWhenPlay = pref.getBoolean("relaese_preload_when_play", false);
        use440CommentStyle = pref.getBoolean("use_440_comment_style", false);
        enableDoubleListHorizontal = pref.getBoolean("enable_double_list_horizontal", false);
        videoCacheSizeBitrateConfig = pref.getString("video_cache_size_bitrate_config", "");
        // Must follow the read of videoCacheSizeBitrateConfig just above, since it parses that
        // field.
        parseCacheSizes();
        videoRateConfig = pref.getString("video_rate_config", "");
        // Skipped when AppInitConfig already supplied these values; they then come from
        // registerInitConfig in the constructor.
        if (!AppInitConfig.getInstance().isConfigLoaded()) {
            PushNotifyStatusController.loadLocalData(pref);
            appShortcutShowed = pref.getBoolean("app_shortcut_showed", false);
            fetchDeeplink = pref.getBoolean("fetch_deeplink", true);
            fetchFirebaseDynamicLink = pref.getBoolean("fetch_firebase_dynamic_link", true);
            uploadGcmTokenInterval = pref.getLong("upload_gcm_token_interval", 86400L);
            String defaultLanguage = LocaleUtils.toLanguageCode(getSystemLocale());
            // The language falls back to the system locale's code when none is stored.
            AppLocaleResolver.getInstance().setCurrentLanguage(pref.getString("internal_language", defaultLanguage));
            doubleVideoV410Style = pref.getInt("double_video_v410_style", 7);
            videoEndingViewStyle = pref.getBoolean("video_ending_view_style", true);
            searchButtonVersion = pref.getString("search_button_version", getDefaultSearchVersion());
            didClickVideoTab = pref.getBoolean("did_click_video_tab", false);
            maxGuideCount = pref.getInt("max_guide_count", 1);
            didShowPullGuide = pref.getBoolean("did_show_pull_to_refresh_guide", false);
            pullGuideEnabled = pref.getBoolean("pull_to_refresh_guide_enable", true);
            showIntroductionCount = pref.getInt("show_introduction_count", 0);
            pullGuideLaunchTimes = pref.getInt("pull_to_refresh_guide_launch_times", 2);
            lastReadRefresh = pref.getInt("last_read_refresh", 1);
            gifClickToDetail = pref.getInt("gif_click_to_detail", 1);
            gifAutoplayFeedDefaultPref = pref.getInt("gif_autoplay_feed_default_pref", 1);
            gifAutoplayDefaultPref = pref.getInt("gif_autoplay_default_pref", 1);
            videoAutoplayDefaultPref = pref.getInt("video_autoplay_default_pref", 2);
            videoAutoplayUserPref = pref.getInt("video_autoplay_user_pref", -1);
            gifAutoplayUserPref = pref.getInt("gif_autoplay_user_pref", -1);
            showVideoShareCount = pref.getBoolean("show_video_share_count", true);
            showUndigForListVideo = pref.getBoolean("show_undig_for_list_video", true);
            showCommentForListVideo = pref.getBoolean("show_comment_for_list_video", true);
            videoListTitleRobot = pref.getBoolean("video_list_title_robot", false);
            pullGuideAnimationRepeatTimes = pref.getInt("pull_to_refresh_guide_animation_repeat_times", 2);
            pullGuideStyle = pref.getInt("pull_to_refresh_guide_style", 1);
            lastVersionCode = pref.getInt("last_version_code", 0);
            appRegisterTime = pref.getLong("app_register_time", 0L);
            appActiveCount = pref.getLong("app_active_count", 0L);
            currentVersionActiveCount = pref.getLong("current_version_active_count", 0L);
        }
        galleryDetailStyle = pref.getInt("gallery_detail_style", 0);
        appFlags.load(context);
    }

    public int getVideoTimeExpires() {
        return videoTimeExpires;
    }

    /**
     * A stored version code of 0 or less, meaning no earlier save, counts as a new install.
     */
    public boolean isNewInstall() {
        if (getLastVersionCode() <= 0) {
            Logger.d("AppData", "App new install");
            return true;
        }
        Logger.d("AppData", "App upgrade");
        return false;
    }

    public boolean isGifAutoplaySettingsOn() {
        return gifAutoplaySettings;
    }

    public boolean isFetchDeeplink() {
        return fetchDeeplink;
    }

    public boolean isFetchFirebaseDynamicLink() {
        return fetchFirebaseDynamicLink;
    }

    public int getKeepNotifyCount() {
        return keepNotifyCount;
    }

    public int getMaxNotifyCount() {
        return maxNotifyCount;
    }

    public int getNotifyFreshPeriod() {
        return notifyFreshPeriod;
    }

    /**
     * The first call initializes modules and core components once; every call, the first included,
     * then runs onAppStart.
     */
    public void onAppCreate(Context context) {
        if (isInitialized) {
            onAppStart(context);
            return;
        }
        isInitialized = true;
        initModules(context);
        initCoreComponents(context);
        onAppStart(context);
    }

    /**
     * Only an activity context registers the device and checks for an upgrade; an application
     * context returns early. The fixed 830 is compared with the previous run's code.
     */
    protected void onAppStart(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        DeviceRegisterManager.init(context);
        if (830 != lastVersionCode) {
            AppInitConfig.getInstance().markVersionUpgrade();
        }
    }

    private void markMainInitDone() {
        if (mainInitDone) {
            return;
        }
        mainInitDone = true;
    }

    /**
     * -1 means no status bar color override, and non-activity contexts are skipped.
     */
    private void applyStatusBarColor(Context context) {
        if (statusBarColor != -1 && context instanceof Activity) {
            StatusBarUtils.setStatusBarColor((Activity) context, statusBarColor);
        }
    }

    /**
     * Loads settings from preferences only when AppInitConfig did not supply them, then applies
     * the HTTP user agent either way.
     */
    protected void initModules(Context context) {
        if (!AppInitConfig.getInstance().isConfigLoaded()) {
            settingsManager.loadSettings(appContext);
        }
        onSettingsSynced();
    }

    protected SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * Clears the dirty flag before saving, so a change made during the save marks state dirty
     * again. Then push status, the AppSettings store and the account manager each save.
     */
    public void saveAppState(Context context) {
        settingsPendingSave = false;
        PushNotifyStatusController.handleSaveData(context);
        settingsManager.saveSettings(context);
        SocialAccountManager.getInstance().saveSettings(context);
    }

    /**
     * Internal URLs are never intercepted; any other URL is intercepted when it starts with a
     * listed prefix, and an empty list intercepts nothing.
     */
    public boolean isInterceptUrl(String url) {
        if (url == null) {
            return false;
        }
        if (IntentHelper.isInternalUrl(url)) {
            return false;
        }
        for (String prefix : interceptUrlList) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPullEnabled() {
        return pullEnabled;
    }

    @Override
    public void onActionsSent(List<ConfigEntry> items) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null && items != null && !items.isEmpty()) {
            provider.saveImpressions(items, false, true);
        }
    }

    @Override
    public void onActionsExpired(List<ConfigEntry> items) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null && items != null && !items.isEmpty()) {
            provider.saveImpressions(items, false, true);
        }
    }

    @Override
    public void saveActions(List<ConfigEntry> items, boolean upload, boolean immediateUpload) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null && items != null && !items.isEmpty()) {
            synchronized (this) {
                provider.saveImpressions(items, upload, immediateUpload);
            }
        }
    }

    @Override
    public void onActionsUploadResult(long token, List<ConfigEntry> items, int uploadCount) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null && items != null) {
            synchronized (this) {
                provider.loadImpressions(token, items, uploadCount);
            }
        }
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getShareTemplates() {
        return shareTemplates;
    }

    /**
     * Leaves the web view's own agent in place when the built agent is empty.
     */
    public void setWebViewUserAgent(WebView webView) {
        if (webView != null) {
            String userAgent = getHttpAgentForWebView(webView.getContext(), webView);
            if (!StringUtils.isEmpty(userAgent)) {
                webView.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    /**
     * Falls back to a fixed referer when the server sent none; an empty string from the server is
     * returned as is.
     */
    public String getHttpReferer() {
        String referer = httpRefererValue;
        if (referer == null) {
            return "http://nativeapp.example";
        }
        return referer;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    /** Shows the points a task earned (the points screens). */
    private final TPointsRewardHelper tPointsRewardHelper = new TPointsRewardHelper();

    public TPointsRewardHelper getTPointsRewardHelper() {
        return tPointsRewardHelper;
    }

    /**
     * Parsed once and cached; applySettings nulls the cache when the JSON changes. Callers get the
     * cached list itself, so changes they make persist until the next reset.
     */
    public List<ReportItem> getReportOptionList() {
        if (reportOptionList != null) {
            return reportOptionList;
        }
        reportOptionList = new ArrayList<>();
        parseReportItems(reportOptionsJson, reportOptionList);
        return reportOptionList;
    }

    public List<ReportItem> getReportExtraList() {
        if (reportExtraListCache != null) {
            return reportExtraListCache;
        }
        reportExtraListCache = new ArrayList<>();
        return reportExtraListCache;
    }

    public List<ReportItem> getReportCommentList() {
        if (reportCommentListCache != null) {
            return reportCommentListCache;
        }
        reportCommentListCache = new ArrayList<>();
        parseReportItems(reportCommentOptionsJson, reportCommentListCache);
        return reportCommentListCache;
    }

    public List<ReportItem> getReportUserProfileList() {
        if (reportUserProfileListCache != null) {
            return reportUserProfileListCache;
        }
        reportUserProfileListCache = new ArrayList<>();
        parseReportItems(reportUserProfileJson, reportUserProfileListCache);
        return reportUserProfileListCache;
    }

    /**
     * Expects an array of objects with an integer type and a string text, and keeps only items
     * passing isValid. A malformed element stops parsing there, keeping the items already added.
     */
    protected void parseReportItems(String statusString, List<ReportItem> result) {
        if (StringUtils.isEmpty(statusString)) {
            return;
        }
        try {
            JSONArray json = new JSONArray(statusString);
            int arrayLen = json.length();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject loopObj = json.getJSONObject(i);
                ReportItem item = new ReportItem();
                item.type = loopObj.getInt("type");
                item.content = loopObj.getString("text");
                if (item.isValid()) {
                    result.add(item);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public DislikeConfig getFeedActionsModel() {
        if (feedActionsModel != null) {
            return feedActionsModel;
        }
        feedActionsModel = parseFeedActions(feedActionsJson);
        return feedActionsModel;
    }

    /**
     * Null for empty or unparsable JSON, so getFeedActionsModel tries the parse again on every
     * call while it stays null.
     */
    protected DislikeConfig parseFeedActions(String statusString) {
        if (StringUtils.isEmpty(statusString)) {
            return null;
        }
        try {
            return GsonHolder.getGson().fromJson(statusString, DislikeConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty config keeps the previous sizes. Missing keys give 3000 and 5000, and so does bad
     * JSON.
     */
    private void parseCacheSizes() {
        if (StringUtils.isEmpty(videoCacheSizeBitrateConfig)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(videoCacheSizeBitrateConfig);
            cache4gSize = obj.optLong("4GCacheSize", 3000L);
            cacheWifiSize = obj.optLong("wifiCacheSize", 5000L);
        } catch (Exception e) {
            cache4gSize = 3000L;
            cacheWifiSize = 5000L;
        }
    }

    public String getAppVersionLabel() {
        return "v" + "8.3.0" + " Build " + "gp" + "_" + "8c22bbd_20190425";
    }

    /**
     * Sets the flag, then tells every refresh listener at once.
     */
    public void setRefreshPending(boolean pending) {
        refreshPending = pending;
        refreshSettingsOnResume();
    }

    public void setFeedbackAlert(boolean makeAlert) {
        showFeedbackAlert = makeAlert;
    }

    public boolean isFeedbackAlertShown() {
        return showFeedbackAlert;
    }

    public void setFeedbackTime(long ts, Context context) {
        lastFeedbackTime = ts;
    }

    public long getFeedbackTime() {
        return lastFeedbackTime;
    }

    protected void setLastUserSettingsTime(long uploadTime) {
        SharedPreferences.Editor e = getAppPreferences(appContext).edit();
        e.putLong("last_send_user_settings_time", uploadTime);
        SharedPrefsCompat.apply(e);
    }

    protected long getLastSendSettingsTime() {
        return getAppPreferences(appContext).getLong("last_send_user_settings_time", 0L);
    }

    public long getAppActiveCount() {
        return appActiveCount;
    }

    public long getCurrentVersionActiveCount() {
        return currentVersionActiveCount;
    }

    /**
     * Divides appRegisterTime by 1000.0, so 1500 gives 1.5.
     */
    public double getAppActiveSeconds() {
        double registerTime = appRegisterTime;
        return registerTime / 1000.0;
    }

    public void syncSettingsNow() {
        syncSettings(false);
    }

    /**
     * Uploads the changed user settings, or all four with ignoreTime. The change set is cleared
     * even when nothing is sent because the device is offline. The sent flag is cleared before the
     * network check, so maybeSyncSettings later sends everything again.
     */
    public void syncSettings(boolean ignoreTime) {
        if (settingsPending) {
            return;
        }
        pendingSettingsJson = new JSONObject();
        collectSettingItems(ignoreTime);
        permanentSettingKeys.clear();
        if (pendingSettingsJson.length() == 0) {
            return;
        }
        AppSettings.getInstance().setSendUserSettingsResult(appContext, false);
        String settings = pendingSettingsJson.toString();
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        settingsPending = true;
        new SettingUploadThread(appContext, mainHandler, settings, true).start();
    }

    protected void addSettingItem(String key, int value) {
        try {
            pendingSettingsJson.put(key, value);
        } catch (Exception e) {
            Logger.w("AppData", "addSettingItem exception: " + e);
        }
    }

    /**
     * Uploads user settings when they were never synced or the last upload is older than a day.
     */
    public void maybeSyncSettings() {
        boolean synced = AppSettings.getInstance().getSendUserSettingsResult(appContext);
        long sendTime = getLastSendSettingsTime();
        // 86400000 ms is one day; a time never recorded reads as 0 and is always overdue.
        boolean isSendOverTime = System.currentTimeMillis() - sendTime >= 86400000L;
        if (!synced || isSendOverTime) {
            syncSettings(true);
        }
    }

    public static synchronized void refreshNotifySettings(Context context) {
    }

    public void onApnNotifyChanged(Boolean enabled) {
        permanentSettingKeys.add("apn_notify");
    }

    /**
     * Enabled is the default, so it is stored by removing the key; only a disabled choice is
     * written.
     */
    public void setPushPopupEnabled(boolean enableAlert) {
        if (pushPopupEnabled == enableAlert) {
            return;
        }
        pushPopupEnabled = enableAlert;
        SharedPreferences.Editor e = getAppPreferences(appContext).edit();
        if (pushPopupEnabled) {
            e.remove("push_popup_enabled");
        } else {
            e.putBoolean("push_popup_enabled", enableAlert);
        }
        SharedPrefsCompat.apply(e);
    }

    public boolean isPushPopupEnabled() {
        return pushPopupEnabled;
    }

    public boolean isLocalTestBuild() {
        try {
            // Compares the fixed build channel "gp" with the two test channels, so in this build
            // it returns false.
            return "local_test".equals("gp") || "local_dev".equals("gp");
        } catch (Exception e) {
        }
        return false;
    }

    /** The feed's image-position style; AppInitConfig keeps it ("ui_style_feed_image_position"). */
    public int newVersionFlag = 0;

    /** Whether the server's settings ask to offer the India edition of the app ("india_app_promotion_enable"). */
    public boolean indiaAppPromotionEnabled = false;

    public int getNewVersionFlag() {
        return newVersionFlag;
    }

    public boolean isIndiaAppPromotionEnabled() {
        return indiaAppPromotionEnabled;
    }

    public boolean isAppShortcutShowed() {
        return appShortcutShowed;
    }

    public void setAppShortcutShowed(boolean shortcutShowed) {
        this.appShortcutShowed = shortcutShowed;
        settingsPendingSave = true;
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    /**
     * Skips while an upload is in flight. The upload runs on the thread-pool scheduler, and the
     * flag is cleared on the main thread when the result arrives.
     */
    public void uploadGcmToken(Context context, final boolean force, final int retryCount) {
        if (uploadingGcmToken) {
            return;
        }
        Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> obSubscriber) {
                uploadingGcmToken = true;
                boolean done = doUploadGcmToken(retryCount, force);
                if (obSubscriber != null && !obSubscriber.isUnsubscribed()) {
                    obSubscriber.onNext(done);
                }
                obSubscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.getScheduler()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<Boolean>() {
              @Override
              public void onNext(Boolean done) {
                  uploadingGcmToken = false;
              }

              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
              }
          });
    }

    private boolean doUploadGcmToken(int retryCount, boolean force) {
        // The SDK result code 11 counts as success.
        return SendGCMTokenThread.uploadGcmTokenUseSdk(appContext.getApplicationContext(), retryCount, force) == 11;
    }

    /**
     * Fetches when more than an hour (3600000 ms) passed since the last applied result with the
     * network up, and more than two minutes (120000 ms) passed since the last request; the
     * SettingsManager force flag bypasses both timers and the network check. Example: last result
     * 61 minutes ago but last request 1 minute ago means no fetch yet.
     */
    public void checkFetchSettings(Context context) {
        long now = System.currentTimeMillis();
        if (context != null && !settingsRequesting) {
            if ((now - lastSettingsFetchTime > 3600000L && NetworkUtils.isNetworkAvailable(context)
                    || SettingsManager.getInstance().isForceFetchSettings())
                    && (now - lastSettingsRequestTime > 120000L || SettingsManager.getInstance().isForceFetchSettings())) {
                requestSettings();
            }
        }
    }

    /**
     * Also asks for default settings while none were applied yet; the result returns through
     * settingsCallback.
     */
    public void requestSettings() {
        lastSettingsRequestTime = System.currentTimeMillis();
        new SettingsFetchThread(appContext, settingsCallback, !defaultSettingLoaded).start();
    }

    public long getActivityLastTime() {
        return lastPauseTime;
    }

    /**
     * Alarm URIs decode the notice and show it as a notification, while notify URIs decode it and
     * run its open action. Any other URI, a missing data string or a failed decode does nothing.
     */
    public void handleAlarmIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String url = intent.getDataString();
        if (url == null) {
            return;
        }
        if (url.startsWith("appscheme://app.example/alarm/")) {
            AppNotice knock = new AppNotice();
            if (!knock.decodeFromIntent(intent, true)) {
                return;
            }
            knock.show(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        } else if (url.startsWith("appscheme://app.example/notify/")) {
            AppNotice knock = new AppNotice();
            if (!knock.decodeFromIntent(intent, false)) {
                return;
            }
            knock.openAction(context);
        }
    }

    public static PorterDuffColorFilter getSharedColorFilter2() {
        return sColorFilter;
    }

    /**
     * Posts 102 so the main handler refreshes the app-log config and saves device ids, then
     * reloads two state objects from storage.
     */
    public void onDestroyHandler() {
        mainHandler.sendEmptyMessage(102);
        appNotificationState.load(appContext);
        shareStyleState.load(appContext);
    }

    public void postMessage(Message msg) {
        mainHandler.sendMessage(msg);
    }

    /**
     * Records the fetch time first, so even an unchanged result delays the next fetch by an hour.
     * The first response marked useDefault sets defaultSettingLoaded and lets the default font
     * size apply, then the app settings are merged. State is saved only when something changed,
     * and the user agent is applied again either way.
     */
    boolean applySettingsResult(SettingsFetchThread.SettingsData data) {
        lastSettingsFetchTime = System.currentTimeMillis();
        boolean firstDefault = false;
        boolean changed;
        if (data.useDefault && !defaultSettingLoaded) {
            defaultSettingLoaded = true;
            changed = true;
            firstDefault = true;
        } else {
            changed = false;
        }
        if (data.defaultSettings != null && applyFontSizeSetting(data.defaultSettings, firstDefault)) {
            changed = true;
        }
        if (data.appSettings != null && applySettings(data.appSettings)) {
            changed = true;
        }
        DeviceRegisterManager.onSettingsFetched(data.appSettings);
        if (changed) {
            saveAppState(appContext);
        }
        onSettingsSynced();
        return changed;
    }

    /**
     * -1 tells callers the key is missing or not numeric.
     */
    protected int optIntValue(JSONObject settings, String key) {
        return settings.optInt(key, -1);
    }

    /**
     * Returns "" for a missing key, never null.
     */
    protected String optStringValue(JSONObject settings, String key) {
        return settings.optString(key);
    }

    protected long optLongValue(JSONObject settings, String key) {
        return settings.optLong(key, -1L);
    }

    /**
     * Skips empty strings, and a null array adds nothing.
     */
    private void parseJsonArray(JSONArray array, List<String> result) {
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String item = array.optString(i);
                if (item != null && item.length() > 0) {
                    result.add(item);
                }
            }
        }
    }

    /**
     * Returns the new array text, or null when the key is absent, and sets changed[0] when it
     * differs from value; when they are equal the old reference is returned. The flag is reset
     * first, so one flag array can be reused across calls.
     */
    private String parseChangedArray(boolean[] changed, JSONObject settings, String key, String value) {
        changed[0] = false;
        String result;
        try {
            JSONArray array = settings.optJSONArray(key);
            if (array != null) {
                result = array.toString();
            } else {
                result = null;
            }
        } catch (Exception exp) {
            result = null;
        }
        if (!StringUtils.equal(result, value)) {
            changed[0] = true;
        } else {
            result = value;
        }
        return result;
    }

    private String parseChangedObject(boolean[] changed, JSONObject settings, String key, String value) {
        changed[0] = false;
        String result;
        try {
            JSONObject obj = settings.optJSONObject(key);
            if (obj != null) {
                result = obj.toString();
            } else {
                result = null;
            }
        } catch (Exception exp) {
            result = null;
        }
        if (!StringUtils.equal(result, value)) {
            changed[0] = true;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Actions 14 and 15 also update the article's like fields in its ext JSON before the action is
     * recorded by the store.
     */
    public void onItemAction(int action, long time, SpipeItem item) {
        if (action == 14 || action == 15) {
            updateArticleJson(action, item);
        }
        ActionDbHelper provider = getProviderFor(item.mItemType);
        if (provider != null) {
            provider.recordAction(action, time, item);
        }
    }

    public void addDetailAction(ActionLogger detailAction) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            provider.recordItemAction(detailAction);
        }
    }

    public void addBatchAction(ItemActionExtra extra) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            provider.recordBatchAction(extra);
        }
    }

    public void onItemActionWithFlag(int action, long time, SpipeItem item, boolean flag) {
        if (action == 14 || action == 15) {
            updateArticleJson(action, item);
        }
        ActionDbHelper provider = getProviderFor(item.mItemType);
        if (provider != null) {
            provider.recordItemEvent(action, time, item, flag);
        }
    }

    public void removeDetailAction(ActionLogger detailAction) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            provider.recordPendingAction(detailAction);
        }
    }

    public List<ActionLogger> queryDetailActions(long time, int limit) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            return provider.getItemActions(time, limit);
        }
        return null;
    }

    public void removeDetailActions(List<ActionLogger> actions) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            provider.confirmItemActions(actions);
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    protected void refreshSettingsOnResume() {
        for (RefreshListener listener : refreshListeners) {
            if (listener != null) {
                listener.onRefreshChanged();
            }
        }
    }

    public void addSettingChangeListener(AppSettingListener listener) {
        settingChangeListeners.add(listener);
    }

    public void removeSettingChangeListener(AppSettingListener listener) {
        settingChangeListeners.remove(listener);
    }

    /**
     * Reached on the main thread through message 10008 after a fetch that changed something; null
     * listeners are skipped.
     */
    public void notifyAppSettingsChange() {
        Logger.d("AppData", "notifyAppSettingsChange..");
        for (AppSettingListener listener : settingChangeListeners) {
            if (listener != null) {
                listener.onAppSettingChanged();
            }
        }
    }

    /**
     * Returns false when a vendor Build class can be loaded, or when the build display or user
     * string carries the vendor tag the code checks; true otherwise.
     */
    public boolean isNotMiuiOrFlyme() {
        try {
            if (Class.forName("miui.os.Build") != null) {
                return false;
            }
        } catch (Exception ignored) {
        }
        try {
            return !Build.DISPLAY.contains("Flyme") && !Build.USER.equals("flyme");
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Builds an entry of this idCache with the given key and time; it is not added until
     * addIdEntry is called.
     */
    public IdCache.IdEntry createIdEntry(long id, long time) {
        IdCache.IdEntry entry = idCache.new IdEntry();
        entry.key = id;
        entry.timestamp = time;
        return entry;
    }

    public boolean containsIdEntry(IdCache.IdEntry entry) {
        return idCache.contains(entry);
    }

    public IdCache.IdEntry findIdEntry(IdCache.IdEntry entry) {
        return idCache.get(entry);
    }

    public void addIdEntry(IdCache.IdEntry entry) {
        idCache.add(entry);
    }

    // Impressions the feeds record are queued into the store's impression table, from which the
    // log upload reads them.
    @Override
    public boolean isTrackable(int recorderId, String recorderName) {
        return true;
    }

    @Override
    public void updateImpressions(List<ConfigEntry> list, boolean drain, boolean sendToRn) {
        queueImpressions(list);
    }

    @Override
    public void fillImpressions(long time, List<ConfigEntry> trackerList, int limit) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null) {
            provider.loadImpressions(time, trackerList, limit);
        }
    }

    @Override
    public void uploadImpressions(List<ConfigEntry> trackerList) {
        queueImpressions(trackerList);
    }

    @Override
    public void sendImpressions(List<ConfigEntry> list) {
        queueImpressions(list);
    }

    /**
     * Hands a non-empty list to the store's impression queue; null or empty lists are dropped.
     */
    private void queueImpressions(List<ConfigEntry> list) {
        ActionDbHelper provider = getDefaultProvider();
        if (provider != null && list != null && !list.isEmpty()) {
            provider.postImpressions(list);
        }
    }

    public Observable<JSONArray> loadEventsObservable(long sessionId) {
        return ImpressionManager.getInstance().batchUpdateAsync(sessionId);
    }

    public List<ConfigEntry> queryEvents(long sessionId, String key, int limit) {
        return ImpressionManager.getInstance().collectImpressions(sessionId, key, limit);
    }

    public void deleteEventsBefore(long sessionId) {
        ImpressionManager.getInstance().clearImpressions(sessionId);
    }

    public void setLaunchSource(String launchSource) {
        this.launchSource = launchSource;
    }

    public String getLaunchSource() {
        return launchSource;
    }

    public void setLaunchCategory(String launchCategory) {
        this.launchCategory = launchCategory;
    }

    public String getLaunchCategory() {
        return launchCategory;
    }

    /**
     * Skipped only when unify_api_useragent is 0; the default -1 pushes the agent to all four
     * network clients.
     */
    protected void onSettingsSynced() {
        if (unifyApiUserAgentValue != 0) {
            String userAgent = getHttpAgent();
            NetworkServiceHelper.setUserAgent(userAgent);
            BaseApiClient.setUserAgent(userAgent);
            UserAgentInterceptor.setUserAgent(userAgent);
            WebViewUserAgentInterceptor.setUserAgent(userAgent);
        }
    }

    private Locale getSystemLocale() {
        return AppLocaleResolver.getInstance().getSystemLocale();
    }

    public AlertDialog.Builder createDialogBuilder(Context context) {
        return ViewUtils.createAlertDialogBuilder(context);
    }

    public Locale getCurrentLocale() {
        return AppLocaleResolver.getInstance().getLocale();
    }

    /**
     * Adding stores the state under "<groupId>-<key>" with type 4, so group 42 with key "read"
     * gives "42-read", while removing stores nothing. Either way listeners get a 105 message, with
     * arg1 1 for a removal.
     */
    public void updateItemState(long groupId, String key, String value, boolean add) {
        if (groupId > 0L && !StringUtils.isEmpty(key)) {
            ArticleStore store = ArticleStore.getInstance();
            if (add && store != null) {
                store.saveItemState(4, groupId + "-" + key, key, value);
            }
            Message message = mainHandler.obtainMessage(105);
            message.obj = groupId;
            message.arg1 = !add ? 1 : 0;
            mainHandler.sendMessage(message);
        }
    }

    public void addViewTimeListener(ViewTimeListener listener) {
        viewTimeListeners.add(listener);
    }

    public void removeViewTimeListener(ViewTimeListener listener) {
        viewTimeListeners.remove(listener);
    }

    /**
     * Non-positive ids are ignored; each listener gets onAdd or onRemove for the group.
     */
    private void notifyViewTime(long groupId, boolean added) {
        if (groupId <= 0L) {
            return;
        }
        for (ViewTimeListener listener : viewTimeListeners) {
            if (listener != null) {
                if (added) {
                    listener.onAdd(groupId);
                    continue;
                }
                listener.onRemove(groupId);
            }
        }
    }

    public String getCommentLoginLabel() {
        return commentLoginLabel;
    }

    public int getShowIntroductionCount() {
        return showIntroductionCount;
    }

    public boolean isGifClickToDetail() {
        return gifClickToDetail == 1;
    }

    public int getCommentLoginStyle() {
        return commentLoginStyle;
    }

    public CampaignParams getCampaignParams() {
        return campaignParams;
    }

    public void setCampaignParams(CampaignParams campaignParams) {
        this.campaignParams = campaignParams;
    }

    public String getCommentMessageId() {
        return commentMessageId;
    }

    public void setCommentMessageId(String commentMessageId) {
        this.commentMessageId = commentMessageId;
    }

    public boolean isVideoCacheSwitchOn() {
        return videoCacheSwitch;
    }

    public boolean isReleasePreloadWhenPlay() {
        return releasePreloadWhenPlay;
    }

    public int getVideoCacheMaxSize() {
        return videoCacheMaxSize;
    }

    public int getVideoCacheMaxSize4g() {
        return videoCacheMaxSize4g;
    }

    /**
     * Tab codes 2 to 7, 10 and 12 map to badge styles; any other code, including 0, 1, 8, 9 and
     * 11, gives null.
     */
    public String getTabBadgeStyle(int tab) {
        switch (tab) {
            case 2:
                return subscribeBadgeStyle;
            case 3:
                return meBadgeStyle;
            case 4:
                return gifBadgeStyle;
            case 5:
                return localBadgeStyle;
            case 6:
                return funnyBadgeStyle;
            case 7:
                return storiesBadgeStyle;
            case 10:
                return badgeStyleTab10;
            case 12:
                return badgeStyleTab12;
            default:
                return null;
        }
    }

    /**
     * A null version is replaced with the default "none" and kept.
     */
    public String getSearchButtonVersion() {
        if (searchButtonVersion == null) {
            searchButtonVersion = getDefaultSearchVersion();
        }
        return searchButtonVersion;
    }

    public int getFollowInMetab() {
        return followInMetab;
    }

    public int getBottomTabStyle() {
        return bottomTabStyle;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public boolean isPreloadChannel() {
        return preloadChannel != 0;
    }

    public boolean isVideo4gCacheSwitchOn() {
        return video4gCacheSwitch;
    }

    public int getUseMediaPlayerType() {
        return useMediaPlayerType;
    }

    public int getEnableMiscV3Policy() {
        return enableMiscV3Policy;
    }

    public boolean isVideoListTitleRobot() {
        return videoListTitleRobot;
    }

    public boolean isShowLiveVideoIntroV460() {
        return showLiveVideoIntroV460;
    }

    public void setShowLiveVideoIntroV460(boolean show) {
        this.showLiveVideoIntroV460 = show;
    }

    public boolean isShowDoubleListSwipeGuide() {
        return showDoubleListSwipeGuide;
    }

    public boolean isShowLiveVideoLocalSwitch() {
        return showLiveVideoLocalSwitch;
    }

    public void setShowLiveVideoLocalSwitch(boolean show) {
        this.showLiveVideoLocalSwitch = show;
    }

    public boolean isShowDoubleListSwipeGuideSecond() {
        return showDoubleListSwipeGuideSecond;
    }

    public boolean isLiveVideoSwitchSecond() {
        return liveVideoSwitchSecond;
    }

    public void setLiveVideoSwitchSecond(boolean value) {
        this.liveVideoSwitchSecond = value;
    }

    public boolean isVideoEndingViewStyle() {
        return videoEndingViewStyle;
    }

    public int getDoubleVideoV410Style() {
        return doubleVideoV410Style;
    }

    public int getVideoSwipeMode() {
        return videoSwipeMode;
    }

    /** The user's saved (repin) and liked (digg) counts, moved by item actions. */
    public final com.ss.android.application.app.core.model.SavedCounter repinCountSetting =
            new com.ss.android.application.app.core.model.SavedCounter();
    public final com.ss.android.application.app.core.model.LikedCounter diggCountSetting =
            new com.ss.android.application.app.core.model.LikedCounter();

    /** Whether app browser pages draw their web view in software (server setting). */
    private boolean hardwareAccelDisabled;

    public boolean isHardwareAccelDisabled() {
        return hardwareAccelDisabled;
    }

    /** The detail page's built inject script, kept for the process. */
    private volatile String injectScript;

    /**
     * Reads the script that setDb stores; the volatile field makes a set visible to other threads'
     * reads.
     */
    public String getDb() {
        return injectScript;
    }

    public void setDb(String script) {
        injectScript = script;
    }

    public boolean isVideoScaleEnable() {
        return videoScaleEnable;
    }

    public boolean isShowCommentForListVideo() {
        return showCommentForListVideo;
    }

    // The detail pages' WebView debugging follows the debug build; a save (repin) keeps its time.
    private long lastRepinTime;

    public boolean isWebDebugEnabled() {
        return Logger.isDebug();
    }

    public void setLastRepinTime(long time) {
        lastRepinTime = time;
    }

    public boolean isShowUndigForListVideo() {
        return showUndigForListVideo;
    }

    public boolean isShowVideoShareCount() {
        return showVideoShareCount;
    }

    public boolean isShowVideoVolumeIcon() {
        return showVideoVolumeIcon;
    }

    public boolean isFeatureFlagPrimary() {
        return featureFlagPrimary;
    }

    public boolean isFeatureFlagSecondary() {
        return featureFlagSecondary;
    }

    public long getSyncAdapterInterval() {
        return syncAdapterInterval;
    }

    public boolean isEnableDoubleListHorizontal() {
        return enableDoubleListHorizontal;
    }

    public boolean isUseAsyncMediaPlayer() {
        return useAsyncMediaPlayer;
    }

    public long getHideVideoTitlebarDelay() {
        return hideVideoTitlebarDelay;
    }

    public long getServerTimeDiff() {
        return serverTimeDiff;
    }

    public void setServerTimeDiff(long serverTimeDiff) {
        this.serverTimeDiff = serverTimeDiff;
    }

    /**
     * Floor of 180, so a server value of 60 yields 180.
     */
    public long getUpdateBadgeInterval() {
        return Math.max(updateBadgeInterval, 180L);
    }

    public boolean isFlagSwitchHttp() {
        return flagSwitchHttp;
    }

    public int getThumbnailShowStyle() {
        return thumbnailShowStyle;
    }

    public boolean isEnable430LikeAnim() {
        return enable430LikeAnim;
    }

    public boolean isUse440CommentStyle() {
        return use440CommentStyle;
    }

    /** Unsent comment and reply texts of the comment input, each tagged with its target id. */
    private String commentDraft;
    private String replyDraft;

    public String getCommentDraft() {
        return commentDraft;
    }

    public void setCommentDraft(String draft) {
        commentDraft = draft;
    }

    public String getReplyDraft() {
        return replyDraft;
    }

    public void setReplyDraft(String draft) {
        replyDraft = draft;
    }

    public Intent getMainIntent() {
        return new Intent(appContext, BottomTabRouter.mainActivityClass);
    }

    private void onSettingsApplied() {
    }

    private void onPullGuideShown() {
    }

    private void onPullGuideDismissed() {
    }

    private String getDefaultSearchVersion() {
        return "none";
    }

    /**
     * onLoad uses this JSON as the default share templates when none are stored.
     */
    public String getDefaultUserAgentJson() {
        return "{\"sina_weibo\": \"\u3010{title:50}\u3011\uff08\u5206\u4eab\u81ea@\u65b0\u95fb\u5ba2\u6237\u7aef\uff09\"}";
    }

    public boolean isForceLargePad() {
        return false;
    }

    public void handleExtraInfo(String info) {
    }

    /**
     * Told on the main thread, through message 105, when updateItemState adds or removes an item
     * state.
     */
    public interface ViewTimeListener {
        void onAdd(long groupId);

        void onRemove(long groupId);
    }

    /**
     * Told on the main thread about deleted articles through dispatchArticleUpdate and about
     * updated ones through message 21.
     */
    public interface ItemListener {
        void onItemDeleted(SpipeItem item);

        void onItemUpdated(SpipeItem item);
    }
}

/*
 * Hosts the app's bottom tab bar and the pages behind it, and ties their tab state, guides, badges
 * and launch timing together. initTabs builds the tabs from the names CategoryManager supplies.
 * Each category id is mapped to its bar position in tabIndexes, and each category gets one pooled
 * BaseTabFragment, tagged with its id and shown or hidden through fragment transactions. A tap
 * flows through tabClickListener to updateTabUi, which moves currentTab/previousTab and writes
 * stat params, and then to switchFragment. EventBus events and handler messages 1001–1003 drive
 * guides, badges and a deferred init five seconds after the first resume. StorageStats timestamps
 * set in onCreate, onResume and onForeground become launch-duration events.
 */
package com.ss.android.application.app.mainpage;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.bus.BlinkBottomTabIconEvent;
import com.ss.android.application.app.bus.ClickCellEvent;
import com.ss.android.application.app.bus.FeedRefreshEvent;
import com.ss.android.application.app.bus.LastReadViewShownEvent;
import com.ss.android.application.app.bus.PullToRefreshEvent;
import com.ss.android.application.app.bus.SwitchCategoryEvent;
import com.ss.android.application.app.bus.SwitchCategoryFromBlankGuideEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.init.HomeShowConfig;
import com.ss.android.application.app.core.init.StartupManager;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.guide.AnchoredViewGuide;
import com.ss.android.application.app.guide.BottomTabGuide;
import com.ss.android.application.app.guide.BottomTabRefreshGuide;
import com.ss.android.application.app.guide.CouponTabGuide;
import com.ss.android.application.app.guide.DiscoverTipManager;
import com.ss.android.application.app.guide.GuideManager;
import com.ss.android.application.app.guide.GuideTipView;
import com.ss.android.application.app.guide.MeTabTipGuide;
import com.ss.android.application.app.guide.PullToRefreshGuide;
import com.ss.android.application.app.guide.StoriesTabTipGuide;
import com.ss.android.application.app.guide.TipClickHandler;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.app.splash.SplashAdActivity;
import com.ss.android.application.app.splash.SplashAdManagerHolder;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.adsymphony.util.InterstitialAdHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.helper.FeedDisplaySettings;
import com.ss.android.application.article.feed.helper.FeedPreloadHelper;
import com.ss.android.application.article.feed.view.FeedCellState;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.feed.view.FeedTabSelectListener;
import com.ss.android.application.article.local.CityPickRegistry;
import com.ss.android.application.article.portrait.helper.UserPortraitPresenter;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.startprotector.StartProtector;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.buzz.timing.BuzzHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.lifecycle.AppLifecycleHookMgr;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.location.LocationUploadHelper;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.page.BootSpeedTracker;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.page.FragmentTraversal;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.launch.source.LaunchSourceHelper;
import com.ss.android.storage.StorageStats;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.model.Item;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.inputmethod.InputMethodLeakFixer;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements the host and launcher interfaces so tab fragments can ask it for the current
 * fragment, stat parameters and tab badges. It also receives the timed messages it posts to
 * itself.
 */
public class BottomTabMainActivity extends BaseActivity implements MessageHandler2.MessageCallback,
    MainPageHost,
    PageLauncher, DiscoverTipManager.DiscoverTipListener {
    public static final String TAG = BottomTabMainActivity.class.getSimpleName();
    /**
     * Delivers delayed messages 1001, 1002 and 1003 back to handleMessage on this activity. It
     * also runs the postDelayed runnables for guides. removeAllMessages clears the three message
     * codes in onDestroy.
     */
    private MessageHandler2 handler = new MessageHandler2(this);

    /**
     * Read from the "view_update" launch extra. onResume opens search once when it is set and then
     * clears it, so a later resume does not reopen search.
     */
    private boolean viewUpdate;
    /**
     * Becomes true once at least three stories float-window images have finished loading in
     * initTabGuides. showStoriesGuideIfNeeded refuses to show the guide until then.
     */
    private boolean preloadReady = false;

    // category id -> position of its tab in the bottom bar
    private SparseIntArray tabIndexes = new SparseIntArray();

    /**
     * The bar that owns every tab holder. Positions stored in tabIndexes index into it, and most
     * badge and guide code looks tabs up here.
     */
    private FeedTabLayout bottomTabLayout;
    /**
     * The guides are created lazily by their getters or in initTabGuides. Each one stays null when
     * its tab or layout is missing, which is why callers null-check them.
     */
    private BottomTabGuide categoryGuide;
    private BottomTabRefreshGuide refreshGuide;
    private PullToRefreshGuide pullToRefreshGuide;
    private MeTabTipGuide mineGuide;
    private StoriesTabTipGuide storiesGuide;
    private CouponTabGuide couponGuide;
    /**
     * Holds the tab that onTabUnselected just reported. The next onTabSelected passes it to
     * unselectTab, which hides its fragment and stops the refresh indicator before the new tab's
     * fragment is shown.
     */
    private FeedTabItemHolder pendingTabView;
    private FeedTabSelectListener tabClickListener;

    /**
     * Set when onLastReadViewShown swaps the default tab icon to its highlight. While it is set,
     * updateRefreshIndicator uses the highlight progress bar. An auto pull clears it and restores
     * the normal refresh icon.
     */
    private boolean refreshHighlight;

    /**
     * for pool of fragment instance corresponding the channel type
     */
    private androidx.collection.ArrayMap<Integer, BaseTabFragment> tabFragments
        = new androidx.collection.ArrayMap<>();
    /**
     * Maps a category id to the PageActionListener its fragment returned from getTabSettings.
     * onCreate, onResume and onPause walk these values to pass lifecycle changes to every tab
     * created so far.
     */
    private androidx.collection.ArrayMap<Integer, PageActionListener> tabCallbacks
        = new androidx.collection.ArrayMap<>();

    /**
     * Holds the category id of the selected tab, not its bar position. Lookups convert it through
     * tabIndexes. previousTab keeps the id from before the last activation and stays -1 until a
     * second activation.
     */
    private int currentTab;
    private int previousTab = -1;

    private AppData appCore;
    /**
     * Measures how long each tab is viewed. onStart starts it, onStop stops it, and updateTabUi
     * tells it which category became current.
     */
    private StayTimeTracker tabImpressionRecorder;
    /**
     * Set at the start of deferredInit, so a 1001 message arriving after a direct run does not
     * repeat it.
     */
    private boolean initDone;

    ListenerList<FeedListCallback> pageListeners
        = new ListenerList<>();

    private CategoryManager categoryManager;
    /**
     * Guards the one-time launch work in onForeground. Only the ad preload for positions "13"/"52"
     * runs on every call.
     */
    private boolean foregroundReported;

    private MainPageExitController backHandler;
    /**
     * When true, the next onPause skips VideoCenter.onPause and resets the flag, so a single pause
     * is skipped.
     */
    public boolean skipPause;
    /**
     * Ordered tab names. onCreate copies them from CategoryManager. initTabs then appends "mine",
     * and loadBdEntryConfig may insert "bd_entry" at a configured index before the tabs are built.
     */
    private final ArrayList<String> tabs = new ArrayList<>();
    /**
     * True when the first tab name is "video". The default tab then becomes category 1, the video
     * tab shows the home refresh icon when selected, and isFeedTabSelected expects category id
     * "13".
     */
    private boolean videoFirst;
    /**
     * Counts calls to onResume. The first resume schedules deferredInit after 5 s, and later
     * resumes run it at once. onForeground also uses it to limit launch timing to the first launch
     * sequence.
     */
    private int resumeCount = 0;

    private ViewGroup rootLayout;

    /**
     * True only when the bd tab config is enabled and valid and a saved icon exists. In that case
     * "bd_entry" is inserted into tabs.
     */
    private boolean adEntryEnabled;

    private AppConfig.BottomTabConfig bottomTabConfig;

    /**
     * Counts stream load-more events since the last stream refresh. onStreamRefreshEvent resets
     * it, and the count decides whether the bottom refresh tip may show.
     */
    private int loadMoreCount;

    /**
     * Holds the category id from the "open_tab_name" launch extra. initTabs consumes it once and
     * resets it to -1.
     */
    private int openTabIndex = -1;

    private TipClickHandler tipClickHandler;

    /**
     * Toggles the badge on category 2 (the "subscribe" tab) from the size of the subscribed map
     * after each change. For example, the first subscribe brings the size to 1 and turns the badge
     * on. Removing the last one brings it to 0 and turns the badge off. A second subscribe (size
     * 2) leaves the badge as it is.
     */
    private AbsSubscribeManager.OnSubscribeChangedListener subscribeListener = (subscribeId, isSubscribed) -> {
        int count = SubscribeManager.getInstance().getSubscribedMap().size();
        if (isSubscribed && count == 1) {
            setTabState(2, true, null);
        } else if (count == 0) {
            setTabState(2, false, null);
        }
    };

    /**
     * Forwards app background and foreground changes to the splash ad config. onForeground
     * registers it once and onDestroy removes it.
     */
    private ForegroundMonitor.AppStateListener appStateListener = new ForegroundMonitor.AppStateListener() {
        @Override
        public void onEnterBackground(String position) {
            SplashAdManagerHolder.getSplashAdConfig(BottomTabMainActivity.this).onAppBackground();
        }

        @Override
        public void onEnterForeground(String position) {
            SplashAdManagerHolder.getSplashAdConfig(BottomTabMainActivity.this).onAppForeground();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores the current time in the code-size slot. Later in onCreate it yields totalSize,
        // and reportLaunchTimings uses it for the "Active" launch duration.
        StorageStats stats = StorageStats.getInstance();
        stats.setCodeSize(System.currentTimeMillis());
        // For a launch intent flagged by LaunchUtils, the intent is marked as a reboot and
        // relaunched with new-task, clear-top and reset flags through the application context,
        // which needs NEW_TASK when started outside an activity. This instance finishes, and the
        // early return skips all setup. super.onCreate still runs first, as the activity lifecycle
        // requires.
        if (LaunchUtils.isValidLaunchIntent(getIntent())) {
            // relaunch in a fresh task and finish this instance
            getIntent().putExtra(AbsActivity.IS_REBOOT_KEY, true);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(null);
            intent.putExtra(AbsActivity.IS_REBOOT_KEY, true);
            finish();
            BVApplication.getInstance().startActivity(
                intent);
            return;
        }
        getIntent().putExtra(AbsActivity.IS_REBOOT_KEY, false);
        // If more than 2000 ms have passed since the ram-total timestamp, the data, cache and
        // external-code slots are cleared so stale start times are not reported. Otherwise the
        // elapsed time goes into romTotalSize, which reportLaunchStats sends as
        // applicationToSplash.
        if (System.currentTimeMillis() - stats.getRamTotalSize() > 2000) {
            stats.setDataSize(0L);
            stats.setCacheSize(0L);
            stats.setExternalCodeSize(0L);
        } else {
            stats.romTotalSize = System.currentTimeMillis() - stats.getRamTotalSize();
        }
        LaunchUtils.resetActivityState(this);
        // Registers the @Subscribe handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // A saved tab is restored first. initTabs may still override it from
        // categoryManager.currentTab.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. initTabs may still
            // override the value from categoryManager.currentTab.
            currentTab = savedInstanceState.getInt("current_selected_tab", getDefaultTabIndex());
        }

        Intent intent = getIntent();
        if (intent != null) {
            viewUpdate = intent.getBooleanExtra("view_update", false);
            // Converts the tab name into a category id so initTabs can select it after the default
            // tab.
            openTabIndex = CategoryUtils.getCategoryIdByName(intent.getStringExtra("open_tab_name"));
        }
        animType = 2;
        //check if is from notification
        handleNotificationIntent();

        super.onCreate(savedInstanceState);
        // Requests the user portrait only when tracing is enabled and the dialog is either forced
        // by settings or has not been shown yet.
        if (StatisticFlags.isTracingEnabled()
            && (SettingsManager.getInstance().isPortraitDialogForced()
            || !AppLocalSettingModel.getInstance().hasShownUserInfoCollectionDialog.getValue())) {
            new UserPortraitPresenter(this).requestUserPortrait();
        }
        // Created here because onStart calls startTiming on it. onStart reports a logged exception
        // instead if it is still null.
        tabImpressionRecorder = new StayTimeTracker(eventParamHelper);
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }

        categoryManager = CategoryManager.getInstance();
        if (!tabs.isEmpty()) {
            tabs.clear();
        }
        tabs.addAll(categoryManager.tabs);
        // Computed before initTabLayout and initTabs, because getDefaultTabIndex and the tab icons
        // read it.
        videoFirst = !tabs.isEmpty() && tabs.get(0).equals("video");
        initTabLayout();

        // Restored fragments must be registered in tabFragments before initTabs selects a tab.
        // Otherwise switchFragment would create a second fragment for a category that already has
        // one.
        restoreFragments(savedInstanceState != null);
        registerFragmentCallbacks();

        initTabs();
        initTabGuides();
        AppLifecycleHookMgr.Hook appLifecycleHook = AppLifecycleHookMgr.getHook();
        if (appLifecycleHook != null) {
            appLifecycleHook.onMainActivityCreate(this);
        }
        // At this point only restored fragments and the fragment created for the initial selection
        // have callbacks, so only those see this state change.
        for (PageActionListener pageActionListener : tabCallbacks.values()) {
            pageActionListener.onStateChanged(true, true, true);
        }

        categoryManager.refreshIfNeeded();
        AntifraudManager.getInstance().subscribeToLogin();

        // totalSize becomes the time from the start of onCreate to here. reportLaunchStats sends
        // it as splashToFeed.
        stats = StorageStats.getInstance();
        if (stats.getCodeSize() > 0) {
            stats.totalSize = System.currentTimeMillis() - stats.getCodeSize();
        }
        FeedPreloadHelper.get(this).init();
        FeedDisplaySettings.getInstance(this).loadConfig();
    }

    @Override
    protected View createContentView() {
        // Under the shared preloader lock, the preloaded layout is handed over only while it has
        // no parent. The static reference is cleared so the same view is never attached twice.
        // Otherwise null is returned.
        synchronized (ViewPreloader.bottomTabLock) {
            if (ViewPreloader.bottomTabView != null && ViewPreloader.bottomTabView.getParent() == null) {
                View contentView = ViewPreloader.bottomTabView;
                ViewPreloader.bottomTabView = null;
                return contentView;
            }
            return null;
        }
    }

    private void handleNotificationIntent() {
        // Only notification launches with "view_single_id" set, and only when notification mode is
        // 1, are sent on to a detail screen. The target class is chosen by isLargeCardStyle on the
        // "detail_type" extra, which defaults to 1. onNewIntent calls this again for later
        // notifications.
        if ((getIntent().getBooleanExtra("from_notification", false)
            && getIntent().getBooleanExtra("view_single_id", false))
            && AppData.getInstance().getNotificationMode() == 1) {
            Intent intent = getIntent().setClass(BottomTabMainActivity.this,
                CellRefListUtils.isLargeCardStyle(getIntent().getIntExtra("detail_type", 1)) ? ToolbarHelper.firstClass : ToolbarHelper.secondClass);
            addEventParams(intent);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the splash ad screen on every start where the splash manager has an ad ready, not
        // only on cold start.
        showSplashAdIfNeeded();
        if (tabImpressionRecorder != null) {
            tabImpressionRecorder.startTiming();
        } else {
            Crashlytics.logException(new NullPointerException("mTabImpressionRecorder is null"));
        }
    }

    @Override
    public int getPageType() {
        // Returns the selected category id, so page-type consumers and
        // CategoryUtils.getCategoryKey see ids such as 0, 1 or 3.
        return currentTab;
    }

    private void showSplashAdIfNeeded() {
        if (SplashAdManagerHolder.getSplashAdManager(getBaseContext()).hasSplashAdNow()) {
            startActivity(new Intent(this, SplashAdActivity.class));
        }
    }

    private BottomTabGuide getCategoryGuide() {
        // Created on first use and anchored to the tab for category 1. The position comes from
        // tabIndexes without a default, so a missing category resolves to position 0.
        if (categoryGuide == null) {
            categoryGuide = new BottomTabGuide(this);
            categoryGuide.attachTo(rootLayout);
            categoryGuide.setAnchor(bottomTabLayout.getTab(tabIndexes.get(1)));
        }
        return categoryGuide;
    }

    private BottomTabRefreshGuide getRefreshGuide() {
        // Attached to the root layout on creation and anchored to the default tab, category 0 or 1
        // depending on videoFirst.
        if (refreshGuide == null) {
            refreshGuide = new BottomTabRefreshGuide(this);
            refreshGuide.attachTo(rootLayout);
            if (bottomTabLayout == null || tabIndexes == null) {
                CrashReporter.logException(new Throwable("NullPointerException of " + ((bottomTabLayout == null) ? "mBottomTabLayout == null" : "mTabIndexes == null")));
                return null;
            }
            refreshGuide.setTabView(bottomTabLayout.getTab(tabIndexes.get(getDefaultTabIndex())));
        }
        return refreshGuide;
    }

    private MeTabTipGuide getMineGuide() {
        // Created only after the tab bar exists and anchored to category 3, the "mine" tab that
        // initTabs always appends. It returns null before the bar is set up.
        if (mineGuide == null && bottomTabLayout != null) {
            mineGuide = new MeTabTipGuide(this, bottomTabLayout.getTab(tabIndexes.get(3)), rootLayout);
        }
        return mineGuide;
    }

    private void initTabGuides() {
        // A -1 position means there is no stories tab. The guide is then created only if getTab
        // returns a holder for that position.
        int storiesIdx = tabIndexes.get(7, -1);
        FeedTabItemHolder tabView = bottomTabLayout.getTab(storiesIdx);
        if (tabView != null) {
            storiesGuide = new StoriesTabTipGuide(this, tabView, rootLayout);
            // pre-load stories resources
            AppConfig.StoriesFloatWindowGuide floatGuide =
                DisplaySettings.getInstance().getStoriesTabFloatWindowConfig();
            if (floatGuide != null && floatGuide.mEnable && !preloadReady) {
                // Uses a one-element array because the anonymous Glide target can only capture an
                // effectively final local while still changing the count.
                final int[] count = {0};
                for (String url : floatGuide.mUrls) {
                    com.bumptech.glide.Glide.with(this).load(url).dontAnimate().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            count[0]++;
                            // Three loaded images are needed because showStoriesGuideIfNeeded
                            // picks mUrls.get(times % 3). Until then preloadReady stays false and
                            // the float guide never shows.
                            if (count[0] >= 3) {
                                preloadReady = true;
                            }
                        }
                    });
                }
            }
        }

        // Each time guides are initialised with a coupon tab present, the coupon show count goes
        // up. showCouponGuideIfNeeded shows the guide only after this count passes 5.
        int couponIdx = tabIndexes.get(12, -1);
        FeedTabItemHolder couponHolder = bottomTabLayout.getTab(couponIdx);
        if (couponHolder != null) {
            DisplaySettings.getInstance().incrementCouponTabShowCount();
            couponGuide = new CouponTabGuide(this, couponHolder, rootLayout);
        }
    }

    private int getDefaultTabIndex() {
        // Category id of the main feed tab: 1 when video is the first tab, else 0. isOnFirstTab,
        // the refresh guide and the refresh indicator all key off it.
        return videoFirst ? 1 : 0;
    }


    private void initTabLayout() {
        // The root view must be found before any guide attaches. Guides created later use
        // rootLayout as their container.
        bottomTabLayout = (FeedTabLayout) findViewById(R.id.bottom_tab);

        tabClickListener = new FeedTabSelectListener() {
            @Override
            public void onTabSelected(FeedTabItemHolder holder) {
                LocaleHelper.initLocaleContext(BottomTabMainActivity.this);
                FeedCellState cellState = cellStateOf(holder);
                // Category 8 is the ugc entry. Tapping it only reports an entrance click and never
                // switches fragments or changes currentTab.
                if (cellState != null && cellState.itemType == 8) {
                    reportUgcEntry("bottom_bar_center");
                    return;
                } else if (!cellState.enabled) {
                    return;
                }
                // Only the default feed tab gets the bounce animation when selected.
                if (cellState.itemType == getDefaultTabIndex()) {
                    animateTabIcon(cellState);
                }
                // The tab reported by onTabUnselected is hidden first. This way its refresh
                // indicator is turned off while currentTab still points at it, and only then does
                // the new tab take over.
                if (pendingTabView != null) {
                    unselectTab(pendingTabView);
                    pendingTabView = null;
                }
                // updateTabUi must run before switchFragment. It moves currentTab to this tab, so
                // fragment creation and the getTabFragment lookup below see the new selection.
                updateTabUi(holder, true);
                switchFragment(holder, true);

                // The tab's fragment exists by now because switchFragment created it if needed, so
                // getTabFragment returns the pooled instance.
                final PageActionListener callback = getTabFragment(holder).getTabSettings();
                if (callback != null) {
                    callback.onLoadFailed();
                }

                if (cellState != null) {
                    // Mode 0 marks a plain user selection. setTabTipState stores other modes
                    // before selecting programmatically, and those skip badge stats and the select
                    // report. The mode is reset to 0 further down, so the next tap counts as a
                    // user selection.
                    if (cellState.mode == 0) {
                        updateTabBadgeStats(cellState.itemType);
                        reportTabSelect(true);
                    }
                    //dismiss guide when tab clicked
                    if (cellState.itemType == 3 && getMineGuide() != null) {
                        mineGuide.dismissAt(0);
                    }
                    // When the stories tab is opened, a visible red dot is reported as consumed,
                    // the guide is dismissed, the badge is cleared, and the stories tab is
                    // remembered as selected. The red-dot message 1003 checks that flag before
                    // showing the dot again.
                    if (cellState.itemType == 7 && storiesGuide != null) {
                        if (cellState.badgeIcon != null && cellState.badgeIcon.getVisibility() == View.VISIBLE) {
                            EventReporter.reportEvent(new StatEventParams.StoriesRedPointOverEvent());
                        }
                        if (storiesGuide.isShown()) {
                            storiesGuide.dismissAt(2);
                        }
                        setTabState(7, false, "");
                        DisplaySettings.getInstance().setSelectedStoriesTab(true);
                    }

                    // The coupon tab follows the same pattern. Once it has been selected,
                    // showCouponGuideIfNeeded no longer shows its guide.
                    if (cellState.itemType == 12 && couponGuide != null) {
                        if (couponGuide.isShown()) {
                            couponGuide.dismissAt(2);
                        }
                        setTabState(12, false, "");
                        DisplaySettings.getInstance().setSelectedCouponTab(true);
                    }
                }
                if (categoryGuide != null) {
                    categoryGuide.hideFromTabClick();
                }
                if (refreshGuide != null) {
                    refreshGuide.dismiss("Click Tab");
                }
                // Style 0 tells the pull-to-refresh guide it is being dismissed by a tab click.
                // Other callers pass 2 (cell click), 3 (pull), 4 (category switch) and 5 (stop).
                showRefreshTip(0);
                if (cellState != null) {
                    cellState.mode = 0;
                    DiscoverTipManager.getInstance().onTabChanged(cellState.itemType);
                }
            }

            @Override
            public void onTabUnselected(FeedTabItemHolder holder) {
                LocaleHelper.initLocaleContext(BottomTabMainActivity.this);
                FeedCellState cellState = cellStateOf(holder);
                if (cellState == null) {
                    return;
                } else if (!cellState.enabled) {
                    return;
                }
                if (cellState.iconView != null)
                    cellState.iconView.setSelected(true);
                pendingTabView = holder;
            }

            @Override
            public void onTabReselected(FeedTabItemHolder holder) {
                final FeedCellState cellState = cellStateOf(holder);
                if (cellState != null) {
                    if (cellState.itemType == 8) {
                        reportUgcEntry("bottom_bar_center");
                        return;
                    }
                    tryGuideTabTip(cellState.itemType, 13);
                    reportTabSelect(false);
                }
            }
        };
        bottomTabLayout.setTabSelectListener(tabClickListener);
        rootLayout = (ViewGroup) findViewById(R.id.root_view);
        if (pullToRefreshGuide != null) {
            pullToRefreshGuide.attachTo(rootLayout);
        }
    }

    /** Records the badge and guide state of the selected tab in the page's event params. */
    public void refreshCurrentTabBadge() {
        // Writes the badge and guide state of the current tab into the page's event params, for
        // use by the next events.
        updateTabBadgeStats(currentTab);
    }

    private void updateTabBadgeStats(int category) {
        // with_alert is set only when the guide belonging to that category (Me 3, stories 7,
        // coupon 12, category guide 1) is on screen. with_tips reflects whether the tab's badge is
        // visible.
        boolean hasAlert = (category == 3 && mineGuide != null && mineGuide.isShown()) ||
            (category == 7 && storiesGuide != null && storiesGuide.isShown()) ||
            (category == 12 && couponGuide != null && couponGuide.isShown()) ||
            (category == 1 && categoryGuide != null && categoryGuide.isShown());
        final int position = tabIndexes.get(category, -1);
        final boolean hasTip = bottomTabLayout.getTab(position).isBadgeVisible();
        if (eventParamHelper != null) {
            eventParamHelper.putInt("with_tips", hasTip ? 1 : 0);
            eventParamHelper.putInt("with_alert", hasAlert ? 1 : 0);
        }
    }

    private FeedCellState cellStateOf(FeedTabItemHolder holder) {
        if (holder != null) {
            return holder.getCellState();
        }
        return null;
    }

    public void disableLayoutTransition(ViewGroup layout) {
        // Stops the tab container from animating its children when badges and icons change
        // visibility. Views without a LayoutTransition are left alone.
        LayoutTransition transition = layout.getLayoutTransition();
        if (transition == null) {
            return;
        }

        // disableTransitionType and the CHANGING type exist from Jelly Bean on. Older versions
        // clear the four animators instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            transition.disableTransitionType(LayoutTransition.APPEARING);
            transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);
            transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            transition.disableTransitionType(LayoutTransition.CHANGING);
        } else {
            transition.setAnimator(LayoutTransition.APPEARING, null);
            transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            transition.setAnimator(LayoutTransition.DISAPPEARING, null);
            transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        }
    }

    private void unselectTab(FeedTabItemHolder holder) {
        // The refresh indicator is switched off while currentTab still names the tab being left,
        // because updateRefreshIndicator only acts on the default tab.
        setRefreshing(false);
        updateTabUi(holder, false);
        switchFragment(holder, false);
    }

    private void reportTabSelect(boolean fromTabSelect) {
        // The legacy tab-click event carries the current view params combined with the previous
        // fragment's source params. The v3 event is sent only for plain selections.
        AppEvents.TabClick event = new AppEvents.TabClick();
        String selectType = "Select";
        if (fromTabSelect) {
            selectType = "Select";
        } else {
            selectType = "Reselect";
        }
        event.mSelectType = selectType;
        event.combineEvent(getStatParam(true), getPreviousSourceParam());
        EventReporter.reportEvent(event);
        if (fromTabSelect) {
            // If no tab_from was recorded, the current view_tab is used, so the v3 event always
            // has an origin.
            if (eventParamHelper != null && TextUtils.isEmpty(eventParamHelper.getParam(String.class, "tab_from"))) {
                eventParamHelper.putString("tab_from", eventParamHelper.getParam(String.class, "view_tab"));
            }
            EventReporter.reportEvent(event.toV3(eventParamHelper));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        appCore = AppData.getInstance();
        // Registers this activity as the main page host and builds the back-press controller. The
        // subscribe listener is removed again in onDestroy.
        appCore.setMainPage((MainPageHost) this);
        backHandler = new MainPageExitController(this);
        backHandler.onCreate();
        appCore.checkFetchSettings((Context) this);
        SubscribeManager.getInstance().addListener(subscribeListener);
    }

    private BaseTabFragment getTabFragment(FeedTabItemHolder holder) {
        FeedCellState cellState = holder.getCellState();
        // Returns null for holders without a cell state or for categories with no pooled fragment,
        // such as the ugc and bd entries.
        return cellState == null ? null : tabFragments.get(cellState.itemType);
    }

    private void tryGuideTabTip(int category, int timeOut) {
        // Acts only on the tab that is already current. Other categories are ignored.
        if (category == currentTab) {
            final BaseTabFragment fragment = tabFragments.get(category);
            if (fragment != null) {
                if (fragment instanceof MainPageFragment) {
                    Fragment currentFragment = ((MainPageFragment) fragment).getCurrentFragment();
                    if (currentFragment != null) {
                        // Inside a main page, the refresh indicator is shown unless the visible
                        // child is the city picker or a subscribe page in state 2.
                        boolean isProfile = false;
                        if (currentFragment.getClass() == CityPickRegistry.fragmentClass) {
                            isProfile = true;
                        } else if (currentFragment instanceof SubscribeTabFragment) {
                            if (((SubscribeTabFragment) currentFragment).getCurrentState() == 2) {
                                isProfile = true;
                            }
                        }
                        if (!isProfile) {
                            setRefreshing(true);
                        }

                        // On the coupon tab a browser child is reloaded directly, in addition to
                        // the fragment's own selection handling.
                        if (currentTab == 12 && currentFragment instanceof BrowserFragment) {
                            ((BrowserFragment) currentFragment).refresh();
                        }
                    }
                }
                // The value passed on (13 for reselect, 15 for refreshCurrentTab, 16 from the
                // blank guide) reaches the fragment's onSelectionChanged.
                fragment.onSelectionChanged(false, timeOut);
            }
        }
    }

    public void refreshCurrentTab() {
        // Maps the current category id back to its bar position before fetching the holder.
        FeedTabItemHolder tabView = bottomTabLayout.getTab(tabIndexes.get(currentTab));
        if (tabView != null) {
            FeedCellState cellState = cellStateOf(tabView);
            if (cellState != null) {
                tryGuideTabTip(cellState.itemType, 15);
            }
        }
    }

    public String getCurrentCategoryId() {
        Fragment f = getCurrentFragment();
        // Only main pages have a category. A main page with no category reports "0", and any other
        // page reports an empty string, which never matches the feed ids in isFeedTabSelected.
        if (f != null && MainPageFragment.class.isAssignableFrom(f.getClass())) {
            String id = (((MainPageFragment) f).getCurrentCategory());
            if (id == null)
                id = "0";
            return id;
        }
        return "";
    }

    private void openSearch() {
        // Waits for the source stat params observable and builds the search intent on the main
        // thread with them as "search_source". Errors are ignored, so no search opens if the
        // params fail.
        getStatParam(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                JSONObject innerObj = (JSONObject) o;
                // show search activity
                Intent intent = new Intent();
                intent.putExtra("search_source", innerObj.toString());
                intent.putExtra("category", getCurrentCategoryId());
                intent.setClass(BottomTabMainActivity.this,
                    SearchActivityHolder.activityClass);
                addEventParams(intent);
                BottomTabMainActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public Fragment getCurrentFragment() {
        // Looks up the pool by currentTab. It returns null while the current category's fragment
        // has not been created yet.
        return tabFragments.get(currentTab);
    }

    private Fragment getPreviousFragment() {
        // Returns null while previousTab is still -1.
        return tabFragments.get(previousTab);
    }

    private AppLogEvent getPreviousSourceParam() {
        // Builds source params from the previously selected fragment, so tab-click events can say
        // where the user came from.
        StatisticEvents.SourceParams event = new StatisticEvents.SourceParams();
        Fragment fragment = getPreviousFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            event.combineEvent(((SourceParamProvider) fragment).getSourceParam());
        }
        return event;
    }

    @Override
    public AppLogEvent getSourceParam() {
        StatisticEvents.SourceParams event = new StatisticEvents.SourceParams();
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            event.combineEvent(((SourceParamProvider) fragment).getSourceParam());
        }
        return event;
    }

    @Override
    public AppLogEvent getStatParam(boolean asMainParam) {
        // asMainParam picks ViewParams for the page's own view params and SourceParams otherwise.
        // Fragments that are not SourceParamProviders add nothing.
        CombinedEvent event;
        if (asMainParam) {
            event = new StatisticEvents.ViewParams();
        } else {
            event = new StatisticEvents.SourceParams();
        }
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            event.combineEvent(((SourceParamProvider) fragment).getStatParam(asMainParam));
        }
        return event;
    }

    @Override
    public void onCommentClicked(CommentItem comment) {
        // Comment callbacks are forwarded only to the current tab, and only if it implements
        // CommentItemListener.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof CommentItemListener) {
            ((CommentItemListener) fragment).onCommentClicked(comment);
        }
    }

    @Override
    public void onDataChanged() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof CommentItemListener) {
            ((CommentItemListener) fragment).onDataChanged();
        }
    }

    public void setSkipPause(boolean skipPause) {
        this.skipPause = skipPause;
    }

    public boolean isSkipPause() {
        return skipPause;
    }

    @Override
    public ViewGroup getContainer() {
        return rootLayout;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("current_selected_tab", currentTab);
    }

    @Override
    public Intent getLaunchIntent() {
        return getIntent();
    }

    public void resetTabTip(int category) {
        // Selects the tab with mode 0, the same mode as a user tap, so the selection is reported
        // as a normal select.
        setTabTipState(category, 0);
    }

    @Override
    public void setTabState(int category, boolean open, String style) {
        // Categories without a tab get -1 and are ignored.
        final int pos = tabIndexes.get(category, -1);
        if (pos < 0) {
            return;
        }
        final FeedTabItemHolder holder = bottomTabLayout.getTab(pos);
        FeedCellState cellState = holder.getCellState();
        if (cellState != null) {
            String badgeStyle;
            // For categories 2, 3, 4, 5, 6, 7 and 12 the badge style comes from AppData per
            // category. Other categories use the passed style. A null or empty style, or
            // open=false, hides both badge views.
            if (category != 4 && category != 2 && category != 3 && category != 5 && category != 6 && category != 7 && category != 12) {
                badgeStyle = style;
            } else {
                badgeStyle = AppData.getInstance().getTabBadgeStyle(category);
            }
            if (open && !"".equals(badgeStyle) && badgeStyle != null) {
                // Style "." shows the dot. Any other style shows the count view.
                if (".".equals(badgeStyle)) {
                    cellState.countView.setVisibility(View.GONE);
                    cellState.badgeIcon.setVisibility(View.VISIBLE);
                } else {
                    cellState.countView.setVisibility(View.VISIBLE);
                    int num = 0;
                    try {
                        // The count is parsed from the passed style, not from badgeStyle, and
                        // non-numeric text counts as 0. For example, "150" becomes "99+" on the
                        // rectangular background, "12" stays "12" on the rectangle, and "5" gets
                        // the circle.
                        num = Integer.parseInt(style);
                    } catch (NumberFormatException e) {

                    }
                    if (num > 99) {
                        style = "99+";
                    }
                    if (num > 9) {
                        cellState.countView.setBackgroundResource(R.drawable.badge_bottom_tab_rec);
                    } else {
                        cellState.countView.setBackgroundResource(R.drawable.badge_bottom_tab_circle);
                    }
                    cellState.countView.setText(style);
                    cellState.badgeIcon.setVisibility(View.GONE);
                }
            } else {
                cellState.countView.setVisibility(View.GONE);
                cellState.badgeIcon.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRead(FeedRefreshEvent feedRefreshEvent) {
        if (feedRefreshEvent == null) {
            return;
        }
        // Any non-null refresh event clears the stored notification count.
        AppLocalSettingModel.getInstance().setLastNotificationCount(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTabBadge(Item item) {
        // Items arriving after the activity is destroyed are dropped. Otherwise value is the
        // category, flag opens or closes the badge, and label is the style.
        if (item == null || !isNotDestroyed()) {
            return;
        }
        if (item.flag) {
            // An opening badge with a label also calls updateRefreshIndicator with autoPull, which
            // resets a highlighted home icon.
            if (!TextUtils.isEmpty(item.label)) {
                updateRefreshIndicator(false, true);
            }
        }
        setTabState(item.value, item.flag, item.label);
    }

    private void restoreFragments(boolean fromSavedState) {
        // After a recreation the FragmentManager has already restored the tab fragments. Each one
        // is hidden so that only the selected tab becomes visible, and pooled under the category
        // id parsed from its tag.
        if (fromSavedState) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseTabFragment) {
                        ft.hide(fragment);
                        try {
                            // Tags are the decimal category ids written by tabNameOf. Any tag that
                            // does not parse is skipped and the fragment stays unpooled.
                            int category = Integer.valueOf(fragment.getTag());
                            tabFragments.put(category, (BaseTabFragment) fragment);
                        } catch (NumberFormatException ne) {

                        }
                    }
                }
                ft.commitAllowingStateLoss();
            }
        }
    }

    private Fragment createFragment(int category) {
        // Builds the page for one category and pools it under that id. Categories without a
        // branch, such as the ugc entry 8 and the bd entry 13, return null.
        BaseTabFragment fragment = null;
        if (category == 0) {
            fragment = new MainPageFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(0, fragment);
        } else if (category == 1) {
            fragment = new VideoFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(1, fragment);
        } else if (category == 2) {
            fragment = new SubscribeTabFragment();
            Bundle bundle = new Bundle();
            // The subscribe page gets the launch intent's "position" extra as an argument.
            if (getIntent() != null) {
                bundle.putString("position", getIntent().getStringExtra("position"));
            }
            fragment.setArguments(bundle);
            checkCategoryChanges(fragment);
            tabFragments.put(2, fragment);
        } else if (category == 4) {
            fragment = new GifTabFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(4, fragment);
        } else if (category == 5) {
            fragment = new LocalTabFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(5, fragment);
        } else if (category == 6) {
            fragment = new FunnyTabFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(6, fragment);
        } else if (category == 7) {
            fragment = new StoriesTabCategories();
            checkCategoryChanges(fragment);
            tabFragments.put(7, fragment);
        } else if (category == 3) {
            fragment = new BottomTabMeFragment();
            ((BottomTabMeFragment) fragment).setBottomTabVisible(false);
            checkCategoryChanges(fragment);
            tabFragments.put(3, fragment);
        } else if (category == 10) {
            fragment = new DiscoveryFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(10, fragment);
        } else if (category == 11) {
            fragment = new PhotoTabCategories();
            checkCategoryChanges(fragment);
            tabFragments.put(11, fragment);
        } else if (category == 12) {
            fragment = new CouponTabFragment();
            checkCategoryChanges(fragment);
            tabFragments.put(12, fragment);
        }

        if (fragment != null) {
            // Every created fragment gets this activity as its container. Its settings callback is
            // registered under the fragment's own category type.
            fragment.setContainer(this);
        }
        if (fragment != null) {
            PageActionListener pogpage = fragment.getTabSettings();
            if (pogpage != null) {
                tabCallbacks.put(fragment.getCategoryType(), pogpage);
            }
        }
        return fragment;
    }

    private void registerFragmentCallbacks() {
        // Registers callbacks for fragments restored from saved state, which did not go through
        // createFragment.
        for (BaseTabFragment fragment : tabFragments.values()) {
            PageActionListener callback = fragment.getTabSettings();
            if (callback != null) {
                tabCallbacks.put(fragment.getCategoryType(), callback);
            }
        }
    }

    private void initTabs() {
        // "mine" is appended before the bd config runs. loadBdEntryConfig inserts at a configured
        // index, and setTotalCount must see the final list size before any tab is added.
        tabs.add("mine");
        loadBdEntryConfig();
        bottomTabLayout.setTotalCount(tabs.size());
        if (!tabs.isEmpty()) {
            LocaleHelper.initLocaleContext(BottomTabMainActivity.this);
            for (String category : tabs)
                switch (category) {
                    case "general":
                        addTab(0, R.string.bottom_tab_home_title, true);
                        break;
                    case "video":
                        // Recomputed from the first name, so the video tab prefers its selected
                        // icon only when it leads.
                        videoFirst = tabs.get(0).equals("video");
                        addTab(1, R.string.bottom_tab_video_title, videoFirst);
                        break;
                    case "local":
                        addTab(5, R.string.bottom_tab_local_title, false);
                        break;
                    case "gif":
                        addTab(4, R.string.bottom_tab_gif_title, false);
                        break;
                    case "bd_entry":
                        addBdEntryTab();
                        break;
                    case "subscribe":
                        addTab(2, R.string.bottom_tab_follow_title, false);
                        break;
                    case "funny":
                        addTab(6, LocaleHelper.isIndonesia()?R.string.bottom_tab_status_title:R.string.bottom_tab_funny_title, false);
                        break;
                    case "stories":
                        addTab(7, R.string.bottom_tab_stories_title, false);
                        break;
                    case "ugc_entry":
                        addUgcEntryTab();
                        break;
                    case "mine":
                        addTab(3, R.string.bottom_tab_me_title, false);
                        break;
                    case "discovery":
                        addTab(10, R.string.bottom_tab_discovery_title, false);
                        break;
                    case "photo":
                        addTab(11, R.string.bottom_tab_photos, false);
                        break;
                    case "coupon":
                        addTab(12, R.string.bottom_tab_coupon, false);
                        break;
                }
        }
        // Four known names from CategoryManager override the initial tab. Any other name keeps the
        // saved or default currentTab.
        switch (categoryManager.currentTab) {
            case "subscribe":
                currentTab = 2;
                break;
            case "general":
                currentTab = 0;
                break;
            case "gif":
                currentTab = 4;
                break;
            case "video":
                currentTab = 1;
                break;
            default:
                break;
        }

        Logger.debug("ChannelId", "selectTab initTabs: " + currentTab + " " + System.nanoTime() + " " + Thread.currentThread().getName() + " " + this);
        // When a tab was requested by name, the current tab is selected first and the requested
        // one second. The requested tab ends up selected with mode 2, and the default becomes
        // previousTab.
        if (openTabIndex >= 0) {
            setTabTipState(currentTab, 2);
            setTabTipState(openTabIndex, 2);
            openTabIndex = -1;
        } else {
            setTabTipState(currentTab, 2);
        }
    }

    private void addTab(int category, int titleRes, boolean preferSelectedIcon) {
        // Builds one tab: the cell state holds the category, the icon, title, badge and count
        // views, and the fragment tag label.
        FeedTabItemHolder tabItem = bottomTabLayout.addTab();
        FeedCellState cellState = new FeedCellState(true);
        cellState.itemType = category;

        cellState.container = tabItem.getItemView();
        disableLayoutTransition(cellState.container);

        cellState.iconView = tabItem.getItemView().iconView;
        cellState.titleView = tabItem.getItemView().textView;
        ViewUtils.setVisibilitySafely(cellState.titleView, View.VISIBLE);
        cellState.titleView.setText(titleRes);

        cellState.countView = tabItem.getItemView().badgeView;
        cellState.badgeIcon = tabItem.getItemView().badgeDotView;
        // Only tabs that prefer the selected icon (home, or video when first) show the refreshing
        // container.
        if (preferSelectedIcon) {
            cellState.contentContainer = tabItem.getItemView().refreshingContainer;
            ViewUtils.setVisibilitySafely(cellState.contentContainer, View.VISIBLE);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // use tag as transactions tag when getFragmentManager.findFragmentByTag
        cellState.label = tabNameOf(category);

        tabItem.setCellState(cellState);
        // Draws the inactive icon without changing currentTab.
        updateTabUi(tabItem, false);

        // The position is recorded after the tab is added, so lookups match the bar's order.
        tabIndexes.put(category, tabItem.getPosition());
    }

    private Drawable getTabIcon(int category, boolean isSelected) {
        // Vector icons for categories 0, 1, 2, 3, 7 and 10, tinted with the selected or normal
        // color. All other categories return null and draw their own icons in updateTabUi.
        VectorDrawableCompat drawable = null;
        int iconId = 0;
        switch (category) {
            case 0:
                iconId = isSelected ? R.drawable.vector_tab_home_refresh : R.drawable.vector_tab_home_default;
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            case 1:
                // With video first, the selected video tab uses the home refresh icon, because it
                // acts as the home feed.
                if (videoFirst) {
                    iconId = isSelected ? R.drawable.vector_tab_home_refresh : R.drawable.vector_tab_video_default;
                } else {
                    iconId = isSelected ? R.drawable.vector_tab_video_active : R.drawable.vector_tab_video_default;
                }
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            case 10:
                iconId = isSelected ? R.drawable.vector_tab_search_active : R.drawable.vector_tab_search_default;
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            case 3:
                iconId = isSelected ? R.drawable.vector_tab_me_active : R.drawable.vector_tab_me_default;
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            case 7:
                iconId = isSelected ? R.drawable.vector_tab_story_active : R.drawable.vector_tab_story_default;
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            case 2:
                iconId = isSelected ? R.drawable.vector_tab_follow_active : R.drawable.vector_tab_follow_default;
                drawable = VectorDrawableCompat.create(getResources(), iconId, null);
                break;
            default:
                return null;
        }
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(this, isSelected ? R.color.bottom_tab_selected_venus :
                R.color.bottom_tab_normal_venus));
        }
        return drawable;
    }

    private void addUgcEntryTab() {
        // The ugc entry tab has no fragment. It binds a layout view already present in the
        // activity to a new holder and records its position under category 8.
        FeedTabItemHolder tabItem = bottomTabLayout.addTab();
        FeedCellState cellState = new FeedCellState(false);
        cellState.itemType = 8;
        tabItem.setCellState(cellState);
        tabIndexes.put(8, tabItem.getPosition());

        View ugcEntryLayout = findViewById(R.id.ugc_entry_layout);
        ViewUtils.setVisibilitySafely(ugcEntryLayout, View.VISIBLE);
        bottomTabLayout.bindTabHolder(ugcEntryLayout, tabItem);
    }

    private void addBdEntryTab() {
        // The bd entry tab is built from the loaded config and recorded under category 13. It has
        // no fragment either.
        FeedTabItemHolder tabItem = bottomTabLayout.addTabWithConfig(bottomTabConfig);
        FeedCellState cellState = new FeedCellState(false);
        cellState.itemType = 13;
        tabItem.setCellState(cellState);
        tabIndexes.put(13, tabItem.getPosition());
    }

    private void switchFragment(FeedTabItemHolder tabItem, boolean selected) {
        FeedCellState cellState = tabItem.getCellState();
        if (cellState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Looks up the fragment by its tag first, so restored or already-added pages are
            // reused. Otherwise the pooled instance is used, and a new one is created only as a
            // last resort.
            Fragment fragment = fragmentManager.findFragmentByTag(cellState.label);
            if (selected) {
                if (fragment != null) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragment = tabFragments.get(cellState.itemType);
                    if (fragment == null) {
                        fragment = createFragment(cellState.itemType);
                    }
                    fragmentTransaction.add(R.id.main_fragment_container, fragment, cellState.label);
                }
                if (fragment instanceof MainPageFragment) {
                    MainPageFragment mainFragment = (MainPageFragment) fragment;
                    // The tab's mode sets the main page's enter type: mode 1 gives 7, mode 0 gives
                    // 6, and mode 2 gives 4.
                    if (1 == cellState.mode) {
                        mainFragment.setEnterType(7);
                    } else if (cellState.mode == 0) {
                        mainFragment.setEnterType(6);
                    } else if (2 == cellState.mode) {
                        mainFragment.setEnterType(4);
                    }
                }
            } else {
                if (fragment == null) {
                    fragment = tabFragments.get(cellState.itemType);
                }
                // A tab that never had a fragment has nothing to hide.
                if (fragment == null) {
                    return;
                }
                fragmentTransaction.hide(fragment);
            }
            // Commits allowing state loss and then runs pending transactions at once. Callers such
            // as onTabSelected read the fragment's settings right after this, so the change must
            // already be applied.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    private String tabNameOf(int category) {
        // Uses the category id as a decimal string. restoreFragments parses it back with
        // Integer.valueOf.
        return String.valueOf(category);
    }

    private void updateTabUi(final FeedTabItemHolder tabItem, boolean isActive) {
        FeedCellState cellState = tabItem.getCellState();
        if (cellState != null) {
            // Only activation moves the selection. currentTab becomes this category and the old
            // value becomes previousTab.
            if (isActive) {
                previousTab = currentTab;
                currentTab = cellState.itemType;
                Logger.debug("ChannelId", "setupTab currentTab: " + currentTab);
            }
            Drawable icon = getTabIcon(cellState.itemType, isActive);
            // The title view is hidden for every tab on each update. Only its color changes below.
            ViewUtils.setVisibilitySafely(cellState.titleView, View.GONE);
            String trackStr = null;
            // Each known category sets its icon and a tracking name. Categories 4, 5 and 6 use
            // font icons, 12 uses its own vectors, and 10 uses a font icon when the search button
            // version is "none".
            switch (cellState.itemType) {
                case 0:
                    cellState.iconView.setImageDrawable(icon);
                    cellState.iconView.setSelected(isActive);
                    trackStr = "home";
                    break;
                case 1:
                    cellState.iconView.setImageDrawable(icon);
                    cellState.iconView.setSelected(isActive);
                    trackStr = "video";
                    break;
                case 2:
                    cellState.iconView.setImageDrawable(icon);
                    cellState.iconView.setSelected(isActive);
                    trackStr = "follow";
                    break;
                case 5:
                    cellState.iconView.setImageDrawable(IconDrawables.createTabIcon(this, R.string.if_tab_local));
                    cellState.iconView.setSelected(isActive);
                    trackStr = "local";
                    break;
                case 4:
                    cellState.iconView.setImageDrawable(IconDrawables.createTabIcon(this, R.string.if_tab_gif));
                    cellState.iconView.setSelected(isActive);
                    trackStr = "gif";
                    break;
                case 3:
                    cellState.iconView.setImageDrawable(icon);
                    cellState.iconView.setSelected(isActive);
                    trackStr = "mine";
                    break;
                case 6:
                    cellState.iconView.setImageDrawable(IconDrawables.createTabIcon(this, LocaleHelper.isIndonesia() ? R.string.if_in_status : R.string.if_tab_joke));
                    cellState.iconView.setSelected(isActive);
                    trackStr = "funny";
                    break;
                case 7:
                    cellState.iconView.setImageDrawable(icon);
                    cellState.iconView.setSelected(isActive);
                    trackStr = "stories";
                    break;
                case 10:
                    String ver = AppData.getInstance().getSearchButtonVersion();
                    if (ver.equals("none")) {
                        cellState.iconView.setImageDrawable(IconDrawables.createTabIcon(this, R.string.if_discovery2));
                    } else {
                        cellState.iconView.setImageDrawable(icon);
                    }
                    cellState.iconView.setSelected(isActive);
                    trackStr = "discovery";
                    break;
                case 12:
                    cellState.iconView.setImageDrawable(VectorDrawableCompat.create(getResources(), isActive ? R.drawable.vector_tab_coupon_select : R.drawable.vector_tab_coupon_normal, null));
                    cellState.iconView.setSelected(isActive);
                    trackStr = "coupon";
            }
            cellState.titleView.setTextColor(ContextCompat.getColor(this, isActive ? R.color.bottom_tab_text_selected : R.color.bottom_tab_text_unselected));
            // On activation, tab_from takes the old view_tab, read at scope 2, and view_tab gets
            // the new tracking name. For example, going from home to video gives tab_from "home"
            // and view_tab "video".
            if (isActive && eventParamHelper != null && trackStr != null) {
                eventParamHelper.putString("tab_from", eventParamHelper.getParamScoped(String.class, "view_tab", 2));
                eventParamHelper.putString("view_tab", trackStr);
            }

            if (cellState.itemType == 1 && isActive) {
                appCore.setDidClickVideoTab(true);
            }

            // Tells the stay-time tracker which category is now being viewed.
            if (isActive && tabImpressionRecorder != null) {
                tabImpressionRecorder.setCurrentPage(cellState.itemType);
            }
        }
    }

    private void setTabTipState(int category, final int what) {
        // Does nothing before any tab exists.
        if (bottomTabLayout == null || bottomTabLayout.getTabCount() == 0) {
            return;
        }
        // This get has no default, so a category without a tab resolves to position 0, the first
        // tab.
        final int pos = tabIndexes.get(category);
        final FeedTabItemHolder tabItem = bottomTabLayout.getTab(pos);
        if (tabItem != null) {
            final FeedCellState cellState = tabItem.getCellState();
            if (cellState != null) {
                // The mode is stored before select(), so the selection handling reads it to pick
                // the enter type and decide whether to report.
                cellState.mode = what;
            }
            tabItem.select();
        }
    }

    @Override
    protected void onResume() {
        // Each resume checks settings and launch timings, resumes the video center, and opens a
        // pending ads schema once.
        super.onResume();

        appCore.checkFetchSettings(this);
        reportLaunchTimings();
        final VideoCenter videoCenter = VideoCenter.getInstance();
        videoCenter.onResume(this);
        BootSpeedTracker.mark("Main.videocenter");
        String adsSchema = "";
        if (appCore != null) {
            adsSchema = appCore.getPendingAdsSchema();
        }
        if (!StringUtils.isEmpty(adsSchema)) {
            appCore.setPendingAdsSchema("");
            AdsAppActivity.openUrl(BottomTabMainActivity.this, adsSchema);
        }

        if (viewUpdate) {
            openSearch();
            viewUpdate = false;
        }
        BootSpeedTracker.mark("Main.checkShowTip");
        // Tells every registered tab callback that loading starts on resume. onPause sends
        // onLoadSuccess to the same set.
        for (PageActionListener pageActionListener : tabCallbacks.values()) {
            pageActionListener.onLoadStart();
        }
        // On the first resume, deferredInit is delayed 5 s through message 1001 and the stories
        // red-dot timer starts. If the red dot is set to always show, the stories tab is marked
        // unselected again first. Later resumes run deferredInit at once.
        if (resumeCount <= 0) {
            handler.sendEmptyMessageDelayed(1001, 5000);
            if (DisplaySettings.getInstance().getStoriesTabRedDotConfig().mIsAlwaysShow) {
                DisplaySettings.getInstance().setSelectedStoriesTab(false);
            }
            Logger.debug("StoriesGuide", "startScheduleJobShowStoriesRedDot()");
            scheduleStoriesRedDot();
        } else {
            deferredInit.run();
        }
        resumeCount++;
        // tab_from is cleared first, so reportTabSelect fills it from the current view_tab.
        eventParamHelper.removeParam("tab_from");
        reportTabSelect(true);
        // Discover tips are enabled only when a discovery tab exists. The listener is cleared
        // again in onPause.
        DiscoverTipManager.getInstance().enabled = tabs.contains("discovery");
        DiscoverTipManager.getInstance().setListener(this);
        LaunchSourceHelper.check(this);
    }

    public void scheduleDeferredInit() {
        // Posts the same 5 s deferred-init message as the first resume. handleMessage skips it
        // once initDone is set.
        handler.sendEmptyMessageDelayed(1001, 5000);
    }

    private void showCouponGuideIfNeeded() {
        if (couponGuide == null || bottomTabLayout == null || isPageDestroyed() || isFinishing()) {
            return;
        }

        int idx = tabIndexes.get(12, -1);
        FeedTabItemHolder holder = bottomTabLayout.getTab(idx);
        DisplaySettings settings = DisplaySettings.getInstance();
        // Shows the coupon guide only after more than five counted inits and only until the coupon
        // tab has been selected. Marking it selected right away means it shows at most once.
        if (holder != null && !settings.isSelectedCouponTab() && settings.getCouponTabShowCount() > 5) {
            couponGuide.show();
            DisplaySettings.getInstance().setSelectedCouponTab(true);
        }
    }

    private void checkCategoryChanges(Fragment fragment) {
        // Marks startup work as deferred for every fragment passed in, even ones that are not main
        // pages.
        StartupManager.setDeferred();

        if (!(fragment instanceof MainPageFragment)) {
            return;
        }
        MainPageFragment crtMainFragment = (MainPageFragment) fragment;

        try {
            Map<String, CategoryItem> nameItems = crtMainFragment.getCategoryMap();
            List<CategoryItem> crtCategories = new ArrayList<>(nameItems.values());
            List<CategoryItem> newCategories = crtMainFragment.getCategoryItems();
            if (newCategories == null) {
                return;
            }

            boolean categoryChanged = false;
            // Compares the main page's category map with its category list, first by size and then
            // by category string at each index. A difference or any exception refreshes
            // CategoryManager. For example, [a, b] against [a, c] differs at index 1 and triggers
            // a refresh.
            if (crtCategories.size() != newCategories.size()) {
                categoryChanged = true;
            } else {
                for (int i = 0; i < crtCategories.size(); i++) {
                    CategoryItem ci = newCategories.get(i);
                    CategoryItem crtCi = crtCategories.get(i);
                    if (!TextUtils.equals(crtCi.category, ci.category)) {
                        categoryChanged = true;
                        break;
                    }
                }
            }
            if (categoryChanged) {
                CategoryManager.getInstance().refresh();
            }
        } catch (Throwable t) {
            CategoryManager.getInstance().refresh();
            Crashlytics.logException(t);
        }
    }

    Runnable deferredInit = new Runnable() {
        @Override
        public void run() {
            // Set first, so a queued 1001 message arriving after a direct run does not run this
            // again.
            initDone = true;

            if (backHandler != null) {
                backHandler.checkForUpdate();
            }
            checkCategoryChanges(getCurrentFragment());

            // When the Me tab exists but the user never opened it, its fragment is created and
            // pooled without being added to the FragmentManager. Its callback gets the same state
            // change onCreate sent to the others.
            if (tabs.contains("mine") && !tabFragments.containsKey(3)) {
                BaseTabFragment meTabFragment = new BottomTabMeFragment();
                meTabFragment.setContainer(BottomTabMainActivity.this);
                tabFragments.put(3, meTabFragment);
                PageActionListener pogpage = meTabFragment.getTabSettings();
                if (pogpage != null) {
                    tabCallbacks.put(3, pogpage);
                    pogpage.onStateChanged(true, true, true);
                }
            }
            StartupManager.scheduleIndiaApp();

            AppData.getInstance().getAlertManager().tryShowPendingAlert();
            // Guides are scheduled here rather than in onCreate, so they appear only after the
            // deferred delay or on a later resume.
            scheduleCategoryGuide();
            showStoriesGuideIfNeeded();
            showCouponGuideIfNeeded();

            // Settings sync and detail ad preload run only while the activity is resumed.
            if (isResumed2()) {
                appCore.maybeSyncSettings();

                AdManager.getInstance().preloadDetailAds();
            }
        }
    };

    public void onForeground(String position) {
        // Periodic ads are preloaded on every call for positions "13" and "52", before the
        // one-time guard.
        if ("13".equals(position) || "52".equals(position)) {
            AdManager.getInstance().preloadPeriodicAds();
        }

        if (foregroundReported) {
            return;
        }
        StartProtector.getInstance().markStarted();
        foregroundReported = true;
        BootSpeedTracker.end();
        SplashAdManagerHolder.getSplashAdConfig(this).onAppForeground();
        ForegroundMonitor.getInstance().addListener(appStateListener);

        InterstitialAdHelper.getInstance().registerBackstageListener();
        // Launch timing runs only within the first launch sequence. A cold start measured from the
        // external code slot is reported when checkDuration passes, with a 25000 threshold.
        // Otherwise the splash path uses the external data slot with 20000. Both slots are zeroed
        // so the measurement is not repeated.
        if (resumeCount <= 1) {
            StorageStats stats = StorageStats.getInstance();
            if (stats.getExternalCodeSize() > 0) {
                if (stats.checkDuration("application_to_feed_list_show", stats.getExternalCodeSize(), 25000.0F)) {
                    reportLaunchStats(stats);
                }
                stats.setExternalCodeSize(0L);
                stats.setExternalDataSize(0L);
            } else if (stats.getExternalDataSize() > 0) {
                stats.checkDuration("splash_create_to_feed_list_show", stats.getExternalDataSize(), 20000.0F);
                stats.setExternalDataSize(0L);
            }
            StartupManager.start();
        }
        clearArticleListBackground();
        final VideoCenter videoCenter = VideoCenter.getInstance();
        // Initializes the local player and then the embed player, each after switching to it, so
        // both are set up with the default config.
        videoCenter.switchToLocalPlayer();
        videoCenter.initialize(this, new VideoConfig.VideoConfigBuilder().build());
        videoCenter.switchToEmbedPlayer();
        videoCenter.initialize(this, new VideoConfig.VideoConfigBuilder().build());
        // Creates the Me guide now that the tab bar exists.
        getMineGuide();
        CategoryManager.getInstance();
    }

    private void clearArticleListBackground() {
        findViewById(R.id.article_list_refresh_layout).setBackgroundDrawable(null);
    }

    private void reportLaunchTimings() {
        StorageStats stats = StorageStats.getInstance();
        // A data-size timestamp older than 15000 ms is discarded. A fresh one records romFreeSize
        // (time since the code-size timestamp) and sets ramSize to now, which reportLaunchStats
        // later turns into resumeToFeed.
        if (stats.getDataSize() > 0) {
            if (System.currentTimeMillis() - stats.getDataSize() > 15000) {
                stats.setDataSize(0L);
            } else {
                stats.romFreeSize = System.currentTimeMillis() - stats.getCodeSize();
                stats.ramSize = System.currentTimeMillis();
                stats.checkDuration("application_to_main_resume", stats.getDataSize(), 15000);
                // The duration is in seconds. For example, a timestamp set 3200 ms ago gives a
                // "Launch" event with time 3.2.
                float duration = (float) (System.currentTimeMillis() - stats.getDataSize()) / 1000;
                if (duration < 15000) {
                    AppEvents.AppLaunch event = new AppEvents.AppLaunch();
                    event.mLaunchType = "Launch";
                    event.mLaunchTime = duration;
                    EventReporter.reportEvent(event);
                }
            }
        }

        if (stats.getCodeSize() > 0) {
            stats.checkDuration("splash_create_to_main_resume", stats.getCodeSize(), 8000.0F);
            float duration = (float) (System.currentTimeMillis() - stats.getCodeSize()) / 1000;
            // An "Active" event is sent only when no "Launch" timestamp remained. Both slots are
            // then zeroed, so each launch is reported at most once.
            if (duration < 8000.0F && stats.getDataSize() <= 0) {
                AppEvents.AppLaunch event = new AppEvents.AppLaunch();
                event.mLaunchType = "Active";
                event.mLaunchTime = duration;
                EventReporter.reportEvent(event);
            }
        }
        stats.setDataSize(0L);
        stats.setCodeSize(0L);
    }

    protected List<VideoPlayer> getFragmentsToHide() {
        // Walks every fragment under the current tab and collects the video players of article
        // lists that this activity owns. Without a current tab, or with no fragments under it, the
        // result is an empty list.
        Fragment f = getCurrentFragment();
        if (f != null) {
            List<Fragment> fragments = FragmentTraversal.collect(f);
            if (!CollectionUtils.isEmpty(fragments)) {
                List<VideoPlayer> players = new ArrayList<>();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ArticleListFragment) {
                        VideoPlayer player = ((ArticleListFragment) fragment).getCurrentVideoHolder();
                        if (player != null && player.isOwnedBy(this)) {
                            players.add(player);
                        }
                    }
                }
                return players;
            }
        }
        return java.util.Collections.emptyList();
    }

    @Override
    public boolean canHandleFeed(FeedListCallback callback) {
        return true;
    }

    @Override
    public void onFeedSelected(FeedListCallback callback) {
    }

    @Override
    public boolean isFeedActive() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for these three request codes are passed to every pooled tab fragment, not only
        // the current one.
        if (3287 == requestCode
            || 3289 == requestCode
            || 3288 == requestCode) {
            if (tabFragments != null) {
                for (BaseTabFragment fragment : tabFragments.values()) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases long-lived listeners, handler messages and the article query thread, so nothing
        // calls back into the destroyed activity. Removing the guides and EventBus registration
        // also drops references held by singletons.
        InputMethodLeakFixer.fixMemoryLeak(this);

        LocationUploadHelper.getInstance().stop();
        if (backHandler != null) {
            backHandler.onDestroy();
        }
        backHandler = null;
        EventBus.getDefault().unregister(this);
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        InputMethodLeakFixer.clearInputMethodViews((Context) this);
        GuideManager.getInstance().clearAll();

        StartupManager.clearDeferred();
        ForegroundMonitor.getInstance().removeListener(appStateListener);
        SubscribeManager.getInstance().removeListener(subscribeListener);

        removeAllMessages();
        ArticleQueryThread.shutdown();
    }

    @Override
    protected boolean useSwipeBack() {
        return false;
    }

    protected void removeAllMessages() {
        handler.removeMessages(1003);
        handler.removeMessages(1002);
        handler.removeMessages(1001);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Replaces the stored intent first, so handleNotificationIntent and later getLaunchIntent
        // callers see the new one.
        setIntent(intent);
        handleNotificationIntent();

        String name = intent.getStringExtra("open_tab_name");
        // A named tab in the new intent is selected with mode 2, and every pooled fragment gets
        // the intent.
        if (!TextUtils.isEmpty(name)) {
            setTabTipState(CategoryUtils.getCategoryIdByName(name), 2);
        }

        for (BaseTabFragment fragment : tabFragments.values()) {
            fragment.handleIntent(intent);
        }
    }

    public void exitApp() {
        // Tells the splash ad config the app is closing before finishing.
        SplashAdManagerHolder.getSplashAdConfig(this).onAppDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getCurrentFragment();
        if (f instanceof MainPageFragment) {
            Fragment current = ((MainPageFragment) f).getCurrentFragment();
            // When the current feed list reports isEmpty2, back is swallowed. Otherwise the back
            // handler decides, and the app exits directly if there is no handler.
            if (current instanceof FeedListCallback && ((FeedListCallback) current).isEmpty2()) {
                return;
            }
        }
        if (backHandler != null) {
            backHandler.onBackPressed();
        } else {
            exitApp();
        }
    }

    private int findGuideTabIndex() {
        // indexOfKey gives the rank among sorted keys, so key 0 at index 0 means the home tab
        // exists. Key 1 at index 0 means the video tab exists and home does not. The matching
        // category id is returned, or -1 if neither exists.
        if (tabIndexes.indexOfKey(0) == 0) {
            return 0;
        } else if (tabIndexes.indexOfKey(1) == 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public boolean tryGuideTab(int timeOut) {
        final int idx = findGuideTabIndex();
        // Works only while the Me tab is selected. It selects the feed tab using timeOut as the
        // tab mode and switches that page's category. Callers that pass 0 make it look like a user
        // tap.
        if (idx >= 0 && currentTab == 3) {
            setTabTipState(idx, timeOut);
            pushCategoryToFragment(idx);
            return true;
        }
        return false;
    }

    private void pushCategoryToFragment(int imageType) {
        // Home switches to the cached category with id 0, and the video page to the one with id 1,
        // both with reason 7.
        BaseTabFragment fragment = tabFragments.get(imageType);
        if (fragment != null && fragment instanceof MainPageFragment) {
            final MainPageFragment pushFragment = (MainPageFragment) fragment;
            if (imageType == 0)
                pushFragment.switchCategory(categoryManager.categoryCache
                        .getItemById(0), 7);
            else
                pushFragment.switchCategory(categoryManager.categoryCache
                        .getItemById(1), 7);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isSkipPause()) {
            VideoCenter.getInstance().onPause(this);
        } else {
            setSkipPause(false);
        }

        // A finishing activity also releases the video center.
        if (isFinishing()) {
            VideoCenter.getInstance().release(false);
        }
        setRefreshing(false);
        for (PageActionListener pageActionListener : tabCallbacks.values()) {
            pageActionListener.onLoadSuccess();
        }
        DiscoverTipManager.getInstance().clearListener();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            if (!initDone) {
                deferredInit.run();
            }
        } else if (msg.what == 1002) {
            setTabState(3, true, ".");
        } else if (msg.what == 1003) {
            DisplaySettings settings = DisplaySettings.getInstance();
            AppConfig.StoriesRedDotGuide redDotGuide = settings.getStoriesTabRedDotConfig();
            int idx = tabIndexes.get(7, -1);
            FeedTabItemHolder holder = bottomTabLayout.getTab(idx);
            if (holder == null || redDotGuide == null) {
                return;
            }

            // Times here are in seconds. The dot shows when enabled, when at least mFrequency
            // seconds have passed since the last show, and when the stories tab was never
            // selected. For example, with a frequency of 86400 and a last show 90000 s ago,
            // mShowNumber appears as the badge count and the shown counter goes up by one.
            int duration = redDotGuide.mShowAfterLaunchDuration;
            long currentTime = System.currentTimeMillis() / 1000;
            long showTime = settings.getLastStoriesRedDotShownTime();
            boolean isAd = !settings.isSelectedStoriesTabFlag();
            if (redDotGuide.mEnable && currentTime - showTime >= redDotGuide.mFrequency && isAd) {
                Logger.debug("StoriesGuide", "show stories red dot");
                setTabState(7, true, "" + redDotGuide.mShowNumber);
                int count = settings.getStoriesRedDotShownTime();
                settings.setLastStoriesRedDotShownTime(currentTime);
                settings.setStoriesRedDotShownTime(count + 1);
                EventReporter.reportEvent(new StatEventParams.StoriesRedPointShowEvent());
            }
        }
    }

    @Override
    public void setVisible(Boolean visible) {
        // Becoming visible selects the discovery tab (category 10) with mode 0 and refreshes it.
        // Both enter and dismiss are reported with the current tab's key.
        if (visible) {
            resetTabTip(10);
            tryGuideTabTip(10, 13);
        }
        StatEventParams.ExploreMoreContentClickEvent exploreMoreContentClickEvent = new StatEventParams.ExploreMoreContentClickEvent();
        exploreMoreContentClickEvent.mViewTab = CategoryUtils.getCategoryKey(BottomTabMainActivity.this.getPageType());
        exploreMoreContentClickEvent.mChoose = visible ? "enter" : "dismiss";
        EventReporter.reportEvent(exploreMoreContentClickEvent);
    }

    public void setRefreshing(final boolean refreshing) {
        // Plain refreshes never reset the highlighted icon.
        updateRefreshIndicator(refreshing, false);
    }

    public void updateRefreshIndicator(final boolean refreshing, final boolean autoPull) {
        // Only the default feed tab shows a refresh indicator. On other tabs this does nothing.
        if (!isOnFirstTab()) {
            return;
        }
        FeedTabItemHolder tabItem = bottomTabLayout.getTab(tabIndexes.get(this.currentTab));
        if (tabItem != null) {
            FeedCellState cellState = tabItem.getCellState();
            if (cellState != null) {
                // While refreshing, the icon is hidden and the matching progress bar (highlight or
                // normal) is shown. Afterwards the icon is restored and the bar is hidden.
                ViewUtils.setVisibilitySafely(cellState.iconView, refreshing ? View.INVISIBLE : View.VISIBLE);
                ViewUtils.setVisibilitySafely(refreshHighlight ? (ProgressBar) findViewById(R.id.refreshing_progress_bar_highlight)
                    : (ProgressBar) findViewById(R.id.refreshing_progress_bar), refreshing ? View.VISIBLE : View.GONE);
                if (autoPull && refreshHighlight) {
                    refreshHighlight = false;
                    cellState.iconView.setImageResource(R.drawable.ic_home_refresh_normal);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCategoryEvent(SwitchCategoryEvent switchCategoryEvent) {
        // The getters create the category and refresh guides if needed, and both are then hidden.
        // Style 4 dismisses the pull-to-refresh guide as a category switch.
        if (getCategoryGuide() != null) {
            categoryGuide.hideIfShowing();
        }
        if (getRefreshGuide() != null) {
            refreshGuide.hideIfShowing();
        }
        showRefreshTip(4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCategoryFromBlankGuideEvent(SwitchCategoryFromBlankGuideEvent switchEvent) {
        // Runs before the null check, so any such event first tries to return from the Me tab to
        // the feed tab.
        tryGuideTab(0);
        if (switchEvent == null) {
            return;
        }
        if (switchEvent.type == 0) {
            if (getPageType() == 0) {
                tryGuideTabTip(0, 16);
            } else if (getPageType() == 1) {
                tryGuideTabTip(1, 16);
            }
        }
    }

    /**
     * A sticky event is delivered even if it was posted before registration. It is removed after
     * handling so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onClickCellEvent(ClickCellEvent clickArticleEvent) {
        if (clickArticleEvent.isVideo()) {
            Logger.debug(GuideTipView.TAG, "onClickCellEvent is ClickVideoEvent");
        }
        if (getCategoryGuide() != null) {
            categoryGuide.hideFromCellClick(clickArticleEvent);
        }
        if (getRefreshGuide() != null) {
            refreshGuide.dismissFromCell(clickArticleEvent);
        }
        showRefreshTip(2);
        EventBus.getDefault().removeStickyEvent(clickArticleEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPullToRefreshEvent(PullToRefreshEvent event) {
        showRefreshTip(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamLoadMoreEvent(AppEvents.StreamLoadmore e) {
        Logger.debug(TAG, "onStreamLoadMoreEvent");
        // Each load-more counts toward the refresh tip threshold and dismisses the Me tip.
        loadMoreCount++;
        showRefreshTipIfNeeded(loadMoreCount);
        if (getMineGuide() != null) {
            mineGuide.dismissAt(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamRefreshEvent(AppEvents.StreamRefresh e) {
        // A refresh resets the load-more count, so the tip threshold starts over.
        loadMoreCount = 0;
        if (getMineGuide() != null) {
            mineGuide.dismissAt(0);
        }
    }

    private void scheduleStoriesRedDot() {
        if (rootLayout == null || bottomTabLayout == null) {
            return;
        }

        // The configured delay is in seconds and becomes milliseconds for message 1003.
        int duration = DisplaySettings.getInstance().getStoriesTabRedDotConfig().mShowAfterLaunchDuration;
        long aLong = duration * 1000;
        handler.sendEmptyMessageDelayed(1003, aLong);
    }

    private void showStoriesGuideIfNeeded() {
        if (storiesGuide == null || bottomTabLayout == null || isPageDestroyed() || isFinishing()) {
            return;
        }

        int idx = tabIndexes.get(7, -1);
        FeedTabItemHolder holder = bottomTabLayout.getTab(idx);
        final DisplaySettings settings = DisplaySettings.getInstance();
        AppConfig.StoriesFloatWindowGuide floatGuide =
            DisplaySettings.getInstance().getStoriesTabFloatWindowConfig();
        if (holder == null || floatGuide == null) {
            return;
        }

        long currentTime = System.currentTimeMillis() / 1000;
        long showTime = settings.getLastShowStoriesWindowTimeStamp();
        final int[] times = {settings.getStoriesFloatWindowShownTime()};
        boolean isAd = settings.isSelectedStoriesTabFlag();
        // The float guide shows only when it is enabled, the frequency interval has passed, fewer
        // than mTotalTimes guides have been shown, enough introduction launches have happened,
        // three images have been preloaded, and the stories tab was never selected.
        if (floatGuide.mEnable && currentTime - showTime >= floatGuide.mFrequency
            && times[0] < floatGuide.mTotalTimes
            && AppData.getInstance().getShowIntroductionCount() >= floatGuide.mShowAtLaunchTime
            && preloadReady && !isAd) {
            // Rotates through the first three URLs by show count. For example, the fifth show
            // (times 4) uses index 1.
            String imageUrl = floatGuide.mUrls.get(times[0] % 3);
            storiesGuide.show(imageUrl, floatGuide.mContent);
            storiesGuide.dismissDelayed(floatGuide.mDuration * 1000L);
            storiesGuide.setDismissListener(new AnchoredViewGuide.OnGuideDismissListener() {
                @Override
                public void onDismiss(int what) {
                    if (storiesGuide == null) {
                        return;
                    }
                    String position = "";
                    // Dismiss codes map to report positions: 2 is the tab, 1 is the floating layer
                    // (which also selects the stories tab as a user tap), and 3 is no action.
                    switch (what) {
                        case 2:
                            position = "tab";
                            break;
                        case 1:
                            position = "floating_layer";
                            setTabTipState(7, 0);
                            break;
                        case 3:
                            position = "no_action";
                            break;
                    }
                    StatEventParams.StoriesTabGuideOverEvent event = new StatEventParams.StoriesTabGuideOverEvent();
                    event.position = position;
                    EventReporter.reportEvent(event);
                }
            });

            // The show time and the incremented count are stored, so frequency and total limits
            // apply to the next launch.
            settings.setLastShowStoriesWindowTimeStamp(currentTime);
            settings.setStoriesFloatWindowShownTime(++times[0]);
            EventReporter.reportEvent(new StatEventParams.StoriesTabGuideShowEvent());
        }
    }

    private void showRefreshTipIfNeeded(int loadMoreCount) {
        // The tip shows only on the feed category of a feed tab, when AppData allows it for this
        // load-more count. It is dismissed after the configured number of seconds.
        if (AppData.getInstance().shouldShowBottomTabRefreshTip(loadMoreCount) && isFeedTabSelected() && getRefreshGuide() != null) {
            refreshGuide.showTip(getString(R.string.bottom_tab_refresh_tip_text));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshGuide.dismissAuto();
                }
            }, (long) (AppData.getInstance().getBottomTabRefreshDuration() * 1000));
        }
    }

    private void scheduleCategoryGuide() {
        final AppData app = this.appCore;
        // Checked again after 2 s, because the user may have left the feed tab or the guide may no
        // longer be needed. The guide is created the first time it is needed.
        if (app.shouldShowPullToRefreshGuide()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (app.shouldShowPullToRefreshGuide() && isOnFirstTab() && isFeedTabSelected()) {
                        if (pullToRefreshGuide == null && rootLayout != null) {
                            pullToRefreshGuide = new PullToRefreshGuide(BottomTabMainActivity.this);
                            pullToRefreshGuide.attachTo(rootLayout);
                        }
                        refreshCategoryGuide();
                    }
                }
            }, 2000);
        }
    }


    private void refreshCategoryGuide() {
        // Shows the pull-to-refresh guide in the current bottom tab style, if it exists.
        if (pullToRefreshGuide != null)
            pullToRefreshGuide.showGuide(AppData.getInstance().getBottomTabStyle());
    }

    private void showRefreshTip(int style) {
        // The style tells the guide why it is being dismissed. Nothing happens before the guide
        // exists.
        if (pullToRefreshGuide != null) {
            pullToRefreshGuide.dismiss(style);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("DialogDismiss", "onStop");
        // Style 5 dismisses the pull guide on stop. Timing stops and the Me tip is dismissed too.
        showRefreshTip(5);

        if (tabImpressionRecorder != null) {
            tabImpressionRecorder.stopTiming();
        }
        if (getMineGuide() != null) {
            mineGuide.dismissAt(0);
        }
    }

    private boolean isOnFirstTab() {
        return currentTab == getDefaultTabIndex();
    }

    private boolean isFeedTabSelected() {
        // The feed category id is "13" when video leads and "0" otherwise. getCurrentCategoryId
        // gives an empty string on non-main pages, so they never match.
        return TextUtils.equals(getCurrentCategoryId(), videoFirst ? "13" : "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastReadViewShown(LastReadViewShownEvent e) {
        // The home icon switches to the highlight only on the default tab and only while no count
        // badge is showing. updateRefreshIndicator later picks the highlight progress bar.
        if (isOnFirstTab()) {
            FeedTabItemHolder tabItem = bottomTabLayout.getTab(tabIndexes.get(currentTab));
            if (tabItem != null) {
                FeedCellState cellState = tabItem.getCellState();
                if (cellState != null && cellState.countView.getVisibility() != View.VISIBLE) {
                    cellState.iconView.setImageResource(R.drawable.ic_home_refresh_highlight);
                    refreshHighlight = true;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlinkBottomTabIcon(BlinkBottomTabIconEvent event) {
        if (tabIndexes == null || bottomTabLayout == null) {
            return;
        }
        // Plays a 400 ms bounce from 0.6 to full scale on the Me tab icon to draw attention to it.
        FeedTabItemHolder holder = bottomTabLayout.getTab(tabIndexes.get(3));
        if (holder != null) {
            ImageView btn = holder.getCellState().iconView;
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(btn, "scaleX", 0.6f, 1f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(btn, "scaleY", 0.6f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator1, animator2);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    }

    public Pair<Integer, Integer> getMineTabLocationOnScreen() {
        if (tabIndexes == null || bottomTabLayout == null) {
            return null;
        }
        // Returns the center of the Me icon in screen pixels. For example, an icon at (900, 1800)
        // sized 96×96 gives (948, 1848).
        FeedTabItemHolder holder = bottomTabLayout.getTab(tabIndexes.get(3));
        if (holder != null) {
            View btn = holder.getCellState().iconView;
            int[] location = new int[2];
            btn.getLocationOnScreen(location);
            return new Pair<>(location[0] + btn.getWidth() / 2, location[1] + btn.getHeight() / 2);
        }
        return null;
    }

    private void loadBdEntryConfig() {
        // The bd entry is inserted at the configured index only when it is enabled, valid and has
        // a saved icon. Tab positions after that index shift by one.
        bottomTabConfig =
            HomeShowConfig.getInstance().bottomTabBd.get();
        if (bottomTabConfig != null) {
            adEntryEnabled = bottomTabConfig.enable && bottomTabConfig.isValid() &&
                !TextUtils.isEmpty(HomeShowConfig.getInstance().bottomTabBdSavedIcon.getValue());
            if (adEntryEnabled) {
                tabs.add(bottomTabConfig.position, "bd_entry");
            }
        }
    }

    private void reportUgcEntry(String viewSection) {
        // Reports the ugc entrance click as a legacy event with source and view params, then as a
        // v3 event after recording where the click came from and the camera publish type.
        AppEvents.UgcEntranceClick event = new AppEvents.UgcEntranceClick();
        event.viewSection = viewSection;
        event.combineEvent(getSourceParam(), getStatParam(true));
        EventReporter.reportEvent(event);
        eventParamHelper.putString("ugc_enter_click_by", viewSection);
        eventParamHelper.putString("publish_type", "camera");
        EventReporter.reportEvent(event.toV3(eventParamHelper));
    }

    private void reportLaunchStats(StorageStats stats) {
        StatEventParams.ColdAppLaunchDurationEvent event = new StatEventParams.ColdAppLaunchDurationEvent();
        // Combines the launch slots collected earlier: romTotalSize from onCreate, totalSize at
        // the end of onCreate, romFreeSize from onResume, and time since ramSize plus total time
        // since the external code slot, measured now.
        event.applicationToSplash = stats.romTotalSize;
        event.splashToFeed = stats.totalSize;
        event.createToResume = stats.romFreeSize;
        event.resumeToFeed = System.currentTimeMillis() - stats.ramSize;
        event.duration = System.currentTimeMillis() - stats.getExternalCodeSize();
        EventReporter.reportEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreloadVideo(final BuzzHolder holder) {
        // The article is parsed on a background thread and preloaded on the main thread. A parse
        // failure sends null, and null articles are skipped.
        if (!StringUtils.isEmpty(holder.getData().getJson())) {
            Observable.create(new Observable.OnSubscribe<Article>() {
                @Override
                public void call(Subscriber<? super Article> subscriber) {
                    Article article;
                    try {
                        String desc = holder.getData().getJson();
                        article = new Article(holder.getData().getGroupId(),
                            holder.getData().getItemId(),
                            holder.getData().getAggrType());
                        article.updateFromJson(BottomTabMainActivity.this, new JSONObject(desc), AppData.getInstance().getCurrentLocale());
                    } catch (Exception e) {
                        article = null;
                    }
                    subscriber.onNext(article);
                    subscriber.onCompleted();
                }
            }).subscribeOn(ThreadPools.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Article>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Article article) {
                    if (article != null) {
                        VideoPreloader.preloadArticle(BottomTabMainActivity.this, article);
                    }
                }
            });
        }
    }

    @Override
    public void onOtherTabSelected() {
        // Hides the tip click handler when another tab is selected, if one is set.
        if (tipClickHandler != null) {
            tipClickHandler.setVisible(false);
        }
    }

    private void animateTabIcon(FeedCellState cellState) {
        // Scales the icon from half size up to 1.2 and back to 1 over 300 ms.
        if (cellState != null && cellState.iconView != null) {
            final PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.2f, 1.0f);
            final PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.2f, 1.0f);
            ObjectAnimator.ofPropertyValuesHolder(cellState.iconView, valuesHolder1,
                valuesHolder2).setDuration(300).start();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_tab_activity_venus;
    }
}

/*
 * Runs the home feed's category pager: a ViewPager driven by MainPageFragmentAdapter over
 * mCategoryItems, optionally paired with a CategoryTabStrip, whose list is rebuilt from
 * CategoryManager's cache for category type 0 when the views are created, when categories update,
 * and on resume when flagged. Lifecycle callbacks and page changes flow into reportEnterEvent and
 * reportStayTime, which send stream enter and stay analytics labelled by mEnterType. The flags
 * mIgnoreResume, mFromSwitchCategory and mIgnoreNextSwitch keep one channel change from being
 * reported twice. Intents that name a category are held until more than one category is loaded.
 * EventBus subscriptions forward video, share and comment events to the current child page.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.browser.WebBrowserFragment;
import com.ss.android.application.app.bus.CitySelectEvent;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.bus.SwitchCategoryEvent;
import com.ss.android.application.app.bus.TopTabRedDotEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.init.FeedViewPreloader;
import com.ss.android.application.app.core.model.AppSettingListener;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.framework.statistic.event.StatisticEvents.SourceParams;
import com.ss.android.framework.statistic.event.StatisticEvents.ViewParams;
import com.ss.android.application.app.event.AppEvents.StreamEnter;
import com.ss.android.application.app.event.AppEvents.StreamStay;
import com.ss.android.application.app.mainpage.category.CategoryNavigator;
import com.ss.android.application.app.mainpage.tabs.MainPageFragmentAdapter;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.CategoryTabStrip;
import com.ss.android.application.article.category.SubCategoryPresenter;
import com.ss.android.application.article.category.model.CategoryFlag;
import com.ss.android.application.article.category.event.ChooseGenderEvent;
import com.ss.android.application.article.category.event.DataReceiveEvent;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.FeedSourceInfo;
import com.ss.android.application.article.feed.tab.HomeTabLayoutUtils;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.application.article.video.model.VideoExtra;
import com.ss.android.application.article.video.model.VideoStatEvent;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.location.LocationUploadHelper;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SimplePageChangeListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.UrlUtils;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as a CategoryManager listener (only in bindTabViews), receives sub-category
 * pick and change callbacks for analytics, and is the MessageHandler2 callback, so every message
 * sent through mHandler ends up in handleMessage.
 */
public class MainPageFragment extends BaseTabFragment
        implements CategoryManager.CategoryListener, SubCategoryPresenter.SubCategoryListener,
        SourceParamProvider, MessageHandler2.MessageCallback {

    /**
     * True until the first resumeCurrentChannel, which then records the source channel and checks
     * for new-tip categories exactly once.
     */
    private boolean mFirstResume=true;
    protected ViewPager mViewPager;
    private ImageView mEditIcon;
    protected CategoryTabStrip mTabStrip;
    protected View mCategoryLayout;
    protected ViewGroup mMainLayout;
    protected Context mContext;
    /**
     * Search button version captured by updateEditIcon; reloadIfSettingChanged redraws the edit
     * icon only when a non-empty version differs from it, and does nothing while it is still null
     * before the tab views are bound.
     */
    protected String mCachedTabKey;
    private MainPageFragmentAdapter mPagerAdapter;
    /**
     * Messages 12 to 16 sent here are handled in handleMessage on this fragment, and only while it
     * is not destroyed.
     */
    protected final Handler mHandler = new MessageHandler2(this);

    /**
     * Set by an enabled CategoryFlag event and consumed by the next DataReceiveEvent, which then
     * plays the tab strip entrance animation; onStop clears it.
     */
    private boolean mHeaderMovable = false;
    /**
     * Makes refreshChannelList jump to the default category at most once in this fragment's life.
     */
    private boolean mHasScrolledToDefault;

    final CategoryManager mCategoryManager = CategoryManager.getInstance();
    /**
     * The same final list instance is handed to the pager adapter and is only ever cleared and
     * refilled, so every change must be followed by notifyDataSetChanged.
     */
    private final List<CategoryItem> mCategoryItems = new ArrayList<>();
    /**
     * When set, the next resume rebuilds the channel list; refreshChannelList clears it.
     */
    boolean mNeedsRefresh = false;
    /**
     * Set by onRefreshStart while not resumed, so the tab text colours are reset on the next
     * resume instead.
     */
    boolean mNeedsStripRefresh = false;
    /**
     * Collects the feed callbacks passed to onFeedSelected; null callbacks are never added.
     */
    ListenerList<FeedListCallback> mPendingFeedEvents = new ListenerList<>();

    /**
     * True when the launch or handled intent carried view_update; the next resume calls
     * onPendingViewUpdate and then clears it.
     */
    private boolean mHasViewUpdate = false;
    /**
     * An intent without view_update, waiting for handlePendingIntent to open its named category.
     */
    private Intent mPendingIntent = null;
    /**
     * Category reported by onItemChanged; the next refreshChannelList switches to it with enter
     * type 3 and clears it.
     */
    private CategoryItem mPendingCategory;

    /**
     * Set by the account listener when a successful login result brings a different user id; the
     * next visible resume re-selects the channel through switchToChannel.
     */
    private boolean mNeedsReportOnResume;
    // 1 swipe, 2 click, 3 navigation, 4 launch, 5 resume, 6 select tab, 7 back key, 8 account changed
    int mEnterType = 4;
    /**
     * The category that was current before the last setCurrentChannel call; saveSourceChannel
     * copies it.
     */
    String mSourceCategory = null;
    /**
     * Null whenever the page cannot refresh, which also stops reportStayTime from reporting.
     */
    String mCurrentCategory = null;
    private long mLastAccountId;
    /**
     * Sub-category last picked in onSubCategoryPicked; onSubCategoryChanged reports its stay under
     * this name.
     */
    private String mSelectedCategory;
    /**
     * Wall-clock start of the current stay in milliseconds; 0 means no stay is being timed, and
     * reportStayTime only reports when it is positive.
     */
    long mResumeStartTime = 0;
    /**
     * When non-zero, reportStayTime measures from this instead of mResumeStartTime.
     */
    long mStayStartTime = 0; //for subCategory
    private View mRootView;
    /**
     * Set by any activity result so that the next resume does not jump back to the first page
     * after a day in the background.
     */
    boolean mSkipNextRefresh = false;
    /**
     * True while a pending intent waits for more than one category; refreshChannelList retries it
     * once the list grows.
     */
    private boolean mPendingIntentFlag = false;
    /**
     * Set by onCitySelectEvent so that the next onCategoriesUpdated tells the current feed page
     * about the new city.
     */
    private boolean mPendingCitySwitch = false;
    /**
     * Set when the channel was changed through the view pager;
     * the next resume then reports no enter event.
     */
    private boolean mFromSwitchCategory = false;
    /**
     * Cleared at the start of every resumeCurrentChannel; if an enter event is reported during
     * that resume before the check (for example, a page change from a pending intent or the
     * one-day jump), the resume skips its own enter report.
     */
    private boolean mIgnoreResume;
    /**
     * Set by switchCategory(); the next resume then reports no enter event.
     */
    private boolean mIgnoreNextSwitch = false;
    /**
     * Label of the last reported enter, reused as the enter label of the following stay event.
     */
    private String mEnterBy = "Launch";

    /**
     * Runs reloadIfSettingChanged on every app setting change; registered in setupListeners and
     * removed in onDestroy.
     */
    private AppSettingListener mAppConfigListener = this::reloadIfSettingChanged;

    /**
     * Only a successful result with a user id that differs from the recorded one updates the id
     * and schedules the account-change handling for the next resume.
     */
    private AuthResultListener mAccountListener = new AuthResultListener() {
        @Override
        public void onResult(boolean result, int status) {
            if (result && mLastAccountId != SocialAccountManager.getInstance().getUserId()) {
                mLastAccountId = SocialAccountManager.getInstance().getUserId();
                mNeedsReportOnResume = true;
            }
        }
    };

    /**
     * Read once when the class loads; isNewStyleEnabled refreshes it from SettingsManager only in
     * the dev environment.
     */
    private static boolean sScenarioEnabled = DisplaySettings.getInstance().buzzVideoNavigationSearchBarEnable.get();

    private void reloadIfSettingChanged() {
        String key = AppData.getInstance().getSearchButtonVersion();
        if (mCachedTabKey != null && !TextUtils.isEmpty(key) && !key.equals(mCachedTabKey)) {
            updateEditIcon();
        }
    }

    /**
     * Reads the container's launch intent the same way as handleIntent: with view_update it only
     * raises mHasViewUpdate (the assignment inside the condition stores it), otherwise the intent
     * is kept for handlePendingIntent. Then the initial enter type 4 is written as the launch tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (container != null && (intent = container.getLaunchIntent()) != null) {
            if (mHasViewUpdate = intent.getBooleanExtra("view_update", false)) {
            } else {
                mPendingIntent = intent;
            }
        }
        updateEnterTypeTag();
    }

    public String getCurrentCategory() {
        return mCurrentCategory;
    }

    /**
     * Registers with EventBus only if not registered yet, so a recreated view does not register
     * the same subscriber twice. It reuses the preloaded feed view when that view has no parent
     * and clears the preloader's slot so it is used once; otherwise it inflates a new layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupListeners();

        View result;
        synchronized (FeedViewPreloader.feedLayoutLock) {
            result = FeedViewPreloader.feedCardView;
        }
        if (result != null && result.getParent() == null) {
            FeedViewPreloader.feedCardView = null;
            mRootView = result;
        } else {
            mRootView = createContentView(inflater, container, false);
        }
        mMainLayout = (ViewGroup) mRootView.findViewById(R.id.main_layout);
        initViews();
        return mRootView;
    }

    /**
     * The layout resource comes from HomeTabLayoutUtils; subclasses may inflate another view, but
     * it must contain main_layout, view_pager and category_layout for initViews.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            boolean attachToRoot) {
        return inflater.inflate(HomeTabLayoutUtils.getHomeTabLayout(), container, attachToRoot);
    }

    /**
     * Records the current user id before any login result arrives, so the account listener can
     * detect a change, and seeds mCategoryItems with the default item so the adapter has a page
     * before initViews runs.
     */
    protected void setupListeners() {
        SocialAccountManager.getInstance().addLoginListener(mAccountListener);
        mLastAccountId = SocialAccountManager.getInstance().getUserId();
        AppData.getInstance().addSettingChangeListener(mAppConfigListener);
        resetCategoryItems();

        AppData.getInstance().onAppCreate(BaseApplication.getInstance());
    }

    /**
     * The tab strip is bound only when the tab bar style of the default category exists and is at
     * least 0; otherwise the category layout is hidden and mTabStrip stays null, which is why most
     * methods null-check it. The onViewsCreated hook runs before the first refreshChannelList.
     */
    protected void initViews() {
        View rootView = mMainLayout;
        mCategoryLayout = rootView.findViewById(R.id.category_layout);

        // Init ViewPager
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mPagerAdapter = new MainPageFragmentAdapter(getChildFragmentManager(), mViewPager, this, mCategoryItems);
        mViewPager.setAdapter(mPagerAdapter);

        // Styles are keyed by the default category name; for example, a style of -1 or no entry
        // hides the tab bar.
        Integer style = mCategoryManager.tabBarStyles.get(getDefaultCategory());
        boolean showTabViews = style != null && style >= 0;
        if (showTabViews) {
            bindTabViews(rootView);
        } else {
            ViewUtils.setVisibilitySafely(mCategoryLayout, View.GONE);
        }
        onViewsCreated();
        refreshChannelList();
    }

    // Call when style >= 0 only
    private void bindTabViews(View rootView) {
        mTabStrip = (CategoryTabStrip) rootView.findViewById(R.id.category_strip);
        mEditIcon = (ImageView) rootView.findViewById(R.id.icon_category_edit);
        // Needs mTabStrip already found, since it sets the strip's scenario.
        updateEditIcon();
        // This is the only place the fragment adds itself as a CategoryManager listener.
        mCategoryManager.addListener(this);

        // Clicks closer together than 350 ms are dropped; the expand screen opens for the current
        // page's category only when the page index is inside the list.
        mEditIcon.setOnClickListener(new ThrottledClickListener(350) {
            @Override
            public void onSafeClick(View view) {
                // Open category manage
                int idx = mViewPager.getCurrentItem();
                if (idx >= 0 && idx < mCategoryItems.size()) {
                    CategoryItem item = mCategoryItems.get(idx);
                    CategoryNavigator.openCategoryExpand(MainPageFragment.this, item);
                }
            }
        });

        mTabStrip.setOnTabClickListener(new CategoryTabStrip.OnTabClickListener() {
            @Override
            public void onTabReselected(int position) {
                // Reselecting the current tab calls setLoading(true) on the current feed page.
                updateFeedScrollState(true);
            }

            @Override
            public void onTabSelected(int position) {
                // The type is set to 2 before the page change, so onChannelSelected labels this
                // change as a click rather than a swipe.
                mEnterType = 2;
                updateEnterTypeTag();
                try {
                    // A non-smooth jump; any exception from the pager is swallowed, leaving the
                    // enter type at 2 for the next change.
                    mViewPager.setCurrentItem(position, false);
                } catch (Exception ignore) {
                }
            }
        });
        mTabStrip.setViewPager(mViewPager);
        // Every page selection, whether from a swipe, a tab click or code, goes through
        // onChannelSelected.
        mTabStrip.setOnPageChangeListener(
                new SimplePageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        onChannelSelected(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {
                        super.onPageScrolled(position, offset, offsetPixels);
                    }
                });
    }

    /**
     * Leaves the list empty when the cache has no default item.
     */
    private void resetCategoryItems() {
        mCategoryItems.clear();
        CategoryItem defCategoryItem = getDefaultCategoryItem();
        if (defCategoryItem != null) {
            mCategoryItems.add(defCategoryItem);
        }
    }

    /**
     * Only style 2 shows the edit icon, and then the strip scenario is 1 with the new search style
     * or 3 without it; any other style (for example 1) hides the icon and uses scenario 0. The
     * current search button version is cached so later setting changes can be compared.
     */
    private void updateEditIcon() {
        // Decide whether this bar needs the edit button
        Integer style = mCategoryManager.tabBarStyles.get(getDefaultCategory());
        boolean withIcon = style != null && style == 2;
        ViewUtils.setVisibilitySafely(mEditIcon, withIcon ? View.VISIBLE : View.GONE);
        if (!withIcon) {
            mTabStrip.setScenario(0);
        } else {
            mTabStrip.setScenario(isNewStyleEnabled() ? 1 : 3);
        }
        mCachedTabKey = AppData.getInstance().getSearchButtonVersion();
    }

    /**
     * Acts only when the tab at this position shows its new-tip dot: the category's new tip is
     * cleared and the manager is told that categories are refreshing.
     */
    private void reportTabShown(int position) {
        if (mTabStrip == null) return;
        View tabView = mTabStrip.getTabView(position);
        if (tabView == null) return;
        Object tag = tabView.getTag();
        if ((tag instanceof CategoryTabStrip.TabHolder) &&
                ((CategoryTabStrip.TabHolder) tag).dotView.getVisibility() == View.VISIBLE) {
            // selected tab is with new tip, clear it
            CategoryItem item = mCategoryItems.get(position);
            if (item != null) {
                mCategoryManager.clearNewTip(item.category);
                mCategoryManager.notifyCategoriesRefreshing();
            }
        }
    }

    /**
     * The source channel is resolved through the source category item at its cached position, and
     * falls back to the raw category name when the item is unknown; the channel parameter always
     * comes from the current category.
     */
    @Override
    public AppLogEvent getSourceParam() {
        SourceParams param = new SourceParams();
        param.mSource = "Channel";
        param.mSourceTab = getSourceTabName();
        if (!TextUtils.isEmpty(mSourceCategory)) {
            CategoryItem sourceCategory =
                    mCategoryManager.getCategoryItem(mSourceCategory, getCategoryType());
            if (sourceCategory != null) {
                final int categoryIndex = mCategoryManager.categoryCache.getPosition(getCategoryType(), mSourceCategory);
                param.mSourceChannel = sourceCategory.getCategoryAt(categoryIndex);
            } else {
                param.mSourceChannel = mSourceCategory;
            }
        }
        if (!TextUtils.isEmpty(mCurrentCategory)) {
            CategoryItem item =
                    mCategoryManager.getCategoryItem(mCurrentCategory, getCategoryType());
            if (item != null) {
                param.mSourceChannelParameter = item.category_parameter;
            }
        }
        return param;
    }

    @Override
    public AppLogEvent getStatParam(boolean onView) {
        CategoryItem item = null;
        if (!TextUtils.isEmpty(mCurrentCategory)) {
            item = mCategoryManager.getCategoryItem(mCurrentCategory, getCategoryType());
        }
        if (onView) {
            ViewParams param = new ViewParams();
            param.mView = "Channel";
            param.mViewTab = getSourceTabName();
            if (item != null) {
                int categoryIndex = mCategoryManager.categoryCache.getPosition(getCategoryType(), mCurrentCategory);
                param.mViewChannel = item.getCategoryAt(categoryIndex);
                param.mViewChannelParameter = item.category_parameter;
            }
            return param;
        } else {
            SourceParams param = new SourceParams();
            param.mSource = "Channel";
            param.mSourceTab = getSourceTabName();
            if (item != null) {
                int categoryIndex = mCategoryManager.categoryCache.getPosition(getCategoryType(), mCurrentCategory);
                param.mSourceChannel = item.getCategoryAt(categoryIndex);
                param.mSourceChannelParameter = item.category_parameter;
            }
            return param;
        }
    }

    /**
     * Marks the resume as reported, starts stay timing only for a resumed page, derives with_tips
     * from dismissing the dot of the current category's tab (1 if a dot was dismissed, 0
     * otherwise, and 0 when nothing is stored), and for categories with sub-categories relabels
     * the entry as "Auto" when the cache has no position for it and starts sub-category timing.
     * The event is sent in both formats, and the enter type is then reset to 0.
     */
    private void reportEnterEvent(boolean onResume, String enterBy) {
        mIgnoreResume = true;
        // A 0 start time makes the following reportStayTime skip its report, so a non-resumed
        // entry is never timed.
        mResumeStartTime = onResume ? System.currentTimeMillis() : 0;
        StreamEnter streamEnter = new StreamEnter();
        streamEnter.combineEvent(getSourceParam(), getStatParam(true));

        CategoryItem currentCategory =
                CategoryManager.getInstance().getCategoryItem(mCurrentCategory, getCategoryType());
        streamEnter.mEnterBy = enterBy;
        if (currentCategory != null) {
            // update with tip tag
            if (mTabStrip != null) {
                streamEnter.mChannelName = currentCategory.getSelectedName();
                for (int index = 0; index < mCategoryItems.size(); index++) {
                    if (mCategoryItems.get(index) != null && TextUtils.equals(mCategoryItems.get(index).getCategory(), currentCategory.getCategory())) {
                        eventParamHelper.putInt("with_tips", mTabStrip.dismissTabDot(index) ? 1 : 0);
                        break;
                    }
                }
            }
        }
        // Reads back a with_tips value that may have been stored by an earlier event when no tab
        // dot was matched here.
        Object withTips = eventParamHelper.getParamScoped("with_tips", 2);
        if (withTips == null) {
            eventParamHelper.putInt("with_tips", 0);
            streamEnter.mWithTips = 0;
        } else {
            streamEnter.mWithTips = (int) withTips;
        }
        if (currentCategory != null && currentCategory.subCategoryList != null && currentCategory.subCategoryList.size() > 0) {
            int index = mCategoryManager.categoryCache.getPosition(getCategoryType(), currentCategory.category);
            // A cache position of -1 means the category was not placed by the user, so the entry
            // is reported as automatic.
            if (index == -1) {
                streamEnter.mEnterBy = "Auto";
            }
            streamEnter.isSubCategory = 1; // yes
            mStayStartTime = System.currentTimeMillis();
        }

        EventReporter.reportEvent(streamEnter);
        EventReporter.reportEvent(streamEnter.toV3(eventParamHelper));
        // Resetting to 0 makes the next page change without an explicit type count as a swipe.
        mEnterType = 0;
        updateEnterTypeTag();
    }

    /**
     * Reports only when a stay is being timed and a category is current. A sub-category start time
     * overrides the resume start: for example, resume at 10000 ms, sub-category start at 25000 ms
     * and now at 40000 ms gives 15000 ms, sent as 15.0 seconds. A negative difference is clamped
     * to 0. Both timers are cleared at the end.
     */
    private void reportStayTime() {
        if (mResumeStartTime > 0 && !StringUtils.isEmpty(mCurrentCategory)) {
            long diff = System.currentTimeMillis() - mResumeStartTime;
            if (mStayStartTime > 0) {
                diff = System.currentTimeMillis() - mStayStartTime;
            }
            if (diff < 0) {
                diff = 0;
            }
            StreamStay streamStay = new StreamStay();
            streamStay.combineEvent(getSourceParam(), getStatParam(true));
            streamStay.mStayTime = (diff / 1000.0d);
            streamStay.mEnterBy = mEnterBy;
            // Only the first stay event after the flag is set carries the first feed request
            // status, taken from the first page's last response: missing, a "success" message, or
            // anything else as an error.
            if (AppLocalSettingModel.getInstance().isFirstStreamEvent.get()) {
                if (getCurrentFragment() instanceof ArticleFeedFragment && mPagerAdapter.getCount() > 0) {
                    if (!(mPagerAdapter.getFragmentAt(0) instanceof ArticleFeedFragment)) {
                        return;
                    }
                    ArticleQuery lastQuery = ((ArticleFeedFragment) mPagerAdapter.getFragmentAt(0))
                            .getLastResponse();
                    if (lastQuery == null) {
                        streamStay.mFirstStreamRequestStatus = "Hasn't Returned";
                    } else {
                        if ("success".equals(lastQuery.message)) {
                            streamStay.mFirstStreamRequestStatus = "Returned";
                        } else {
                            streamStay.mFirstStreamRequestStatus = "Error";
                        }
                    }
                }
                AppLocalSettingModel.getInstance().isFirstStreamEvent.set(false);
            }
            Object withTips = eventParamHelper.getParamScoped("with_tips", 2);
            if (withTips == null) {
                eventParamHelper.putInt("with_tips", 0);
                streamStay.mWithTips = 0;
            } else {
                streamStay.mWithTips = (int) withTips;
            }
            CategoryItem currentCategory =
                    CategoryManager.getInstance().getCategoryItem(mCurrentCategory, getCategoryType());
            if (currentCategory != null && currentCategory.subCategoryList != null && currentCategory.subCategoryList.size() > 0) {
                int index = mCategoryManager.categoryCache.getPosition(getCategoryType(), mCurrentCategory);
                if (index == -1) {
                    streamStay.mEnterBy = "Auto";
                }
                streamStay.isSubCategory = 1; // yes
            }
            EventReporter.reportEvent(streamStay);
            EventReporter.reportEvent(streamStay.toV3(eventParamHelper));
        }
        mResumeStartTime = 0;
        mStayStartTime = 0;
    }

    /**
     * The stay of the previous channel is reported before the current channel changes. While the
     * page cannot refresh, the current channel is set to null. Type 0 becomes 1 (swipe), and 1, 2
     * and 3 map to Swipe, Click and Navigation; any other type is reported with a null label.
     * mFromSwitchCategory stops the next resume from reporting the same entry again.
     */
    void onChannelSelected(int position) {
        reportStayTime();
        CategoryItem item = mCategoryItems.get(position);
        // ignore change event when not resumed
        if (canRefresh() && item != null) {
            setCurrentChannel(item);
        } else {
            setCurrentChannel((CategoryItem) null);
        }

        if (mEnterType == 0) {
            mEnterType = 1;
            updateEnterTypeTag();
        }
        Logger.debug("ViewPager", "handleSwitchCategory: " + mEnterType);
        String enterBy = null;
        switch (mEnterType) {
            case 1:
                enterBy = "Swipe";
                break;
            case 2:
                enterBy = "Click";
                break;
            case 3:
                enterBy = "Navigation";
                break;
        }
        mEnterBy = enterBy;
        mFromSwitchCategory = true;
        // Stay timing starts only when the page can refresh, matching the current channel set
        // above.
        reportEnterEvent(canRefresh(), enterBy);

        if (mPagerAdapter != null && mViewPager != null) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment instanceof ArticleListFragment) {
                ((ArticleListFragment) fragment).refreshAdapter();
            } else if (fragment instanceof BrowserFragment) {
                ((BrowserFragment) fragment).refresh();
            }
        }

        // Runs after the enter event, which has already read the dot state through dismissTabDot.
        reportTabShown(position);

        // Posted after all local state is updated, so subscribers see the new current channel.
        EventBus.getDefault().post(new SwitchCategoryEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCurrentChannel();
    }

    /**
     * The order matters: the list rebuild, pending view update, pending intent and the one-day
     * jump can each change the page, and a page change reports its own enter event and sets
     * mIgnoreResume before the resume-level check below.
     */
    private void resumeCurrentChannel() {
        mIgnoreResume = false;
        if (mNeedsRefresh) {
            refreshChannelList();
        }
        if (mNeedsStripRefresh) {
            if (mTabStrip != null) {
                mTabStrip.resetTabTextColors();
            }
            mNeedsStripRefresh = false;
        }

        if (mHasViewUpdate) {
            onPendingViewUpdate();
            mHasViewUpdate = false;
        }

        handlePendingIntent();

        // Scroll to first view pager if the gap between now and last quit is larger than 1 day
        long lastBackground = AppData.getInstance().getActivityLastTime();
        // The last activity time must be positive, so a first launch never jumps; the skip flag is
        // consumed whether or not it blocked the jump.
        if (!mSkipNextRefresh && lastBackground > 0 &&
                (System.currentTimeMillis() - lastBackground) > 86400000L) {
            mViewPager.setCurrentItem(0);
        }
        mSkipNextRefresh = false;

        int position = mViewPager.getCurrentItem();
        String enterBy = null;
        // Outside these conditions the current channel is cleared and both stay timers are reset,
        // so a later pause reports nothing.
        if (canRefresh() && position >= 0 && position < mCategoryItems.size() && !isHidden()) {
            if (!mIgnoreResume) {
                CategoryItem item = mCategoryItems.get(position);
                if (item != null) {
                    setCurrentChannel(item);
                }
                if (eventParamHelper != null) {
                    // Falls back to the previous current category when the page has no item.
                    eventParamHelper.putString("category_name", item != null ? item.getSelectedCategory() : mCurrentCategory);
                }

                // A resume reports only when no code-driven or pager-driven switch is pending.
                // Type 0 becomes 5 and is labelled Resume, 4 is Launch, 6 Select Tab, 7 Back Key
                // Pressed and 8 Account Changed; types 1 to 3 produce no label and therefore no
                // event.
                if (!mIgnoreNextSwitch && !mFromSwitchCategory) {
                    if (mEnterType == 0) {
                        mEnterType = 5;
                        updateEnterTypeTag();
                        enterBy = "Resume";
                    } else if (mEnterType == 4) {
                        enterBy = "Launch";
                    } else if (mEnterType == 6) {
                        enterBy = "Select Tab";
                    } else if (mEnterType == 7) {
                        enterBy = "Back Key Pressed";
                    } else if (mEnterType == 8) {
                        enterBy = "Account Changed";
                    } else if (mEnterType == 5) {
                        enterBy = "Resume";
                    }

                    if (enterBy != null) {
                        reportEnterEvent(true, enterBy);
                        mEnterBy = enterBy;
                    }
                }

                // Both switch flags are consumed by one resume, so only a single resume is
                // suppressed per switch.
                if (mFromSwitchCategory || mIgnoreNextSwitch) {
                    if (enterBy != null) {
                        // Ignore one resume because ENTER already report.
                        mIgnoreResume = true;
                    }
                    mIgnoreNextSwitch = false;
                    mFromSwitchCategory = false;
                }
            }
        } else {
            setCurrentChannel((CategoryItem) null);
            mResumeStartTime = 0;
            mStayStartTime = 0;
        }

        if (mFirstResume) {
            mFirstResume=false;
            saveSourceChannel();
            mCategoryManager.checkNewTipCategories();
        }

        // A web page that is current gets a second onResume 200 ms later, but only if it is still
        // the current page by then.
        if (getCurrentFragment() instanceof WebBrowserFragment) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof WebBrowserFragment) {
                        fragment.onResume();
                    }
                }
            }, 200);
        }

        // The server id and cached item are both looked up for this fragment's category type. When
        // the id equals the current category string, the feed only shows auto loading (message
        // 14); otherwise the pager switches to the item with enter type 8.
        if (mNeedsReportOnResume && !isHidden()) {
            final int categoryType = getCategoryType();
            String categoryName = getCategoryName();
            String id = CategoryUtils.getCategoryServerId(categoryType);
            CategoryItem categoryItem = mCategoryManager.categoryCache.getItemById(categoryType);
            if (!TextUtils.isEmpty(id) && categoryItem != null) {
                switchToChannel(categoryName, id, categoryItem);
            }
            mNeedsReportOnResume = false;
        }
    }

    private void saveSourceChannel() {
        mSourceCategory = mCurrentCategory;
        eventParamHelper.putRawString("Source Channel", mSourceCategory);
    }

    /**
     * The source channel is saved first, so after this call mSourceCategory holds the channel that
     * was current before it.
     */
    private void setCurrentChannel(CategoryItem item) {
        saveSourceChannel();
        if (item != null) {
            mCurrentCategory = item.category;
            eventParamHelper.putRawString("View Channel", mCurrentCategory);
            eventParamHelper.putString("category_name", item.getSelectedCategory());
        } else {
            mCurrentCategory = null;
            eventParamHelper.removeParam("View Channel");
            eventParamHelper.removeParam("category_name");
        }
    }

    private void switchToChannel(String oldCategory, String id, CategoryItem item) {
        if (id.equals(oldCategory)) {
            mHandler.sendEmptyMessage(14);
        } else {
            switchCategory(item, 8);
        }
    }

    /**
     * The tab insert position is the last fully visible tab position minus one: for example, 5
     * gives 4. Both switch flags are cleared so that the next resume reports normally.
     */
    private void pauseCurrentChannel() {
        reportStayTime();
        if (mTabStrip != null && mCategoryManager != null) {
            mCategoryManager.setInsertPosition(mTabStrip.getLastFullVisibleChildPosition() - 1);
        }
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof WebBrowserFragment) {
            fragment.onPause();
        }
        mIgnoreNextSwitch = false;
        mFromSwitchCategory = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCurrentChannel();
    }

    /**
     * The current web page gets onStop explicitly, and a pending header animation mark is dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getCurrentFragment() instanceof WebBrowserFragment) {
            ((WebBrowserFragment) getCurrentFragment()).onStop();
        }
        mHeaderMovable = false;
    }

    /**
     * Undoes the login, setting, category and EventBus registrations made while the fragment was
     * set up, and stops the location upload helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SocialAccountManager.getInstance().removeLoginListener(mAccountListener);
        AppData.getInstance().removeSettingChangeListener(mAppConfigListener);
        mCategoryManager.removeListener(this);
        EventBus.getDefault().unregister(this);
        LocationUploadHelper.getInstance().stop();
    }

    /**
     * Same view_update rule as onCreate; a stored intent is handled at once unless the fragment is
     * destroyed, and otherwise waits for the next resume.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (mHasViewUpdate = intent.getBooleanExtra("view_update", false)) {
        } else {
            mPendingIntent = intent;
        }
        if (isNotDestroyed()) {
            handlePendingIntent();
        }
    }

    /**
     * Every result suppresses the next one-day jump. Request codes 3287 and 3288 are passed to
     * each existing page within the offscreen limit: for example, current page 3 with limit 1
     * reaches pages 2, 3 and 4, skipping indexes outside the adapter's range.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSkipNextRefresh = true;
        switch (requestCode) {
            case 110:
                break;
            case 3287:
            case 3288:
                if (mPagerAdapter != null && mViewPager != null) {
                    int limit = mViewPager.getOffscreenPageLimit();
                    for (int i = mViewPager.getCurrentItem() - limit; i <= mViewPager.getCurrentItem() + limit; i++) {
                        if (i < 0 || i >= mPagerAdapter.getCount()) {
                            continue;
                        }
                        Fragment fragment = mPagerAdapter.getFragmentAt(i);
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the tab text colours now if the page is resumed; otherwise it defers the reset to the
     * next resume.
     */
    @Override
    public void onRefreshStart() {
        if (!isNotDestroyed()) {
            return;
        }

        if (isResumed2()) {
            if (mTabStrip != null) {
                mTabStrip.resetTabTextColors();
            }
            mNeedsStripRefresh = false;
        } else {
            mNeedsStripRefresh = true;
        }
    }

    @Override
    public void onItemChanged(CategoryItem item) {
        mPendingCategory = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreChildFragments(savedInstanceState);
    }

    /**
     * The edit icon is refreshed before the list so that a changed tab bar style applies to the
     * rebuilt tabs.
     */
    @Override
    public void onCategoriesUpdated() {
        updateEditIcon();
        refreshChannelList();
        // Set after a city was selected
        if (mPendingCitySwitch) {
            mPendingCitySwitch = false;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).onCategoriesUpdated();
            }
        }
    }

    /**
     * The equality check runs against the old list before it is overwritten. The default item is
     * put first when the cache values lack it. Only a changed list notifies the adapter and may
     * jump once to the default item while the pager is on its first page: for example, [A,
     * general, B] on page 0 moves to page 1.
     */
    private void refreshChannelList() {
        Map<String, CategoryItem> map = getCategoryMap();
        List<CategoryItem> categoryList = new ArrayList<>(map.values());
        boolean isSame = com.ss.android.application.article.category.CategoryUtils.areListsEqual(categoryList, mCategoryItems);
        mCategoryItems.clear();
        mCategoryItems.addAll(categoryList);
        CategoryItem defaultCategoryItem = getDefaultCategoryItem();
        if (!mCategoryItems.contains(defaultCategoryItem)) {
            if (defaultCategoryItem != null) {
                mCategoryItems.add(0, defaultCategoryItem);
            }
        }

        if (!isSame) {
            mPagerAdapter.notifyDataSetChanged();

            if (defaultCategoryItem != null && mViewPager.getCurrentItem() <= 0) {
                int defaultItemIndex = mCategoryItems.indexOf(defaultCategoryItem);
                if (defaultItemIndex >= 0 && !mHasScrolledToDefault) {
                    mViewPager.setCurrentItem(defaultItemIndex);
                    mHasScrolledToDefault = true;
                }
            }
        }
        if (mTabStrip != null) {
            mTabStrip.populateTabs();
        }
        mNeedsRefresh = false;
        if (mPendingCategory != null) {
            // A pending category always wins over the refresh check below and is reported as
            // navigation.
            switchCategory(mPendingCategory, 3);
            Logger.debug("ViewPager", "doRefreshList");
            mPendingCategory = null;
        } else {
            // Compares the item one past the current page in the rebuilt list with the item at the
            // current page in the raw cache list; when both name the same category and the page is
            // resumed, the current feed page is refreshed.
            CategoryItem nextItem = null;
            int nextPosition = mViewPager.getCurrentItem() + 1;
            if (nextPosition >= 0 && nextPosition < mCategoryItems.size()) {
                nextItem = mCategoryItems.get(nextPosition);
            }

            int pos = mViewPager.getCurrentItem();
            CategoryItem item = null;
            if (pos >= 0 && pos < categoryList.size()) {
                item = categoryList.get(pos);
            }

            if (nextItem != null && item != null && StringUtils.equal(nextItem.category,
                    item.category) && isResumed2()) {
                Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof FeedListCallback) {
                    ((FeedListCallback) fragment).onRefresh();
                }
            }
        }

        // A pending intent that was waiting for categories is retried after every rebuild.
        if (mPendingIntentFlag) {
            handlePendingIntent();
        }
    }

    /**
     * Opening waits until the list holds more than one category, so a list holding only the
     * default item keeps the intent pending. An intent with a "from" extra also refreshes the
     * current feed list 500 ms later through message 12.
     */
    private void handlePendingIntent() {
        if (mPendingIntent != null) {
            if (mCategoryItems.size() > 1) {
                mPendingIntentFlag = false;
                openCategoryFromIntent(mPendingIntent);
                if (mPendingIntent.hasExtra("from")) {
                    mHandler.sendEmptyMessageDelayed(12, 500);
                }
                mPendingIntent = null;
            } else {
                mPendingIntentFlag = true;
            }
        }
    }

    /**
     * An unknown category is added to the user's channels and the manager is notified; the
     * position is then looked up again, and if the item is still absent the page does not change.
     */
    private void openCategoryFromIntent(Intent intent) {
        String category = intent.getStringExtra("open_category_name");
        if (StringUtils.isEmpty(category)) {
            return;
        }
        CategoryManager categoryManager = CategoryManager.getInstance();
        CategoryItem item = categoryManager.getCategoryItem(category, getCategoryType());
        if (mCategoryItems.indexOf(item) < 0) {
            categoryManager.addToMyChannel(item, false);
            categoryManager.notifyCategoriesUpdated();
        }
        int position = mCategoryItems.indexOf(item);
        if (position >= 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Returns the current page's category string, or the default id "0" when the page is out of
     * range or has an empty category.
     */
    @Override
    public String getCategoryName() {
        String defaultCategory = getDefaultCategoryId();
        int position = mViewPager.getCurrentItem();
        if (position >= 0 && position < mCategoryItems.size()) {
            CategoryItem item = mCategoryItems.get(position);
            if (item != null && !TextUtils.isEmpty(item.category)) {
                return item.category;
            }
        }
        return defaultCategory;
    }

    /**
     * Ignored when the hosting bottom-tab activity shows a different page type. The enter type is
     * recorded even when no page change follows. mIgnoreNextSwitch is set before the non-smooth
     * jump, so the next resume does not report this entry again.
     */
    public void switchCategory(CategoryItem item, int enterType) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BottomTabMainActivity) {
            BottomTabMainActivity mainActivity = (BottomTabMainActivity) activity;
            final int pageType = mainActivity.getPageType();
            if (pageType != getCategoryType())
                return;
        }

        mEnterType = enterType;
        updateEnterTypeTag();
        if (mPagerAdapter == null) {
            return;
        }
        final int idx = mCategoryItems.indexOf(item);
        if (idx < 0) {
            return;
        }
        if (idx == mViewPager.getCurrentItem()) {
            return;
        }
        mIgnoreNextSwitch = true;
        mViewPager.setCurrentItem(idx, false);
    }

    /**
     * Opens search through CategoryNavigator; it runs on resume after a view_update intent.
     */
    @Override
    public void onPendingViewUpdate() {
        CategoryNavigator.openSearch(this);
    }

    /**
     * True only when this fragment is the activity's current bottom-tab fragment and the callback
     * is the adapter's current page.
     */
    @Override
    public boolean canHandleFeed(FeedListCallback callback) {
        if (getActivity() instanceof BottomTabMainActivity && ((BottomTabMainActivity) getActivity()).getCurrentFragment() == this && mPagerAdapter != null
                && mPagerAdapter.isCurrentItem(callback)) {
            return true;
        }
        return false;
    }

    @Override
    public void onFeedSelected(FeedListCallback callback) {
        if (callback == null) {
            return;
        }
        mPendingFeedEvents.add(callback);
    }

    /**
     * Null unless the page is resumed and the current page is an article feed.
     */
    protected CategoryItem getFeedCategory() {
        if (isResumed2() && mPagerAdapter != null && mViewPager != null) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment instanceof ArticleFeedFragment) {
                return ((ArticleFeedFragment) fragment).getCategoryItem();
            }
        }
        return null;
    }

    /**
     * The variable declared in case 12 is in scope for the later cases because they share the
     * switch block. Message 12 refreshes the feed list, 13 forwards a selection change (arg1 1
     * means selected), 14 shows auto loading, 15 shows loading status and 16 shows the blank
     * guide, each on the current page.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!isNotDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 12:
                Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).refreshList();
                }
                break;
            case 13: {
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment == null) {
                    return;
                }
                if (fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).showErrorStatus(msg.arg1 == 1);
                } else if (fragment instanceof SubscribeTabFragment) {
                    ((SubscribeTabFragment) fragment).onSelectionChanged(msg.arg1 == 1, 13);
                } else if (fragment instanceof WebBrowserFragment) {
                    updateFeedScrollState(true);
                }
                break;
            }
            case 14: {
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).showAutoLoading();
                }
                break;
            }
            case 15: {
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).showLoadingStatus(msg.arg1 == 1);
                }
                break;
            }
            case 16: {
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).showBlankGuide();
                }
                break;
            }
        }
    }

    /**
     * The selection type becomes the message code, so only types 12 to 16 have an effect in
     * handleMessage: for example, type 13 with selected true makes a feed page show its error
     * status with true.
     */
    @Override
    public void onSelectionChanged(boolean selected, int type) {
        super.onSelectionChanged(selected, type);
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = selected ? 1 : 0;
        mHandler.sendMessage(msg);
        notifyParentChannel();
    }

    private void scrollTabStripToStart() {
        if (mTabStrip != null) {
            mTabStrip.scrollTo(0, 0);
        }
    }

    /**
     * Switches to the default category with enter type 9, which updateEnterTypeTag has no case
     * for, so the enter_type tag keeps its previous value. Then it shows auto loading, scrolls the
     * tabs back to the start and asks the manager to refresh with this fragment as listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseGenderAction(ChooseGenderEvent event) {
        if (event != null && mPagerAdapter != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BottomTabMainActivity) {
                ((BottomTabMainActivity) activity).tryGuideTab(0);
            }
            switchCategory(getDefaultCategoryItem(), 9);
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).showAutoLoading();
            }
            scrollTabStripToStart();
            // Trigger CategoryManager listener
            CategoryManager.getInstance().refreshWithListener(this);
        }
    }

    /**
     * An enabled flag only marks that the header may move, and the animation waits for data; a
     * disabled flag plays it at once. Both require the tab strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyUserHeaderCanMove(CategoryFlag event) {
        if (mTabStrip != null) {
            if (event.enabled) {
                mHeaderMovable = true; // just mark it
            } else {
                mTabStrip.startEntranceAnimation();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceiveEvent(DataReceiveEvent event) {
        if (mHeaderMovable) {
            mHeaderMovable = false;
            if (mTabStrip != null) {
                mTabStrip.startEntranceAnimation();
            }
        }
    }

    /**
     * The event goes to the current feed page when this fragment is in front, and also to a
     * current subscribe tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClickEvent(VideoStatEvent e) {
        ArticleFeedFragment fragment = getCurrentFeedFragment();
        if (fragment != null) {
            fragment.onCommentRequested(e);
        }

        Fragment current = getCurrentFragment();
        if (current instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) current).forwardVideoInfo(e);
        }
    }

    /**
     * Unlike the other forwarders, a current feed page consumes the event and the subscribe tab is
     * not asked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentParamErrorEvent(VideoExtra e) {
        ArticleFeedFragment fragment = getCurrentFeedFragment();
        if (fragment != null) {
            fragment.onCommentError(e);
            return;
        }
        Fragment current = getCurrentFragment();
        if (current instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) current).forwardVideoExtra(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShoworDismiss(ShareDialogEvent e) {
        ArticleFeedFragment fragment = getCurrentFeedFragment();
        if (fragment != null) {
            fragment.onDownloadStateChanged(e);
        }

        Fragment current = getCurrentFragment();
        if (current instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) current).forwardFeedEvent(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(ArticleVideoRequest req) {
        ArticleFeedFragment fragment = getCurrentFeedFragment();
        if (fragment != null) {
            fragment.bindAd(req);
        }

        Fragment current = getCurrentFragment();
        if (current instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) current).forwardVideoAction(req);
        }
    }

    /**
     * Null when this fragment's activity is not the app's current activity, when the bottom-tab
     * activity shows another fragment, or when the current page is not an article feed.
     */
    private ArticleFeedFragment getCurrentFeedFragment() {
        if (AppData.getInstance().getCurrentActivity() != getActivity()) {
            return null;
        }
        if (getActivity() instanceof BottomTabMainActivity && ((BottomTabMainActivity) getActivity()).getCurrentFragment() != this) {
            return null;
        }
        Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
        return fragment instanceof ArticleFeedFragment ? (ArticleFeedFragment) fragment : null;
    }

    /**
     * Empty or missing category lists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopTabRedDotEvent(TopTabRedDotEvent event) {
        if (event.categories == null || event.categories.isEmpty()) {
            return;
        }
        selectTabs(event.categories, event.mode);
    }

    /**
     * Looked up by id 0, matching getCategoryType.
     */
    protected CategoryItem getDefaultCategoryItem() {
        return mCategoryManager.categoryCache.getItemById(0);
    }

    /**
     * The cache's values for type 0 supply the page order used by refreshChannelList.
     */
    protected Map<String, CategoryItem> getCategoryMap() {
        return mCategoryManager.categoryCache.getItemsByType(0);
    }

    /**
     * Reports this fragment's tab state to its container after every selection change.
     */
    private void notifyParentChannel() {
        if (container != null) {
            container.setTabState(getCategoryType(), false, null);
        }
    }

    /**
     * Does nothing when there is no adapter or no current feed page.
     */
    private void updateFeedScrollState(boolean isPause) {
        FeedListCallback pageInList = mPagerAdapter !=null ? mPagerAdapter.getCurrentFeedPage(): null;
        if (pageInList != null) {
            pageInList.setLoading(isPause);
        }
    }

    /**
     * The tag is rewritten only when the type actually changes.
     */
    public void setEnterType(int type) {
        if (mEnterType != type) {
            mEnterType = type;
            updateEnterTypeTag();
        }
    }

    /**
     * Starts sub-category stay timing and reports an enter with the picked sub-category as both
     * source and view channel, labelled Click. with_tips comes from dismissing the parent
     * category's tab dot, falling back to a stored value or 0.
     */
    @Override
    public void onSubCategoryPicked(CategoryItem categoryItem, int position) {
        mSelectedCategory = categoryItem.category;
        mStayStartTime = System.currentTimeMillis();
        CategoryItem currentCategory = CategoryManager.getInstance().getCategoryItem(mCurrentCategory, getCategoryType());
        StreamEnter streamEnter = new StreamEnter();
        SourceParams param = new SourceParams();
        ViewParams paramM = new ViewParams();
        paramM.mView = "Channel";
        param.mSource = "Channel";
        paramM.mViewTab = param.mSourceTab = getSourceTabName();
        paramM.mViewChannel = param.mSourceChannel = mSelectedCategory;
        if (currentCategory != null) {
            paramM.mViewChannelParameter = param.mSourceChannelParameter = currentCategory.category_parameter;
        }
        streamEnter.combineEvent(param, paramM);
        streamEnter.mEnterBy = "Click";
        eventParamHelper.putString("category_name", mSelectedCategory);
        if (currentCategory != null) {
            streamEnter.mChannelName = categoryItem.name;
            for (int index = 0; index < mCategoryItems.size(); index++) {
                if (mCategoryItems.get(index) != null && TextUtils.equals(mCategoryItems.get(index).getCategory(), currentCategory.getCategory())) {
                    eventParamHelper.putInt("with_tips", mTabStrip.dismissTabDot(index) ? 1 : 0);
                    break;
                }
            }
        }
        Object withTips = eventParamHelper.getParamScoped("with_tips", 2);
        if (withTips == null) {
            eventParamHelper.putInt("with_tips", 0);
            streamEnter.mWithTips = 0;
        } else {
            streamEnter.mWithTips = (int) withTips;
        }
        streamEnter.isSubCategory = 1; // yes

        EventReporter.reportEvent(streamEnter);
        EventReporter.reportEvent(streamEnter.toV3(eventParamHelper));
    }

    /**
     * Reports the stay of the previously picked sub-category, while category_name already holds
     * the new one. The time is measured only when the parent category resolves: for example,
     * picked at 5000 ms and changed at 12500 ms gives 7.5 seconds. Sub-category timing then stops.
     */
    @Override
    public void onSubCategoryChanged(CategoryItem categoryItem, int position) {
        StreamStay streamStay = new StreamStay();
        CategoryItem currentCategory = CategoryManager.getInstance().getCategoryItem(mCurrentCategory, getCategoryType());
        SourceParams param = new SourceParams();
        ViewParams paramM = new ViewParams();
        paramM.mView = "Channel";
        param.mSource = "Channel";
        paramM.mViewTab = param.mSourceTab = getSourceTabName();
        paramM.mViewChannel = param.mSourceChannel = mSelectedCategory;
        if (currentCategory != null) {
            paramM.mViewChannelParameter = param.mSourceChannelParameter = currentCategory.category_parameter;
        }
        streamStay.combineEvent(param, paramM);
        streamStay.mEnterBy = "Click";
        eventParamHelper.putString("category_name", categoryItem.category);
        if (currentCategory != null) {
            long diff = System.currentTimeMillis() - mStayStartTime;
            if (diff < 0) {
                diff = 0;
            }

            streamStay.mStayTime = (diff / 1000.0d);

            for (int index = 0; index < mCategoryItems.size(); index++) {
                if (mCategoryItems.get(index) != null && TextUtils.equals(mCategoryItems.get(index).getCategory(), currentCategory.getCategory())) {
                    eventParamHelper.putInt("with_tips", mTabStrip.dismissTabDot(index) ? 1 : 0);
                    break;
                }
            }
        }
        Object withTips = eventParamHelper.getParamScoped("with_tips", 2);
        if (withTips == null) {
            eventParamHelper.putInt("with_tips", 0);
            streamStay.mWithTips = 0;
        } else {
            streamStay.mWithTips = (int) withTips;
        }
        streamStay.isSubCategory = 1; // yes

        EventReporter.reportEvent(streamStay);
        EventReporter.reportEvent(streamStay.toV3(eventParamHelper));

        mStayStartTime = 0;
    }

    /**
     * Returns the live list shared with the adapter, not a copy.
     */
    protected List<CategoryItem> getCategoryItems() {
        return mCategoryItems;
    }

    /**
     * Null before the views exist.
     */
    public Fragment getCurrentFragment() {
        return (mPagerAdapter != null && mViewPager != null) ? mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem()) : null;
    }

    /**
     * Hiding pauses the channel (reporting its stay) only if the fragment is resumed, and releases
     * video playback. Showing resumes the channel under the same condition, resumes video and
     * repopulates the tabs. In both cases the current page is told its new hidden state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isResumed2()) {
                pauseCurrentChannel();
            }
            VideoCenter.getInstance().release(true);
        } else {
            if (isResumed2()) {
                resumeCurrentChannel();
            }
            VideoCenter.getInstance().onResume(getActivity());

            if (mTabStrip != null) {
                mTabStrip.populateTabs();
            }
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ArticleFeedFragment) {
            ((ArticleFeedFragment) fragment).setPageHidden(hidden);
        } else if (fragment instanceof SubscribeTabFragment) {
            ((SubscribeTabFragment) fragment).dispatchHiddenChanged(hidden);
        }
    }

    /**
     * Resets the enter type to 0 when the size is negative or larger than the list: for example, 5
     * with three items resets it, while 3 does not.
     */
    public void resetEnterTypeIfOutOfRange(int itemSize) {
        if (itemSize < 0 || itemSize > mCategoryItems.size()) {
            mEnterType = 0;
            updateEnterTypeTag();
        }
    }

    /**
     * Mirrors mEnterType into the enter_type parameter; 0 and any other unlisted value leave the
     * previous tag in place.
     */
    private void updateEnterTypeTag() {
        if (eventParamHelper != null) {
            switch (mEnterType) {
                case 1:
                    eventParamHelper.putString("enter_type", "swipe");
                    break;
                case 2:
                    eventParamHelper.putString("enter_type", "click");
                    break;
                case 3:
                    eventParamHelper.putString("enter_type", "navigation");
                    break;
                case 4:
                    eventParamHelper.putString("enter_type", "launch");
                    break;
                case 5:
                    eventParamHelper.putString("enter_type", "resume");
                    break;
                case 6:
                    eventParamHelper.putString("enter_type", "select_tab");
                    break;
                case 7:
                    eventParamHelper.putString("enter_type", "back_key_pressed");
                    break;
                case 8:
                    eventParamHelper.putString("enter_type", "account_changed");
                    break;
            }
        }
    }

    /**
     * Mode 1 runs only while the manager is marked initialized, and clears that mark once any dot
     * is shown, so it fires once. Mode 2 marks only categories that currently have a new tip. Each
     * name matches its first tab with the same category: for example, ["b"] against [a, b, c]
     * marks index 1.
     */
    private void selectTabs(ArrayList<String> tabs, int mode) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        ArrayList<Integer> indexes = new ArrayList<>();
        if (mode == 1) {
            if (mCategoryManager.initialized) {
                for (int i = 0; i < tabs.size(); i++) {
                    for (int j = 0; j < mCategoryItems.size(); j++) {
                        CategoryItem item1 = mCategoryItems.get(j);
                        if (item1 != null && TextUtils.equals(tabs.get(i), item1.getCategory())) {
                            indexes.add(j);
                            break;
                        }
                    }
                }
                if (!indexes.isEmpty()) {
                    mTabStrip.showTabDots(indexes, false);
                    mCategoryManager.initialized = false;
                }
            }
        } else if (mode == 2) {
            for (int i = 0; i < tabs.size(); i++) {
                String category = tabs.get(i);
                boolean hasNewTip = CategoryManager.getInstance().hasNewTip(category);
                if (hasNewTip) {
                    for (int j = 0; j < mCategoryItems.size(); j++) {
                        CategoryItem item1 = mCategoryItems.get(j);
                        if (item1 != null && TextUtils.equals(tabs.get(i), item1.getCategory())) {
                            indexes.add(j);
                            break;
                        }
                    }
                }
            }
            if (!indexes.isEmpty() && mTabStrip != null) {
                mTabStrip.showTabDots(indexes, false);
            }
        }
    }

    /**
     * Only a city change for the current category updates the cached item and refreshes it for
     * this listener; the feed page is told later in onCategoriesUpdated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCitySelectEvent(CitySelectEvent event) {
        String curCategory = getCurrentCategory();
        CategoryItem categoryItem = event.item;
        if (curCategory != null && curCategory.equals(categoryItem.getCategory())) {
            CategoryManager.getInstance().updateItem(categoryItem, getCategoryType(), false);
            CategoryManager.getInstance().refreshForListener(this, true, getCategoryType());
            mPendingCitySwitch = true;
        }
    }

    /**
     * After recreation, feed pages restored by the fragment manager get this fragment as page
     * callback and a source provider reporting this tab's name and type.
     */
    private void restoreChildFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        List<Fragment> childFragmentList = getChildFragmentManager().getFragments();
        if (CollectionUtils.isEmpty(childFragmentList)) {
            return;
        }
        for (Fragment fragment : childFragmentList) {
            if (fragment instanceof ArticleFeedFragment) {
                ArticleFeedFragment feedFragment = (ArticleFeedFragment) fragment;
                // 重新set回调和数据
                feedFragment.setPageCallback(this);
                feedFragment.setCategoryProvider(new FeedSourceInfo() {
                    @Override
                    public String getSourceName() {
                        return getSourceTabName();
                    }

                    @Override
                    public int getSourceType() {
                        return getCategoryType();
                    }
                });
            }
        }
    }

    /**
     * Outside the dev environment it returns the value read when the class loaded.
     */
    boolean isNewStyleEnabled() {
        if (UrlUtils.isDevEnv()) {
            sScenarioEnabled = SettingsManager.getInstance().getVideoTabSearchBarEnable();
        }
        return sScenarioEnabled;
    }

    /**
     * Adds the listener only when topbar_container is an AppBarLayout inside a CoordinatorLayout
     * whose behavior is a VideoBehavior; every other case is silently ignored.
     */
    public void addOffsetListener(VideoFragment.OffsetListener listener) {
        if (mMainLayout == null || listener == null) {
            return;
        }
        View view = mMainLayout.findViewById(R.id.topbar_container);
        if (!(view instanceof AppBarLayout)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) lp;
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof VideoFragment.VideoBehavior) {
            ((VideoFragment.VideoBehavior) behavior).addOffsetListener(listener);
        }
    }

    /**
     * Mirrors addOffsetListener and is ignored under the same conditions.
     */
    public void removeOffsetListener(VideoFragment.OffsetListener listener) {
        if (mMainLayout == null || listener == null) {
            return;
        }
        View view = mMainLayout.findViewById(R.id.topbar_container);
        if (!(view instanceof AppBarLayout)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) lp;
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof VideoFragment.VideoBehavior) {
            ((VideoFragment.VideoBehavior) behavior).removeOffsetListener(listener);
        }
    }

    /**
     * Type 0 is also the id used for the default item and the type used for the category map.
     */
    @Override
    public int getCategoryType() {
        return 0;
    }

    @Override
    public boolean isFeedActive() {
        // Feed always is active.
        return true;
    }

    /**
     * Key used to look up the tab bar style in initViews and updateEditIcon.
     */
    public String getDefaultCategory() {
        return "general";
    }

    /**
     * Fallback returned by getCategoryName when the current page has no category.
     */
    public String getDefaultCategoryId() {
        return "0";
    }

    /**
     * Hook called after the views are bound and before the first channel list rebuild.
     */
    protected void onViewsCreated() {
    }

    /**
     * Tab name used in every source and view parameter set this fragment reports.
     */
    public String getSourceTabName() {
        return "General";
    }
}

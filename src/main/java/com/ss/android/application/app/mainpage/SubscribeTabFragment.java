/*
 * Runs a tab that swaps one container between two child fragments: a list of sources to follow
 * (STATE_UNSUBSCRIBED) and the feed of followed sources (STATE_MY_SUBSCRIBE). Which one is shown
 * depends on whether SubscribeManager has loaded subscriptions and how many there are. Lifecycle
 * callbacks, EventBus events and category updates funnel into refreshSubscribeState, which calls
 * showArticleList or showSubscribeCategoryList; each of those sets currentState as its last state
 * change. The pageType argument adjusts the top bar, the titles, the reported category type and
 * whether enter and stay events are sent. Stay time runs from enterTime, which is set when the
 * feed is shown or the tab is unhidden, until onPause or hiding, where reportStayTime sends it.
 */
package com.ss.android.application.app.mainpage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.bus.AppLogConfigUpdateEvent;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.FeedSourceInfo;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;
import com.ss.android.application.article.subscribe.SubscribeFragment;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;
import com.ss.android.application.article.subscribe.SubscribedSourcesFragment;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.application.article.video.model.VideoExtra;
import com.ss.android.application.article.video.model.VideoStatEvent;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.AbsSubscribeManager.SubscribeEvent;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.page.ArticleAbsActivity;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribeTabFragment extends BaseTabFragment implements CategoryManager.CategoryListener, SourceParamProvider, FeedListCallback, SubscribedSourcesFragment.SourceSelectionListener {
    /**
     * Values for currentState. STATE_UNKNOWN holds until a show method runs or onCreate restores a
     * saved value.
     */
    private static final int STATE_MY_SUBSCRIBE = 1;
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_UNSUBSCRIBED = 2;
    /**
     * The feed child. It stays null until showArticleList creates or adopts it, and is set back to
     * null when the category list replaces it.
     */
    private SubscribedSourcesFragment articleListFragment;
    private Drawable categoryIcon;
    private FeedPageCallback listener;
    private CategoryManager categoryManager;
    /**
     * Start of the current feed visit in milliseconds. A value of 0 means no visit is being timed,
     * so reportStayTime sends nothing.
     */
    private long enterTime;
    private Drawable followIcon;
    /**
     * Raw enter reason. onResume leaves it empty until subscriptions are first loaded; that first
     * time it becomes "Select Tab", and later visits become "Resume".
     */
    private String enterType;
    private TextView sourceTitle;
    private ImageView topRightButton;
    private SubscribeFragment subscribeCategoryFragment;
    private View rootView;
    /**
     * Built lazily by getSourceParam and then reused, so its tab name is fixed by the pageType at
     * the first call.
     */
    private AppEvents.SourceParamsBridge sourceParam;
    /**
     * Set by a successful SubscribeEvent so that the next showArticleList clears the feed list
     * once and then resets the flag.
     */
    private boolean needsRefresh;
    /**
     * Read from the "current_page" argument, defaulting to 1; it stays 0 when the fragment has no
     * arguments at all.
     */
    private int pageType;
    /**
     * Set true by onRefresh and false by onRetry; only showSubscribeCategoryList reads it.
     */
    private boolean isPagerSelected;
    /**
     * True when the fragment is opened with position "category_list". It forces the category list
     * on the first refreshSubscribeState and is then cleared.
     */
    private boolean isCategoryList;
    private int currentState = STATE_UNKNOWN;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores which child was shown. This bundle's "current_page" is separate from the
            // argument of the same name that feeds pageType.
            currentState = bundle.getInt("current_page");
        }
        eventParamHelper.putString("category_name", "72");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.bottom_tab_follow_fragment, viewGroup, false);
        sourceTitle = rootView.findViewById(R.id.source_title);
        topRightButton = rootView.findViewById(R.id.top_right_btn);
        topRightButton.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View view) {
                // On the category list, the button opens the child's search, or does nothing if
                // that child is missing. In any other state, it reports a page-enter event and
                // opens the category list activity.
                if (currentState == STATE_UNSUBSCRIBED) {
                    if (subscribeCategoryFragment != null) {
                        subscribeCategoryFragment.openSearch();
                        return;
                    }
                } else {
                    AppEvents.SubscribePageEnter enter = new AppEvents.SubscribePageEnter();
                    enter.mView = "More Source Entrance";

                    SubscribeTabFragment.this.addActivityResultListener(enter);

                    Intent subscribeIntent = new Intent(getContext(), SubscribeCategoryListActivity.class);
                    startActivity(subscribeIntent);
                }
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read before setupTopBar, which branches on pageType.
            pageType = arguments.getInt("current_page", 1);
        }
        // The position argument is compared case-insensitively, and missing arguments count as
        // false.
        isCategoryList = arguments != null && "category_list".equalsIgnoreCase(arguments.getString("position"));
        setupTopBar();
        // Registered here but unregistered in onDestroy, so a recreated view must not register
        // again; one register then matches one unregister per instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("current_page", currentState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        categoryManager = CategoryManager.getInstance();
        categoryManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3287 and 3288 are passed to the feed child when it exists; any other code
        // is handed to the super implementation.
        if (requestCode == 3287 || requestCode == 3288) {
            if (articleListFragment != null) {
                articleListFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With subscriptions loaded, this records why the tab was entered and shows the matching
        // child. Otherwise it starts a load unless one is running; with no device id, it shows the
        // category list directly instead of refreshing.
        if (SubscribeManager.getInstance().isSubscribedLoaded()) {
            if (TextUtils.isEmpty(enterType)) {
                setEnterType("Select Tab");
            } else {
                setEnterType("Resume");
            }
            refreshSubscribeState(true);
        } else if (!SubscribeManager.getInstance().isRefreshing()) {
            if (!StringUtils.isEmpty(AppLogManager.getDeviceId())) {
                SubscribeManager.getInstance().refresh(true);
            } else {
                showSubscribeCategoryList();
            }
        }
    }

    private void setEnterType(String key) {
        enterType = key;
        if (eventParamHelper != null) {
            // The raw key stays in enterType for the legacy enter event. The mapped value goes
            // into the shared params as enter_type, but only when it is non-empty.
            String enterBy = StatEventParams.EnterCategoryEvent.mapEnterType(key);
            if (!TextUtils.isEmpty(enterBy)) {
                eventParamHelper.putString("enter_type", enterBy);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the current feed visit so its stay time is sent before the fragment leaves the
        // foreground.
        reportStayTime();
    }

    /**
     * Passing true skips the work while hidden; the EventBus path passes false, so it still
     * re-picks the child in the background. Nothing happens until subscriptions are loaded. At
     * least one subscription shows the feed, unless isCategoryList asks for the list first.
     * Clearing that flag means the next call shows the feed.
     */
    private void refreshSubscribeState(boolean checkVisibility) {
        if (checkVisibility && isHidden()) {
            return;
        }
        if (SubscribeManager.getInstance().isSubscribedLoaded()) {
            if (SubscribeManager.getInstance().getSubscribedCount() > 0 && !isCategoryList) {
                showArticleList();
            } else {
                showSubscribeCategoryList();
                isCategoryList = false;
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void onSelectionChanged(boolean isSelected, int option) {
        super.onSelectionChanged(isSelected, option);
        // While the feed is shown, only its hidden flag follows the selection. Otherwise a load
        // starts if none is loaded or running. The tab state is reported on both selection and
        // deselection.
        if (currentState == STATE_MY_SUBSCRIBE && articleListFragment != null) {
            articleListFragment.setPageHidden(!isSelected);
        } else if (!SubscribeManager.getInstance().isRefreshing() && !SubscribeManager.getInstance().isSubscribedLoaded()) {
            SubscribeManager.getInstance().refresh(true);
        }
        reportTabShown();
    }

    public void setFeedPageCallback(FeedPageCallback callback) {
        listener = callback;
    }

    private void reportTabShown() {
        if (container != null) {
            // Sends the category type derived from pageType, with false for the pull-only flag and
            // no text.
            container.setTabState(getCategoryType(), false, null);
        }
    }

    private void setupTopBar() {
        // pageType 2 repositions the title and shows a back icon, which finishes the host activity
        // unless it is already finishing. pageType 3 hides the whole top bar, and other types keep
        // the inflated layout.
        if (pageType == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourceTitle.getLayoutParams();
            params.addRule(14);
            sourceTitle.setLayoutParams(params);
            View returnIcon = rootView.findViewById(R.id.follow_fragment_back);
            ViewUtils.setVisibilitySafely(returnIcon, View.VISIBLE);
            returnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else if (pageType == 3) {
            View topBar = rootView.findViewById(R.id.source_top_bar);
            ViewUtils.setVisibilitySafely(topBar, View.GONE);
        }
    }

    private void setTitleAndIcon(String title, Drawable icon) {
        // An empty title keeps the current text. A null icon hides the right button, which is how
        // the search or follow entry is switched off. topRightButton is used unchecked, so this
        // must run after onCreateView.
        if (sourceTitle != null && !TextUtils.isEmpty(title)) {
            sourceTitle.setText(title);
        }
        if (icon != null) {
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setImageDrawable(icon);
        } else {
            topRightButton.setVisibility(View.GONE);
        }
    }

    private void showSubscribeCategoryList() {
        // This flag becomes true only when the pager path marked the tab selected and the parent
        // MainPageFragment's current child is this fragment. In that case, playing video is
        // released before the swap.
        boolean hidden = false;
        if (isPagerSelected) {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof MainPageFragment) {
                hidden = ((MainPageFragment) parent).getCurrentFragment() == this;
            }
        }
        if (hidden) {
            VideoCenter.getInstance().release(true);
        }
        // A search button version of "none" hides the right icon. Otherwise the search icon is
        // built once and reused on later calls.
        boolean hideSearchIcon = "none".equals(AppData.getInstance().getSearchButtonVersion());
        if (!hideSearchIcon && categoryIcon == null) {
            categoryIcon = IconDrawables.createDefaultSearchIcon(getContext());
        }
        String title = getResources().getString(pageType == 2 ? R.string.subscribe_follow : R.string.subscribe_category_list_title);
        setTitleAndIcon(title, hideSearchIcon ? null : categoryIcon);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The category fragment is created once and reused across every swap back to the list.
        if (subscribeCategoryFragment == null) {
            subscribeCategoryFragment = new SubscribeFragment();
        }
        // Removing and dropping the feed child means the next showArticleList finds nothing under
        // tag_article_list and builds a fresh one.
        if (articleListFragment != null) {
            transaction.remove(articleListFragment);
            articleListFragment = null;
        }
        transaction.replace(R.id.follow_fragment_container, subscribeCategoryFragment, "tag_subscribe_category_list");
        // Committing with state loss allowed lets the swap happen even after state is saved.
        // Executing at once puts the new child in place before currentState changes.
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        currentState = STATE_UNSUBSCRIBED;
    }

    public void showArticleList() {
        // Starts timing the stay. For pageType 3, the title and icon are left unchanged.
        enterTime = System.currentTimeMillis();
        if (pageType != 3) {
            if (followIcon == null) {
                followIcon = IconDrawables.createDefaultIcon(getContext());
            }
            String title = getResources().getString(R.string.subscribe_following);
            setTitleAndIcon(title, DisplaySettings.getInstance().hideExploreFollowEntry.getValue() ? null : followIcon);
        }
        // Pending subscription changes, or a needsRefresh raised by a SubscribeEvent, clear the
        // existing list so stale rows are not shown. needsRefresh is consumed here.
        boolean hasSubscribed = SubscribeManager.getInstance().hasPendingChanges();
        boolean subscribeChanged = hasSubscribed || needsRefresh;
        if (subscribeChanged && articleListFragment != null) {
            articleListFragment.clearList();
        }
        if (needsRefresh) {
            needsRefresh = false;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // With no SubscribedSourcesFragment under the tag (first show, or after the category list
        // replaced it), the child is built or reused and placed. Otherwise the attached instance
        // is adopted.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("tag_article_list");
        if (fragment == null || !(fragment instanceof SubscribedSourcesFragment)) {
            if (articleListFragment == null) {
                articleListFragment = new SubscribedSourcesFragment();
                Bundle bundle = new Bundle();
                // The child's category comes from cache item 2, using its name or "72" when the
                // name is empty. If the item is missing, no category argument is set and
                // setChannelItem receives null.
                CategoryItem item = categoryManager.categoryCache.getItemById(2);
                if (null != item) {
                    bundle.putString("category", TextUtils.isEmpty(item.category) ? "72" : item.category);
                }
                articleListFragment.setChannelItem(item);
                bundle.putBoolean("use_info_structure", false);
                bundle.putBoolean("do_not_use_memory_cache", true);
                // Copies the shared event params, tags them with enter_from click_category, and
                // attaches them to the child's arguments.
                EventParams params = new EventParams(eventParamHelper, SubscribeTabFragment.class);
                params.putString("enter_from", "click_category");
                params.attachToBundle(bundle);
                articleListFragment.setArguments(bundle);
            }
            // Callbacks are set each time the child is placed, so a reused child gets the current
            // listener; a null listener leaves whatever it had.
            if (listener != null) {
                articleListFragment.setPageCallback(listener);
            }
            articleListFragment.setListener(this);
            articleListFragment.setCategoryProvider(new FeedSourceInfo() {
                @Override
                public String getSourceName() {
                    return getTabName();
                }

                @Override
                public int getSourceType() {
                    return getCategoryType();
                }
            });
            // The slide animation applies only when arriving from the category list.
            if (currentState == STATE_UNSUBSCRIBED) {
                transaction.setCustomAnimations(ArticleAbsActivity.slideInRightAnim, ArticleAbsActivity.slideOutLeftAnim);
            }
            transaction.replace(R.id.follow_fragment_container, articleListFragment, "tag_article_list");
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        } else {
            if (articleListFragment == null) {
                articleListFragment = (SubscribedSourcesFragment) fragment;
            }
            // Coming back from the category list after a change, the attached feed is reloaded
            // instead of replaced.
            if (currentState == STATE_UNSUBSCRIBED && subscribeChanged) {
                transaction.setCustomAnimations(ArticleAbsActivity.slideInRightAnim, ArticleAbsActivity.slideOutLeftAnim);
                articleListFragment.refreshList();
            }
        }
        // Pending subscription changes also mark the list to refresh on resume and reload it now,
        // except on pageType 3.
        if (hasSubscribed && pageType != 3) {
            articleListFragment.setNeedRefreshOnResume(true);
            articleListFragment.refreshList();
        }
        // Clears the pending changes so the next call does not clear or reload the list again.
        SubscribeManager.getInstance().clearPending();
        SubscribeManager.getInstance().replaceSubscribed((List) null);
        reportTabShown();
        // Must be set before reportTabEnter, which reports only in STATE_MY_SUBSCRIBE.
        currentState = STATE_MY_SUBSCRIBE;
        reportTabEnter();
    }

    @Override
    public void onRefreshRequested() {
        // Opens the full source list with an empty category name and category id -1.
        Intent intent = new Intent(getContext(), SubscribeSourceListActivity.class);
        intent.putExtra("category_name", "");
        intent.putExtra("category_id", -1);
        startActivity(intent);
    }

    @Override
    public void onSourceSelected(final SourceSubscription source) {
        // Stat params arrive asynchronously and are handled on the main thread; errors and
        // completion are ignored. Without a profile URL, or when detached, the native profile
        // opens with zeroed statistic fields. Otherwise a homepage click is reported and the
        // profile URL opens in the in-app browser.
        getStatParam(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object statObject) {
                handleResult((JSONObject) statObject);
            }

            private void handleResult(JSONObject newStatObject) {
                if (StringUtils.isEmpty(source.profileUrl) || getContext() == null) {
                    eventParamHelper.putString("log_extra_v1",
                            FollowRequestManager.buildStatisticJson(null, "0", 0, 0, null));
                    FollowRequestManager.fillStatisticParams(eventParamHelper, null, "0", 0, 0, null);
                    // open the source's native profile
                    ProfileLauncher.getInstance().openProfileMediaFirst(getContext(), source.getSourceId(), source.getIconUrl(),
                            source.getSourceName(),
                            "subscribe_tab_title_list",
                            "subscribe_page",
                            eventParamHelper);
                } else {
                    reportSubscribeClick(source);
                    AbemaBrowserActivity.Companion.launch(getContext(), eventParamHelper, source.profileUrl, 0, source.getSourceId(), "abema_profile");
                }
            }

        });

        // The click event is reported at once, independent of the asynchronous navigation above;
        // the source id becomes a string by concatenation.
        AppEvents.SubscribeSourceClick clickEvent = new AppEvents.SubscribeSourceClick();
        clickEvent.mSubscribeSourceId = source.getSourceId() + "";
        addActivityResultListener(clickEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubsribeManagerLocalInited(SubscribeEvent event) {
        // Only status-0 events on a live fragment count. They mark the feed for one clear and
        // re-pick the child without the visibility check.
        if (event == null) {
            return;
        }
        if (event.status != 0) {
            return;
        }
        if (!isNotDestroyed()) {
            return;
        }
        needsRefresh = true;
        refreshSubscribeState(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogConfigUpdate(AppLogConfigUpdateEvent event) {
        if (event == null) {
            return;
        }
        if (!isNotDestroyed()) {
            return;
        }
        // Retries loading subscriptions if they are not loaded yet. Unlike onResume, it does not
        // check isRefreshing first.
        if (!SubscribeManager.getInstance().isSubscribedLoaded()) {
            SubscribeManager.getInstance().refresh(true);
        }
    }

    @Override
    public void onItemChanged(CategoryItem categoryItem) {

    }

    @Override
    public void onCategoriesUpdated() {
        // A category update is used as another chance to load subscriptions that have not loaded
        // yet.
        if (!SubscribeManager.getInstance().isSubscribedLoaded()) {
            SubscribeManager.getInstance().refresh(true);
        }
    }

    @Override
    public int getCategoryType() {
        // pageType 2 maps to 3 and pageType 3 maps to 0. Type 1 and any other value, including 0
        // with no arguments, map to 2.
        switch (pageType) {
            case 2:
                return 3;
            case 3:
                return 0;
            default:
                return 2;
        }
    }

    private String getTabName() {
        // Only pageType 3 changes the name; every other value gives "Subscribe".
        String tab = "Subscribe";
        switch (pageType) {
            case 1:
                tab = "Subscribe";
                break;
            case 3:
                tab = "General";
                break;
        }
        return tab;
    }

    @Override
    public AppLogEvent getSourceParam() {
        if (sourceParam == null) {
            AppEvents.SourceParamsBridge params = new AppEvents.SourceParamsBridge();
            params.mSourceTab = getTabName();
            sourceParam = params;
        }
        return sourceParam;
    }

    @Override
    public AppLogEvent getStatParam(boolean detail) {
        // Both branches build a new object each call with channel "72", so callers such as
        // buildEventParam can modify the result freely.
        if (detail) {
            AppEvents.ViewParamsBridge statBridgeM = new AppEvents.ViewParamsBridge();
            statBridgeM.mView = "Channel";
            statBridgeM.mViewTab = getTabName();
            statBridgeM.mViewChannel = "72";
            return statBridgeM;
        } else {
            AppEvents.SourceParamsBridge statBridgeL = new AppEvents.SourceParamsBridge();
            statBridgeL.mSource = "Channel";
            statBridgeL.mSourceTab = getTabName();
            statBridgeL.mSourceChannel = "72";
            return statBridgeL;
        }
    }

    private void reportTabEnter() {
        // Reports only while the feed is shown and pageType is not 3. The enter reason is added
        // when known, and the event is sent in both its legacy form and its toV3 form.
        if (currentState != STATE_MY_SUBSCRIBE || pageType == 3) {
            return;
        }

        AppEvents.StreamEnter enter = new AppEvents.StreamEnter();
        if (!TextUtils.isEmpty(enterType)) {
            enter.mEnterBy = enterType;
        }
        enter.combineEvent(getSourceParam(), buildEventParam(true));
        EventReporter.reportEvent(enter);
        EventReporter.reportEvent(enter.toV3(eventParamHelper));
    }

    private AppLogEvent buildEventParam(boolean overwriteSource) {
        if (overwriteSource) {
            // The cast matches because getStatParam(true) always returns a ViewParamsBridge and false
            // always returns a SourceParamsBridge.
            AppEvents.ViewParamsBridge statBridgeM = (AppEvents.ViewParamsBridge) getStatParam(true);
            // Overrides the view name on the freshly built object, so other users of getStatParam
            // are unaffected.
            statBridgeM.mView = "Subscribe";
            return statBridgeM;
        } else {
            AppEvents.SourceParamsBridge statBridgeL = (AppEvents.SourceParamsBridge) getStatParam(false);
            statBridgeL.mSource = "Subscribe";
            return statBridgeL;
        }
    }

    private void reportStayTime() {
        // Needs the feed shown, a running timer and pageType other than 3. Example: enterTime
        // 10000 and now 25500 give 15500 ms, sent as 15.5 seconds. A clock moved backwards gives a
        // negative difference, which is clamped to 0.
        if (currentState == STATE_MY_SUBSCRIBE && enterTime > 0 && pageType != 3) {
            long stayDuration = System.currentTimeMillis() - enterTime;
            if (stayDuration < 0) {
                stayDuration = 0;
            }

            AppEvents.StreamStay stay = new AppEvents.StreamStay();
            stay.combineEvent(getSourceParam(), buildEventParam(true));
            stay.mStayTime = stayDuration / 1000.0;
            // Only while the stored first-stream flag is set does the event carry a request
            // status: no response yet, a "success" message, or anything else counted as an error.
            // The flag is then turned off, even when there is no feed child.
            if (AppLocalSettingModel.getInstance().isFirstStreamEvent.getValue()) {
                if (articleListFragment != null) {
                    ArticleQuery betterQuery = articleListFragment.getLastResponse();
                    if (betterQuery == null) {
                        stay.mFirstStreamRequestStatus = "Hasn't Returned";
                    } else {
                        if ("success".equals(betterQuery.message)) {
                            stay.mFirstStreamRequestStatus = "Returned";
                        } else {
                            stay.mFirstStreamRequestStatus = "Error";
                        }
                    }
                }
                AppLocalSettingModel.getInstance().isFirstStreamEvent.setValue((Boolean) false);
            }
            EventReporter.reportEvent(stay);
            EventReporter.reportEvent(stay.toV3(eventParamHelper));
        }

        // Reset on every call, even when nothing was sent, so a later call without a new start
        // reports nothing.
        enterTime = 0;
    }

    private void addActivityResultListener(AbstractEvent event) {
        // Reports the event immediately, merged with the host's source params and the detail stat
        // params.
        event.combineEvent(buildSourceParam());
        EventReporter.reportEvent(event);
    }

    private AppLogEvent buildSourceParam() {
        FragmentActivity activity = getActivity();
        AppEvents.LogPbEvent event = new AppEvents.LogPbEvent();
        // Host params are merged only when the activity is a MainPageHost; otherwise the returned
        // event carries none.
        if (activity instanceof MainPageHost) {
            event.combineEvent(((MainPageHost) activity).getSourceParam(), getStatParam(true));
        }
        return event;
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Hiding releases video and, when resumed, ends the stay. Showing resumes video and, when
        // resumed, restarts timing, marks a tab-select entry, loads subscriptions if needed and
        // re-picks the child. The feed child's hidden flag follows in both cases while the feed is
        // shown.
        if (isHidden) {
            VideoCenter.getInstance().release(true);
            if (isResumed2()) {
                reportStayTime();
            }
        } else {
            VideoCenter.getInstance().onResume(getActivity());
            if (isResumed2()) {
                enterTime = System.currentTimeMillis();
                setEnterType("Select Tab");
                if (!SubscribeManager.getInstance().isSubscribedLoaded()) {
                    SubscribeManager.getInstance().refresh(true);
                }
                refreshSubscribeState(true);
            }
        }
        if (this.currentState == STATE_MY_SUBSCRIBE) {
            if (articleListFragment != null) {
                articleListFragment.setPageHidden(isHidden);
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Forwarded to the feed child, and ignored while it is absent.
        if (articleListFragment != null) {
            articleListFragment.setLoading(isLoading);
        }
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefresh() {
        // Besides forwarding, this marks the pager as selected for showSubscribeCategoryList;
        // onRetry clears the mark.
        isPagerSelected = true;
        if (articleListFragment != null) {
            articleListFragment.onRefresh();
        }
    }

    @Override
    public void onRetry() {
        isPagerSelected = false;
        if (articleListFragment != null) {
            articleListFragment.onRetry();
        }
    }

    @Override
    public boolean isEmpty2() {
        // Always false, whichever child is shown.
        return false;
    }

    @Override
    public CategoryItem getCategoryItem() {
        // Same cache item 2 that showArticleList gives the feed child as its channel item.
        return CategoryManager.getInstance().categoryCache.getItemById(2);
    }

    void dispatchHiddenChanged(boolean hidden) {
        // Unlike onSelectionChanged, this does not check currentState, so a retained feed child
        // gets the flag too.
        if (articleListFragment != null) {
            articleListFragment.setPageHidden(hidden);
        }
    }

    private void reportSubscribeClick(SourceSubscription source) {
        // The click is tagged with fixed click_by, position and owner values, and the selected
        // source's id as the target user.
        StatEventParams.EnterHomepageEvent enterHomeEvent = new StatEventParams.EnterHomepageEvent();
        enterHomeEvent.mClickBy = "subscribe_tab_title_list";
        enterHomeEvent.mPosition = "subscribe_page";
        enterHomeEvent.mOwner = "other";
        enterHomeEvent.mToUserID = source.getSourceId();
        EventReporter.reportEvent(enterHomeEvent);
    }

    void forwardVideoInfo(VideoStatEvent videoStatEvent) {
        // Forwarded only while the feed is shown; otherwise the call is dropped. The three methods
        // below follow the same rule.
        if (articleListFragment != null && currentState == STATE_MY_SUBSCRIBE) {
            articleListFragment.onCommentRequested(videoStatEvent);
        }
    }

    void forwardVideoExtra(VideoExtra videoExtra) {
        if (articleListFragment != null && currentState == STATE_MY_SUBSCRIBE) {
            articleListFragment.onCommentError(videoExtra);
        }
    }

    void forwardVideoAction(ArticleVideoRequest videoRequest) {
        if (articleListFragment != null && currentState == STATE_MY_SUBSCRIBE) {

            articleListFragment.bindAd(videoRequest);
        }
    }

    void forwardFeedEvent(ShareDialogEvent event) {
        if (articleListFragment != null && currentState == STATE_MY_SUBSCRIBE) {
            articleListFragment.onDownloadStateChanged(event);
        }
    }
}

/*
 * Hosts a user's profile screen as a fragment. On its first resume it shows a loading state and
 * fetches the profile for the user or media id taken from its arguments. The result then either
 * shows a blocked or banned view, or builds the header, the title bar's follow state and the tab
 * pages. Tab pages come from the profile's top tabs, falling back to a single post tab; a post tab
 * becomes a posts list and any other tab becomes a web page. A scroll-down layout ties the
 * header's collapse to the visible posts list, and the touch, scroll and fling callbacks decide
 * whether a gesture moves that layout. Statistics events get the page's source and view params
 * added before they are reported.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.UIUtils;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.backpress.BackPressListener;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.tabs.BaseProfileTabsFragment;
import com.ss.android.application.app.nativeprofile.tabs.PagerSlidingTabStrip;
import com.ss.android.application.app.nativeprofile.tabs.TabHostViewPager;
import com.ss.android.application.app.nativeprofile.tabs.TabDelegate;
import com.ss.android.application.app.nativeprofile.tabs.TabPagerAdapter;
import com.ss.android.application.app.nativeprofile.view.NativeProfileHeaderView;
import com.ss.android.application.app.nativeprofile.view.ProfileInfoFetcher;
import com.ss.android.application.app.nativeprofile.view.ProfileScrollDownLayout;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.widget.DetailStatusView;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.listener.VisibilityListener;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.nativeprofile.TopTab;
import com.ss.android.uilib.base.CoroutineScopeOwner;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dagger.android.support.AndroidSupportInjection;

import kotlinx.coroutines.Job;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePage extends BaseProfileTabsFragment
        implements ViewPager.OnPageChangeListener, com.bytedance.common.utility.collection.WeakHandler.IHandler, SourceParamProvider, BackPressListener, NativeProfileController, com.ss.android.application.app.core.EventReporter,
        DetailStatusView.StatusViewCallback, CoroutineScopeOwner {

    /**
     * Maps tab id to display name, filled once when the class loads; only "post" is mapped, and
     * defaultTabs reads its label from here.
     */
    private static final HashMap<String, String> tabNames = new HashMap<String, String>() {
        {
            put("post", BaseApplication.getInstance().getResources().getString(R.string.profile_post));
        }
    };

    /**
     * Set by setupTabPages from profileInfo or defaultTabs and null until a profile loads, which
     * is why selectTab and onPageSelected check it.
     */
    public List<TopTab> topTabs; //动态的顶级tab列表
    protected ProfileTitleBar titleBarController;
    private long mediaId;
    private long userId;
    private String targetTab; //要打开的tab id，与topTabs之一对应
    private String avatarUrl;
    private String userName;
    private ProfileScrollDownLayout scrollDownLayout;
    private View tabsView;
    private ViewPager profileViewPager;
    private FrameLayout headerContainer;
    private View titleBar;
    /**
     * Makes onResume load the profile and send the enter event only once per fragment instance,
     * not on every return to the page.
     */
    private boolean firstResume = true;
    private String logPb;
    private ProfileHeaderPresenter headerPresenter;
    private NativeProfileHeaderView headerView;
    private SSTextView bannedText;
    private RelativeLayout detailStatusPage;
    private DetailStatusView loadingView;
    private View noUserLayout;
    private FollowState socialModel;
    private NativeProfileRecommendCard profileHelper;
    /**
     * Pixel height read in onViewCreated and used as the pager's top margin when two or more tabs
     * are shown.
     */
    private int tabBarHeight;
    private String recommendImprId;
    /**
     * Last profile delivered by the fetch; buildSocialModel and bindProfileHeader dereference it,
     * so they only run after a successful load.
     */
    private ProfileInfoModel profileInfo;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaId = bundle.getLong("media_id", 0L);
            userId = bundle.getLong("user_id", 0L);
            targetTab = bundle.getString("target_tab", "");
            avatarUrl = bundle.getString("avatar_url", "");
            userName = bundle.getString("user_name", "");
            logPb = bundle.getString("log_pb", "");

            // Copies the recommend impression id into the shared event params.
            readArguments(bundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injects dependencies at attach time, so they are in place before onCreate runs.
        AndroidSupportInjection.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates getLayoutId; bindViews must run here because the setup in
        // onViewCreated uses these views.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids a double registration if the view is recreated; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tabBarHeight = (int) getResources().getDimension(R.dimen.profile_tab_bar_height);
        // The title bar must exist before any profile arrives, because bindProfileHeader and
        // showBannedText use titleBarController.
        initTitleBar();
        setScrollListener();
        setupTabPageListener();
        setTabLayoutParams();
    }

    private void readArguments(Bundle bundle) {
        recommendImprId = bundle.getString("recommend_card_impr_id", "");
        // The key is put only when the argument is non-empty, so later events carry it only in
        // that case.
        if (!TextUtils.isEmpty(recommendImprId)) {
            eventParamHelper.putString("recommend_card_impr_id", recommendImprId);
        }
    }

    private void bindViews(View view) {
        scrollDownLayout = view.findViewById(R.id.scroll_container);
        tabsView = view.findViewById(R.id.tabs);
        profileViewPager = view.findViewById(R.id.view_pager);
        headerContainer = view.findViewById(R.id.profile_detail_header_container);
        titleBar = view.findViewById(R.id.title_bar);
        bannedText = (SSTextView) view.findViewById(R.id.banned_text);
        detailStatusPage = (RelativeLayout) view.findViewById(R.id.detail_status_page);
        // The loading view sits inside the status page and starts fully hidden until showLoading.
        loadingView = (DetailStatusView) detailStatusPage.findViewById(R.id.loading_view);
        loadingView.setStatusViewCallback(this);
        loadingView.hideAll();
        noUserLayout = view.findViewById(R.id.no_user_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_profile_fragment;
    }

    @Override
    protected int getTabStripId() {
        return R.id.tabs;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.view_pager;
    }

    private void setupTabPageListener() {
        pagerAdapter.setPageListener(new TabPagerAdapter.PageListener() {
            @Override
            public void onFragmentCreated(int position) {
                // When the adapter creates a posts page, this registers a listener so that, once
                // that page shows, the scroll layout follows the page's recyclerView.
                if (scrollDownLayout != null && pagerAdapter != null && pagerAdapter.getFragment(position) instanceof NativePostsFragment) {
                    NativePostsFragment fragment = (NativePostsFragment) pagerAdapter.getFragment(position);
                    fragment.addActivityResultListener(new VisibilityListener() {
                        @Override
                        public void onShow() {
                            scrollDownLayout.setAssociatedListView(fragment.getRecyclerView());
                        }

                        @Override
                        public void onHide() {

                        }
                    });
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts the load and reports an enter-homepage event with owner "me" or
        // "other". When a recommend impression id is present, impr_id and media_id are added, and
        // media_id falls back to the numeric user id if resolveMediaId gives null or empty. For
        // example, mediaId 0 and an empty logPb give null, so userId is used.
        if (firstResume) {
            firstResume = false;
            loadProfile();
            StatEventParams.EnterHomepageEvent event = new StatEventParams.EnterHomepageEvent();
            event.mOwner = ProfileLauncher.isCurrentUser(userId) ? "me" : "other";
            event.mToUserID = userId;
            Map<String, Object> renewalParams = null;
            if (!TextUtils.isEmpty(recommendImprId)) {
                renewalParams = new LinkedHashMap<>(1);
                renewalParams.put("impr_id", recommendImprId);
                // This local shadows the mediaId field; the field itself is read inside
                // resolveMediaId.
                String mediaId = resolveMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    renewalParams.put("media_id", mediaId);
                } else {
                    renewalParams.put("media_id", this.userId);
                }
            }
            event.combineMapV3(EventParamUtils.baseParams(eventParamHelper, null));
            event.combineJsonObjectV3(logPb);
            sendStatistic(event, renewalParams, null);
        }
    }

    private String resolveMediaId() {
        // Prefers the mediaId argument, so 42 gives "42". Otherwise it reads media_id from the log
        // JSON, where optString yields an empty string if the key is absent. Malformed JSON is
        // printed and yields null, as does an empty log.
        if (this.mediaId != 0) {
            return String.valueOf(this.mediaId);
        }
        if (!TextUtils.isEmpty(this.logPb)) {
            try {
                return new JSONObject(this.logPb).optString("media_id");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void loadProfile() {
        // Shows the loading state before the request, so a retry after a failure shows progress
        // again.
        showLoading();
        requestProfileInfo();
    }
    private void requestProfileInfo() {
        // With no network it shows retry and a toast and sends no request; onRetry calls
        // loadProfile again.
        if (!NetworkUtils.c(getContext())) {
            loadingView.showRetry();
            ToastUtil.show(getResources().getString(R.string.ss_error_no_connections), 0);
            return;
        }
        // The result can arrive after the fragment has lost its activity, so onError and onNext
        // check before touching views.
        ProfileInfoFetcher.fetchProfile(getContext(), userId, mediaId).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (getActivity() == null)
                    return;
                loadingView.showRetry();
            }

            @Override
            public void onNext(Object o) {
                if (getActivity() == null || getView() == null)
                    return;
                onProfileLoaded((ProfileInfoModel) o);
            }

            public void onProfileLoaded(ProfileInfoModel profile) {
                // A blocked profile shows only the no-user layout. Otherwise loading is hidden and
                // the model is stored and enabled, and for the signed-in user the account's avatar
                // and name are refreshed. User status 1 shows the header, tabs and scroll layout;
                // any other status hides the scroll layout and shows the banned text.
                if (profile.getIsBlocked()) {
                    noUserLayout.setVisibility(View.VISIBLE);
                } else {
                    hideLoading();
                    if (null != profile) {
                        profileInfo = profile;
                        profileInfo.setEnable(true);
                        if (ProfileLauncher.isCurrentUser(profile.getUserId())) {
                            SocialAccountManager.getInstance().setAvatarUrl(profileInfo.getAvatarUrl());
                            SocialAccountManager.getInstance().setUserName(profileInfo.getName());
                        }
                        if (profileInfo.getUserStatus() == 1) {
                            bindProfileHeader();
                            showTabs();
                            hideBannedText();
                            showScrollLayout();
                        } else {
                            hideScrollLayout();
                            showBannedText();
                        }
                    }
                }
            }
        });
    }
    /**
     * Merges optional extra params and a log JSON string into the event before reporting; onResume
     * passes null for the log because it already merged logPb.
     */
    private void sendStatistic(BaseV3Event event, Map<String, Object> renewalParams, String logpb) {
        event.combineMapV3(renewalParams);
        event.combineJsonObjectV3(logpb);
        EventReporter.reportEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindProfileHeader() {
        // The presenter and header view are created once, the header is inserted at index 0 of its
        // container, and the presenter and title bar are wired for follow callbacks. Later calls,
        // after a retry or an activity result, only rebind the new profile and follow state on the
        // same header.
        if (headerPresenter == null) {
            headerPresenter = new ProfileHeaderPresenter();
            headerPresenter.setStatLogger(eventParamHelper);
            headerView = new NativeProfileHeaderView(getContext());
            headerContainer.addView(headerView.getView(), 0);
            headerPresenter.init(this, scrollDownLayout, headerView, titleBarController);
            titleBarController.setFollowCallback(headerPresenter);
            if (profileHelper == null) {
                profileHelper = new NativeProfileRecommendCard(getContext(), eventParamHelper);
            }
            profileHelper.bindHeaderView(headerView);
        }
        headerPresenter.bindProfile(profileInfo);
        titleBarController.updateProfile(profileInfo);
        // Both calls receive the same reused FollowState, refreshed from profileInfo each time.
        headerPresenter.onFollowButtonClicked(buildSocialModel());
        titleBarController.bindFollow(buildSocialModel(), eventParamHelper);
    }

    private FollowState buildSocialModel() {
        // Reuses one FollowState and overwrites every field from profileInfo, so all callers share
        // one instance; profileInfo must already be set.
        if (socialModel == null) {
            socialModel = new FollowState();
        }
        socialModel.isLogin = profileInfo.getIsFollowing();
        socialModel.isBound = profileInfo.getIsFollowed();
        socialModel.content = profileInfo.getName();
        socialModel.title = profileInfo.getAvatarUrl();
        socialModel.userId = profileInfo.getUserId();
        socialModel.link = profileInfo.getDescription();
        socialModel.enabled = profileInfo.isEnable();
        return socialModel;
    }

    private void initTitleBar() {
        // The title bar's mode depends on whether userId is the signed-in user. profileHelper is
        // created here if missing, so bindProfileHeader reuses the same card helper.
        titleBarController = new ProfileTitleBar(getActivity(), ProfileLauncher.isCurrentUser(userId));
        titleBarController.bindViews(titleBar);
        titleBarController.setCallback(this);
        if (profileHelper == null) {
            profileHelper = new NativeProfileRecommendCard(getContext(), eventParamHelper);
        }
        titleBarController.applyFollowState(profileHelper);
    }

    private void showTabs() {
        // Builds the pages before selecting, because selectTab reads topTabs, which setupTabPages
        // fills.
        setupTabPages();
        setPageChangeListener(this);

        selectTab(true, indexOfTab(targetTab));

        // Swiping between tabs is turned off, so tabs change only through selection.
        if (profileViewPager != null && profileViewPager instanceof TabHostViewPager) {
            ((TabHostViewPager) profileViewPager).setScrollable(false);
        }

        if (getViewPager() != null && getViewPager() instanceof TabHostViewPager) {
            ((TabHostViewPager) getViewPager()).setScrollable(false);
        }
    }

    /**
     * 根据profileInfo中的topTabs设置tab栏
     */
    private void setupTabPages() {
        // An empty tab list from the profile falls back to a single post tab.
        topTabs = profileInfo.getTopTabs();
        if (topTabs.size() <= 0) {
            topTabs = defaultTabs();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) profileViewPager.getLayoutParams();
        // With one tab the strip is hidden and the pager starts at the top (margin 0). With two or
        // more tabs the strip is shown and the pager sits tabBarHeight below it.
        params.topMargin = topTabs.size() >= 2 ? tabBarHeight : 0;
        tabsView.setVisibility(topTabs.size() >= 2 ? View.VISIBLE : View.GONE);
        List<TabDelegate> items = new ArrayList<>();
        for (int i = 0; i < topTabs.size(); i++) {
            TabDelegate item = buildTabPage(topTabs.get(i));
            // Tabs without a display name are dropped, so items can be shorter than topTabs.
            if (item != null) {
                items.add(item);
            }
        }
        setTabs(items);
    }

    /**
     * 默认tab列表，目前只有一个post
     */
    private List<TopTab> defaultTabs() {
        List<TopTab> tabs = new ArrayList<>();
        TopTab tab = new TopTab();
        tab.setId("post");
        tab.setShowName(tabNames.get("post"));
        // The default flag makes selectTab choose this tab when no valid target is given.
        tab.setIsDefault(true);
        tabs.add(tab);
        return tabs;
    }

    /**
     * 根据tab id找到tab index
     */
    private int indexOfTab(String title) {
        // Returns -1 for an empty id or for no match, which selectTab treats as out of range.
        if (StringUtils.isEmpty(title)) {
            return -1;
        }
        for (int i = 0; i < topTabs.size(); i++) {
            TopTab topTab = topTabs.get(i);
            if (topTab.getId().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 选择某个cat
     * @param defaultSelect 若没有选中指定的tab, 是否选中标记为默认的tab
     */
    public void selectTab(boolean defaultSelect, int category) {
        if (topTabs == null || topTabs.isEmpty()) {
            return;
        }
        boolean isSelected = false;
        // For an out-of-range index with defaultSelect set, the last tab flagged default wins. For
        // example, -1 with tabs [a, post(default)] selects 1. Otherwise it falls back to the index
        // of the post tab, which may itself be -1.
        if ((category >= topTabs.size() || category < 0) && defaultSelect) {
            for (int i = 0; i < topTabs.size(); i++) {
                if (topTabs.get(i).getIsDefault()) {
                    category = i;
                    isSelected = true;
                }
            }
        }
        if (isSelected || category < topTabs.size() && category >= 0) {
            setCurrentTab(category);

        } else {
            int defaultIdx = indexOfTab("post");
            setCurrentTab(defaultIdx);
        }
    }

    @Override
    public void setTitle(String category) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        selectTab(true, indexOfTab(category));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 根据tab动态构建页面
     */
    private TabDelegate buildTabPage(TopTab tab) {
        // Builds each page from a fresh bundle holding category (default "72"), data, and ext_json
        // stored under the key extra_json. A post tab opens NativePostsFragment and any other id
        // opens BrowserFragment on the tab's url.
        if (tab == null || getActivity() == null || TextUtils.isEmpty(tab.getShowName())) {
            return null;
        }
        Bundle bundle = getArguments();
        String cat = null;
        String data = null;
        String extraJson = null;
        if (bundle != null) {
            cat = bundle.getString("category", "72");
            data = bundle.getString("data", "");
            extraJson = bundle.getString("ext_json", "");
        }
        Bundle itemBundle = new Bundle();
        itemBundle.putString("enter_profile_position", "home_page_list");
        itemBundle.putString("category", cat);
        itemBundle.putString("data", data);
        itemBundle.putString("extra_json", extraJson);
        PagerSlidingTabStrip.TabItem it = new PagerSlidingTabStrip.TabItem(tab.getId(), tab.getShowName());
        TabDelegate item = null;
        switch (tab.getId()) {
            case "post": {
                String categoryParam = "";
                // The posts page is keyed by user id, then media id, then the loaded profile's
                // user id; for example userId 0 and mediaId 5 give "5".
                if (userId > 0) {
                    categoryParam = String.valueOf(userId);
                } else if (mediaId > 0) {
                    categoryParam = String.valueOf(mediaId);
                } else if (profileInfo != null) {
                    categoryParam = String.valueOf(profileInfo.getUserId());
                }
                itemBundle.putString("category_parameter", categoryParam);
                itemBundle.putBoolean("is_self", ProfileLauncher.isCurrentUser(userId));
                item = new TabDelegate(it, NativePostsFragment.class, itemBundle);
                break;
            }
            default:
                itemBundle.putString("bundle_url", tab.getUrl());
                itemBundle.putBoolean("bundle_user_webview_title", false);
                itemBundle.putBoolean("allows_custom_fragment", true);
                item = (new TabDelegate(it, BrowserFragment.class, itemBundle));
                break;
        }
        return item;
    }

    /**
     * 设置scroll down listener
     */
    private void setScrollListener() {
        // Passes the scroll fraction and status to the header presenter once it exists. The
        // fraction also goes to the host activity, which is cast to NativeProfileActivity, so this
        // page must be hosted there.
        scrollDownLayout.setEnable(true);
        ProfileScrollDownLayout.ScrollChangedListener listener = new ProfileScrollDownLayout.ScrollChangedListener() {
            @Override
            public void onScrollFraction(float fraction) {
                if (headerPresenter != null) {
                    headerPresenter.onScrollOffset(fraction);
                }
                if (getActivity() != null) {
                    ((NativeProfileActivity) getActivity()).onHeaderScroll(fraction);
                }
            }

            @Override
            public void onStatusChanged(ProfileScrollDownLayout.Status status) {
                if (headerPresenter != null) {
                    headerPresenter.onScrollStatusChanged(status);
                }
            }

            @Override
            public void onSettled() {
                if (headerPresenter != null) {
                    headerPresenter.onShow();
                }
            }
        };
        scrollDownLayout.setOnScrollChangedListener(listener);
    }

    @Override
    public void onPageSelected(int position) {
        // Reports a click tab event. A posts page with a visible list gets its background colour
        // and becomes the scroll layout's associated list. For other pages the tab name is the
        // fragment's simple class name, or "Null" when the fragment isn't created yet.
        if (topTabs == null || position >= topTabs.size()) {
            return;
        }
        if (scrollDownLayout != null && pagerAdapter != null) {
            StatEventParams.MeProfileTabEvent event = new StatEventParams.MeProfileTabEvent();
            TopTab topTab = topTabs.get(position);
            if (pagerAdapter.getFragment(position) instanceof NativePostsFragment) {
                event.enter_method = "click";
                event.tab_name = "post";
                NativePostsFragment postsFragment = (NativePostsFragment) pagerAdapter.getFragment(position);
                if (postsFragment.getRecyclerView() != null
                        && postsFragment.getRecyclerView().getVisibility() == View.VISIBLE) {
                    postsFragment.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
                }
                scrollDownLayout.setAssociatedListView(postsFragment.getRecyclerView());
            } else {
                Fragment fragment = pagerAdapter.getFragment(position);
                event.enter_method = "click";
                if (fragment != null) {
                    event.tab_name = fragment.getClass().getSimpleName();
                } else {
                    event.tab_name = "Null";
                }
            }
            EventReporter.reportEvent(event);
        }
    }

    private void setTabLayoutParams() {
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so each tab wraps its width, fills the
        // strip's height and is centred.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -2,
                -1
        );
        layoutParams.gravity = Gravity.CENTER;

        tabStrip.setTabLayoutParams(layoutParams);
    }

    @Override
    public void onRefresh() {
        // A refresh only settles the scroll layout; it does not refetch the profile.
        scrollDownLayout.settle();
    }

    /**
     * NativeProfileController接口，返回空列表
     */
    @Override
    public List<TabDelegate> getTabs() {
        return Collections.emptyList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the header presenter together with the view; the field keeps its reference.
        if (headerPresenter != null) {
            headerPresenter.release();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Ignores messages once destroyed; no message types are handled.
        if (!isNotDestroyed()) {
            return;
        }

        switch (msg.what) {

        }
    }

    ////////////////////////////
    /// SourceParamProvider
    ///////////////////////////

    @Override
    public AppLogEvent getSourceParam() {
        AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
        sourceEvent.mSource = "HomePage";
        sourceEvent.mSourceTab = "Me";
        return sourceEvent;
    }

    @Override
    public AppLogEvent getStatParam(boolean forView) {
        // forView selects a view param named HomePage; otherwise it returns a source param without
        // the "Me" source tab that getSourceParam adds.
        if (forView) {
            AppEvents.ViewParamsBridge viewEvent = new AppEvents.ViewParamsBridge();
            viewEvent.mView = "HomePage";
            return viewEvent;

        } else {
            AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
            sourceEvent.mSource = "HomePage";
            return sourceEvent;
        }

    }

    @Override
    public void reportEvent(AbstractEvent event, Article article, Map<String, Object> extraEventParams) {
        // Adds this page's source and view params and any extras to the event before it is sent.
        event.combineEvent(getSourceParam());
        event.combineEvent(getStatParam(true));
        event.combineMap(extraEventParams);
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }
    ////////////////////
    /// Back Press
    ////////////////////
    @Override
    public boolean onBackPressed() {
        // The header presenter gets the first chance to consume back; with no header yet, back is
        // not consumed.
        return headerPresenter != null ? headerPresenter.onBackPressed() : false;
    }

    @Override
    public boolean onScroll(float dy, MotionEvent event) {
        if (scrollDownLayout == null) {
            return false;
        }
        // A drag is claimed only when the new scroll position stays within the offset range and
        // the touch is above the layout's top edge, which sits at -scrollY. For example, scrollY
        // -300, min 100, max 500 and dy 50 give -250, which lies in [-500, -100]; a touch at y 200
        // is above 300, so the layout scrolls.
        if (scrollDownLayout.getScrollY() + dy < -scrollDownLayout.getMaxOffset()
                || scrollDownLayout.getScrollY() + dy > -scrollDownLayout.getMinOffset()) {
            return false;
        } else {
            if (event.getY() > - scrollDownLayout.getScrollY()) { // 下面swipe区域
                // false表示不拦截
                return false;
            } else {
                scrollDownLayout.scrollByAnimated(0, (int) dy);
                return true;
            }
        }
    }

    @Override
    public void onFling(int dy, MotionEvent event) {
        // Uses the same above-the-edge test as onScroll, so flings that start in the lower list
        // area are left to the list.
        if (scrollDownLayout == null || event.getY() > - scrollDownLayout.getScrollY()) {
            return;
        }
        if (scrollDownLayout != null) {
            scrollDownLayout.flingWithVelocity(dy);
        }
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        // Returns false when the touch lands on a visible tab strip that is scrolled horizontally,
        // when there is no header container, or where the header presenter says it cannot scroll.
        // All remaining cases return true.
        if (tabStrip != null && tabStrip.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            tabStrip.getLocationOnScreen(location);

            if (x >= tabStrip.getLeft()
                    && x < tabStrip.getRight()
                    && y >= location[1]
                    && y < location[1] + tabStrip.getHeight()) {
                if (tabStrip.getScrollX() > 0) {
                    return false;
                }
            }
        }

        if (headerContainer == null && scrollDownLayout != null) {
            return false;
        }
        if (headerPresenter != null && !headerPresenter.canScrollAt(x, y)) {
            return false;
        }
        if (scrollDownLayout.getCurrentStatus() == ProfileScrollDownLayout.Status.OPENED && x >= headerContainer.getTop()
                && x <= headerContainer.getBottom()) {
            if (y >= headerContainer.getLeft() && y <= headerContainer.getRight()) {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean isTouchInsideContent(float x, float y) {
        // Content means any point outside the recommend card; profileHelper is created in
        // initTitleBar, so this relies on onViewCreated having run.
        return !profileHelper.isPointInRecommend(x, y);
    }
    //////////////////////////
    ///// loading & retry
    /////////////////////////
    private void hideScrollLayout() {
        if (scrollDownLayout == null) {
            return;
        }
        UIUtils.setViewVisibility(scrollDownLayout, View.GONE);
    }
    private void showScrollLayout() {
        if (scrollDownLayout == null) {
            return;
        }
        UIUtils.setViewVisibility(scrollDownLayout, View.VISIBLE);
    }

    private void hideBannedText() {
        UIUtils.setViewVisibility(bannedText, View.GONE);
    }

    private void showBannedText() {
        UIUtils.setViewVisibility(bannedText, View.VISIBLE);
        // The title falls back to the user_name argument when the profile has no name.
        String userTitle = (profileInfo != null && !StringUtils.isEmpty(profileInfo.getName())) ? profileInfo.getName() : userName;
        titleBarController.showTitleText(userTitle);
    }

    private void showLoading() {
        UIUtils.setViewVisibility(detailStatusPage, View.VISIBLE);
        UIUtils.setViewVisibility(loadingView, View.VISIBLE);
        loadingView.showLoading();
    }

    private void hideLoading() {
        UIUtils.setViewVisibility(detailStatusPage, View.GONE);
        UIUtils.setViewVisibility(loadingView, View.GONE);
    }
    @Override
    public void onRetry() {
        // Retry from the status view shows loading again and refetches.
        loadProfile();
    }

    @Override
    public AbsFragment getPage() {
        return this;
    }

    @Override
    public com.ss.android.application.app.core.EventReporter getPageContext() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code that ProfileRouter.openAccountModify uses. Result 111 closes the
        // host activity, and 112 or 122 refetch the profile without showing the loading view.
        if (requestCode == 123) {
            if (resultCode == 111) {
                getActivity().finish();
            } else if (resultCode == 112 || resultCode == 122) {
                requestProfileInfo();
            }
        }
    }

    @Override
    public Job getCoroutineScope() {
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

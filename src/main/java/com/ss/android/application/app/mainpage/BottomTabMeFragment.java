/*
 * Builds the "me" tab: a RecyclerView of menu rows from MePageAdapter, plus a short article feed
 * (liked or history, chosen by the thumbnail style) shown in an expandable row. The inner
 * MeTabFeedController keeps badge state in sync: it fetches notification counts and feedback
 * replies on the background handler, writes per-source badge statuses to AppLocalSettingModel, and
 * posts one combined count to the container's tab on the main thread. Feed pages load on an
 * ArticleQueryThread and return through onResult, where replies are matched against requestCount
 * so only the newest request is applied. The adapter is created in onCreateView, so the lifecycle
 * and click callbacks that use it rely on the view existing first.
 */
package com.ss.android.application.app.mainpage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.me.holder.MeButtonHolder;
import com.ss.android.application.app.me.holder.MeExpandHolder;
import com.ss.android.application.app.me.holder.MeItemModel;
import com.ss.android.application.app.me.holder.MeViewHolder;
import com.ss.android.application.app.thumbnail.ThumbClickListener;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.init.HomeShowConfig;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.bus.TopTabRedDotEvent;
import com.ss.android.application.app.feedback.FeedItem;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.guide.ImageViewGuide;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.StartParamCache;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.liked.LikedListUtils;
import com.ss.android.application.article.notification.NotificationCounts;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;
import com.ss.android.application.social.ProfileChangeEvent;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.model.Item;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the adapter's click target, thumbnail click sink, source of statistics parameters and
 * feed callback for ArticleQueryThread results.
 */
public class BottomTabMeFragment extends BaseTabFragment implements View.OnClickListener, ThumbClickListener, SourceParamProvider, FeedCallback {
    /**
     * Static flag copied into the controller by applyPendingRefresh. It is cleared in
     * updateBadgeCounts once it has added one to the tab total.
     */
    public static boolean needRefresh;
    private FloatingActionButton cameraButton;
    private MePageAdapter adapter;
    /**
     * Bound to the main looper in the constructor. Background runnables use it to hand results
     * back to the UI thread.
     */
    private Handler mainHandler;
    /**
     * Incremented on every loadFeed call and sent as the query's reqId. onResult applies a reply
     * only when its reqId still equals this value.
     */
    protected int requestCount;
    private RecyclerView recyclerView;
    private View rootView;
    private AppEvents.SourceParamsBridge sourceParam;
    private AppEvents.ViewParamsBridge viewParam;
    private AppEvents.SourceParamsBridge sourceTabParam;
    /**
     * Paging cursor passed to the next ArticleQuery. It is replaced by the reply's bottomTime and
     * reset to 0 whenever the feed restarts on resume or unhide.
     */
    private long cursor = 0;
    /**
     * Set true when a load starts and false when a current, successful reply arrives. hasMore
     * returns this flag.
     */
    private boolean loading = false;
    /**
     * Thumbnail show style read in onCreateView. Value 1 selects query type 9 and the liked row;
     * value 2 selects query type 8 and the history row. Any other value makes loadFeed return
     * without querying.
     */
    private int listType = 0;
    /**
     * Carries the feed list and the clicked position into AppData.putFeedState before a detail
     * page opens.
     */
    protected final FeedLoadState feedData = new FeedLoadState();
    protected final FeedHandler feedLoadListener = new FeedHandler(this);
    /**
     * The feed list shared by loading, click handling and the activity-result filtering. It is
     * cleared and refilled in place, so the adapter can be handed the same reference.
     */
    protected List<CellRef> feedItems = new ArrayList();
    private boolean bottomTabVisible;
    private PageLauncher mainTabCallback;
    private final MeTabFeedController feedController = new MeTabFeedController();
    private ImageViewGuide ugcBubbleGuide;

    /**
     * EventBus message; onFeedbackBadgeClear handles it by clearing the feedback row label and the
     * reply count.
     */
    public static class FeedbackBadgeClearEvent {
    }


    /**
     * EventBus message whose two flags become the first two arguments of onStateChanged; the third
     * argument is always true.
     */
    public static class BadgeRefreshEvent {
        boolean visible;
        boolean animate;
    }

    /**
     * Owns the per-source badge counts. Each source updates its own count or status, then
     * updateBadgeCounts recomputes the tab total from all of them. Adapter rows call back into it
     * through setTabCallback.
     */
    public class MeTabFeedController implements PageActionListener, MessageHandler2.MessageCallback {
        private int pushCount;
        /**
         * Volatile because it is written in handleMessage and clearFeedbackBadge but read inside
         * the background runnable of updateBadgeCounts.
         */
        private volatile int replyCount;
        private int diggCount;
        private boolean needsRefresh;
        /**
         * Latest notification update-count text. An empty string means no pending notifications;
         * any non-empty value adds exactly one to the tab total.
         */
        private String updateCount = "";
        private MessageHandler2 messageHandler;
        public final String logTag = MeTabFeedController.class.getSimpleName();

        public MeTabFeedController() {
            // Passed to FeedRepository.doRefreshFeedback, so feedback results arrive as messages
            // in handleMessage below.
            this.messageHandler = new MessageHandler2(this);
        }

        @Override
        public void onLoadStart() {
            // Flags are (true, true, false), so the notification fetch still respects the update
            // interval. The registration check is needed because EventBus throws when an already
            // registered subscriber registers again.
            onStateChanged(true, true, false);
            if (!EventBus.getDefault().isRegistered(BottomTabMeFragment.this)) {
                EventBus.getDefault().register(BottomTabMeFragment.this);
            }
        }

        @Override
        public void onLoadSuccess() {
            // Stops delivery of profile, badge-refresh and feedback-clear events to the fragment
            // until the next onLoadStart registers it again.
            EventBus.getDefault().unregister(BottomTabMeFragment.this);
        }

        @Override
        public void onLoadFailed() {
            // Runs off the main thread because it reads and writes persisted settings. Each of the
            // four statuses that is exactly 1 moves to 2; statuses holding any other value stay as
            // they are.
            ThreadPools.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.getValue().intValue() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.setValue(Integer.valueOf(2));
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.getValue().intValue() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.setValue(Integer.valueOf(2));
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.getValue().intValue() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.setValue(Integer.valueOf(2));
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.getValue().intValue() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.setValue(Integer.valueOf(2));
                    }
                }
            });
            // resolveTabId falls back to this fragment's own type when no container is set, so
            // without a container this branch always runs.
            if (resolveTabId() == getCategoryType()) {
                showBadgeOnTab();
            }
            // The third flag is true, so fetchNotifications skips the interval check and requests
            // counts at once.
            onStateChanged(true, true, true);
            // The adapter is null until onCreateView has run.
            if (BottomTabMeFragment.this.adapter != null) {
                BottomTabMeFragment.this.adapter.refreshAccountItem();
            }
        }

        @Override
        public void handleMessage(Message message) {
            // Only message 10 carrying a PinnableMainPageItem is handled; every other message is
            // ignored.
            if (message.what == 10) {
                Object obj = message.obj;
                if (!(obj instanceof PinnableMainPageItem)) {
                    return;
                }
                PinnableMainPageItem pinnableMainPageItem = (PinnableMainPageItem) obj;
                List<FeedItem> feedbackItems = pinnableMainPageItem.items;
                // The count resets to 0 first, so a null or empty list clears it. For example, a
                // list of 3 items sets replyCount to 3.
                this.replyCount = 0;
                if (feedbackItems != null) {
                    int size = feedbackItems.size();
                    if (size > 0) {
                        this.replyCount = size;
                    }
                }
                // The status only changes when there are replies: it becomes 1 if this tab is the
                // selected page and 0 otherwise. With zero replies the stored status is left
                // alone.
                if (this.replyCount > 0) {
                    if (resolveTabId() == BottomTabMeFragment.this.getCategoryType()) {
                        AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.setValue(Integer.valueOf(1));
                    } else {
                        AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.setValue(Integer.valueOf(0));
                    }
                }
                // A hidden item updates only the feedback row label. A pinned item also recomputes
                // the tab total, and an item can do both.
                if (pinnableMainPageItem.hidden) {
                    updateCountBadge(this.replyCount);
                }
                if (pinnableMainPageItem.pinned) {
                    updateBadgeCounts();
                }
            }
        }

        /**
         * Each source adds at most one to the total, whatever its size, and only when its stored
         * status is not 2. For example, pushCount 5 with saved status 0, diggCount 0, replyCount 2
         * with feedback status 2, and updateCount "3" give 1 + 0 + 0 + 1 = 2. The total is
         * computed on the background handler, and the tab state is set on the main thread.
         */
        void updateBadgeCounts() {
            ThreadPools.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppLocalSettingModel instance = AppLocalSettingModel.getInstance();
                    // A status of 2 blocks that source from adding to the total and from being set
                    // back to 1.
                    boolean needsLikeFlag = instance.meTabBadgeForSavedStatus.getValue().intValue() == 2;
                    boolean needsPushFlag = instance.meTabBadgeForLikedStatus.getValue().intValue() == 2;
                    instance.meTabBadgeForNotificationedStatus.getValue().intValue();
                    boolean needsRecommendFlag = instance.meTabBadgeForFeedbackedStatus.getValue().intValue() == 2;
                    int totalCount = 0;
                    // The saved and liked statuses become 1 whenever they count. The feedback
                    // status becomes 1 only when this tab is the selected page.
                    if (pushCount > 0 && !needsLikeFlag) {
                        AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.setValue(Integer.valueOf(1));
                        totalCount = 1;
                    }
                    if (diggCount > 0 && !needsPushFlag) {
                        totalCount = totalCount + 1;
                        AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.setValue(Integer.valueOf(1));
                    }
                    if (replyCount > 0 && !needsRecommendFlag) {
                        totalCount = totalCount + 1;
                        if (MeTabFeedController.this.resolveTabId() == BottomTabMeFragment.this.getCategoryType()) {
                            AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.setValue(Integer.valueOf(1));
                        }
                    }
                    NotificationCounts s = AppLocalSettingModel.getInstance().getLastNotificationCount();
                    if (s != null) {
                        StringUtils.equal(s.mUpdateCount, updateCount);
                    }
                    if (!StringUtils.isEmpty(updateCount)) {
                        totalCount = totalCount + 1;
                        AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.setValue(Integer.valueOf(1));
                    }
                    // The static flag is cleared, so the next applyPendingRefresh reads false and
                    // this extra count is not repeated.
                    if (needsRefresh) {
                        totalCount = totalCount + 1;
                        BottomTabMeFragment.needRefresh = false;
                    }
                    final int finalCount = totalCount;
                    // Tab state belongs to the container's views, so the call is posted to the
                    // main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BottomTabMeFragment.this.mainTabCallback != null) {
                                boolean isShow = finalCount > 0;
                                // no badge on the tab while it is the selected one
                                if (isShow && MeTabFeedController.this.resolveTabId() == getCategoryType()) {
                                    isShow = false;
                                }
                                // The label is always the total as text, even when the badge is
                                // hidden; for example, a total of 2 while this tab is selected
                                // gives isShow false with label "2".
                                BottomTabMeFragment.this.mainTabCallback.setTabState(getCategoryType(), isShow, String.valueOf(finalCount));
                            }
                        }
                    });
                }
            });
        }

        /**
         * Returns the container's current page type, or this fragment's own type when no container
         * has been set.
         */
        private int resolveTabId() {
            if (BottomTabMeFragment.this.mainTabCallback == null) {
                return getCategoryType();
            }
            return BottomTabMeFragment.this.mainTabCallback.getPageType();
        }

        @Override
        public void onStateChanged(boolean needsUpdate, boolean updateNotificationForce, boolean updateNotifications) {
            ThreadPools.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Arguments map positionally onto refreshBadges, updateLabel and force in
                    // fetchNotifications.
                    fetchNotifications(needsUpdate, updateNotificationForce, updateNotifications);
                    requestFeedback(needsUpdate, updateNotificationForce, updateNotifications);
                    applyPendingRefresh(needsUpdate);
                }
            });
        }

        private void requestFeedback(boolean needsUpdate, boolean updateNotificationForce, boolean updateNotifications) {
            FeedRepository.getInstance().doRefreshFeedback(this.messageHandler, needsUpdate, updateNotificationForce, updateNotifications);
        }

        /**
         * Fetches only when forced or when at least updateBadgeInterval seconds have passed since
         * the last fetch. For example, with an interval of 60 and a last fetch 30 seconds ago, an
         * unforced call does nothing. The timestamp is saved before the request, so a failed
         * request still waits out the full interval.
         */
        private void fetchNotifications(final boolean refreshBadges, final boolean updateLabel, boolean force) {
            long now = System.currentTimeMillis();
            boolean updateNotify = false;
            if (force || now - AppData.getInstance().notificationState.lastUpdate >= ((long) AppData.getInstance().updateBadgeInterval) * 1000) {
                updateNotify = true;
            }
            if (updateNotify) {
                AppData.getInstance().notificationState.lastUpdate = now;
                AppData.getInstance().notificationState.save(BottomTabMeFragment.this.getContext());
                // fetchNotificationInfo subscribes on the thread-pool scheduler; results are
                // observed on the main thread because they update adapter rows.
                fetchNotificationInfo().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NotificationCounts>() {
                    @Override
                    @TargetApi(value = 7)
                    public void onNext(NotificationCounts counts) {
                        // Stored before the label update and the badge recount, which both read
                        // it.
                        MeTabFeedController.this.updateCount = counts.mUpdateCount;
                        int maxAlertCount = DisplaySettings.getInstance().showCategoryRedDot.getValue().intValue();
                        // The top-tab red dot is posted only when the setting is above zero,
                        // CategoryManager is initialized and the reply has at least one category.
                        boolean needsRedDot = maxAlertCount > 0
                                && CategoryManager.getInstance().initialized
                                && counts.categories != null
                                && !counts.categories.isEmpty();
                        if (needsRedDot) {
                            EventBus.getDefault().post(new TopTabRedDotEvent(counts.categories, 1));
                        }
                        if (updateLabel) {
                            MeTabFeedController.this.updateUpdateCountLabel(counts.mUpdateCount);
                        }
                        if (refreshBadges) {
                            MeTabFeedController.this.updateBadgeCounts();
                        }
                        // Persists the counts off the main thread, and only when nothing is stored
                        // yet or the update count or tpoinitAmount differs from the stored copy.
                        ThreadPools.getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppLocalSettingModel instance = AppLocalSettingModel.getInstance();
                                NotificationCounts lastCounts = instance.getLastNotificationCount();
                                if (lastCounts == null
                                        || !StringUtils.equal(lastCounts.mUpdateCount, counts.mUpdateCount)
                                        || !StringUtils.equal(lastCounts.tpoinitAmount, counts.tpoinitAmount)) {
                                    instance.setLastNotificationCount(counts);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable th) {
                        // On error the error is only logged; updateCount, labels and badges keep
                        // their previous values.
                        Logger.i(MeTabFeedController.this.logTag, "", th);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
            }
        }

        /**
         * Copies the static flag so the next updateBadgeCounts can count it; the total is
         * recomputed only when updateNow is true.
         */
        private void applyPendingRefresh(boolean updateNow) {
            this.needsRefresh = BottomTabMeFragment.needRefresh;
            if (updateNow) {
                updateBadgeCounts();
            }
        }

        /**
         * Clears the notification row and updateCount before recounting, so notifications no
         * longer add to the tab total.
         */
        void resetBadges() {
            setItemLabel(adapter.notificationItem, "");
            this.updateCount = "";
            updateBadgeCounts();
        }

        void clearFeedbackBadge() {
            setItemLabel(adapter.feedbackItem, "");
            // Stores the id returned by FeedRepository.getMaxMinId as the feedback database id and
            // zeroes replyCount, so the recount below drops the feedback source.
            AppData.getInstance().feedbackState.updateDbId(BaseApplication.getInstance(), FeedRepository.getInstance().getMaxMinId(BaseApplication.getInstance(), true));
            this.replyCount = 0;
            updateBadgeCounts();
        }

        /**
         * Saves the notification state and clears the saved row label; unlike the feedback and
         * notification resets, it does not recount the tab total.
         */
        void clearPushBadge() {
            AppData.getInstance().appNotificationState.save(BottomTabMeFragment.this.getContext());
            setItemLabel(adapter.savedItem, "");
        }

        /**
         * Same as clearPushBadge but for the liked row; the tab total is not recounted here
         * either.
         */
        void clearMentionBadge() {
            AppData.getInstance().appNotificationState.save(BottomTabMeFragment.this.getContext());
            setItemLabel(adapter.likedItem, "");
        }

        /**
         * Does nothing before the view exists. A count of 0 or less gives an empty label, 1 to 99
         * shows the number, and anything above 99 shows "99+"; for example, 150 shows "99+".
         */
        private void updateCountBadge(int count) {
            if (BottomTabMeFragment.this.recyclerView == null) {
                return;
            }
            String countValue = "";
            if (count > 0) {
                if (count > 99) {
                    countValue = "99+";
                } else {
                    countValue = String.valueOf(count);
                }
            }
            setItemLabel(adapter.feedbackItem, countValue);
        }

        /**
         * A null text is ignored entirely. An empty text clears the row; otherwise the row shows
         * the count when notificationAlertType is 0 and "##" for any other type. updateCount
         * always keeps the raw count text.
         */
        private void updateUpdateCountLabel(String countText) {
            if (countText != null && BottomTabMeFragment.this.recyclerView != null) {
                String destString;
                if (TextUtils.isEmpty(countText)) {
                    destString = "";
                } else {
                    boolean isMeTab = HomeShowConfig.getInstance().notificationAlertType.getValue().intValue() == 0;
                    destString = isMeTab ? countText : "##";
                }
                setItemLabel(adapter.notificationItem, destString);
                this.updateCount = TextUtils.isEmpty(countText) ? "" : countText;
            }
        }

        /**
         * Any exception from the request leaves the response text null, and Gson returns null for
         * null input, so the response is null. onNext fires only for a response with message
         * "success" and non-null data, and onCompleted follows, so a failed request simply
         * produces no counts.
         */
        private Observable<NotificationCounts> fetchNotificationInfo() {
            return Observable.create(new Observable.OnSubscribe<NotificationCounts>() {
                @Override
                public void call(Subscriber<? super NotificationCounts> t) {
                    String requestObj = null;
                    try {
                        requestObj = ArticleApiClient.getInstance().getNotificationCount(NotificationModuleRegistry.getInstance().getNotificationFilters());
                    } catch (Exception e) {
                    }
                    ApiResponse<NotificationCounts> response = (ApiResponse) GsonHolder.getGson().fromJson(requestObj, new TypeToken<ApiResponse<NotificationCounts>>() {
                    }.getType());
                    if (!(response == null || !"success".equals(response.message) || response.getData() == null)) {
                        t.onNext(response.getData());
                    }
                    t.onCompleted();
                }
            }).subscribeOn(ThreadPools.getScheduler());
        }

        /**
         * Requires a container: it hides the tab badge with an empty label and marks the feedback
         * status as 1.
         */
        private void showBadgeOnTab() {
            if (BottomTabMeFragment.this.mainTabCallback != null) {
                BottomTabMeFragment.this.mainTabCallback.setTabState(getCategoryType(), false, "");
                AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.setValue(Integer.valueOf(1));
            }
        }

        String getUpdateCount() {
            return this.updateCount;
        }
    }

    /**
     * Refreshes the dashboard row after a login result. It is added in onCreateView and removed in
     * onDestroyView.
     */
    private AuthResultListener loginListener = new AuthResultListener() {
        @Override
        public void onResult(boolean connected, int platform) {
            adapter.updateDashboardItem(SocialAccountManager.getInstance().isShowMyPosts());
        }
    };

    /**
     * Read only in onCreateView to show or hide the bottom placeholder, so it must be set before
     * the view is created.
     */
    public void setBottomTabVisible(boolean visible) {
        this.bottomTabVisible = visible;
    }

    public BottomTabMeFragment() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    @TargetApi(value = 7)
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Order matters here: category_name is put into eventParamHelper before the adapter is
        // built with it, and the adapter is attached before its page listener and the login
        // listener can trigger row updates.
        this.rootView = layoutInflater.inflate(R.layout.bottom_tab_me_fragment, viewGroup, false);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.cameraButton = (FloatingActionButton) this.rootView.findViewById(R.id.me_tab_camera);
        SSImageView bubbleView = (SSImageView) this.rootView.findViewById(R.id.ugc_video_bubble);
        if (bubbleView != null) {
            this.ugcBubbleGuide = new ImageViewGuide(getActivity(), bubbleView);
        }
        this.listType = AppData.getInstance().getThumbnailShowStyle();
        this.rootView.findViewById(R.id.bottom_tab_placeholder).setVisibility(bottomTabVisible ? View.VISIBLE : View.GONE);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.eventParamHelper.putString("category_name", getTabName());
        this.adapter = new MePageAdapter(getActivity(), this.eventParamHelper, this, this.listType);
        this.adapter.setPageContext(this);
        this.adapter.setTabCallback(this.feedController);
        this.adapter.setLoginEvent(getMeEventParams());
        this.recyclerView.setAdapter(this.adapter);
        // With no item animator, the frequent notifyItemChanged calls from label updates redraw
        // rows without change animations.
        this.recyclerView.setItemAnimator(null);
        addLifecycleCallback(this.adapter.getPageListener());
        this.adapter.updateDashboardItem(SocialAccountManager.getInstance().isShowMyPosts());
        SocialAccountManager.getInstance().addLoginListener(this.loginListener);
        dismissBubble();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SocialAccountManager.getInstance().removeLoginListener(this.loginListener);
        // Loops over the adapter's item count, but getChildAt returns null past the attached
        // children, so only laid-out rows reach recycleViewHolder. Each one is cast to
        // MeViewHolder.
        int childCount = this.recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View view = this.recyclerView.getChildAt(i);
            if (view != null) {
                this.adapter.recycleViewHolder((MeViewHolder) this.recyclerView.getChildViewHolder(view));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangeEvent(ProfileChangeEvent profileChangeEvent) {
        if (this.adapter != null) {
            // Redraws only the account row. It is delivered only while the fragment is registered
            // with EventBus.
            this.adapter.notifyItemChanged(this.adapter.indexOfItem(MePageAdapter.accountItem));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes the login hint and rebinds every row. The UGC label reset is posted to the main
        // thread, and the feed then restarts from cursor 0 with the clear flag set.
        refreshMeTab();
        adapter.notifyDataSetChanged();
        ThreadPools.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // With isShow false and a null label, no event is posted; the settings row title
                // and badge are set to null.
                updateUgcLabel(false, null);
            }
        });
        feedItems.clear();
        cursor = 0;
        loadFeed(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the feed from the start each time the fragment becomes visible again.
        if (!hidden) {
            feedItems.clear();
            cursor = 0;
            loadFeed(true);
        }
    }

    /**
     * The container supplies the selected page type and receives the tab badge state; until it is
     * set, resolveTabId uses this fragment's own type.
     */
    @Override
    public void setContainer(PageLauncher mainTabFragment) {
        this.mainTabCallback = mainTabFragment;
    }

    @Override
    public PageActionListener getTabSettings() {
        return this.feedController;
    }

    /**
     * Reports the entrance click twice, in the old format and as V3. The click-by and publish_type
     * keys remain in eventParamHelper afterwards, so later V3 events built from it also carry
     * them.
     */
    private void trackCameraEntryClick(String viewSection, String clickBy) {
        AppEvents.UgcEntranceClick ugcEntranceClick = new AppEvents.UgcEntranceClick();
        ugcEntranceClick.viewSection = viewSection;
        ugcEntranceClick.combineEvent(getSourceParam(), getStatParam(true));
        EventReporter.reportEvent(ugcEntranceClick);
        this.eventParamHelper.putString("ugc_enter_click_by", clickBy);
        this.eventParamHelper.putString("publish_type", "camera");
        EventReporter.reportEvent(ugcEntranceClick.toV3(this.eventParamHelper));
    }

    private void setItemLabel(MeItemModel labelView, String text) {
        // Skips a null model or unchanged text. A null text always passes the check, so the row is
        // set to "" and redrawn even if it was already empty.
        if (labelView != null && (text == null || !text.equals(labelView.title))) {
            labelView.title = TextUtils.isEmpty(text) ? "" : text;
            BottomTabMeFragment.this.adapter.notifyItemChanged(BottomTabMeFragment.this.adapter.indexOfItem(labelView));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The camera button tracks the click before dismissing the bubble; the bubble path
        // dismisses first, then reports the entrance click and a separate bubble click event, the
        // V3 copy built with null parameters.
        if (view == this.cameraButton) {
            trackCameraEntryClick("Me", "me_tab");
            dismissUgcBubble();
        } else if (view == this.ugcBubbleGuide.getView()) {
            dismissUgcBubble();
            trackCameraEntryClick("MeTab Bubble", "ugc_me_tab_guide");
            AppEvents.UgcMeTabBubbleClick ugcMeTabBubbleClick = new AppEvents.UgcMeTabBubbleClick();
            ugcMeTabBubbleClick.viewSection = "MeTab Bubble";
            ugcMeTabBubbleClick.combineEvent(getSourceParam(), getStatParam(true));
            EventReporter.reportEvent(ugcMeTabBubbleClick);
            EventReporter.reportEvent(ugcMeTabBubbleClick.toV3(null));
        }
    }

    private void dismissUgcBubble() {
        // Dismisses only a bubble that is currently shown.
        if (this.ugcBubbleGuide != null && this.ugcBubbleGuide.isShown()) {
            this.ugcBubbleGuide.dismiss();
        }
    }

    /**
     * Dismisses the bubble without checking whether it is shown. The result is false on both
     * paths.
     */
    private boolean dismissBubble() {
        if (this.ugcBubbleGuide == null) {
            return false;
        }

        this.ugcBubbleGuide.dismiss();
        return false;
    }

    public void refreshMeTab() {
        this.adapter.removeLoginHint();
    }

    @Override
    public int getCategoryType() {
        // The value compared with the container's page type and passed to setTabState for this
        // tab.
        return 3;
    }

    @Override
    public void onResult(boolean success, ArticleQuery articleQuery) {
        // results of outdated requests are ignored
        if (articleQuery != null && articleQuery.reqId == this.requestCount) {
            if (success) {
                // The size before the merge is kept so the code can tell whether the list changed.
                // The result of mergeCellLists on the current list and the reply data, after
                // removeDroppedEntries, is appended to feedItems.
                int articleSize = this.feedItems.size();
                this.loading = false;
                Log.d("BottomTabMeFragment", articleQuery.toString());
                List mergedCellItems = CellRefListUtils.mergeCellLists(this.feedItems, articleQuery.data);
                mergedCellItems = LikedListUtils.removeDroppedEntries(mergedCellItems);
                this.feedItems.addAll(mergedCellItems);
                int newArticleSize = this.feedItems.size();
                // Updates the cursor and rows only when the size changed or the list was empty
                // before or after. For example, 16 items before and 16 after leave the cursor
                // unchanged, while a first page of 0 items always passes.
                if (newArticleSize != articleSize || articleSize == 0 || newArticleSize == 0) {
                    this.feedData.articles = this.feedItems;
                    this.cursor = articleQuery.bottomTime;
                    // The recent articles are pushed only when the liked row (style 1) or history
                    // row (any other style) has a bound expand holder on screen.
                    if (((MeExpandHolder) this.recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfItem(this.listType == 1 ? MePageAdapter.likedItem : MePageAdapter.historyItem))) != null) {
                        this.adapter.setRecentArticles(this.feedItems);
                    }
                    this.adapter.refreshTabBadge();
                }
            }
        }
    }

    @Override
    public void onFeedError(int i) {
    }

    @Override
    public void onItemClick(int position, CellRef articleRef) {
        int listType;
        // Style 1 opens with list type 9 and every other style with 8. This differs from loadFeed,
        // where only style 2 maps to 8.
        if (this.listType == 1) {
            listType = 9;
        } else {
            listType = 8;
        }
        Article article = articleRef.article;
        trackArticleClick(articleRef, article);
        this.feedData.offset = position;
        this.feedData.articles = this.feedItems;
        // The feed list and the clicked position are stored before the detail page opens, so the
        // page can read the feed state from AppData.
        AppData.getInstance().putFeedState(this.feedData, listType, null);
        Intent detailIntent = null;
        if (article == null || !CellRefListUtils.isLargeCardStyle(articleRef.article.mDetailType)) {
            detailIntent = DetailNavigator.getInstance().createDetailIntent(getContext());
        } else {
            detailIntent = DetailNavigator.getInstance().createVideoIntent(getContext());
        }
        // The article extras are only added when the article exists. The null check above selects
        // the plain detail intent over the video one.
        if (article != null) {
            detailIntent.putExtra("group_id", article.mGroupId);
            detailIntent.putExtra("item_id", article.mItemId);
            detailIntent.putExtra("aggr_type", article.mAggrType);
            detailIntent.putExtra("detail_type", article.mDetailType);
        }
        detailIntent.putExtra("tag", "news");
        detailIntent.putExtra("list_type", listType);
        detailIntent.putExtra("view_comments", true);
        detailIntent.putExtra("log_extra", articleRef.logExtra);
        final Intent intent = detailIntent;
        // The intent is finished and started only when the source-parameter observable emits on
        // the main thread. Errors are swallowed, so in that case no activity opens.
        getSourceParam().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
            }

            @Override
            public void onNext(JSONObject detailSource) {
                if (detailSource != null) {
                    intent.putExtra("detail_source", detailSource.toString());
                }
                if (articleRef.article != null) {
                    // log_pb is attached as extras only when the cell still has an article.
                    EventParams eventParams = new EventParams(BottomTabMeFragment.this.eventParamHelper, BottomTabMeFragment.class);
                    eventParams.putString("log_pb", articleRef.article.mLogPb);
                    Bundle attachToBundle = eventParams.attachToBundle(null);
                    intent.putExtras(attachToBundle);
                }
                if (BottomTabMeFragment.this.listType != 0) {
                    BottomTabMeFragment.this.eventParamHelper.putString("enter_from", BottomTabMeFragment.this.listType == 1 ? "likes_page_list" : "history_page_list");
                }
                // Request code 110 makes onActivityResult return right after the super call.
                BottomTabMeFragment.this.startActivityForResult(intent, 110);
            }
        });
    }

    @Override
    public void onMoreClicked() {
        // Loads the next page from the current cursor without the clear flag.
        loadFeed(false);
    }

    public void loadFeed(boolean needibClear) {
        boolean wasEmpty = this.feedItems.isEmpty();
        long cur_cursor = this.cursor;
        int listType;
        long pointBeforeTime = 0;
        // The counter is bumped before the style check, so even an early return turns any earlier
        // in-flight reply stale in onResult.
        this.requestCount++;
        this.loading = true;
        if (this.listType == 1) {
            listType = 9;
        } else if (this.listType == 2) {
            listType = 8;
        } else {
            return;
        }
        // The repin time of the last loaded item is sent with the query; it stays 0 when the list
        // is empty or the last entry is null.
        if (!feedItems.isEmpty()) {
            CellRef lastItem = feedItems.get(feedItems.size() - 1);
            if (lastItem != null) {
                pointBeforeTime = lastItem.getUserRepinTime();
            }
        }
        ArticleQueryThread articleQueryThread = new ArticleQueryThread(getContext(), this.feedLoadListener, new ArticleQuery(listType, this.requestCount, false, 0L, cur_cursor, 16, wasEmpty, needibClear, pointBeforeTime));
        articleQueryThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for request code 110 are only passed to super; a null intent also stops here.
        if (requestCode == 110) {
            return;
        }
        if (intent == null) {
            return;
        }
        // Removes the articles whose ids are listed in ext_undig_id_list, refills the shared list
        // in place and refreshes the liked row if its holder is bound.
        if (requestCode == 3288) {
            List articleList = LikedListUtils.removeMatchedEntries(intent.getExtras().getLongArray("ext_undig_id_list"), this.feedItems);
            this.feedItems.clear();
            this.feedItems.addAll(articleList);
            if (((MeExpandHolder) this.recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfItem(MePageAdapter.likedItem))) != null) {
                this.adapter.setRecentArticles(this.feedItems);
            }
        }
        // Same as above for ext_unfavor_id_list, refreshing the history row.
        if (requestCode == 3289) {
            List articleList2 = LikedListUtils.removeMatchedEntries(intent.getExtras().getLongArray("ext_unfavor_id_list"), this.feedItems);
            this.feedItems.clear();
            this.feedItems.addAll(articleList2);
            if (((MeExpandHolder) this.recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfItem(MePageAdapter.historyItem))) != null) {
                this.adapter.setRecentArticles(this.feedItems);
            }
        }
        this.adapter.refreshTabBadge();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean hasMore() {
        // Returns the in-progress flag set by loadFeed and cleared by a current successful result.
        return this.loading;
    }

    private void trackArticleClick(CellRef articleRef, Article article) {
        AppLogEvent statParam = getSourceParam();
        // Reports only when the cell, its article and the source parameters are all present. It
        // caches the group id's start parameter, then reports the click in the old format and as
        // V3 with item id info.
        if (articleRef != null && article != null) {
            if (statParam != null) {
                StartParamCache.put(new StartParamCache.StartParam(article.mGroupId));
                AppEvents.ArticleClick articleClick = new AppEvents.ArticleClick();
                articleClick.combineEvent(statParam, article.toStatItem());
                articleClick.combineJsonObject(articleRef.logExtra);
                EventReporter.reportEvent(articleClick);
                EventParams eventParams = new EventParams(this.eventParamHelper, getClass());
                EventParamUtils.addItemIdInfo(eventParams, articleRef.article);
                EventReporter.reportEvent(articleClick.toV3(eventParams));
            }
        }
    }

    @Override
    public AppLogEvent getSourceParam() {
        // Created once and reused, so every caller gets the same source-parameter instance.
        if (this.sourceParam == null) {
            AppEvents.SourceParamsBridge statBridgeL = new AppEvents.SourceParamsBridge();
            statBridgeL.mSource = "Me";
            statBridgeL.mSourceTab = "Me";
            this.sourceParam = statBridgeL;
        }
        return this.sourceParam;
    }

    @Override
    public AppLogEvent getStatParam(boolean isViewParam) {
        // True returns the cached view parameters and false the cached source-tab parameters; each
        // is created on first use.
        if (isViewParam) {
            if (this.viewParam == null) {
                AppEvents.ViewParamsBridge viewParam = new AppEvents.ViewParamsBridge();
                viewParam.mView = "Me";
                viewParam.mViewTab = "Me";
                this.viewParam = viewParam;
            }
            return this.viewParam;
        }
        if (this.sourceTabParam == null) {
            AppEvents.SourceParamsBridge sourceTabParam = new AppEvents.SourceParamsBridge();
            sourceTabParam.mSource = "Me";
            sourceTabParam.mSourceTab = "Me";
            this.sourceTabParam = sourceTabParam;
        }
        return this.sourceTabParam;
    }

    private AppLogEvent getMeEventParams() {
        // Builds a fresh event on each call by combining the source and view parameters.
        AppEvents.LogPbEvent logPbEvent = new AppEvents.LogPbEvent();
        logPbEvent.combineEvent(getSourceParam(), getStatParam(true));
        return logPbEvent;
    }

    public String getTabName() {
        return "me";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeRefresh(BadgeRefreshEvent badgeRefreshEvent) {
        // The third flag is true, so the notification fetch ignores the update interval.
        this.feedController.onStateChanged(badgeRefreshEvent.visible, badgeRefreshEvent.animate, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackBadgeClear(FeedbackBadgeClearEvent feedbackBadgeClearEvent) {
        // Clears the feedback row label, stores the latest feedback id and recounts the tab badge.
        this.feedController.clearFeedbackBadge();
    }

    private void updateUgcLabel(final boolean isShow, final String ugclabel) {
        // Posted to the main thread because it touches the adapter's row model and a view holder.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isShow && !TextUtils.isEmpty(ugclabel)) {
                    // The Item event is posted only for a shown, non-empty label.
                    EventBus.getDefault().post(new Item(3, true, ugclabel));
                }
                if (recyclerView != null) {
                    // The static settings row title changes even when the label is null; the badge
                    // is set on the holder only if that row is currently bound.
                    MePageAdapter.settingsItem.title = ugclabel;
                    MeButtonHolder meButtonHolder = (MeButtonHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MePageAdapter.settingsItem));
                    if (meButtonHolder != null) {
                        meButtonHolder.setBadge(ugclabel);
                    }
                }
            }
        });
    }
}

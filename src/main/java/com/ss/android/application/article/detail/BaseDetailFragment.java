/*
 * Abstract base for a detail page fragment that takes its article, by position, from a weakly held
 * host DetailView and builds and reports statistics events for it. loadArguments must run after
 * setDetailView, articlePosition and toolbarView are set. It copies the article, ids and launch
 * flags from the arguments into the protected fields that the event builders, the fullscreen
 * switch and the back handling read. Reporting merges the parts from getSourceParam,
 * createStatParam and createArticleParam into one event. Fullscreen changes arrive through
 * fullscreenListener and reshape the host's bars and the video area, and back presses go first to
 * the video player, then to task navigation.
 */
package com.ss.android.application.article.detail;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.ad.postpatch.AdSource;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.detail.event.FlagHolder;
import com.ss.android.application.article.detail.holder.CommentListStateHolder;
import com.ss.android.application.article.detail.widget.DetailToolbarView;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.utils.EdgeTouchHelper;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class BaseDetailFragment extends AbsFragment implements EventReporter,
        CommentPostController.CommentItemProvider, CommentActionListener, CommentItemListener, DetailPageCallback,
        SourceParamProvider, VideoPlayer.FullscreenListener, AbsSubscribeManager.OnSubscribeChangedListener,
        MessageHandler2.MessageCallback {
    /**
     * Held weakly so the fragment does not keep its host alive; getDetailView yields null before
     * setDetailView runs or once the host is collected.
     */
    protected WeakReference<DetailView> detailViewRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setDetailView(DetailView detailView) {
        this.detailViewRef = new WeakReference<>(detailView);
    }

    @Override
    public void reportEvent(AbstractEvent event, Article article, Map<String, Object> map) {
        // A null article falls back to the fragment's own article, and the log extra is always
        // merged in.
        if (article == null) {
            sendEvent(event, this.article, map, null, true);
        } else {
            sendEvent(event, article, map, null, true);
        }
    }

    @Override
    public AppLogEvent getSourceParam() {
        // Only the detail source string from the arguments is merged, and it is null when the
        // arguments had none.
        AppEvents.SourceParamsBridge statBridge = new AppEvents.SourceParamsBridge();
        statBridge.combineJsonObject(this.detailSource);
        return statBridge;
    }

    @Override
    @Deprecated
    public AppLogEvent getStatParam(boolean isView) {
        return createStatParam(this.article, isView);
    }

    @Override
    public SpipeItem getItem() {
        return getArticle();
    }

    public Article getArticle() {
        return this.article;
    }

    public DetailView getDetailView() {
        return null == detailViewRef ? null : detailViewRef.get();
    }

    /**
     * Returns false, leaving the fields untouched, when there are no arguments or the host has no
     * article at articlePosition; toolbarView must already exist because it is bound here.
     */
    protected boolean loadArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }

        DetailView detailView = getDetailView();
        if (detailView == null || detailView.getArticleAt(articlePosition) == null) {
            return false;
        }
        article = detailView.getArticleAt(articlePosition);
        toolbarView.bindArticle(article);
        EventParamUtils.addItemIdInfo(eventParamHelper, article);
        detailData = detailView.getDetailData();
        noHwAcceleration = bundle.getBoolean("bundle_no_hw_acceleration", false);
        fromNotification = bundle.getBoolean("from_notification", false);
        pushClickTime = bundle.getLong("TIME_PUSH_CLICK", 0L);
        category = bundle.getString("category");
        viewComments = bundle.getBoolean("view_comments", false);
        isJumpComment = bundle.getBoolean("is_jump_comment", false);
        // The previous task id and intent URI are kept only when the "stay_tt" mode is 0;
        // handleBackTask uses them to return to that task.
        if (bundle.containsKey("stay_tt")) {
            pageMode = bundle.getInt("stay_tt");
            if (pageMode == 0) {
                pageIndex = bundle.getInt("previous_task_id");
                pageName = bundle.getString("previous_task_intent");
            }
        }
        logExtra = bundle.getString("log_extra");
        // The "view_single_id" flag, which DetailNavigator also puts in its intents, turns on the
        // task navigation in handleBackTask.
        isActive = bundle.getBoolean("view_single_id", false);
        groupId = article.mGroupId;
        itemId = article.mItemId;
        aggrType = article.mAggrType;
        detailType = article.mDetailType;
        // Comment ids are set only when the page opens on comments; commentId stays 0 when the
        // article carries no comment.
        if (viewComments && article != null) {
            commentGroupId = article.mGroupId;
            if (article.mComment != null) {
                commentId = article.mComment.mId;
            }
        }
        // detailSource keeps its previous value when the key is absent.
        if (bundle.containsKey("detail_source")) {
            detailSource = bundle.getString("detail_source");
        }
        videoContinue = bundle.getBoolean("video_continue", false);
        // The log extra string is also stored in the event parameters under its own key.
        eventParamHelper.putString("log_extra_v1", logExtra);
        return true;
    }

    protected void initVideoHeight() {
        // This gives the 16:9 height for the screen width, rounded: a 1080-pixel width gives 607.5
        // + 0.5, stored as 608.
        videoHeight = (int) (ViewUtils.getScreenWidth(getContext()) * 1.0F * 9.0F / 16.0F + 0.5F);
        videoMinHeight = videoHeight;
    }

    protected boolean isVideoDetail() {
        return detailType == 5;
    }

    protected void setVideoHeight(int vHeight) {
        // Heights outside videoMinHeight..videoHeight are ignored; because initVideoHeight sets
        // both bounds to the same value, only that one height passes until a subclass changes a
        // bound.
        if (vHeight > videoHeight || vHeight < videoMinHeight) {
            return;
        }

        ViewUtils.setLayoutSize(detailContainer.topVideoHolder, -3, vHeight);
        videoController.onVideoSizeChanged(-3, vHeight);
    }

    protected void setFullscreen(boolean fullscreen) {
        // Without a video controller nothing changes, not even the host bars or the FlagHolder
        // event.
        if (videoController == null) {
            return;
        }

        DetailView detailView = getDetailView();
        if (detailView != null) {
            detailView.setToolbarVisible(!fullscreen);
            detailView.setInputVisible(!fullscreen);
        }
        // Slide-back is turned off for the whole time the video is fullscreen.
        if (AbsSlideBackActivity.class.isInstance(getActivity())) {
            ((AbsSlideBackActivity) getActivity()).setSlideable(!fullscreen);
        }
        if (commentPresenter != null) {
            commentPresenter.hideCommentDialog();
        }

        if (detailView != null) {
            // The reference can be non-null while its target has already been collected, so the
            // host view read above is checked instead.
            detailView.setFullscreenState(fullscreen);
        }

        if (!fullscreen) {
            if (detailContainer.footerHolder != null) {
                detailContainer.footerHolder.bindArticle(article);
            }

            // Posted so the height is read on a later pass of the message queue; the task does
            // nothing if the fragment is no longer resumed, the video is paused or scaling is off.
            detailContainer.topVideoHolder.post(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed2()) {
                        return;
                    }
                    if (videoController != null && !videoController.isPaused() && appSettings.isVideoScaleEnable()) {
                        setVideoHeight(detailContainer.topVideoHolder.getHeight());
                    }
                }
            });
        } else {
            // Entering fullscreen rebinds the render view to the article the controller holds,
            // which can differ from this.article.
            Article article = videoController.getArticle();
            if (videoController.getRenderView() != null) {
                videoController.getRenderView().bindArticle(article);
            }
        }

        // Posted on every switch that has a controller, after all view changes.
        EventBus.getDefault().post(new FlagHolder(fullscreen));
    }

    @Override
    public boolean handleBackTask() {
        // The player gets the first chance at the press; when it consumes it, the task logic is
        // skipped and keyEventPending is left as it was.
        if (videoController != null && videoController.onBackPressed()) {
            return true;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            // With no activity the press is reported as handled.
            return true;
        }

        boolean isHandled = false;
        if (isActive) {
            // When keyEventPending is set in mode 0, the saved previous task is tried instead of
            // the launch intent.
            boolean doubleActiveBackClose = (pageMode == 0) && keyEventPending;
            Intent preIntent = null;
            // Only a task-root page whose notify count is zero builds a launch intent for the
            // fixed package name; otherwise preIntent stays null.
            if (activity.isTaskRoot() && !doubleActiveBackClose) {
                Logger.debug("PushDetail", "isTaskRoot");
                if (AppData.getInstance().getPermanentNotifyTimes() == 0) {
                    preIntent = IntentHelper.getLaunchIntent(getContext(), "com.ss.android.article.topbuzzvideo.india");
                }
            }

            if (preIntent != null) {
                if (AppData.getInstance().getPermanentNotifyTimes() == 0) {
                    activity.finish();
                }
                // The intent is marked quick_launch and started, and the press counts as handled.
                preIntent.putExtra("quick_launch", true);
                startActivity(preIntent);
                isHandled = true;
            } else if (doubleActiveBackClose && pageIndex > 0 && !StringUtils.isEmpty(pageName)) {
                // Any exception from the task query or the URI parsing is swallowed and leaves
                // isHandled false, even when finish has already run.
                try {
                    // Two recent tasks are requested; the entry at index 1 is compared with the
                    // saved pageIndex, and with fewer than two entries there is nothing to match.
                    List<ActivityManager.RecentTaskInfo> taskInfos = IntentHelper.getRecentTasks((ActivityManager) getContext().getSystemService(
                            "activity"), 2, 2);
                    ActivityManager.RecentTaskInfo lastTaskInfo = null;
                    if (taskInfos != null && taskInfos.size() > 1) {
                        lastTaskInfo = taskInfos.get(1);
                    }

                    if (lastTaskInfo != null && lastTaskInfo.id == pageIndex) {
                        activity.finish();
                        // The saved URI is parsed as an intent, its selector is removed and every
                        // URI grant flag is cleared before it is checked and started.
                        preIntent = Intent.parseUri(pageName, Intent.URI_INTENT_SCHEME);
                        preIntent.setSelector(null);
                        preIntent.setFlags(preIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        // Started only when it resolves to an exported activity or to one in
                        // another package; otherwise the activity has still finished but false is
                        // returned.
                        if (isLaunchableTaskIntent(preIntent)) {
                            startActivity(preIntent);
                            isHandled = true;
                        }
                    }
                } catch (Exception e) {
                    // ignored.
                }
            }
        }
        // Reset on every path past the player and activity checks, so the next press starts fresh.
        keyEventPending = false;
        return isHandled;
    }

    /**
     * Returns false without a context or when nothing resolves; an activity of this app's own
     * package passes only if it is exported.
     */
    private boolean isLaunchableTaskIntent(Intent intent) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        return info != null && (info.exported || !context.getPackageName().equals(info.packageName));
    }

    /**
     * Without an article, the stored group id, item id and aggr type are used instead, with the
     * ids as strings; the log extra is merged only when asked for and non-empty.
     */
    protected AppLogEvent createArticleParam(Article article, boolean includeLogExtra) {
        AppEvents.AggrItemEvent itemEvent = new AppEvents.AggrItemEvent();
        if (article != null) {
            itemEvent.combineEvent(article.toStatItem());
        } else {
            itemEvent.mGroupId = String.valueOf(groupId);
            itemEvent.mItemId = String.valueOf(itemId);
            itemEvent.mAggrType = aggrType;
        }
        if (includeLogExtra && !TextUtils.isEmpty(logExtra)) {
            itemEvent.combineJsonObject(logExtra);
        }
        return itemEvent;
    }

    public AppLogEvent createStatParam(Article article, boolean isView) {
        // View events take the tab "Video" unless the host's "view_tab" extra is non-empty, and
        // the view "detail_top" only when the scoped action_position equals it, else "Detail".
        if (isView) {
            AppEvents.ViewParamsBridge statBridgeM = new AppEvents.ViewParamsBridge();
            statBridgeM.mViewTab = "Video";
            String view = eventParamHelper.getParamScoped(String.class, "action_position", 2);
            if (view != null && view.equals("detail_top")) {
                statBridgeM.mView = "detail_top";
            } else {
                statBridgeM.mView = "Detail";
            }
            String viewTab = null;
            DetailView detailView = getDetailView();
            if (detailView != null) {
                viewTab = detailView.getExtra(eventParamHelper, String.class, "view_tab");
            }
            if (!TextUtils.isEmpty(viewTab)) {
                statBridgeM.mViewTab = viewTab;
            }
            statBridgeM.mergeArticleParamsToViewWithPrefix(createArticleParam(article, true), true);
            return statBridgeM;
        } else {
            // Non-view events carry the source "Detail" and merge the article parameters with the
            // prefix flag false.
            AppEvents.SourceParamsBridge statBridge = new AppEvents.SourceParamsBridge();
            statBridge.mSource = "Detail";
            statBridge.mergeArticleParamsToViewWithPrefix(createArticleParam(article, true), false);
            return statBridge;
        }
    }

    /** can be override in subclass. */
    public void sendEvent(AbstractEvent event, Article article, Map<String, Object> map, JSONObject extraJson,
    boolean includeLogExtra) {
        // The parts are merged in this order: source, view stat, article parameters without log
        // extra, then the map, the extra JSON, and the log extra when includeLogExtra is true.
        event.combineEvent(getSourceParam(), createStatParam(article, true), createArticleParam(article, false));
        event.combineMap(map);
        event.combineJsonObject(extraJson);
        if (includeLogExtra) {
            event.combineJsonObject(logExtra);
        }
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }

    public boolean onBackPressed() {
        return handleBackTask();
    }

    /** Milliseconds from the push click to now; 0 when the page was not opened from a push. */
    protected long computeDuration(long now, long clickTime) {
        // For example, now 5000 and clickTime 3000 give 2000; a click time of 0, or one not before
        // now, gives 0.
        return clickTime > 0L && now > clickTime ? now - clickTime : 0L;
    }

    @Override
    public void onFullscreen(boolean fullscreen) {}
    /**
     * The fragment's own onFullscreen is empty; this listener is the one that reaches
     * setFullscreen.
     */
    protected VideoPlayer.FullscreenListener fullscreenListener = new VideoPlayer.FullscreenListener() {
        @Override
        public void onFullscreen(boolean fullscreen) {
            setFullscreen(fullscreen);
        }
    };

    public void onCommentDialogShown() {
    }

    public void onCommentDialogDismissed() {
    }

    @Override
    public void onCommentUpdated(CommentItem commentItem, CommentItem commentItem1) {

    }

    @Override
    public void onCommentReported(CommentItem commentItem) {

    }

    /**
     * Forwards to handleMsg, which is empty here for subclasses to fill.
     */
    @Override
    public void handleMessage(Message message) {
        handleMsg(message);
    }

    public void handleMsg(Message message) {
    }

    public void onCommentCountChanged(int count) {

    }

    public void onCommentFailed(String reason) {

    }

    @Override
    public void onCommentStateChanged(CommentItem commentItem, boolean state) {

    }

    public void onCommentSent() {

    }

    @Override
    public void onCommentDeleted(CommentItem commentItem) {

    }

    @Override
    public boolean isCommentDialogShowing() {
        return false;
    }

    @Override
    public long getGroupId() {
        return 0;
    }

    public boolean isLoadingMore() {
        return false;
    }

    public boolean hasMoreComments() {
        return false;
    }

    public boolean isLoadingComments() {
        return false;
    }

    public void onCommentError(String error) {

    }

    public void onCommentListRefreshed() {

    }

    public void onCommentListLoaded() {

    }

    public int getCommentCount() {
        return 0;
    }

    @Override
    public void onSubscribeChanged(long mGroupId, boolean newStatus) {

    }

    /**
     * Push click time in milliseconds from "TIME_PUSH_CLICK"; it is 0 when absent, which
     * computeDuration turns into a duration of 0.
     */
    protected long pushClickTime;
    protected String logExtra;
    /**
     * Index into the host's article list; loadArguments reads it, so it must be set first.
     */
    protected int articlePosition;
    protected ItemIdInfo itemIdInfo;
    protected Article article;
    protected DetailData detailData;
    protected String category;
    protected long groupId;
    protected long itemId;
    protected int aggrType;
    protected int detailType;
    protected FrameLayout videoContainer;
    protected View contentView;
    protected DetailToolbarView toolbarView;
    protected VideoPlayer videoController;
    protected CommentListStateHolder detailContainer;
    protected EdgeTouchHelper.ScrollCallback videoAdHolder;
    protected AppData appSettings;
    protected boolean noHwAcceleration = false;
    protected boolean fromNotification = false;
    protected CommentPostController commentPresenter;
    /**
     * Full and minimum top video heights in pixels, both set by initVideoHeight and used as the
     * bounds in setVideoHeight.
     */
    protected int videoHeight;
    protected int videoMinHeight;
    protected boolean viewComments;
    protected int headerHeight;
    protected int footerHeight;
    protected int toolbarHeight;
    protected int contentOffset;
    /**
     * Set only when the page opens on comments, and 0 otherwise.
     */
    protected long commentGroupId = 0;
    protected long commentId = 0;

    protected String detailSource = null;
    protected boolean isJumpComment = false;
    protected boolean videoContinue = false;
    /**
     * Ad access backed by the current article's video: with no article or video, getAd returns
     * null, setAd is ignored and isRequested reports true.
     */
    protected AdSource adListener = new AdSource() {
        @Override
        public EmbeddedAdItem getAd() {
            if (BaseDetailFragment.this.article == null || BaseDetailFragment.this.article.mVideo == null) {
                return null;
            }

            return BaseDetailFragment.this.article.mVideo.primaryStream;
        }

        @Override
        public void setAd(EmbeddedAdItem ad) {
            if (BaseDetailFragment.this.article == null || BaseDetailFragment.this.article.mVideo == null) {
                return;
            }
            // The ad is tagged for detail use before it replaces the video's primary stream.
            ad.useDetailTag();
            BaseDetailFragment.this.article.mVideo.primaryStream = ad;
        }

        @Override
        public boolean isRequested() {
            if (BaseDetailFragment.this.article == null || BaseDetailFragment.this.article.mVideo == null) {
                return true;
            }

            return BaseDetailFragment.this.article.mVideo.adRequested;
        }

        @Override
        public void markRequested() {
            if (BaseDetailFragment.this.article == null || BaseDetailFragment.this.article.mVideo == null) {
                return;
            }

            BaseDetailFragment.this.article.mVideo.adRequested = true;
        }

        @Override
        public boolean canShow() {
            // Post-patch ads follow the article's flag only, and are off when there is no article.
            if (BaseDetailFragment.this.article != null) {
                return BaseDetailFragment.this.article.mEnablePostPathAd;
            }
            return false;
        }

        @Override
        public String getAdFrom() {
            return "textlink";
        }
    };
}

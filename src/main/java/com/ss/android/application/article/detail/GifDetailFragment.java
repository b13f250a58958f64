/*
 * Shows one article's GIF or video detail page: a header with the player, title, author, follow
 * and action bar, related items and ad slots, followed by an endless comment list, all hosted by a
 * DetailView reached through a weak reference. onCreate builds the digg helper; onCreateView pulls
 * the article from the host in parseArguments, then builds sizes, resources and the list section
 * in that order. The first onResume calls refreshSection, which runs loadSection:
 * handleSectionReady creates the player, loadArticleInfo fetches stats from the cache or the async
 * loader into onArticleInfoLoaded, and comment loading follows. The content stays hidden until
 * both the info flag and the comment flag are set in readyFlags. Detail stay, floating-area stay
 * and related-item stay are timed in shared fields and flushed on pause or when bindArticle swaps
 * in a related article.
 */
package com.ss.android.application.article.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionReporter;
import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.DoubleClickLikeHelper;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.perf.frame.fps.FpsMonitor;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentFactory;
import com.ss.android.application.article.comment.CommentViewHelper;
import com.ss.android.application.article.comment.CommentIdBox;
import com.ss.android.application.article.comment.CommentIdHolder;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentViewCallback;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.comment.commentdetail.CommentResultHandler;
import com.ss.android.application.article.comment.commentlist.LoadResult;
import com.ss.android.application.article.detail.helper.DetailActionLayout;
import com.ss.android.application.article.detail.event.IdValue;
import com.ss.android.application.article.detail.event.TypedLabel;
import com.ss.android.application.article.detail.holder.ArticleRelatedBinder;
import com.ss.android.application.article.detail.holder.CommentStateController;
import com.ss.android.application.article.detail.holder.DetailHolderFlags;
import com.ss.android.application.article.detail.holder.DetailHolderView;
import com.ss.android.application.article.favor.FavoriteState;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.liked.LikedDiggState;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.CommentShare;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.YoutubeVideoController;
import com.ss.android.application.social.SocialLoginBinder;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.async.loader.AsyncLoader;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.framework.impression.ImpressionHolder.ImpressionData;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.EventNames.GroupImpressionEvent;
import com.ss.android.framework.compat.WebViewScriptRunner;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * gif detail
 */
public class GifDetailFragment extends AbsFragment implements EventReporter, CommentPostController.CommentItemProvider,
        CommentActionListener, CommentItemListener, DetailPageCallback, SourceParamProvider, VideoPlayer.FullscreenListener,
        AbsSubscribeManager.OnSubscribeChangedListener, MessageHandler2.MessageCallback {

    /**
     * Upper bound for the push-click duration in logDuration. A page resumed 30 s after the push
     * click gives 30000 ms, which is above 23000 ms, so no duration event is sent.
     */
    private static final long MAX_STAY_MILLIS = TimeUnit.SECONDS.toMillis(23L);

    final long maxStayMs = 600000L;

    /**
     * Whether ignore stay time under some scenarios.
     */
    private boolean skipStayTime;

    /**
     * Time point page got resume.
     */
    long stayStartTime = 0L;

    /**
     * Copy of feedStayTime taken when a detail stay starts in onResume or resetSectionStay;
     * cleared to 0 in onPause and when no stay can start.
     */
    long lastFeedTime = 0L;

    boolean headerShown = false;

    /**
     * Read from the "video_continue" argument in parseArguments; false when the argument is
     * absent.
     */
    protected boolean videoContinue = false;

    /**
     * Related entries from the last info load that had any, filled by updateRelatedItems and
     * turned into a feed state by buildRelatedArticles when a related item is opened on a new
     * page.
     */
    List<ArticleDetailInfo> relatedItems = new ArrayList<>();

    protected LayoutInflater layoutInflater;
    protected Context context;
    Resources resources;

    int fontSize;
    /**
     * Raised by one each time initViews runs.
     */
    int resumeCount = 0;
    boolean pageReady = false;
    boolean firstResume = true;
    float density;
    AppData appData;

    /**
     * Store passed to the background info query in queryArticleInfo.
     */
    ArticleStore articleStore;

    /**
     * Supplies the current article as the item that comment posting acts on; null until
     * parseArguments has set it.
     */
    @Override
    public SpipeItem getItem() {
        return getArticle();
    }

    /**
     * Set from the "is_jump_comment" argument.
     */
    protected boolean jumpToComment = false;
    /**
     * Source parameters as a JSON string, from the "detail_source" argument or replaced by
     * loadRelated; getSourceParam merges it into every event.
     */
    protected String detailSource = null;
    /**
     * Group id whose comments should be jumped to, set only when "view_comments" is true;
     * refreshSection compares it with the article group id.
     */
    protected long commentGroupId = 0L;
    protected long commentId = 0L;
    /**
     * Makes the comment jump one-shot: refreshSection sets section.jumpToComment only while this
     * is false and then sets it true.
     */
    boolean commentJumpDone = false;

    /**
     * Turns on the push duration report in logDuration and makes the info loader pass "apn" as its
     * extra instead of detailSource.
     */
    protected boolean fromNotification = false;
    /**
     * Taken from the arguments; when false there, onCreateView derives it from the window's
     * hardware acceleration flag.
     */
    protected boolean hwAccelDisabled = false;
    // The launch extras of a page opened from another task.
    int stayMode;
    /**
     * previousTaskId and previousTaskIntent are read only when "stay_tt" is present and equals 0;
     * otherwise they keep their defaults.
     */
    int previousTaskId;
    String previousTaskIntent;
    boolean viewSingleId;
    protected SocialAccountManager accountManager;
    /**
     * Set when a social login result reports a repeated binding; the next onResume shows the bind
     * error once and clears it.
     */
    private boolean socialBound = false;

    int bgColorRes;
    /**
     * Recently used DetailState objects keyed by group id, at most 8; loadArticleInfo treats
     * entries older than 600000 ms as stale.
     */
    InfoLRUCache<DetailState> infoCache;
    /**
     * The comment list section built in initSection; set only at the end of that method, so
     * listeners and callbacks check it for null before use.
     */
    private CommentStateController sectionHolder;
    private CommentPostController commentPostController;
    Article article;
    DetailData detailData;
    boolean showCommentList = true;

    /**
     * groupId, itemId and aggrType are copied from the article in parseArguments and used as
     * fallbacks when building event parameters without an article.
     */
    long groupId;
    long itemId;
    int aggrType;
    /**
     * Copied from the article, then possibly forced to 6 by checkVideoType; isVideoListType
     * compares it with 5 to choose the player kind.
     */
    int detailType;
    long feedStayTime;
    /**
     * Identifies the article whose detail stay is being timed; non-null means a stay is open.
     * flushDetailStay needs it, and onPause flushes only when its group id matches the current
     * article.
     */
    ItemIdInfo itemIdInfo;
    /**
     * Raw log extra JSON string from the arguments; merged into events when sendEvent is called
     * with withLogExtra true and into detail parameters by buildDetailParams.
     */
    String logExtra;
    String category;
    ItemActionManager batchActionManager;
    CommentShare commentShare;
    public ArticleShareHelper shareHelper;
    View rootView;
    FrameLayout customViewLayout;
    /**
     * Refreshed from the app's referer value in initSection and each onResume.
     */
    String sessionSource;
    /**
     * Time of the push click from "TIME_PUSH_CLICK"; 0 when absent, which makes computeDuration
     * return 0.
     */
    private long pushClickTime;
    /**
     * Impression recorder for the comment list; resumed in onResume, paused in onPause, and its
     * impressions reported on each pause.
     */
    private ArticleImpressionRecorder impressionManager;
    private ImpressionGroup impressionConfig;
    /**
     * Runs queryArticleInfo off the caller and hands the result to onArticleInfoLoaded; resumed in
     * onResume, paused in onStop and stopped in onDestroy.
     */
    AsyncLoader<String, Article, String, Void, DetailState> infoLoader;
    /**
     * Tracks stay in the comment area; receives the list's scroll events and is handed to comment
     * detail pages.
     */
    private CommentStayTracker commentHelper;

    /**
     * Delivers delayed and posted messages back to handleMessage on this fragment.
     */
    private final MessageHandler2 messageHandler = new MessageHandler2(this);

    String deletedText;
    /**
     * HTML form of deletedText, built in initResources.
     */
    String deletedHtml = "";

    /**
     * Time point the natant area became visible, to count its stay time.
     */
    private long resumeStartTime = 0L;

    /**
     * Milliseconds the floating area was visible across intervals closed so far; flushStayTime
     * reports it in seconds and resets it to 0.
     */
    private long accumulatedStayMs = 0L;

    /**
     * Set from the "view_comments" argument; when true, parseArguments records the article's group
     * id and its comment id as the comment jump target.
     */
    boolean viewCommentsFlag = false;
    // Bit flags of loaded parts; the content is shown once all of them are set.
    private int readyFlags = 0;

    public long getFeedStayTime() {
        return feedStayTime;
    }

    /**
     * Comment share actions open the share dialog for the whole article.
     */
    public void onCommentShareClick() {
        shareArticle();
    }

    /**
     * Reports only when digg() returns true. "like_by" is set before reportDigg so that reportDigg
     * reads it into the digg event; the position is always "detail_top", whatever source is
     * passed.
     */
    @Override
    public void onDiggClick(String source) {
        if (isNotDestroyed() && articleActionHelper.digg(true, false)) {
            eventParamHelper.putString("like_by", "click_button");
            reportDigg("detail_top");
            getDetailCallback().updateDigg(article.mUserDigg);
        }
    }

    /**
     * The composer always opens with the "bottom_bar" position; the source argument is not used.
     */
    @Override
    public void onCommentEntranceClick(String source) {
        writeComment("bottom_bar");
    }

    /**
     * Logs the comment icon click and scrolls to the comments; scrollToComments may also open the
     * composer.
     */
    @Override
    public void onCommentIconClick(String source) {
        scrollToComments();
    }

    /**
     * Flips the favorite state with position "bottom_bar".
     */
    @Override
    public void onRepinClick(String source) {
        toggleFavor("bottom_bar");
    }

    /**
     * Opens the share dialog with the toolbar as its view source.
     */
    public void onSaveClick() {
        sendShareEvent(StatEventParams.ViewTypeRegistry.TOOL_BAR);
    }

    /**
     * False when the comment controller has not been created yet.
     */
    @Override
    public boolean isCommentDialogShowing() {
        if (commentPostController != null) {
            return commentPostController.isCommentShowing();
        }
        return false;
    }

    /**
     * Held weakly, so the host view is not kept alive by this fragment; getDetailCallback returns
     * null before setDetailView or after the host is collected.
     */
    private WeakReference<DetailView> callbackRef;

    /**
     * Image sizes derived in initViews and passed to the header; contentWidth always equals
     * adWidth.
     */
    int contentWidth, adWidth, imageWidth, imageHeight;
    /**
     * Screen width minus the left and right ad margins, computed in onCreateView.
     */
    private int adImageWidth;

    /**
     * Must be called before onCreateView, since parseArguments reads the current article from this
     * host.
     */
    @Override
    public void setDetailView(DetailView callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Shares straight to the chosen platform without opening the dialog.
     */
    @Override
    public void onShareItemClick(int actionType) {
        sendActionEvent(actionType, StatEventParams.ViewTypeRegistry.TOOL_BAR_BUTTON);
    }

    /**
     * Does nothing when either the share helper or the article is missing.
     */
    private void sendActionEvent(int actionType, ViewType eventParamsSource) {
        Article article = getArticle();
        if (shareHelper != null && article != null) {
            shareHelper.shareToPlatform(article, actionType, eventParamsSource);
        }
    }

    /**
     * Same result as onBackPressed: true only if the player consumed the back press.
     */
    @Override
    public boolean handleBackTask() {
        return onBackPressed();
    }

    /**
     * True only when a controller exists and it actually hid a dialog.
     */
    @Override
    public boolean dismissCommentDialog() {
        return commentPostController != null && commentPostController.hideCommentDialog();
    }

    @Override
    public void onShareClick() {
        shareArticle();
    }

    /**
     * Null when no host was set or the host has been collected; callers that dereference it
     * without checking rely on the host being alive.
     */
    public DetailView getDetailCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    // Video
    private VideoPlayer videoPlayer;
    /**
     * True once release() has returned true for the current player; the release paths check it so
     * a player is not released twice.
     */
    private boolean playerReleased;
    /**
     * Player height in pixels from computeVideoHeight; updateNatantStay only counts stay while it
     * is positive.
     */
    private int videoHeight;
    private int screenWidth;
    /**
     * Created in onCreate, so it must exist before onCreateView binds the batch helper and
     * parseArguments sets its article.
     */
    private DiggBuryController articleActionHelper;

    /**
     * Fullscreen callback from the player interface; hides or shows the host toolbar.
     */
    @Override
    public void onFullscreen(boolean landscape) {
        setFullscreen(landscape);
    }

    /**
     * Passed to each player through VideoConfig in setupVideo.
     */
    private VideoPlayer.FullscreenListener fullscreenListener = new VideoPlayer.FullscreenListener() {
        @Override
        public void onFullscreen(boolean fullscreen) {
            setFullscreen(fullscreen);
        }
    };

    /**
     * Player controller callbacks: a share tap on the end view opens the share dialog, and touches
     * drive the double-click like.
     */
    private VideoPlayer.VideoSeekListener videoListener = new VideoPlayer.DefaultVideoListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_btn) {
                sendShareEvent(StatEventParams.ViewTypeRegistry.VIDEO_ENDED_VIEW);
            }
        }

        // When double-click like is enabled, tries a digg and, if it succeeds, reports it and
        // marks the feature used. The double-click event is reported in every case with result
        // "like" or "others", and the return value tells the player whether the touch liked the
        // article.
        @Override
        public boolean onTouch(View view) {
            boolean liked;
            if (DoubleClickLikeHelper.getInstance().isEnabled()) {
                eventParamHelper.putString("like_by", "double_click");
                liked = articleActionHelper.digg(true, true);
                if (liked) {
                    reportDigg("detail");
                    DoubleClickLikeHelper.getInstance().markUsed();
                }
            } else {
                liked = false;
            }
            eventParamHelper.putString("double_click_result", liked ? "like" : "others");
            StatEventParams.DoubleClickEvent event = new StatEventParams.DoubleClickEvent();
            event.combineMapV3(EventParamUtils.doubleClickParams(eventParamHelper, null));
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
            return liked;
        }
    };

    /**
     * Shows the section's view state for loading again and loads with delay true, so the async
     * loader is used even if the cache is fresh and comments are rebound.
     */
    private void reloadArticle() {
        if (sectionHolder == null)
            return;
        sectionHolder.updateViewState(true);
        loadArticleInfo(article, true);
    }

    /**
     * Used by the retry view in initSection.
     */
    final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reloadArticle();
        }
    };

    /**
     * Keeps the footer in step with the comment list.
     */
    final CommentViewCallback commentListener = new CommentViewCallback() {
        @Override
        public void updateListState(boolean loaded, boolean hasMore, int count) {
            // Needs the first comment view as well as the footer; otherwise the update is skipped.
            if (sectionHolder != null && sectionHolder.feedAdapter != null
                    && sectionHolder.header.firstCommentView != null) {
                CommentViewHelper.applyListState(loaded, hasMore, count, sectionHolder.feedAdapter,
                        sectionHolder.header.firstCommentView);
            }
        }

        // A positive count is passed as hasMore, and no first comment view is updated.
        @Override
        public void setCommentCount(int count) {
            if (sectionHolder != null && sectionHolder.feedAdapter != null) {
                CommentViewHelper.applyListState(true, count > 0, count, sectionHolder.feedAdapter, null);
            }
        }
    };

    /**
     * Bridges the async loader to this fragment: the query runs through queryArticleInfo and the
     * result goes to onArticleInfoLoaded, which drops results for an article that is no longer
     * current.
     */
    AsyncLoader.LoaderProxy<String, Article, String, Void, DetailState> infoLoaderCallback =
            new AsyncLoader.LoaderProxy<String, Article, String, Void, DetailState>() {
                @Override
                public DetailState doInBackground(String key, Article article, String extra) {
                    return queryArticleInfo(key, article, extra);
                }

                @Override
                public void onLoaded(String key, Article article, String extra, Void unused, DetailState info) {
                    onArticleInfoLoaded(info, article);
                }
            };

    /**
     * The clicked action view carries its share action as an Integer tag stored under a layout id
     * key; other tags are ignored.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag(R.layout.detail_info_first_header_bg_round);
            if (object instanceof Integer) {
                DetailActionLayout.reportShareEvent((Integer) object, article, shareHelper);
            }
        }
    };

    /**
     * Opening a related item: checks the binder tag, reports the click in both event formats, then
     * either rebinds this page in place or saves the related list and launches a new detail page.
     * Any Throwable along the way is only printed.
     */
    final View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            try {
                Object object = view.getTag();
                final ArticleRelatedBinder binder = object instanceof ArticleRelatedBinder
                        ? (ArticleRelatedBinder) object : null;
                // Views without a binder, or related articles without a positive group id, are not
                // opened.
                if (binder == null || binder.relatedArticle == null || binder.relatedArticle.mGroupId <= 0L) {
                    return;
                }
                Map<String, Object> extraParams = new HashMap<>();
                extraParams.put("View Section", "Related");
                extraParams.put("Group ID", String.valueOf(binder.relatedArticle.mGroupId));
                extraParams.put("Item ID", String.valueOf(binder.relatedArticle.mItemId));
                extraParams.put("Aggr Type", binder.relatedArticle.mAggrType);

                // A malformed or missing log extra is sent as no extra; navigation still proceeds.
                JSONObject logExtraJO = null;
                try {
                    logExtraJO = new JSONObject(binder.relatedArticle.mLogExtra);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppEvents.ArticleClick clickEvent = new AppEvents.ArticleClick();
                sendEvent(clickEvent, extraParams, logExtraJO, false);
                EventParams params = new EventParams(eventParamHelper, getClass());
                EventParamUtils.putArticle(params, binder.relatedArticle);
                EventParamUtils.putArticle(params, article);
                params.putString("enter_from", "click_related");
                com.ss.android.framework.statistic.event.EventReporter.reportEvent(clickEvent.toV3(params));

                // Large-card related items replace the article on this page instead of opening
                // another one.
                if (CellRefListUtils.isLargeCardStyle(binder.relatedArticle.mDetailType)) {
                    bindArticle(binder.relatedArticle);
                    return;
                }
                final long groupId = binder.relatedArticle.mGroupId;
                final long itemId = binder.relatedArticle.mItemId;
                final int aggrType = binder.relatedArticle.mAggrType;
                final int detailType = binder.relatedArticle.mDetailType;
                AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
                sourceEvent.combineEvent(getViewParam(false));
                sourceEvent.mSourceSection = "Related";
                // Saves the related list so the next page can use it; the key is null when nothing
                // was saved.
                final String articleCacheKey = buildRelatedArticles(binder.position);

                // The launch waits for the source parameters to be built and then runs on the main
                // thread; an error ends the chain without opening the page.
                sourceEvent.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        NewDetailActivity.launch(GifDetailFragment.this, article, groupId, itemId, aggrType, detailType,
                                binder.relatedArticle.mLogExtra, jsonObject.toString(), articleCacheKey, category);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * With source true, builds view parameters: the view is "detail_top" only when the scoped
     * "action_position" equals it, otherwise "Detail", plus a non-empty "view_tab" from the host.
     * With false, builds source parameters with source "Detail". Both merge the detail parameters.
     */
    public AppLogEvent getViewParam(boolean source) {
        if (source) {
            AppEvents.ViewParamsBridge viewEvent = new AppEvents.ViewParamsBridge();
            String position = eventParamHelper.getParamScoped(String.class, "action_position", 2);
            if (position != null && position.equals("detail_top")) {
                viewEvent.mView = "detail_top";
            } else {
                viewEvent.mView = "Detail";
            }
            String name = null;
            DetailView detailView = getDetailCallback();
            if (detailView != null) {
                name = detailView.getExtra(eventParamHelper, String.class, "view_tab");
            }
            if (!TextUtils.isEmpty(name)) {
                viewEvent.mViewTab = name;
            }
            viewEvent.mergeArticleParamsToViewWithPrefix(buildDetailParams(), true);
            return viewEvent;
        }
        AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
        sourceEvent.mSource = "Detail";
        sourceEvent.mergeArticleParamsToViewWithPrefix(buildDetailParams(), false);
        return sourceEvent;
    }

    private FpsMonitor gifStatsTracker;

    /**
     * Sends the push-to-page duration once, only for pages opened from a notification.
     * computeDuration gives 0 without a click time, and both 0 and values above 23 s are dropped.
     * Example: click at 10000 ms, call at 15000 ms gives 5000 ms for both duration fields. Any
     * exception is logged to the crash reporter instead of being thrown.
     */
    private void logDuration(Article article) {
        if (article == null || !isAdded()) {
            return;
        }
        if (!fromNotification) {
            return;
        }
        try {
            StatEventParams.PushClickDurationEvent event = new StatEventParams.PushClickDurationEvent();
            // Articles without a class are reported as "gallery".
            event.mArticleClass = TextUtils.isEmpty(article.mArticleClass) ? "gallery" : article.mArticleClass;
            long duration = computeDuration(System.currentTimeMillis(), pushClickTime);
            if (duration > MAX_STAY_MILLIS || duration == 0L) {
                return;
            }
            event.mDuration = duration;
            event.mToDomReady = duration;
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Order matters here: appData and context must exist before the helpers; parseArguments needs
     * the host set by setDetailView; commentHelper needs the article; initViews needs
     * commentPostController and appData; initSection needs the inflater from initResources, the
     * sizes from initViews and the impression objects made just above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.gif_detail_fragment, container, false);
        appData = AppData.getInstance();
        context = getActivity();
        batchActionManager = new ItemActionManager(context, appData);
        articleActionHelper.setBatchActionHelper(batchActionManager);
        commentPostController = new CommentPostController((AbsActivity) getActivity(), eventParamHelper, this, this);
        resources = context.getResources();
        accountManager = SocialAccountManager.getInstance();
        pageReady = false;
        firstResume = true;
        articleStore = ArticleStore.getInstance();

        // Without arguments or a host article the activity is finished and no view is returned.
        if (!parseArguments()) {
            getActivity().finish();
            return null;
        }

        StatusBarUtils.adjustStatusBar(getActivity());

        commentHelper = new CommentStayTracker(this, article, this, logExtra, (byte) 11);
        commentHelper.onCreate();

        impressionManager = new ArticleImpressionRecorder();
        // Groups comment impressions under the current article. It reads the article field on each
        // call, so after bindArticle it reports the new article's ids; a JSON error gives null
        // extra.
        impressionConfig = new ImpressionGroup() {
            @Override
            public String getName() {
                return String.valueOf(article.mGroupId);
            }

            @Override
            public JSONObject getExtra() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("group_id", article.mGroupId);
                    jo.put("item_id", article.mItemId);
                    jo.put("aggr_type", article.mAggrType);
                    return jo;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public int getId() {
                return 2;
            }
        };

        // Hardware acceleration counts as disabled when the window lacks the accelerated flag,
        // unless the argument already disabled it.
        if (!hwAccelDisabled) {
            hwAccelDisabled = (getActivity().getWindow().getAttributes().flags
                    & android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0;
        }
        // Example: a 1080 px wide screen with 30 px margins on each side gives 1020 px.
        adImageWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelOffset(R.dimen.detail_image_ad_margin_left)
                - getResources().getDimensionPixelOffset(R.dimen.detail_image_ad_margin_right);

        initViews();
        initResources();
        initSection(rootView);

        // The share helper is bound to the article present at creation and receives the log extra
        // again before each dialog.
        shareHelper = new ArticleShareHelper((AbsActivity) getActivity(), eventParamHelper, batchActionManager, 200);
        shareHelper.setPageRef((EventReporter) this);
        shareHelper.setArticle(article);
        shareHelper.setExtraJson(logExtra);
        shareHelper.setDetailRef(this);

        // Both registrations are undone in onDestroy.
        SubscribeManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Frame-rate monitor for this page; started on each scroll and stopped when scrolling goes
        // idle.
        gifStatsTracker = new FpsMonitor("detail_gif");
        return rootView;
    }

    public void onDetailShown() {
    }

    /**
     * Guides are never shown on this page.
     */
    public boolean canShowGuide() {
        return false;
    }

    /**
     * Videos on this page never report auto-play.
     */
    public boolean isVideoAutoPlay() {
        return false;
    }

    public void onShareDismiss() {
    }

    public void onShareShow() {
    }

    public void onToolbarAction() {
    }

    /**
     * Reads the article and parameters from the arguments.
     *
     * @return true if the needed parameters are got.
     */
    boolean parseArguments() {
        Bundle in = getArguments();
        if (in == null) {
            return false;
        }

        DetailView detailView = getDetailCallback();
        if (detailView == null || detailView.getCurrentArticle() == null) {
            return false;
        }
        article = detailView.getCurrentArticle();
        articleActionHelper.setArticle(article);
        EventParamUtils.putArticle(eventParamHelper, article);
        detailData = detailView.getDetailData();

        hwAccelDisabled = in.getBoolean("bundle_no_hw_acceleration", false);
        fromNotification = in.getBoolean("from_notification", false);
        pushClickTime = in.getLong("TIME_PUSH_CLICK", 0L);
        category = in.getString("category");
        viewCommentsFlag = in.getBoolean("view_comments", false);
        jumpToComment = in.getBoolean("is_jump_comment", false);
        // The previous task values are read only for stay mode 0.
        if (in.containsKey("stay_tt")) {
            stayMode = in.getInt("stay_tt");
            if (stayMode == 0) {
                previousTaskId = in.getInt("previous_task_id");
                previousTaskIntent = in.getString("previous_task_intent");
            }
        }

        logExtra = in.getString("log_extra");
        viewSingleId = in.getBoolean("view_single_id", false);

        groupId = article.mGroupId;
        itemId = article.mItemId;
        aggrType = article.mAggrType;
        detailType = article.mDetailType;
        // Runs after detailType is copied, because it may override it with 6.
        checkVideoType();
        if (viewCommentsFlag && article != null) {
            commentGroupId = article.mGroupId;
            if (article.mComment != null)
                commentId = article.mComment.mId;
        }

        if (in.containsKey("detail_source")) {
            detailSource = in.getString("detail_source");
        }

        // Keeps the raw log extra in the shared event parameters.
        eventParamHelper.putString("log_extra_v1", logExtra);

        videoContinue = in.getBoolean("video_continue", false);

        return true;
    }

    /**
     * Sets the video height, comment bar parameters and share objects, then derives image sizes.
     * Example: display 1080, padding 60 gives 340; with minimum width 300 and maximum 400 it stays
     * 340, and a minimum height of 200 gives 340 * 200 / 300 = 226 after integer division.
     */
    protected void initViews() {
        computeVideoHeight(article);
        headerShown = false;
        commentPostController.setBarParams(this);
        commentShare = new CommentShare(context, this, appData, false);
        resumeCount++;
        showCommentList = appData.isShowCommentForListVideo();
        customViewLayout = (FrameLayout) rootView.findViewById(R.id.customview_layout);

        rootView.setBackgroundResource(R.color.white);
        Resources resources = getResources();
        int mMaxImageWidth = resources.getDimensionPixelSize(R.dimen.item_image_max_width);
        int mMinImageHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
        int mMinImageWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
        int displayWidth = resources.getDisplayMetrics().widthPixels;
        int imageTotalPadding = resources.getDimensionPixelOffset(R.dimen.item_image_total_padding);
        int adTotalPadding = resources.getDimensionPixelOffset(R.dimen.item_ad_total_padding);
        int tmpWidth = (displayWidth - imageTotalPadding) / 3;
        // Clamps the width first to the minimum and then to the maximum.
        tmpWidth = tmpWidth >= mMinImageWidth ? tmpWidth : mMinImageWidth;
        imageWidth = tmpWidth <= mMaxImageWidth ? tmpWidth : mMaxImageWidth;
        imageHeight = imageWidth * mMinImageHeight / mMinImageWidth;

        adWidth = displayWidth - adTotalPadding;
        contentWidth = adWidth;
    }

    public Article getArticle() {
        return article;
    }

    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * The player gets the back press first; when there is no player or it declines, the fragment
     * does not consume it.
     */
    @Override
    public boolean handleBackPressed() {
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return true;
        }

        return false;
    }

    /**
     * Checks in order: a comment result for the list, a repeated social binding, then request code
     * 1003, which submits the pending comment. sectionHolder must already exist for the first
     * check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CommentResultHandler.handleCommentResult(requestCode, resultCode, data, sectionHolder.commentListView,
                getArticle(), getDetailCallback())) {
            return;
        }
        if (SocialLoginBinder.isRepeatBindError(requestCode, resultCode, data)) {
            socialBound = true;
            return;
        }
        if (requestCode == 1003) {
            commentPostController.submitPending();
        }
    }

    /**
     * sectionHolder is captured before super.onResume. The first resume reports the enter event in
     * both formats, the push duration and starts loading through refreshSection; later resumes
     * drop the related feed state saved for the next page and recreate the player if it was
     * released.
     */
    @Override
    public void onResume() {
        CommentStateController section = sectionHolder;
        super.onResume();

        sessionSource = appData.getHttpReferer();

        if (firstResume) {
            firstResume = false;
            AppEvents.ArticleDetailEnter eventEnter = new AppEvents.ArticleDetailEnter(eventParamHelper);
            sendEvent(eventEnter, null, null, true);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(eventEnter.toV3(eventParamHelper));
            logDuration(article);
            refreshSection();
        } else {
            // The feed state under type 3 and this article's key is the one buildRelatedArticles
            // saved; it is removed once it holds articles.
            if (!appData.getLocalFeedKey(3, Article.getItemKey(this.article.mGroupId, this.article.mItemId)).articles.isEmpty()) {
                appData.removeFeedState(3, Article.getItemKey(this.article.mGroupId, this.article.mItemId));
            }
            // A released or missing player means the section setup runs again, which also creates
            // a new player.
            if (videoPlayer == null || playerReleased) {
                handleSectionReady(sectionHolder, article);
            }
        }

        fontSize = appData.getFontSize();
        if (infoLoader != null)
            infoLoader.resume();

        // The detail stay timer restarts only when the section has loaded; otherwise all stay
        // fields are cleared so onPause reports nothing.
        Article currArticle = article;
        long newTime = feedStayTime;
        if (currArticle != null && section != null && section.hasLoaded) {
            if (!skipStayTime)
                stayStartTime = System.currentTimeMillis();
            itemIdInfo = new ItemIdInfo(currArticle.mGroupId, currArticle.mItemId, currArticle.mAggrType);
            lastFeedTime = newTime;
        } else {
            stayStartTime = 0L;
            itemIdInfo = null;
            lastFeedTime = 0L;
        }
        // Cleared after each resume, so a skip request affects at most one resume.
        skipStayTime = false;

        if (currArticle != null) {
            updateArticle(currArticle);
        }

        // The bind error is shown once and then forgotten.
        if (socialBound) {
            SocialAccountManager.showBindAccountError(getActivity());
        }
        socialBound = false;

        if (videoPlayer != null) {
            videoPlayer.onResume(context);
        }

        if (impressionManager != null) {
            impressionManager.resume();
        }
    }

    /**
     * The player is paused first. The detail stay is sent only if the open stay belongs to the
     * current article. After super.onPause the floating-area stay, related-item stays and
     * impressions are flushed and reported.
     */
    @Override
    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause(context);
        }

        CommentStateController section = sectionHolder;
        Article currArticle = article;

        if (section != null && currArticle != null && section.hasLoaded && itemIdInfo != null
                && currArticle.mGroupId == itemIdInfo.mGroupId) {
            flushDetailStay();
        }

        // The stay start is kept only when stays are being skipped.
        if (!skipStayTime)
            stayStartTime = 0L;

        itemIdInfo = null;
        lastFeedTime = 0L;
        // Saves app state on every pause.
        appData.saveAppState(context);
        if (section != null && !getActivity().isFinishing()) {
            // Schedules message 10011 after 120 s unless the activity is finishing; handleMessage has
            // no case for it and ignores it.
            messageHandler.sendEmptyMessageDelayed(10011, 120000L);
        }

        super.onPause();

        flushStayTime();
        flushImpressionStats();
        reportImpressions();

        if (impressionManager != null) {
            impressionManager.pause();
            ImpressionReporter.reportImpressions(BVApplication.getInstance(),
                    impressionManager.getImpressions(), eventParamHelper);
        }
    }

    /**
     * The player is released only when the activity is finishing; a plain stop keeps it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (infoLoader != null)
            infoLoader.pause();
        if (videoPlayer != null && !playerReleased && getActivity().isFinishing()) {
            playerReleased = videoPlayer.release(true);
        }
    }

    /**
     * Closes any open visible interval and reports the total in seconds. Example: 4500 ms
     * accumulated is sent as 4.5; nothing is sent when the total is 0.
     */
    private void flushStayTime() {
        if (resumeStartTime > 0L) {
            accumulatedStayMs += System.currentTimeMillis() - resumeStartTime;
            resumeStartTime = 0L;
        }

        if (accumulatedStayMs > 0L) {
            AppEvents.ArticleDetailNatantStay ds = new AppEvents.ArticleDetailNatantStay();
            ds.mStayTime = accumulatedStayMs / 1000.0;
            sendEvent(ds, null, null, true);
            accumulatedStayMs = 0L;
        }
    }

    /**
     * Reports related-item stays and then clears both maps, so the next article or pause starts
     * with empty records.
     */
    private void flushImpressionStats() {
        if (stayRecords.isEmpty()) {
            return;
        }

        // Only keys accepted by Article.isRelatedImpressionKey are reported; the rest are discarded by the
        // clear below.
        for (String key : stayRecords.keySet()) {
            if (Article.isRelatedImpressionKey(key)) {
                flushRelatedStay(key);
            }
        }

        stayRecords.clear();
        impressionFlags.clear();
    }

    /**
     * Closes an open interval first; total sums all intervals and max keeps the longest single
     * one. Example: visible 2 s, hidden, then visible 3 s gives total 5000 and max 3000, sent as
     * 5.0 and 3.0 seconds and as milliseconds in the impression event. Records without a binder
     * tag or with zero total send nothing.
     */
    private void flushRelatedStay(String key) {
        StayRecord stayRecord = stayRecords.get(key);
        if (stayRecord.start > 0L) {
            stayRecord.total += System.currentTimeMillis() - stayRecord.start;
            stayRecord.max = Math.max(stayRecord.max, System.currentTimeMillis() - stayRecord.start);
            stayRecord.start = 0L;
        }
        Object tag = stayRecord.tag;
        ArticleRelatedBinder binder = null;
        if (tag instanceof ArticleRelatedBinder) {
            binder = (ArticleRelatedBinder) tag;
        }

        if (binder == null) {
            return;
        }

        if (stayRecord.total > 0L) {
            try {
                AppEvents.ArticleStay articleStay = new AppEvents.ArticleStay();
                Map<String, Object> extraParams = new HashMap<>();
                articleStay.mStayTime = stayRecord.total / 1000.0;
                articleStay.mMaxStayTime = stayRecord.max / 1000.0;

                extraParams.put("View Section", "Related");
                extraParams.put("Group ID", String.valueOf(binder.relatedArticle.mGroupId));
                extraParams.put("Item ID", String.valueOf(binder.relatedArticle.mItemId));
                extraParams.put("Aggr Type", binder.relatedArticle.mAggrType);

                // An unparsable log extra throws here, and the catch below drops this record's
                // events.
                JSONObject logExtraJO = new JSONObject(binder.relatedArticle.mLogExtra);

                sendEvent(articleStay, extraParams, logExtraJO, false);
                EventParams params = new EventParams(eventParamHelper, ArticleRelatedBinder.class);
                params.putString("enter_from", "click_related");
                EventParamUtils.putArticle(params, binder.relatedArticle);
                EventParamUtils.putParentArticleParams(params, article);
                GroupImpressionEvent impressionEvent = articleStay.buildV3Stay(params);
                impressionEvent.mDuration = stayRecord.total;
                impressionEvent.mMaxDuration = stayRecord.max;
                sendEvent(impressionEvent, extraParams, logExtraJO, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the loader, releases the header and removes the listeners added in onCreateView.
     */
    @Override
    public void onDestroy() {
        CommentStateController section = sectionHolder;
        if (infoLoader != null)
            infoLoader.stop();
        if (sectionHolder != null && sectionHolder.header != null) {
            sectionHolder.header.release();
        }
        super.onDestroy();
        SubscribeManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the stay log state when entering the section.
     */
    void resetSectionStay(CommentStateController section) {
        if (section == null)
            return;
        Article newArticle = article;
        if (isResumed2() && newArticle != null) {
            if (itemIdInfo == null || itemIdInfo.mGroupId != newArticle.mGroupId) {
                flushDetailStay();
                stayStartTime = 0L;
                itemIdInfo = new ItemIdInfo(newArticle.mGroupId, newArticle.mItemId, newArticle.mAggrType);
            }
            lastFeedTime = feedStayTime;

            if (stayStartTime <= 0L) {
                stayStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sends only when stays are not skipped and a stay with a positive group id and start time is
     * open.
     */
    private void flushDetailStay() {
        if (!skipStayTime && itemIdInfo != null && itemIdInfo.mGroupId > 0L && stayStartTime > 0L) {
            sendFeedStay();
        }
    }

    /**
     * Elapsed time since stayStartTime, clamped at 0 if the clock went back. Example: 12345 ms is
     * sent as 12.345 s in the old event and also reported as the v3 stay event.
     */
    private void sendFeedStay() {
        long time = System.currentTimeMillis() - stayStartTime;
        if (time < 0L)
            time = 0L;

        AppEvents.ArticleDetailStay ds = new AppEvents.ArticleDetailStay();
        ds.mStayTime = time / 1000.0;
        sendEvent(ds, null, null, true);

        com.ss.android.framework.statistic.event.EventReporter.reportEvent(ds.toV3Stay(eventParamHelper));
    }

    /**
     * Ignored when there is no section.
     */
    void setSectionRefresh(CommentStateController section, boolean refresh) {
        if (section == null) {
            return;
        }
        section.isRefreshing = refresh;
    }

    /**
     * Built from detailSource; a null or empty string adds no fields.
     */
    @Override
    public AppLogEvent getSourceParam() {
        AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
        sourceEvent.combineJsonObject(detailSource);
        return sourceEvent;
    }

    /**
     * Uses the article's stat item when present, otherwise the copied ids; always merges the log
     * extra.
     */
    private AppLogEvent buildDetailParams() {
        AppEvents.AggrItemEvent paramsEvent = new AppEvents.AggrItemEvent();
        if (article != null) {
            paramsEvent.combineEvent(article.toStatItem());
        } else {
            paramsEvent.mGroupId = String.valueOf(groupId);
            paramsEvent.mItemId = String.valueOf(itemId);
            paramsEvent.mAggrType = aggrType;
        }
        paramsEvent.combineJsonObject(logExtra);
        return paramsEvent;
    }

    /**
     * Combines source, view and detail parameters; used as the page event and as the player's
     * statistics helper.
     */
    private AppLogEvent buildDetailEvent() {
        AppEvents.PageStayParams detailEvent = new AppEvents.PageStayParams();
        detailEvent.combineEvent(getSourceParam(), getViewParam(true), buildDetailParams());
        return detailEvent;
    }

    /**
     * Same ids as buildDetailParams, but without the log extra.
     */
    private AppLogEvent buildArticleParams() {
        AppEvents.AggrItemEvent paramsEvent = new AppEvents.AggrItemEvent();
        if (article != null) {
            paramsEvent.combineEvent(article.toStatItem());
        } else {
            paramsEvent.mGroupId = String.valueOf(groupId);
            paramsEvent.mItemId = String.valueOf(itemId);
            paramsEvent.mAggrType = aggrType;
        }
        return paramsEvent;
    }

    /**
     * Events for another article take that article's stat fields instead of this page's; the log
     * extra is merged in both cases.
     */
    @Override
    public void reportEvent(AbstractEvent event, Article article, Map<String, Object> map) {
        if (article == null) {
            sendEvent(event, map, null, true);
        } else {
            sendEventWithArticle(event, article, map, null, true);
        }
    }

    /**
     * Merges source, view and article parameters first, then the map and the JSON object, then the
     * log extra when asked, and reports the event.
     */
    private void sendEvent(AbstractEvent event, Map<String, Object> map, JSONObject json, boolean withLogExtra) {
        event.combineEvent(getSourceParam(), getViewParam(true), buildArticleParams());
        event.combineMap(map);
        event.combineJsonObject(json);
        if (withLogExtra) {
            event.combineJsonObject(logExtra);
        }
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }

    /**
     * Like sendEvent, but the given article's stat fields replace this page's article parameters.
     */
    private void sendEventWithArticle(AbstractEvent event, Article article, Map<String, Object> map,
            JSONObject json, boolean withLogExtra) {
        event.combineEvent(getSourceParam(), getViewParam(true));
        if (article != null) {
            event.combineEvent(article.toStatItem());
        }
        event.combineMap(map);
        event.combineJsonObject(json);
        if (withLogExtra) {
            event.combineJsonObject(logExtra);
        }
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }

    /**
     * Hands the changed article to the host so it can refresh; nothing happens without a host.
     */
    void updateArticle(Article article) {
        if (article == null) return;
        DetailView detailView = getDetailCallback();
        if (detailView != null) {
            detailView.setArticle(article);
        }
    }

    /**
     * Logs the icon click with the comment count when it is not negative, then scrolls to the
     * comments. When the article has no comments and commenting is allowed, the composer opens as
     * well.
     */
    public void scrollToComments() {
        AppEvents.ArticleCommentIconClick eLog = new AppEvents.ArticleCommentIconClick();
        if (article != null && article.mCommentCount >= 0)
            eLog.mArticleCommentCount = article.mCommentCount;
        sendEvent(eLog, null, null, true);
        scrollToCommentArea(false);
        if (article.mCommentCount == 0 && !article.mBanComment) {
            writeComment("bottom_bar");
        }
    }

    /**
     * The info cache holds 8 entries and starts with capacity 8; the deleted-article text and its
     * HTML form come from a string resource.
     */
    void initResources() {
        Context context = this.context;
        layoutInflater = LayoutInflater.from(context);
        fontSize = appData.getFontSize();
        density = context.getResources().getDisplayMetrics().density;
        bgColorRes = R.color.activity_bg_color;

        infoCache = new InfoLRUCache<>(8, 8);
        infoLoader = new AsyncLoader<>(4, 1, infoLoaderCallback);
        deletedText = this.context.getString(R.string.info_article_deleted);
        deletedHtml = "<p style=\"text-align: center\">" + deletedText + "</p>";
    }

    /**
     * Builds the comment list, its footer and three header rows, wires every header control, and
     * publishes the section into sectionHolder only at the end, which is why the listeners created
     * here check sectionHolder for null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initSection(View root) {

        final CommentStateController section = new CommentStateController();
        if (appData.isWebDebugEnabled()) {
            WebViewScriptRunner.setDebuggingEnabled(true);
        }

        sessionSource = appData.getHttpReferer();

        // Keeps the section state on the root view for the scroll listener.
        root.setTag(section);

        eventParamHelper.putString("enter_profile_position", "detail");
        eventParamHelper.putString("enter_profile_click_by", "detail_page_comment_list");

        AbsCommentListView listView = CommentFactory.createCommentListView(context);
        ((FrameLayout) root.findViewById(R.id.listview_container)).addView(listView);
        section.commentListView = listView;

        View footerView = layoutInflater.inflate(R.layout.ss_new_comment_footer, section.commentListView, false);
        View portraitRoot = footerView.findViewById(R.id.ss_footer_content);
        section.feedAdapter = new FooterViewHolder(portraitRoot);
        section.feedAdapter.hideAll();
        // The footer and headers are added as non-selectable views.
        section.commentListView.addFooterView(footerView, null, false);

        View headerGifView = layoutInflater.inflate(R.layout.detail_gif_header_layout, section.commentListView, false);
        View headerActionView = layoutInflater.inflate(DetailActionLayout.getLayoutRes(), section.commentListView, false);
        View headerBindAccountView = layoutInflater.inflate(R.layout.detail_info_second_header, section.commentListView, false);

        // Header order is fixed: GIF header, action layout, then the bind-account row.
        // scrollToCommentArea targets the last header by index.
        section.commentListView.addHeaderView(headerGifView, null, false);
        section.commentListView.addHeaderView(headerActionView, null, false);
        section.commentListView.addHeaderView(headerBindAccountView, null, false);

        listView.initCommentView(context, article, eventParamHelper, appData, this, impressionManager, impressionConfig,
                commentListener, true);

        section.emptyView = root.findViewById(R.id.empty_view_section);
        section.retryView = root.findViewById(R.id.retry);
        section.networkErrorView = root.findViewById(R.id.no_network);
        section.retryView.setOnClickListener(retryListener);

        section.loadingView = root.findViewById(R.id.loading_view_section);

        // Starts in the same view state that reloadArticle sets before a reload.
        section.updateViewState(true);
        section.header = new DetailHolderView(getActivity(), layoutInflater, headerGifView, headerActionView,
                headerBindAccountView, imageWidth, imageHeight, adWidth, contentWidth, adImageWidth);
        section.header.titleView.setText(article.mTitle);
        // Tapping the video area discards the current player and sets up a new one.
        section.header.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetVideoPlayer();
            }
        });
        // The title view is hidden when the title is empty.
        ViewUtils.setVisibilitySafely(section.header.titleView,
                StringUtils.isEmpty(article.mTitle) ? View.GONE : View.VISIBLE);

        section.header.bindRoot(root);

        // Clicks are throttled to one per 350 ms. The profile opens only when the header's loaded
        // info has a source, and only after the source parameters are built.
        section.header.authorView.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View v) {
                if (sectionHolder == null || sectionHolder.header == null || sectionHolder.header.info == null) {
                    return;
                }
                final SourceSubscription sourceSubscription = sectionHolder.header.info.source;
                if (sourceSubscription == null) {
                    return;
                }
                getViewParam(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        EventParams params = new EventParams(eventParamHelper, NativeProfileActivity.class);
                        params.putString("enter_profile_click_by", "detail_page_author");
                        ProfileLauncher.getInstance().openProfileMediaFirst(context,
                                sourceSubscription.getSourceId(),
                                sourceSubscription.getIconUrl(),
                                sourceSubscription.getSourceName(),
                                "detail_page_source",
                                "detail",
                                params);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });

        // The button is disabled until onSubscribeResult re-enables it, and the request asks for
        // the opposite of the current subscription. A refresh callback only shows a toast about a
        // private account request.
        section.header.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionHolder == null) {
                    return;
                }
                DetailState detailState = sectionHolder.header.info;
                if (detailState == null || detailState.source == null) {
                    return;
                }
                v.setEnabled(false);
                showFollowProgress(detailState.subscribed);
                SubscribeManager.getInstance().toggleSubscribe(!detailState.subscribed, detailState.source,
                        new SubscribeContract.SubscribeCallback() {
                            @Override
                            public void onChange(boolean success, long sourceId, boolean subscribed) {
                                onSubscribeResult(subscribed, success, "NatantView");
                            }

                            @Override
                            public void onRefresh() {
                                ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, Toast.LENGTH_SHORT);
                            }
                        });
            }
        });

        // One throttled listener serves both digg and bury; each reports only when the helper
        // returns true.
        ThrottledClickListener digListener = new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View v) {
                if (sectionHolder == null || sectionHolder.header == null) {
                    return;
                }

                if (v == sectionHolder.header.diggView) {
                    eventParamHelper.putString("like_by", "click_button");
                    if (articleActionHelper.digg(true, false)) {
                        reportDigg("detail");
                        getDetailCallback().updateDigg(article.mUserDigg);
                    }
                } else if (v == sectionHolder.header.buryView) {
                    // Bury sets the action position to "detail" before reporting.
                    eventParamHelper.putString("action_position", "detail");
                    if (articleActionHelper.bury(true)) {
                        reportBury();
                    }
                }
            }
        };
        section.header.diggView.setOnClickListener(digListener);
        section.header.buryView.setOnClickListener(digListener);
        articleActionHelper.bindViews(section.header.diggView, section.header.buryView, root);
        section.header.diggView.setSelected(article.mUserDigg);
        // Shows the formatted count, or the empty label when the count is 0 or less.
        section.header.diggView.setText(
                article.mDiggCount > 0
                        ? ArticleUtils.formatCount(context, article.mDiggCount)
                        : context.getString(R.string.action_forall_digg_empty));

        section.header.repinView.setSelected(article.mUserRepin);
        // The selection flips here at once; toggleFavor also posts a flag event that onFavorClick
        // uses to set the same state.
        section.header.repinView.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View v) {
                v.setSelected(!v.isSelected());
                toggleFavor("detail");
            }
        });

        if (section.header.firstCommentView != null) {
            View.OnClickListener oc = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(new AppEvents.ArticleCommentFirstoneClick(eventParamHelper), null, null, true);
                    writeComment("article_bottom");
                }
            };
            section.header.firstCommentView.setOnClickListener(oc);
        }

        if (section.header.commentListTop != null) {
            section.header.commentListTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeComment("comment_list_top");
                }
            });
        }

        // Nested scrolling follows the host's setting, on Lollipop and later only.
        if (getDetailCallback() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            section.commentListView.setNestedScrollingEnabled(getDetailCallback().isNestedScrollEnabled());
        }

        // Drives comment stay, floating-area stay, related impressions, ad loading and paging of
        // comments from list scrolling.
        section.commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private CommentStateController currentSection(AbsListView listView) {
                if (rootView == null) {
                    return null;
                }

                Object tag = rootView.getTag();
                return tag instanceof CommentStateController ? (CommentStateController) tag : null;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When the guide flag is on and scrolling stops with the first child partly above
                // the top, the host toolbar is updated.
                if (DetailHolderFlags.showCommentGuide && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    View v = absListView.getChildAt(0);
                    if (v != null && v.getTop() < 0) {
                        DetailView detailView = getDetailCallback();
                        if (detailView != null)
                            detailView.updateToolbar();
                    }
                }

                CommentStateController current = currentSection(absListView);
                if (current == null) {
                    return;
                }
                current.commentListView.setAdapterListVisible(true);
                commentHelper.getStayTracker().scrollListener.onScrollStateChanged(absListView, scrollState);
                // The frame monitor runs from the first scroll callback until the list goes idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && gifStatsTracker != null) {
                    gifStatsTracker.stop();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (gifStatsTracker != null) {
                    gifStatsTracker.start(AppContextHolder.getContext());
                }
                CommentStateController current = currentSection(absListView);
                if (current == null) {
                    return;
                }

                commentHelper.getStayTracker().scrollListener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                updateNatantStay(current);
                updateImpressions(current);
                updateScrollPosition(current);

                // Pages only when the end of the list is visible. Example: first visible 5 plus 6
                // visible is 11, below a total of 12, so nothing loads.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    return;
                }
                if (absListView instanceof ListView) {
                    ListView list = (ListView) absListView;
                    // A list holding only headers and footers does not page.
                    if (totalItemCount <= list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                        return;
                    }
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }
                if (current.commentListView.hasComments()) {
                    loadComments();
                }
            }
        });

        DetailActionLayout.setItemClickListener(section.header.actionLayout, imageClickListener);
        sectionHolder = section;
    }

    /**
     * Skipped when the list is missing or gone.
     */
    void scrollToTop() {
        if (sectionHolder == null || sectionHolder.commentListView == null
                || sectionHolder.commentListView.getVisibility() == View.GONE)
            return;
        sectionHolder.commentListView.setSelection(0);
        Logger.d("DetailSection", "setSelection: 0 " + System.currentTimeMillis());
    }

    /**
     * Clears the loaded and jump flags, refreshes the list, binds the header and loads the
     * section. The comment jump is armed only once, and only when the target group id is positive
     * and matches the article.
     */
    private void refreshSection() {
        if (sectionHolder == null) {
            return;
        }
        final CommentStateController section = sectionHolder;
        section.needRefresh = false;
        section.hasLoaded = false;
        section.jumpToComment = false;
        section.commentListView.refresh();

        final Article article = this.article;
        final long groupId = this.groupId;
        section.header.bindArticle(article);

        // Falls back to the copied group id when there is no article.
        long id;
        if (article != null) {
            id = article.mGroupId;
        } else {
            id = groupId;
        }
        if (article != null && article.mGroupId == commentGroupId && commentGroupId > 0L
                && !commentJumpDone) {
            commentJumpDone = true;
            section.jumpToComment = true;
        }

        loadSection(section, article, id, false, false);

        setSectionRefresh(section, false);

        updateToolbar();
    }

    /**
     * Replaces the follow text with a visible progress view whose color depends on whether the
     * source is currently followed.
     */
    private void showFollowProgress(boolean useTestColor) {
        if (sectionHolder == null
                || sectionHolder.header == null
                || sectionHolder.header.followProgress == null) {
            return;
        }

        sectionHolder.header.followButton.setText("");
        sectionHolder.header.followProgress.setColor(useTestColor ? R.color.C7_test : Color.WHITE);
        sectionHolder.header.followProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables the follow button and stores the new subscription on the article and the loaded
     * info; without loaded info or a source, nothing changes.
     */
    private void onSubscribeResult(boolean hasSubscribed, boolean hasSubscribedMedia, String action) {
        if (sectionHolder == null || sectionHolder.header == null) {
            return;
        }
        DetailState detailState = sectionHolder.header.info;
        if (detailState == null || detailState.source == null) {
            return;
        }
        sectionHolder.header.followButton.setEnabled(true);
        if (article != null) {
            article.mUserSubscription = hasSubscribed ? 1 : 0;
        }
        detailState.subscribed = hasSubscribed;
    }

    /**
     * Style 0 when there is no article.
     */
    public int getToolbarStyle() {
        Article article = getArticle();
        if (article == null) {
            return 0;
        }

        return article.getToolbarStyle();
    }

    /**
     * For a deleted article with a host, only the host is refreshed and loading stops; otherwise
     * handleSectionReady marks the section loaded and sets up the player. A loaded section then
     * marks the article read, starts the stay timer if none runs, binds the header and loads info
     * and comment count.
     */
    void loadSection(CommentStateController section, Article article, long groupId, boolean needAppendHeaders,
            boolean enableCache) {
        if (section == null)
            return;
        long itemId;
        int aggrType;
        // The article's ids override the passed group id; without an article the item id and
        // aggregation type are 0.
        if (article != null) {
            groupId = article.mGroupId;
            itemId = article.mItemId;
            aggrType = article.mAggrType;
        } else {
            itemId = 0L;
            aggrType = 0;
        }
        DetailView detailView = getDetailCallback();

        if (article != null && article.mDeleted) {
            if (detailView != null) {
                detailView.refreshView();
                return;
            }
        } else {
            handleSectionReady(section, article);
        }

        if (section.hasLoaded) {
            long newTime = System.currentTimeMillis();
            // Marks the article read unless its read timestamp is less than 60 s old. Example:
            // read at t, section ready at t + 30 s keeps the timestamp; at t + 90 s it refreshes
            // it.
            if (article != null && newTime - article.mReadTimestamp > 60000L) {
                markRead(article);
            }
            if (stayStartTime <= 0L) {
                stayStartTime = newTime;
                itemIdInfo = new ItemIdInfo(groupId, itemId, aggrType);
            }
        }

        section.header.bindArticle(article);
        loadArticleInfo(article, false);
        loadCommentCount(article);

        checkGalleryEvent(groupId);
    }

    /**
     * Builds page parameters only when the host's current article is the given group.
     */
    private void checkGalleryEvent(long groupId) {
        DetailView detailView = getDetailCallback();
        if (detailView != null && detailView.getCurrentArticle() != null) {
            if (detailView.getCurrentArticle().mGroupId != groupId) {
                return;
            }
            AppEvents.PageStayParams detailEvent = new AppEvents.PageStayParams();
            detailEvent.combineEvent(getSourceParam(), getViewParam(true), buildArticleParams());
            detailEvent.combineJsonObject(logExtra);
        }
    }

    /**
     * Hides content until the info and comment flags are set again. Without delay, a fresh cache
     * entry (younger than 600000 ms) or no network means the cached state is used directly.
     * Example: cached 5 minutes ago uses the cache; 11 minutes ago online loads again; offline
     * with no entry passes null, which shows the network error.
     */
    void loadArticleInfo(Article article, boolean delay) {
        sectionHolder.setContentVisible(false);
        if (article != null) {
            DetailState state = infoCache.get(article.mGroupId);
            long lastTime = System.currentTimeMillis();
            boolean stale = state == null || lastTime - state.loadTime > 600000L;
            if (!delay && (!stale || !NetworkUtils.isNetworkAvailable(context))) {
                // Uses the cached info while it is fresh or there is no network.
                onArticleInfoLoaded(state, article);
            } else {
                // The load key combines group id and item id.
                infoLoader.load(Article.getItemKey(article.mGroupId, article.mItemId), article, fromNotification ? "apn" : detailSource, null);
            }
        }
        // The delayed path also rebinds the comment list and reloads the comment count.
        if (delay) {
            sectionHolder.commentListView.bindArticle(article, false);
            loadCommentCount(article);
        }
    }

    /**
     * Set read flag
     */
    void markRead(Article article) {
        // Sets the read time even when the store is missing; only the save is skipped then.
        if (article == null)
            return;
        article.mReadTimestamp = System.currentTimeMillis();
        ArticleStore store = ArticleStore.getInstance();
        if (store == null) {
            return;
        }
        store.saveArticle(article);
    }

    /**
     * Runs through the info loader. A null article or any Throwable from the query gives null,
     * which onArticleInfoLoaded shows as a network error.
     */
    DetailState queryArticleInfo(String key, Article article, String extra) {
        if (article == null) {
            return null;
        }

        String category = this.category;
        try {
            long feedStayTime = this.feedStayTime;
            return ArticleQueryThread.loadArticleInfo(articleStore, article, feedStayTime, category, 0, extra, null);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Adds a posted comment to the list, raises the article's comment count by one, clears the
     * empty state, updates the host and scrolls to the comments. Empty content, a missing article
     * or section, or a destroyed page leave everything unchanged.
     */
    @Override
    public void onCommentClicked(CommentItem comment) {
        if (isDestroyed2()) {
            return;
        }

        final CommentStateController section = sectionHolder;
        if (section == null) {
            return;
        }
        final Article article = this.article;
        if (article == null || comment == null) {
            return;
        }
        if (StringUtils.isEmpty(comment.mContent))
            return;

        sectionHolder.commentListView.addComment(comment);

        article.mCommentCount++;

        section.header.setCommentEmpty(false);

        updateArticle(article);

        scrollToCommentArea(true);
    }

    /**
     * Asks the comment controller to request sign-in, only while the fragment is added.
     */
    @Override
    public void onDataChanged() {
        if (!isAdded()) {
            return;
        }

        if (commentPostController != null)
            commentPostController.requestSignIn();
    }

    /**
     * Applies loaded info to the current article. Results for any other article are dropped. A
     * null state shows the network error but still sets flag 16, so the page shows once comments
     * are also in.
     */
    void onArticleInfoLoaded(DetailState state, Article article) {
        if (isDestroyed2()) {
            return;
        }

        if (article == null || article != this.article) {
            return;
        }

        if (state == null) {
            long groupId = article.mGroupId;
            if (Logger.debug()) {
                ToastUtil.showText("load info failed: " + groupId, Toast.LENGTH_SHORT);
            }
            if (sectionHolder != null) {
                sectionHolder.showNetworkError();
            }
            markReady(16);
            return;
        }

        if (sectionHolder != null) {
            sectionHolder.updateViewState(false);
        }

        if (Logger.debug()) {
            Logger.d("DetailActivity", "onArticleInfoLoaded " + state.groupId);
        }
        DetailView detailView = getDetailCallback();

        // The state is stamped and cached before it is trimmed below, and the cache holds the same
        // object, so later cache hits see the trimmed values.
        state.loadTime = System.currentTimeMillis();
        infoCache.put(state.groupId, state);

        final CommentStateController section = sectionHolder;
        boolean changed = false;
        // Negative counts in the state mean no value and are skipped. Example: diggCount 12
        // against an article count of 10 sets 12 and marks a change; -1 leaves 10.
        if (state.diggCount >= 0 && article.mDiggCount != state.diggCount) {
            article.mDiggCount = state.diggCount;
            changed = true;
        }
        if (state.buryCount >= 0 && article.mBuryCount != state.buryCount) {
            article.mBuryCount = state.buryCount;
            changed = true;
        }
        if (state.viewCount >= 0 && article.mViewCount != state.viewCount) {
            article.mViewCount = state.viewCount;
            changed = true;
        } else {
            // Unchanged view counts are set to -1 in the state, and unchanged or empty strings
            // below are set to null, so the state keeps only the changed values.
            state.viewCount = -1;
        }
        if (state.recommendCount >= 0 && article.mRecommendCount != state.recommendCount) {
            article.mRecommendCount = state.recommendCount;
            changed = true;
        }
        if (state.readCount >= 0 && article.mReadCount != state.readCount) {
            article.mReadCount = state.readCount;
            changed = true;
        }
        if (state.likeCount >= 0 && article.mLikeCount != state.likeCount) {
            article.mLikeCount = state.likeCount;
            changed = true;
        }
        if (state.enableVideoShareDownload != article.mEnableVideoShareDownload) {
            article.mEnableVideoShareDownload = state.enableVideoShareDownload;
            changed = true;
        }

        if (article.mUserDigg != state.userDigg) {
            article.mUserDigg = state.userDigg;
            changed = true;
        }

        if (article.mUserBury != state.userBury) {
            article.mUserBury = state.userBury;
            changed = true;
        }

        if (!StringUtils.isEmpty(state.shareUrl) && !state.shareUrl.equals(article.mShareUrl)) {
            article.mShareUrl = state.shareUrl;
            changed = true;
        } else {
            state.shareUrl = null;
        }

        if (!StringUtils.isEmpty(state.displayUrl) && !state.displayUrl.equals(article.mDisplayUrl)) {
            article.mDisplayUrl = state.displayUrl;
            changed = true;
        } else {
            state.displayUrl = null;
        }

        if (!StringUtils.isEmpty(state.displayTitle) && !state.displayTitle.equals(article.mDisplayTitle)) {
            article.mDisplayTitle = state.displayTitle;
            changed = true;
        } else {
            state.displayTitle = null;
        }

        // Deletion zeroes the comment count without marking a change, so no store update is made
        // for it.
        if (state.deleted) {
            article.mDeleted = true;
            article.mCommentCount = 0;
        }

        if (state.banComment && !article.mBanComment) {
            article.mBanComment = true;
            changed = true;
        }

        if (!state.banComment && article.mBanComment) {
            article.mBanComment = false;
            changed = true;
        }

        // A new toolbar style is applied at once, which can hide the action bar and comments.
        if (state.toolbarStyle != article.mToolbarStyle) {
            article.mToolbarStyle = state.toolbarStyle;
            updateToolbar();
            changed = true;
        }

        // Only changed values are written, and never for a deleted article.
        if (changed && !state.deleted) {
            // if article is already deleted, do not update db
            ArticleStore.getInstance().updateArticleInfo(state);
        }

        updateArticle(article);

        // A deleted article hides the video, refreshes the host, clears related items and returns
        // before setting flag 16. Otherwise info, related items and source are bound.
        if (section != null && this.article == article) {
            if (article.mDeleted) {
                resetVideoPadding(section);
                getDetailCallback().refreshView();
                state.relatedArticles.clear();
                section.header.setCommentEmpty(false);
                if (detailView != null)
                    detailView.refreshView();
                return;
            }
            section.header.bindInfo(state, relatedClickListener, this);
            section.header.bindRelated();
            section.header.bindSource(state.source);
            updateRelatedItems(state);
            if (detailView != null) {
                detailView.onCommentLoaded();
            }
        }

        // The list and the digg helper get the article and the loaded state, then flag 16 is set.
        sectionHolder.commentListView.setAdapterArticle(this.article);
        articleActionHelper.setArticle(article);
        articleActionHelper.setDetailInfo(state);
        markReady(16);
    }

    /**
     * Style 0 shows the action bar and comments and reloads the count if the list is loading;
     * style 1 keeps the action bar but hides comments; style 2 hides both. The host is then told
     * the style.
     */
    private void updateToolbar() {
        if (getArticle() == null) {
            return;
        }

        if (sectionHolder == null) {
            return;
        }

        switch (getToolbarStyle()) {
            case 0:
                sectionHolder.header.setActionBarVisibility(View.VISIBLE);
                sectionHolder.header.setCommentVisibility(View.VISIBLE);

                if (sectionHolder.commentListView.isLoading()) {
                    loadCommentCount(article);
                }
                break;

            case 1:
                sectionHolder.feedAdapter.hideAll();

                sectionHolder.header.setActionBarVisibility(View.VISIBLE);
                sectionHolder.header.setCommentVisibility(View.GONE);
                sectionHolder.commentListView.refresh();
                break;

            case 2:
                sectionHolder.header.setActionBarVisibility(View.GONE);
                sectionHolder.header.setCommentVisibility(View.GONE);
                sectionHolder.feedAdapter.hideAll();
                sectionHolder.commentListView.refresh();
                break;

            default:
                break;
        }

        DetailView detailView = getDetailCallback();
        if (detailView != null) {
            detailView.setPage(getToolbarStyle());
        }
    }

    /**
     * Styles 1 and 2 stop comment loading in loadComments and loadCommentCount.
     */
    private boolean isDeletedOrBanned() {
        int type = getToolbarStyle();

        return type == 1 || type == 2;
    }

    /**
     * A state with no related articles keeps the previous list.
     */
    private void updateRelatedItems(DetailState relatedState) {
        if (relatedState == null || relatedState.relatedArticles.isEmpty()) {
            return;
        }
        relatedItems.clear();
        relatedItems.addAll(relatedState.relatedArticles);
    }

    /**
     * Saves the related articles as a feed state under the article key.
     *
     * @return the key, or null if nothing was saved
     */
    private String buildRelatedArticles(int position) {

        if (article == null || relatedItems.isEmpty() || position < 0) {
            return null;
        }

        String key = Article.getItemKey(article.mGroupId, article.mItemId);

        List<CellRef> cellRefList = new ArrayList<>();
        for (ArticleDetailInfo item : relatedItems) {
            cellRefList.add(item.hasRelated() ? new CellRef("", "", 0L, item.related)
                    : item.hasAd() ? new CellRef(5, "", "", 0L) : null);
        }

        FeedLoadState state = new FeedLoadState();
        state.articles = cellRefList;
        state.offset = position;

        appData.putFeedState(state, 3, key);
        return key;
    }

    /**
     * Shows the footer's loading state and subscribes for the next page; with no article the
     * footer is hidden instead.
     */
    private void loadComments() {
        CommentStateController section = sectionHolder;
        if (section == null || isDeletedOrBanned()) {
            return;
        }
        if (article == null) {
            section.feedAdapter.hideAll();
            return;
        }
        section.feedAdapter.showLoading();
        sectionHolder.commentListView.getComment().subscribe(createCommentSubscriber());
        markItemsReusable();
    }

    /**
     * Tags every visible list child as reusable.
     */
    public void markItemsReusable() {
        if (sectionHolder == null || sectionHolder.commentListView == null) {
            return;
        }
        int childCount = sectionHolder.commentListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            sectionHolder.commentListView.getChildAt(i).setTag(R.id.item_reuse_tag, Boolean.TRUE);
        }
    }

    /**
     * While the player height is positive and the page is resumed, the first call per article
     * sends a floating-area event with no duration and an interval is opened. Otherwise an open
     * interval is added to accumulatedStayMs.
     */
    private void updateNatantStay(CommentStateController section) {
        if (section == null || section.header == null) {
            return;
        }
        if (article == null) {
            return;
        }
        if (videoHeight > 0 && isResumed2()) {
            if (!section.natantShown) {
                section.natantShown = true;
                sendEvent(new AppEvents.ArticleDetailNatantStay(), null, null, true);
            }

            if (resumeStartTime <= 0L) {
                resumeStartTime = System.currentTimeMillis();
            }
        } else if (resumeStartTime > 0L) {
            accumulatedStayMs += System.currentTimeMillis() - resumeStartTime;
            resumeStartTime = 0L;
        }
    }

    /**
     * Refreshes the stored subscription only when the changed source is the one shown.
     * updateSubscription runs in any case with the stored state.
     */
    @Override
    public void onSubscribeChanged(long sourceId, boolean subscribed) {
        if (sectionHolder == null) {
            return;
        }
        DetailState detailState = sectionHolder.header.info;
        if (detailState == null || detailState.source == null) {
            return;
        }
        if (detailState.source.getSourceId() == sourceId) {
            detailState.subscribed = SubscribeManager.getInstance().isSubscribed(sourceId);
        }
        updateSubscription(detailState.subscribed);
    }

    /**
     * Stores the state as 1 or 0 on the article and updates the follow button.
     */
    private void updateSubscription(boolean subscribed) {
        if (article != null) {
            article.mUserSubscription = subscribed ? 1 : 0;
        }
        if (sectionHolder != null && sectionHolder.header != null) {
            sectionHolder.header.setFollowed(subscribed);
        }
    }

    /**
     * The page event combines source, view and detail parameters.
     */
    @Override
    public AppLogEvent getEventPage() {
        return buildDetailEvent();
    }

    /**
     * For each related child, compares its top with the host toolbar bounds. Example: bottom bound
     * 1800, top bound 200, height 300: y 100 is visible; y -150 is not, since -150 is not above
     * -100; y 1850 is not. A visibility change opens or closes that item's stay record; visible
     * ads send their show event.
     */
    private void updateImpressions(CommentStateController section) {
        if (article == null || infoCache == null || infoCache.get(article.mGroupId) == null) {
            return;
        }

        DetailView detailView = getDetailCallback();
        if (detailView == null) {
            return;
        }

        try {
            DetailState info = infoCache.get(article.mGroupId);
            final int childCount = section.header.relatedContainer.getChildCount();
            final int[] location = new int[2];
            for (int index = 0; index < childCount; ++index) {
                int[] toolbarLocation = detailView.getToolbarLocation();
                boolean visible = true;
                final int topBound = toolbarLocation[1] + toolbarLocation[2];
                int bottomBound = detailView.getToolbarLocation()[1];
                View childView = section.header.relatedContainer.getChildAt(index);
                childView.getLocationOnScreen(location);
                // Assumes related container children and info.relatedArticles share order and length.
                // A mismatch throws and is swallowed by the catch below, ending this pass.
                ArticleDetailInfo detailInfo = info.relatedArticles.get(index);
                if (location[1] >= bottomBound || location[1] <= topBound - childView.getHeight()) {
                    visible = false;
                }
                if (detailInfo.hasRelated()) {
                    String key = detailInfo.related.getRelatedImpressionKey();

                    // Seeds a false flag for a new key, so the lookup below never sees a missing
                    // key.
                    markImpression(key, false);

                    if (!StringUtils.isEmpty(key) && visible != impressionFlags.get(key).booleanValue()) {
                        impressionFlags.remove(key);
                        impressionFlags.put(key, visible);
                        updateStayRecord(key, childView.getTag(), visible);
                    }
                } else if (visible && detailInfo.hasAd() && childView instanceof CommonAdView) {
                    CommonAdView adView = (CommonAdView) childView;
                    adView.trySendShowEvent();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A top or bottom ad slot with positive height that overlaps the band between the toolbar
     * bounds is loaded and told it is visible, on every scroll while it stays visible.
     */
    private void updateScrollPosition(CommentStateController section) {
        if (section.header == null) {
            return;
        }

        DetailView detailView = getDetailCallback();
        if (detailView == null) {
            return;
        }
        int[] toolbarLocation = detailView.getToolbarLocation();
        final int topBound = toolbarLocation[1] + toolbarLocation[2];
        int bottomBound = detailView.getToolbarLocation()[1];

        DetailHolderView header = section.header;
        View itemView = section.header.topAdContainer;

        final int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        boolean visible = location[1] < bottomBound && location[1] + itemView.getHeight() > topBound;
        if (visible && itemView.getHeight() > 0) {
            header.loadTopAd();
            header.onTopAdVisible();
        }

        View itemView2 = header.bottomAdContainer;
        final int[] location2 = new int[2];
        itemView2.getLocationOnScreen(location2);
        visible = location2[1] < bottomBound && location2[1] + itemView2.getHeight() > topBound;
        if (visible && itemView2.getHeight() > 0) {
            header.loadBottomAd();
            header.onBottomAdVisible();
        }
    }

    /**
     * Becoming visible starts an interval, creating a record with the binder tag the first time.
     * Becoming hidden adds the interval to total and updates max. Hiding a key with no record does
     * nothing.
     */
    private void updateStayRecord(final String key, final Object tag, final boolean visible) {
        if (visible) {
            if (stayRecords.containsKey(key)) {
                stayRecords.get(key).start = System.currentTimeMillis();
            } else {
                StayRecord record = new StayRecord();
                record.start = System.currentTimeMillis();
                record.total = 0L;
                record.tag = tag;
                stayRecords.put(key, record);
            }
        } else if (stayRecords.containsKey(key)) {
            StayRecord stayRecord = stayRecords.get(key);
            stayRecord.total += System.currentTimeMillis() - stayRecord.start;
            stayRecord.max = Math.max(stayRecord.max, System.currentTimeMillis() - stayRecord.start);
            stayRecord.start = 0L;
        }
    }

    /**
     * Last known visibility per related impression key; cleared with stayRecords in
     * flushImpressionStats.
     */
    private Map<String, Boolean> impressionFlags = new HashMap<>();

    /**
     * Only adds; an existing flag keeps its value.
     */
    private void markImpression(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!impressionFlags.containsKey(key)) {
            impressionFlags.put(key, value);
        }
    }

    /**
     * Each call makes a new subscriber. A result without a page shows the footer error; otherwise
     * a different count is copied to the article. Both cases set flag 1. Completion tells the host
     * comments are loaded; errors are ignored.
     */
    private Subscriber<LoadResult> createCommentSubscriber() {
        return new Subscriber<LoadResult>() {
            @Override
            public void onNext(LoadResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if (sectionHolder == null) {
                    return;
                }
                if (result.page == null) {
                    sectionHolder.feedAdapter.showNetworkError();
                } else if (article != null && article.mCommentCount != result.count) {
                    article.mCommentCount = result.count;
                    updateArticle(article);
                }
                markReady(1);
            }

            @Override
            public void onCompleted() {
                DetailView detailView = getDetailCallback();
                if (detailView != null) {
                    detailView.onCommentLoaded();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * Fetches comments, which also updates the article's count; skipped without an article or for
     * styles 1 and 2.
     */
    void loadCommentCount(Article article) {
        if (article == null || isDeletedOrBanned()) {
            return;
        }
        sectionHolder.commentListView.getComment().subscribe(createCommentSubscriber());
    }

    /**
     * The comment controller gets each message first. Message 10001 shows the report-success toast
     * and 10002 the report-failure toast; others are ignored.
     */
    @Override
    public void handleMessage(Message message) {
        if (!isNotDestroyed()) {
            return;
        }
        if (commentPostController != null && commentPostController.handleMessage(message)) {
            return;
        }
        switch (message.what) {
            case 10001:
                ToastUtil.showWithIcon(IconDrawableBuilder.build(getContext(), R.style.FontIcon_CommentPostOkay),
                        R.string.toast_report_ok, 0);
                break;
            case 10002:
                ToastUtil.showWithIcon(IconDrawableBuilder.build(getContext(), R.style.FontIcon_CommentPostFail),
                        R.string.toast_report_fail, 0);
                break;
            default:
                break;
        }
    }

    /**
     * With three headers the last header is 2. If the list is already past its first row and the
     * last visible row reaches that header, the target is 0; otherwise it is 2. The selection is
     * posted so it runs after pending layout.
     */
    private void scrollToCommentArea(boolean afterPost) {
        if (isDestroyed2()) {
            return;
        }
        CommentStateController section = sectionHolder;
        if (section == null) {
            return;
        }
        int headerPosition = section.commentListView.getHeaderViewsCount() - 1;
        int target = section.commentListView.getFirstVisiblePosition() > 0
                && section.commentListView.getLastVisiblePosition() >= headerPosition ? 0 : headerPosition;
        try {
            final int position = target;
            section.commentListView.post(new Runnable() {
                @Override
                public void run() {
                    sectionHolder.commentListView.setAdapterListVisible(position > 0);
                    sectionHolder.commentListView.setSelection(position);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Flips the favorite, updates the host and broadcasts it, counts up or down (never below 0),
     * reports the event in both formats, and runs action 4 for saving or 5 for removal. Saving
     * passes the logged-in platforms, or null when there are none.
     */
    public void toggleFavor(String position) {
        Article article = this.article;
        if (article == null) {
            return;
        }
        article.mUserRepin = !article.mUserRepin;
        updateArticle(article);
        EventBus.getDefault().post(new DetailFlag(article.mItemId, article.mUserRepin));
        int action;
        if (article.mUserRepin) {
            ToastUtil.showWithIcon(IconDrawableBuilder.build(getContext(), R.style.FontIcon_DonePopup),
                    R.string.action_forall_saved, 0);
            article.mRepinCount++;
            action = 4;
            FavoriteState.setPendingResult(true, this.article);
            AppEvents.ArticleFavorite favorEvent = new AppEvents.ArticleFavorite();
            favorEvent.mViewSection = "Bottom Bar";
            sendEvent(favorEvent, null, null, true);
            EventParams params = new EventParams(eventParamHelper, getClass());
            params.putString("favor_position", position);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(favorEvent.toV3(params));
        } else {
            article.mRepinCount--;
            if (article.mRepinCount < 0) {
                article.mRepinCount = 0;
            }
            action = 5;
            FavoriteState.setPendingResult(false, this.article);
            AppEvents.ArticleUnfavorite unfavorEvent = new AppEvents.ArticleUnfavorite();
            unfavorEvent.mViewSection = "Bottom Bar";
            sendEvent(unfavorEvent, null, null, true);
            EventParams params = new EventParams(eventParamHelper, getClass());
            params.putString("favor_position", position);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(unfavorEvent.toV3(params));
        }
        appData.setLastRepinTime(System.currentTimeMillis());
        List<PlatformItem> platforms = accountManager.getLoggedInPlatforms();
        if (article.mUserRepin) {
            batchActionManager.performActionWithList(action, article, platforms.isEmpty() ? null : platforms);
        } else {
            batchActionManager.performAction(action, article);
        }
    }

    /**
     * The write event is reported even when there is no article; the composer opens only with an
     * article and a controller.
     */
    void writeComment(String position) {
        EventParams params = new EventParams(eventParamHelper, getClass());
        params.putString("comment_write_position", position);
        params.putString("comment_view_position", "comment_area");
        AppEvents.ArticleWriteComment writeEvent = new AppEvents.ArticleWriteComment(params);
        writeEvent.mLevel = 0;
        sendEvent(writeEvent, null, null, true);
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(writeEvent.toV3(params));
        if (getArticle() == null) {
            return;
        }
        if (commentPostController != null) {
            commentPostController.postComment("", position);
        }
    }

    /**
     * Opens the comment detail with this comment's replies; the flag passed is true when it has no
     * replies counted. The click event carries the comment id.
     */
    public void onCommentItemClick(CommentItem item) {
        if (!isNotDestroyed() || item == null) {
            return;
        }
        DetailView detailView = callbackRef.get();
        if (detailView != null) {
            detailView.openCommentDetail(article, item, sectionHolder.commentListView.getReplies(item),
                    item.mCommentCount == 0, 0, this, this, logExtra, commentHelper, eventParamHelper);
        }
        AppEvents.ArticleCommentCellClick clickEvent = new AppEvents.ArticleCommentCellClick(eventParamHelper);
        clickEvent.mCommentId = String.valueOf(item.mId);
        sendEvent(clickEvent, null, null, true);
    }

    /**
     * Only the signed-in user's own comments can be deleted, after a confirm dialog.
     */
    @Override
    public void onCommentDeleted(final CommentItem comment) {
        if (comment == null) {
            return;
        }
        if (accountManager.getUserId() != comment.mUserId) {
            return;
        }
        CommentDeleteHelper.getInstance().showDeleteConfirm(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(comment);
            }
        });
    }

    /**
     * Opens the detail for the reply when given, otherwise for the comment, and reports a reply
     * click or a top-reply click event.
     */
    public void onReplyClick(CommentItem comment, CommentItem reply) {
        CommentItem target;
        if (reply != null) {
            target = reply;
        } else {
            target = comment;
        }
        DetailView detailView = callbackRef.get();
        if (detailView != null) {
            detailView.openCommentDetail(article, target, sectionHolder.commentListView.getReplies(target), false, 0,
                    this, this, logExtra, commentHelper, eventParamHelper);
        }
        AbstractEvent event;
        if (reply == null) {
            event = new AppEvents.ArticleCommentClickReply(eventParamHelper);
        } else {
            event = new AppEvents.ArticleCommentTopReplyClick();
        }
        event.combineEvent(getViewParam(true), buildArticleParams(), getSourceParam());
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }

    /**
     * Reports a top-level comment, not a reply.
     */
    @Override
    public void onCommentReported(CommentItem comment) {
        onCommentReport(comment, false);
    }

    /**
     * The list is updated with the new item; a null new item is ignored.
     */
    @Override
    public void onCommentUpdated(CommentItem oldItem, CommentItem newItem) {
        if (sectionHolder != null && newItem != null) {
            sectionHolder.commentListView.updateComment(newItem);
        }
    }

    /**
     * A sticky change is applied as an update of the same item.
     */
    @Override
    public void onCommentStateChanged(CommentItem item, boolean isSticky) {
        onCommentUpdated(item, item);
    }

    /** Milliseconds from the push click to now; 0 when the page was not opened from a push. */
    long computeDuration(long now, long clickTime) {
        return clickTime > 0L && now > clickTime ? now - clickTime : 0L;
    }

    @Override
    public AppLogEvent getStatParam(boolean view) {
        return getViewParam(view);
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    /**
     * Once the combined parameters are built on the main thread, the report dialog opens with them
     * and the report event is sent; errors end the chain silently.
     */
    public void onCommentReport(final CommentItem comment, final boolean isReply) {
        CombinedEvent combinedEvent = new CombinedEvent();
        combinedEvent.combineEvent(getViewParam(true), getSourceParam(), buildArticleParams());
        combinedEvent.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                CommentReportManager reportManager = CommentReportManager.getInstance();
                if (reportManager != null) {
                    reportManager.setArticleDetail(true);
                    reportManager.showCommentReport(getActivity(), comment, jsonObject.toString(), reportCallback,
                            GifDetailFragment.this, eventParamHelper);
                    reportManager.setEventParams(buildDetailEvent());
                }
                AbstractEvent reportEvent = new AppEvents.CommentReport(isReply);
                reportEvent.combineEvent(getSourceParam(), getViewParam(true), buildArticleParams());
                reportEvent.combineJsonObject(logExtra);
                com.ss.android.framework.statistic.event.EventReporter.reportEvent(reportEvent);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Removes the comment from the list and lowers the count, showing the empty state at 0 or
     * below, updates the host, then asks the delete helper to delete it by id.
     */
    private void deleteComment(CommentItem item) {
        if (item == null) {
            return;
        }
        if (sectionHolder == null) {
            return;
        }
        sectionHolder.commentListView.removeComment(item);
        Article article = getArticle();
        if (article != null) {
            article.mCommentCount--;
            if (sectionHolder != null && article.mCommentCount <= 0) {
                sectionHolder.header.setCommentEmpty(true);
            }
        }
        DetailView detailView = getDetailCallback();
        if (detailView != null) {
            detailView.setArticle(article);
        }
        CommentDeleteHelper.getInstance().deleteComment(item.mId);
    }

    /**
     * Reports each holder that has a non-negative position, data and a tracker, keyed by the
     * data's key.
     */
    void reportImpressions() {
        for (Map.Entry<String, ImpressionHolder> entry : impressionHolders.entrySet()) {
            ImpressionHolder holder = entry.getValue();
            if (holder != null && holder.position >= 0) {
                ImpressionData data = holder.group;
                if (data == null) {
                    continue;
                }
                ImpressionTracker tracker = holder.tracker;
                if (tracker == null) {
                    continue;
                }
                ImpressionManager.getInstance().reportRecorder(tracker, data.key);
            }
        }
    }

    /**
     * Opens the share dialog from the toolbar button while the page is alive.
     */
    public void shareArticle() {
        if (!isNotDestroyed()) {
            return;
        }
        sendShareEvent(StatEventParams.ViewTypeRegistry.TOOL_BAR_BUTTON);
    }

    /**
     * Refreshes the helper's log extra, opens the dialog and sends a share event naming the source
     * view.
     */
    private void sendShareEvent(ViewType source) {
        Article article = getArticle();
        if (shareHelper != null && article != null) {
            shareHelper.setExtraJson(logExtra);
            shareHelper.showShareDialog(article, source);
            AppEvents.ArticleShare shareEvent = new AppEvents.ArticleShare();
            shareEvent.mShareView = source.getName();
            sendEvent(shareEvent, null, null, true);
        }
    }

    /**
     * Uses the header's article, turns off its liked state and reports a bury or cancel-bury event
     * in both formats based on the new state. The broadcast label carries this class name so
     * updateNatantItem here ignores it.
     */
    private void reportBury() {
        CommentStateController section = sectionHolder;
        if (section == null) {
            return;
        }
        Article article = section.header.article;
        if (article == null) {
            return;
        }
        LikedDiggState.setEnabledForArticle(false, article);
        if (article.mUserBury) {
            AppEvents.ArticleBury buryEvent = new AppEvents.ArticleBury();
            sendEvent(buryEvent, null, null, true);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(buryEvent.toV3(eventParamHelper));
        } else {
            AppEvents.ArticleCancelBury cancelEvent = new AppEvents.ArticleCancelBury();
            sendEvent(cancelEvent, null, null, true);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(cancelEvent.toV3(eventParamHelper));
        }
        EventBus.getDefault().post(new TypedLabel(1, article.mUserBury ? 2 : 1, GifDetailFragment.class.getName()));
    }

    /**
     * Stores the position, syncs the liked state, and reports a digg (with the stored "like_by")
     * or a cancel-digg event in both formats, then broadcasts label code 0.
     */
    private void reportDigg(String position) {
        CommentStateController section = sectionHolder;
        if (section == null) {
            return;
        }
        Article article = section.header.article;
        if (article == null) {
            return;
        }
        eventParamHelper.putString("action_position", position);
        LikedDiggState.setEnabledForArticle(article.mUserDigg, article);
        if (article.mUserDigg) {
            AppEvents.ArticleDigg diggEvent = new AppEvents.ArticleDigg();
            diggEvent.likeBy = eventParamHelper.getParamScoped(String.class, "like_by", 2);
            sendEvent(diggEvent, null, null, true);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(diggEvent.toV3(eventParamHelper));
        } else {
            AppEvents.ArticleCancelDigg cancelEvent = new AppEvents.ArticleCancelDigg();
            sendEvent(cancelEvent, null, null, true);
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(cancelEvent.toV3(eventParamHelper));
        }
        EventBus.getDefault().post(new TypedLabel(0, article.mUserDigg ? 1 : 2, GifDetailFragment.class.getName()));
    }

    /**
     * Refreshes the digg state when it was changed on another page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNatantItem(TypedLabel label) {
        if (GifDetailFragment.class.getName().equals(label.text)) {
            return;
        }
        if (label.code == 0 && sectionHolder != null && sectionHolder.header != null
                && sectionHolder.header.diggView != null) {
            sectionHolder.header.diggView.setSelected(article.mUserDigg);
            sectionHolder.header.diggView.setText(
                    article.mDiggCount > 0
                            ? ArticleUtils.formatCount(context, article.mDiggCount)
                            : context.getString(R.string.action_forall_digg_empty));
        }
    }

    /**
     * Restores the comment-area stay from a comment detail page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleCommentAreaStay(CommentIdBox event) {
        if (commentHelper != null) {
            commentHelper.onStayRestored(event);
        }
    }

    /**
     * Resets the comment-area stay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetArticleCommentAreaStay(CommentIdHolder event) {
        if (commentHelper != null) {
            commentHelper.resetStay();
        }
    }

    /**
     * Keeps the favorite button in sync with favorite changes posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorClick(DetailFlag flag) {
        if (sectionHolder != null && sectionHolder.header != null && sectionHolder.header.repinView != null) {
            sectionHolder.header.repinView.setSelected(flag.enabled);
        }
    }

    /**
     * Id 1 restarts the detail stay timer. Any other id sends the detail stay unless the comment
     * tracker has a positive stay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDetailCheckPageStay(IdValue event) {
        if (!isAdded()) {
            return;
        }
        if (event == null) {
            return;
        }
        if (event.getIntId() != 1) {
            if (commentHelper == null
                    || commentHelper.getStayTracker() == null
                    || commentHelper.getStayTracker().getStayDuration() <= 0L) {
                sendFeedStay();
            }
        } else {
            stayStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears both ready flags and hides the content until they are set again.
     */
    private void resetStayState() {
        readyFlags = 0;
        sectionHolder.setContentVisible(false);
    }

    /**
     * Flag 16 comes from the info load and flag 1 from the comment load; content shows only when
     * the value is exactly 17. Example: 1 then 16 gives 17 and shows it.
     */
    private void markReady(int flag) {
        readyFlags = flag | readyFlags;
        if (readyFlags == 17) {
            sectionHolder.setContentVisible(true);
        }
    }

    /**
     * Logs report submissions with this page's name; results are ignored.
     */
    private ReportDialog.ReportListener reportCallback = new ReportDialog.ReportListener() {
        private String pageName = "GifDetailFragment";

        @Override
        public void onReportSubmitted(Intent intent) {
            Log.d(getClass().getSimpleName(), "onSubmit  " + pageName);
        }

        @Override
        public void onReportResult(int resultCode, Intent intent) {
        }
    };

    /**
     * Holders read by reportImpressions, keyed by impression key.
     */
    final Map<String, ImpressionHolder> impressionHolders = new HashMap<>();

    /**
     * Position, impression data and tracker for one reported impression.
     */
    class ImpressionHolder {
        int position;
        ImpressionData group;
        ImpressionTracker tracker;
    }

    /**
     * Access-ordered map, so reads count as use. Example with 8 entries: adding a 9th evicts the
     * least recently used one.
     */
    static class InfoLRUCache<T> extends LinkedHashMap<Long, T> {
        private static final long serialVersionUID = 6166255753998387313L;
        final int mMaxSize;

        InfoLRUCache(int maxSize, int initialCapacity) {
            super(initialCapacity, 0.75f, true);
            mMaxSize = maxSize;
            // A size of 0 or less is rejected after the map is built.
            if (maxSize <= 0) {
                throw new IllegalArgumentException("maxSize <= 0");
            }
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, T> eldest) {
            return size() > mMaxSize;
        }
    }

    /**
     * Footer actions: write opens the composer at the article bottom, reload loads more comments
     * when the list has some, and retry reloads the article info too.
     */
    private class FooterViewHolder extends FeedLoadStateView {
        FooterViewHolder(View root) {
            super(root);
        }

        @Override
        protected void onWriteCommentClick() {
            sendEvent(new AppEvents.ArticleCommentWriteownClick(eventParamHelper), null, null, true);
            writeComment("article_bottom");
        }

        @Override
        protected void onReload() {
            if (sectionHolder.commentListView.hasComments()) {
                loadComments();
            }
        }

        @Override
        protected void onRetryClick() {
            super.onRetryClick();
            reloadArticle();
        }
    }

    /**
     * Stay times for one related item: total and max in milliseconds, start at 0 while not
     * visible, and tag holding the binder used for reporting.
     */
    public static class StayRecord {
        long total;
        long max;
        long start;
        Object tag;
    }

    /**
     * Related-item stay records keyed by impression key; cleared after each flush.
     */
    private Map<String, StayRecord> stayRecords = new HashMap<>();

    /**
     * Needs an article, a section and a player; with no player kind chosen it returns early. It
     * sizes the container to the video height, loads the cover image and loads the video with a
     * config built from this page's listeners and statistics.
     */
    private void setupVideo(Article article) {

        Logger.d(YoutubeVideoController.TAG, "tryPlayVideo: " + article + " " + sectionHolder);
        if (article == null || sectionHolder == null || videoPlayer == null) {
            return;
        }

        sectionHolder.header.videoContainer.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
        GlideImageLoader2.load(getContext(),
                ImageInfo.getUrlFromImageInfo(article.mLargeImage, false),
                sectionHolder.header.coverImage);
        VideoConfig.VideoConfigBuilder builder = new VideoConfig.VideoConfigBuilder();
        builder.setRootContainer(sectionHolder.header.videoContainer)
                .setBottomContainer(customViewLayout)
                .setContentView(sectionHolder.header.videoOverlay)
                .setCellPosition(0)
                .setMedia(article.mVideo.type, article.mVideo.site, "video")
                .setPlayListener(fullscreenListener)
                .setController(videoListener)
                .setStatisticsHelper(buildDetailEvent());
        videoPlayer.initialize(getActivity(), builder.build());
        videoPlayer.updateArticleStats(this, article);
        videoPlayer.loadVideo(article, screenWidth, videoHeight, false, null);
    }

    /**
     * A native video that cannot be shown fullscreen is forced to detail type 6.
     */
    private void checkVideoType() {
        if (article.mVideo.isNative() && !VideoCenter.canShowFullscreenPlayer(context)) {
            detailType = 6;
        }
    }

    /**
     * Detail type 5 picks the player by video source; any other type uses player kind 1.
     */
    private boolean isVideoListType() {
        return detailType == 5;
    }

    /**
     * Marks the section loaded, posts a scroll to the top, releases any live player and creates a
     * new one for the current article, then sets it up and tells the host. For type 5, a video
     * matching none of the four sources leaves the player null.
     */
    private void handleSectionReady(final CommentStateController section, final Article article) {
        if (section == null || !isNotDestroyed()) {
            return;
        }

        section.hasLoaded = true;

        section.commentListView.post(new Runnable() {
            @Override
            public void run() {
                scrollToTop();
            }
        });

        if (videoPlayer != null && !playerReleased) {
            playerReleased = videoPlayer.release(true);
            videoPlayer = null;
        }

        if (isVideoListType()) {
            if (this.article.mVideo.isNative()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(0);
                playerReleased = false;
            } else if (this.article.mVideo.isYoutube()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(4);
                playerReleased = false;
            } else if (this.article.mVideo.isCustomSource()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(2);
                playerReleased = false;
            } else if (this.article.mVideo.isAnyGif()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(3);
                playerReleased = false;
            }
        } else {
            videoPlayer = VideoCenter.getInstance().createPlayer(1);
            playerReleased = false;
        }

        setupVideo(this.article);

        DetailView detailView = getDetailCallback();
        if (detailView != null) {
            detailView.onDetailStart();
        }
    }

    /**
     * Sets default video, follow and action positions before views exist, and creates the digg
     * helper that onCreateView needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventParamHelper.putString("video_position", "detail");
        eventParamHelper.putString("follow_source", "detail");
        eventParamHelper.putString("action_position", "detail");
        articleActionHelper = new DiggBuryController(getContext());
    }

    /**
     * Releases the player without the true flag, hides the video area and pads the list by the
     * status bar height.
     */
    private void resetVideoPadding(CommentStateController section) {
        if (section == null) {
            return;
        }

        if (videoPlayer != null) {
            playerReleased = videoPlayer.release(false);
        }

        ViewUtils.setVisibilitySafely(section.header.videoContainer, View.GONE);
        section.commentListView.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
    }

    /**
     * Swaps a related article into this page: hides content, flushes every stay for the old
     * article, picks the player from the new article, then replaces the article field, reports
     * entry, resets digg, favorite and stay state and starts the info and comment loads.
     */
    private void bindArticle(Article article) {
        if (article == null || sectionHolder == null) {
            return;
        }

        resetStayState();

        computeVideoHeight(article);
        if (article.mVideo.isNative() && !VideoCenter.canShowFullscreenPlayer(context)) {
            article.mDetailType = 6;
        }
        // An open detail stay for the old article is sent before the switch.
        if (itemIdInfo != null) {
            flushDetailStay();
        }

        flushStayTime();
        flushImpressionStats();

        stayStartTime = 0L;

        detailType = article.mDetailType;

        // getArticle() still returns the previous article at this point, since the field changes
        // below.
        sectionHolder.commentListView.setAdapterArticle(getArticle());

        if (sectionHolder.header != null) {
            sectionHolder.updateViewState(true);
        }

        if (videoPlayer != null && !playerReleased) {
            playerReleased = videoPlayer.release(true);
            videoPlayer = null;
        }
        if (isVideoListType()) {
            if (article.mVideo.isNative()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(0);
                playerReleased = false;
            } else if (article.mVideo.isYoutube()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(4);
                playerReleased = false;
            } else if (article.mVideo.isCustomSource()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(2);
                playerReleased = false;
            } else if (article.mVideo.isAnyGif()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(3);
                playerReleased = false;
            }
        } else {
            videoPlayer = VideoCenter.getInstance().createPlayer(1);
            playerReleased = false;
        }

        loadRelated();

        // The article field changes after the player was chosen from the new article's video,
        // which setupVideo also uses.
        this.article = article;
        EventParamUtils.putArticle(eventParamHelper, this.article);
        setupVideo(article);

        AppEvents.ArticleDetailEnter eventEnter = new AppEvents.ArticleDetailEnter(eventParamHelper);
        sendEvent(eventEnter, null, null, true);
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(eventEnter.toV3(eventParamHelper));
        sectionHolder.natantShown = false;

        sectionHolder.header.diggView.setSelected(this.article.mUserDigg);
        sectionHolder.header.diggView.setText(
                this.article.mDiggCount > 0
                        ? ArticleUtils.formatCount(context, this.article.mDiggCount)
                        : context.getString(R.string.action_forall_digg_empty));

        sectionHolder.header.repinView.setSelected(this.article.mUserRepin);

        // Starts a new detail stay for the new article when resumed.
        resetSectionStay(sectionHolder);
        loadArticleInfo(article, false);
        bindCommentSection(article);
        articleActionHelper.setArticle(this.article);
    }

    /**
     * Recreates the player for the current article with the same rules as handleSectionReady, then
     * sets it up.
     */
    private void resetVideoPlayer() {
        if (videoPlayer != null && !playerReleased) {
            playerReleased = videoPlayer.release(true);
            videoPlayer = null;
        }
        if (isVideoListType()) {
            if (article.mVideo.isNative()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(0);
                playerReleased = false;
            } else if (article.mVideo.isYoutube()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(4);
                playerReleased = false;
            } else if (article.mVideo.isCustomSource()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(2);
                playerReleased = false;
            } else if (article.mVideo.isAnyGif()) {
                videoPlayer = VideoCenter.getInstance().createPlayer(3);
                playerReleased = false;
            }
        } else {
            videoPlayer = VideoCenter.getInstance().createPlayer(1);
            playerReleased = false;
        }
        setupVideo(article);
    }

    /**
     * Rebinds the comment list and loads the new article's comments.
     */
    private void bindCommentSection(Article article) {
        sectionHolder.commentListView.bindArticle(article, false);
        loadCommentCount(article);
    }

    /**
     * Replaces detailSource with source parameters marked "Related" once they are built, and
     * refreshes the comment bar parameters; any failure is ignored.
     */
    private void loadRelated() {
        try {
            AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
            sourceEvent.combineEvent(getViewParam(false));
            sourceEvent.mSourceSection = "Related";
            sourceEvent.getObservable().subscribe(new Observer<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    detailSource = jsonObject.toString();
                    if (commentPostController != null) {
                        commentPostController.setBarParams(GifDetailFragment.this);
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Hides the host toolbar in fullscreen and shows it again afterwards.
     */
    private void setFullscreen(boolean fullscreen) {
        getDetailCallback().setToolbarVisible(!fullscreen);
    }

    /**
     * Height keeps the video's aspect ratio at screen width. Example: width 1080 with a 480 x 360
     * video gives 810; a missing dimension gives 1080 * 9 / 16 = 607.
     */
    private void computeVideoHeight(Article article) {
        screenWidth = ViewUtils.getScreenWidth(context);
        if (article != null && article.mVideo.height != 0 && article.mVideo.width != 0) {
            videoHeight = screenWidth * article.mVideo.height / article.mVideo.width;
        } else {
            videoHeight = screenWidth * 9 / 16;
        }
    }
}

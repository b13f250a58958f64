/*
 * Shows the detail page for one GIF or video article inside a host activity, which it reaches
 * through a weak DetailHost reference. It builds a ListView with three header views (video player,
 * article info with related items, and a second header) over a comment adapter. The article comes
 * from the host during onCreateView. The first onResume calls loadContent, which starts the video,
 * fetches article info in the background through a small LRU cache, and loads comments. Like,
 * bury, favor, follow, share and comment actions change the shared Article, refresh the headers
 * and send statistics events built from merged source, view and item params. Page stay time, read
 * time, related-item stay time and FPS samples are tracked in fields and reported on pause, when
 * switching to a related article, or as samples arrive.
 */
package com.ss.android.application.article.detail.newdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.article.common.monitor.FpsMonitor;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.BatchActionManager;
import com.ss.android.application.app.core.ActionListener;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BaseFooterHolder;
import com.ss.android.application.app.core.CacheManager;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.iconfont.IconFontHelper;
import com.ss.android.application.app.nativeprofile.router.ProfileNavigator;
import com.ss.android.application.app.settings.RemoteSettings;
import com.ss.android.application.app.stats.events.ArticleParam;
import com.ss.android.application.app.stats.events.BuryEvent;
import com.ss.android.application.app.stats.events.CancelBuryEvent;
import com.ss.android.application.app.stats.events.CancelLikeEvent;
import com.ss.android.application.app.stats.events.CommentClickEvent;
import com.ss.android.application.app.stats.events.CommentParam;
import com.ss.android.application.app.stats.events.CommentReplyListClickEvent;
import com.ss.android.application.app.stats.events.DetailEnterEvent;
import com.ss.android.application.app.stats.events.DetailStayEvent;
import com.ss.android.application.app.stats.events.FavorEvent;
import com.ss.android.application.app.stats.events.FollowEvent;
import com.ss.android.application.app.stats.events.FooterWriteCommentEvent;
import com.ss.android.application.app.stats.events.LikeEvent;
import com.ss.android.application.app.stats.events.ReadStayEvent;
import com.ss.android.application.app.stats.events.RelatedClickEvent;
import com.ss.android.application.app.stats.events.RelatedStayEvent;
import com.ss.android.application.app.stats.events.ReplyClickEvent;
import com.ss.android.application.app.stats.events.ReplyCommentEvent;
import com.ss.android.application.app.stats.events.ShareClickEvent;
import com.ss.android.application.app.stats.events.UnfavorEvent;
import com.ss.android.application.app.stats.events.UnfollowEvent;
import com.ss.android.application.app.stats.events.ViewCommentEvent;
import com.ss.android.application.app.stats.events.ViewParam;
import com.ss.android.application.app.stats.events.ViewSourceParam;
import com.ss.android.application.app.stats.events.WriteCommentClickEvent;
import com.ss.android.application.app.stats.events.WriteCommentEvent;
import com.ss.android.application.article.ad.view.compound.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleTypeHelper;
import com.ss.android.application.article.article.CountFormatter;
import com.ss.android.application.article.article.DiggController;
import com.ss.android.application.article.article.FeedItem;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.comment.CommentController;
import com.ss.android.application.article.comment.CommentGroup;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.comment.CommentLoadResult;
import com.ss.android.application.article.comment.CommentManager;
import com.ss.android.application.article.detail.ArticleInfo;
import com.ss.android.application.article.detail.CommentActionHelper;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.detail.DetailCallback;
import com.ss.android.application.article.detail.DetailHeaderViews;
import com.ss.android.application.article.detail.DetailHost;
import com.ss.android.application.article.detail.DetailInfo;
import com.ss.android.application.article.detail.DetailViews;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.RelatedViewHolder;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailActivity;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailResultHandler;
import com.ss.android.application.article.favor.FavorHelper;
import com.ss.android.application.article.feed.ArticleInfoFetcher;
import com.ss.android.application.article.feed.FeedCache;
import com.ss.android.application.article.liked.LikeHelper;
import com.ss.android.application.article.reply.ReplyDialog;
import com.ss.android.application.article.reply.ReplyDialogManager;
import com.ss.android.application.article.share.ArticleActionHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareDialogHelper;
import com.ss.android.application.article.subscribe.SubscribeInfo;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoController;
import com.ss.android.application.article.video.VideoDetailListener;
import com.ss.android.application.article.video.VideoLogger;
import com.ss.android.application.article.video.VideoPlayConfig;
import com.ss.android.application.social.SharePlatform;
import com.ss.android.application.social.SocialListener;
import com.ss.android.application.social.SocialResultHandler;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.handler.async.AsyncLoader;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ImpressionGroup;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecord;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.event.ObservableParams;
import com.ss.android.framework.statistic.event.StatisticEvent;
import com.ss.android.framework.statistic.event.StatisticParams;
import com.ss.android.framework.statistic.event.v3.DoubleClickEvent;
import com.ss.android.framework.statistic.event.v3.FpsEvent;
import com.ss.android.framework.statistic.event.v3.PushLoadEvent;
import com.ss.android.framework.statistic.event.v3.RelatedStayEventV3;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.web.WebViewUtils;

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

public class GifDetailFragment extends BaseFragment implements FpsMonitor.FpsListener,
        ActionListener, CommentAdapter.Listener, CommentActionHelper.CommentActionListener,
        DetailCallback, DetailActionListener, SubscribeManager.SubscribeListener,
        VideoDetailListener.FullScreenListener, SocialListener, WeakHandler.MessageHandler {

    // Longer push-to-detail load times are not reported
    private static final long MAX_PUSH_LOAD_DURATION = TimeUnit.SECONDS.toMillis(23L);

    /**
     * Account session singleton, set in onCreateView. toggleFavor reads the bound share platforms
     * from it.
     */
    protected SocialAccountManager userSession;
    FrameLayout customViewContainer;
    /**
     * Refreshed from AppConfig in initDetailViews and again on every onResume.
     */
    String sessionKey;
    protected Context activityContext;
    protected LayoutInflater inflater;

    // Image loading
    int thumbWidth;
    int thumbHeight;
    /**
     * Screen width minus the ad padding, computed in initViews. fullWidth is given the same value,
     * and both are passed into DetailHeaderViews with the thumbnail size.
     */
    int contentWidth;
    int fullWidth;

    int styleMode;
    float density;
    /**
     * Article info keyed by group id, holding at most 8 entries in access order. loadArticleInfo
     * treats an entry older than 600000 ms as stale, and checkRelatedVisibility reads the related
     * list from here.
     */
    InfoLRUCache<ArticleInfo> infoCache;
    boolean adEnabled;
    int backgroundColor;
    String deletedText;
    /**
     * Runs fetchArticleInfo on a worker and hands the result to onArticleInfoLoaded through
     * infoCallback. It follows the fragment lifecycle: resumed in onResume, stopped in onStop,
     * destroyed in onDestroy.
     */
    AsyncLoader<String, Article, String, Void, ArticleInfo> infoLoader;
    public ShareDialogHelper shareHelper;

    /**
     * Read from AppConfig in onCreateView. When true, the fragment registers for account refreshes
     * to redraw the avatar, and initDetailViews does not attach its own listener to the header's
     * write-comment view.
     */
    private boolean commentEnabled;
    private String commentHint;

    //impression
    private ImpressionTracker impressionTracker;
    /**
     * Impression identity of the page for the comment adapter. Its key and extra JSON are read
     * from the current article each time they are asked for, so they follow article swaps.
     */
    private ImpressionItem impressionItem;

    private DetailViews detailViews;
    /**
     * Comment dialog and bar helper. It also gets first refusal on every handler message in
     * handleMsg and receives login results for request code 1003.
     */
    private CommentActionHelper toolbarController;
    /**
     * Screen width minus the left and right ad margins, computed once in onCreateView.
     */
    private int imageAdWidth;
    /**
     * Set by computeVideoSize from the article's video aspect ratio. A positive value is also what
     * lets updateReadTimer start counting read time.
     */
    private int videoHeight;
    private int videoWidth;
    private DiggController diggController;
    private CommentController commentController;
    /**
     * Set to true once startFpsMonitor passes its 30 s throttle. resetFpsSampling stamps
     * lastFpsReportTime only after this is set.
     */
    private boolean fpsMonitorStarted;
    private FpsMonitor fpsMonitor;
    /**
     * Held weakly so the fragment does not keep the host alive. Every access goes through
     * getDetailHost, which may return null.
     */
    private WeakReference<DetailHost> hostRef;
    private VideoController videoPlayer;
    /**
     * Epoch millis of the notification click, from the TIME_PUSH_CLICK argument (default 0).
     * reportPushLoadTime measures from this value.
     */
    private long pushClickTime;
    private CommentListController commentListController;

    /**
     * Group, item and aggr type of the article whose stay time is being measured. Null means no
     * stay interval is open. onPause only reports when this still matches the current article's
     * group.
     */
    ItemIdInfo lastReportedItem;
    /**
     * Passed to ArticleInfoFetcher and copied into stayAdId whenever a stay interval starts.
     */
    long adId;
    String logExtra;
    /**
     * Fallback ids for statistics params when article is null. They are taken from the article in
     * parseArguments and are not updated by openRelatedArticle.
     */
    long initialGroupId;
    long initialItemId;
    int initialAggrType;
    /**
     * Value 5 makes isVideoDetail true. checkVideoDetailType changes it to 6 for GIF videos the
     * device cannot play natively, which sends those to resetPlayers instead.
     */
    int detailType;
    DetailInfo detailInfo;
    Article article;
    String category;
    AppConfig settings;
    Resources resources;
    CacheManager readHistoryManager;
    View rootView;
    BatchActionManager batchActionManager;
    ArticleActionHelper relatedHelper;

    /**
     * Ten minutes in milliseconds, the same freshness window that loadArticleInfo writes out as a
     * literal.
     */
    final long cacheTtl = 600000L;
    /**
     * Start of the open stay interval in epoch millis. 0 means not timing, and startStayTimer and
     * bindArticle only set it when it is not positive.
     */
    long stayStartTime = 0L;
    long stayAdId = 0L;
    boolean needsRefresh = false;
    /**
     * Copy of the last non-empty related list from article info. saveRelatedFeed turns it into a
     * feed cache when a non-GIF related item opens a new activity.
     */
    List<RelatedItem> relatedItems = new ArrayList<>();
    int refreshCount = 0;
    boolean refreshing = false;
    /**
     * From the video_continue argument. When true, the next onContentLoaded attaches the already
     * running player instead of resetting it, then clears the flag so later loads restart
     * playback.
     */
    protected boolean continueVideo = false;
    /**
     * Separates the first onResume, which sends the enter event and calls loadContent, from later
     * resumes.
     */
    boolean firstResume = true;
    protected boolean jumpToComment = false;
    protected String detailSource = null;
    /**
     * Set from the article when the view_comments argument is true. loadContent compares the
     * article's group to this to decide whether to scroll to comments once.
     */
    protected long commentGroupId = 0L;
    protected long commentId = 0L;
    /**
     * Makes the view_comments scroll happen at most once, even if loadContent runs again for the
     * same group.
     */
    boolean commentJumpHandled = false;
    protected boolean fromNotification = false;
    /**
     * A true value from the arguments is kept; otherwise onCreateView takes the setting from
     * AppConfig.
     */
    protected boolean hwAccelerationDisabled = false;
    /**
     * Set when SocialResultHandler consumes an activity result. The next onResume refreshes the
     * account once and clears the flag.
     */
    private boolean pendingAccountRefresh = false;
    boolean videoAutoPlay = true;
    /**
     * Delivers messages to handleMsg. It is also given to toolbarController and used for the
     * delayed message 10011 posted in onPause.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * readStartTime is 0 when no read interval is open. totalReadTime adds up closed intervals in
     * ms until reportReadTime sends and clears it.
     */
    private long readStartTime = 0L;
    private long totalReadTime = 0L;

    // FPS monitor
    private short fpsSampleCount = 0;
    /**
     * When the last FPS sampling window was stamped. startFpsMonitor restarts the monitor only
     * 30000 ms or more after this time. fpsSampleCount caps each window at 20 reported samples.
     */
    private long lastFpsReportTime = 0L;

    /**
     * Forwards full-screen changes from the video player to handleFullScreen, which turns off the
     * host's swipe while full screen.
     */
    private VideoDetailListener.FullScreenListener videoListener = new VideoDetailListener.FullScreenListener() {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            GifDetailFragment.this.handleFullScreen(fullScreen);
        }
    };

    /**
     * Click and double-click handling for the player. A tap on share_btn opens the share dialog
     * with the VIDEO_END_VIEW position.
     */
    private VideoDetailListener.ClickListener videoClickListener = new VideoDetailListener.SimpleClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == com.ss.android.fantasy.R.id.share_btn) {
                GifDetailFragment.this.showShareDialog(BaseDetailActionDialog.PagePosition.VIDEO_END_VIEW);
            }
        }

        // A double tap counts as a like only when double-tap like is enabled and the digg call
        // reports success. The DoubleClickEvent is sent in every case, with double_click_result
        // set to like or others, and the return value tells the player whether a like happened.
        @Override
        public boolean onDoubleClick(View view) {
            boolean liked = false;
            if (DoubleTapHelper.getInstance().isDoubleTapLikeEnabled()) {
                GifDetailFragment.this.eventParamHelper.put("like_by", "double_click");
                liked = GifDetailFragment.this.diggController.digg(true, true);
                if (liked) {
                    GifDetailFragment.this.onDigg("detail");
                    DoubleTapHelper.getInstance().onDoubleTapLiked();
                }
            }
            GifDetailFragment.this.eventParamHelper.put("double_click_result", liked ? "like" : "others");
            DoubleClickEvent doubleClickEvent = new DoubleClickEvent();
            doubleClickEvent.combineMapV3(EventParamUtils.toV3Params(GifDetailFragment.this.eventParamHelper, null));
            EventSender.send(BaseApplication.getInstance(), doubleClickEvent);
            return liked;
        }
    };

    /**
     * When non-null, onCommentPosted adds the posted item as a reply to this comment instead of as
     * a top-level comment. It is reset to null after each post with content.
     */
    private CommentItem replyTarget = null;
    /**
     * Centered paragraph built in initResources from the localized article-deleted string.
     */
    String deletedHtml = "";

    /**
     * doInBackground runs on the loader's worker thread. onLoaded passes the result, null on
     * failure, to onArticleInfoLoaded together with the article it was requested for.
     */
    AsyncLoader.Callback<String, Article, String, Void, ArticleInfo> infoCallback =
            new AsyncLoader.Callback<String, Article, String, Void, ArticleInfo>() {
        @Override
        public ArticleInfo doInBackground(String key, Article article, String source) {
            return GifDetailFragment.this.fetchArticleInfo(key, article, source);
        }

        @Override
        public void onLoaded(String key, Article article, String source, Void param, ArticleInfo info) {
            GifDetailFragment.this.onArticleInfoLoaded(info, article);
        }
    };

    /**
     * The clicked image view carries its image index as an Integer tag, stored under the
     * detail_info_first_header_bg_round layout id. A view without such a tag is ignored.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag(com.ss.android.article.pagenewark.R.layout.detail_info_first_header_bg_round);
            if (tag instanceof Integer) {
                DetailImageHelper.onImageClick(((Integer) tag).intValue(),
                        GifDetailFragment.this.article, GifDetailFragment.this.shareHelper);
            }
        }
    };

    /**
     * Handles taps on related items, whose views carry a RelatedViewHolder tag. Holders with no
     * article or a non-positive group id are ignored. It sends v1 and v3 click events, then either
     * swaps the related GIF article in place or saves the related list as a feed cache and starts
     * a new detail activity once the source params resolve. Any throwable, including a JSON parse
     * error, is printed and stops navigation.
     */
    final View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                RelatedViewHolder holder = null;
                try {
                    Object tag = view.getTag();
                    if (tag instanceof RelatedViewHolder) {
                        holder = (RelatedViewHolder) tag;
                    }
                    if (holder != null && holder.article != null && holder.article.mGroupId > 0L) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("View Section", "Related");
                        map.put("Group ID", String.valueOf(holder.article.mGroupId));
                        map.put("Item ID", String.valueOf(holder.article.mItemId));
                        map.put("Aggr Type", holder.article.mAggrType);
                        // Throws JSONException when the related item's mLogExtra is not a JSON
                        // object string. The outer catch then drops the click without sending
                        // events.
                        JSONObject extra = new JSONObject(holder.article.mLogExtra);
                        RelatedClickEvent clickEvent = new RelatedClickEvent();
                        GifDetailFragment.this.sendEvent(clickEvent, map, extra, false);
                        EventParams helper = new EventParams(GifDetailFragment.this.eventParamHelper,
                                getClass());
                        EventParamUtils.putArticleParams(helper, holder.article);
                        EventParamUtils.putArticleParams(helper, GifDetailFragment.this.article);
                        helper.put("enter_from", "click_related");
                        EventSender.send(BaseApplication.getInstance(), clickEvent.toV3(helper));
                        // GIF-type related articles reuse this fragment through
                        // openRelatedArticle. Every other type opens a separate NewDetailActivity.
                        if (ArticleTypeHelper.isGifDetailType(holder.article.mDetailType)) {
                            GifDetailFragment.this.openRelatedArticle(holder.article);
                        } else {
                            long groupId = holder.article.mGroupId;
                            long itemId = holder.article.mItemId;
                            int aggrType = holder.article.mAggrType;
                            int relatedDetailType = holder.article.mDetailType;
                            ViewSourceParam sourceParam = new ViewSourceParam();
                            sourceParam.combineEvent(GifDetailFragment.this.getViewParam(false));
                            sourceParam.mSourceSection = "Related";
                            // Returns the current article's key, or null when nothing was saved.
                            // The later onResume clears the type-3 feed cache stored under that
                            // key.
                            String feedKey = GifDetailFragment.this.saveRelatedFeed(holder.position);
                            RelatedViewHolder clicked = holder;
                            // The source params resolve asynchronously and are delivered on the
                            // Android main thread. Only then is the activity started with the JSON
                            // source string.
                            sourceParam.getObservable().a(AndroidSchedulers.a()).a(new Observer() {
                                @Override
                                public void onNext(Object value) {
                                    onSourceReady((JSONObject) value);
                                }

                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {}

                                public void onSourceReady(JSONObject source) {
                                    NewDetailActivity.start(GifDetailFragment.this, GifDetailFragment.this.article,
                                            groupId, itemId, aggrType, relatedDetailType, clicked.article.mLogExtra,
                                            source.toString(), feedKey, GifDetailFragment.this.category);
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Last known visibility for each related article's impression key. checkRelatedVisibility only
     * acts when the visibility flips.
     */
    private Map<String, Boolean> viewedFlags = new HashMap<>();
    /**
     * Open and accumulated on-screen time for each related impression key, flushed and cleared by
     * reportRelatedStays.
     */
    private Map<String, StayRecord> stayRecords = new HashMap<>();

    /**
     * Given to the reply dialog. It only logs submits and ignores results.
     */
    private ReplyDialog.SubmitCallback commentSubmitCallback = new ReplyDialog.SubmitCallback() {
        private String tag = "GifDetailFragment";

        @Override
        public void onResult(int resultCode, Intent data) {}

        @Override
        public void onSubmit(Intent data) {
            Log.d(getClass().getSimpleName(), "onSubmit  " + tag);
        }
    };

    /**
     * Read by saveImpressions in onDestroy. Entries with a negative position or no record or group
     * are skipped.
     */
    final Map<String, ImpressionEntry> impressionMap = new HashMap<>();

    @Override
    public SpipeItem getSpipeItem() {
        return getArticle();
    }

    /**
     * True for the first 20 samples after each resetFpsSampling.
     */
    private boolean canSampleFps() {
        return fpsSampleCount < 20;
    }

    /**
     * Called on every list scroll. It does nothing until 30000 ms have passed since
     * lastFpsReportTime. The monitor is created once and reused, the listener is set again each
     * time, and an exception from start is only logged to Crashlytics.
     */
    private void startFpsMonitor(String scene) {
        if (System.currentTimeMillis() - lastFpsReportTime >= 30000L) {
            fpsMonitorStarted = true;
            if (fpsMonitor == null) {
                fpsMonitor = new FpsMonitor(getActivity(), scene);
            }
            fpsMonitor.setListener(this);
            try {
                fpsMonitor.start();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Called when scrolling becomes idle. It opens a new 20-sample window, and once the monitor
     * has started it stamps the time so the 30 s throttle counts from here.
     */
    private void resetFpsSampling() {
        if (fpsMonitorStarted) {
            lastFpsReportTime = System.currentTimeMillis();
        }
        fpsSampleCount = 0;
    }

    /**
     * Samples below 40 fps are not reported, and values above 60 are capped. For example 72.3
     * becomes 60 and 45.8 truncates to 45.
     */
    private void reportFps(double fps) {
        if (!(fps < 40.0)) {
            FpsEvent fpsEvent = new FpsEvent();
            fpsEvent.mFpsValue = Double.valueOf(fps > 60.0 ? 60.0 : fps).intValue();
            EventSender.send(getContext(), fpsEvent);
        }
    }

    @Override
    public void onFpsUpdated(double fps) {
        if (canSampleFps()) {
            fpsSampleCount++;
            reportFps(fps);
        }
    }

    @Override
    public boolean hasWebContent() {
        return false;
    }

    @Override
    public boolean isVideoFullScreen() {
        return false;
    }

    @Override
    public void onPageShow() {}

    @Override
    public void onPageHide() {}

    @Override
    public void onMoreClick() {
        onTitleBarShareClick();
    }

    @Override
    public void onTitleBarShow() {}

    @Override
    public void onTitleBarHide() {}

    /**
     * Likes only when the view is valid and the digg controller accepts the change. The like_by
     * and action_position params are set before the events go out, and the host is told the new
     * digg state.
     */
    @Override
    public void onDiggClick(String position) {
        if (isViewValid() && diggController.digg(true, false)) {
            eventParamHelper.put("like_by", "click_button");
            onDigg("detail_top");
            getDetailHost().updateDiggState(article.mUserDigg);
        }
    }

    @Override
    public void onWriteCommentClick(String position) {
        writeComment("bottom_bar");
    }

    @Override
    public void onViewCommentClick(String position) {
        scrollToComments();
    }

    @Override
    public void onFavorClick(String position) {
        toggleFavor();
    }

    @Override
    public void onShareClick() {
        showShareDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR);
    }

    @Override
    public boolean isCommentDialogShowing() {
        return toolbarController != null ? toolbarController.isShowing() : false;
    }

    /**
     * Must be called before onCreateView, because parseArguments reads the article from this host.
     * Without a host the activity is finished.
     */
    @Override
    public void setDetailHost(DetailHost host) {
        hostRef = new WeakReference<>(host);
    }

    @Override
    public void onHostReady() {}

    @Override
    public void onSharePlatformClick(int platform) {
        shareToPlatform(platform, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON);
    }

    /**
     * Does nothing when there is no share helper or no article.
     */
    private void shareToPlatform(int platform, BaseDetailActionDialog.PagePosition position) {
        Article current = getArticle();
        if (shareHelper != null && current != null) {
            shareHelper.shareToPlatform(current, platform, position);
        }
    }

    @Override
    public boolean handleBackPress() {
        return onBackPressed();
    }

    /**
     * Null when no host was set or the host has been garbage-collected.
     */
    public DetailHost getDetailHost() {
        return hostRef != null ? hostRef.get() : null;
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        handleFullScreen(fullScreen);
    }

    /**
     * Reports only for pages opened from a notification while the fragment is added. The article
     * class defaults to gallery when empty. The duration between now and pushClickTime is dropped
     * when it is 0 or over 23000 ms, so 25000 is not sent while 1500 is. Exceptions are logged,
     * not thrown.
     */
    private void reportPushLoadTime(Article article) {
        if (article != null && isAdded() && fromNotification) {
            try {
                PushLoadEvent loadEvent = new PushLoadEvent();
                loadEvent.mArticleClass = TextUtils.isEmpty(article.mArticleClass) ? "gallery" : article.mArticleClass;
                long duration = getDuration(System.currentTimeMillis(), pushClickTime);
                if (duration <= MAX_PUSH_LOAD_DURATION && duration != 0L) {
                    loadEvent.mDuration = duration;
                    loadEvent.mToDomReady = duration;
                    EventSender.send(activityContext, loadEvent);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * The order matters here. diggController, created in onCreate, gets the batch manager;
     * parseArguments must succeed before anything reads article; commentEnabled and
     * impressionTracker must exist before initDetailViews. initViews and initResources prepare the
     * sizes and inflater that initDetailViews uses. The SubscribeManager and EventBus
     * registrations made here are removed in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(com.ss.android.article.pagenewark.R.layout.gif_detail_fragment, group, false);
        settings = AppConfig.getInstance();
        activityContext = getActivity();
        videoPlayer = VideoController.getInstance();
        batchActionManager = new BatchActionManager(activityContext, settings);
        diggController.setBatchActionManager(batchActionManager);
        toolbarController = new CommentActionHelper((AbsActivity) getActivity(), eventParamHelper, handler,
                batchActionManager, this, this);
        resources = activityContext.getResources();
        userSession = SocialAccountManager.getInstance();
        refreshing = false;
        firstResume = true;
        readHistoryManager = CacheManager.getInstance(activityContext);
        View view;
        // Without arguments or a host article the page cannot show anything, so the activity
        // finishes and no view is returned.
        if (!parseArguments()) {
            getActivity().finish();
            view = null;
        } else {
            commentEnabled = AppConfig.getInstance().isNewCommentBarEnabled();
            if (commentEnabled) {
                commentHint = RemoteSettings.getInstance().commentSettings.getCommentHint();
                if (TextUtils.isEmpty(commentHint)) {
                    commentHint = getString(com.ss.android.ad.R.string.write_comment);
                }
                // The account listener is only registered when the new comment bar is on, since
                // onAccountRefresh only redraws that bar's avatar.
                SocialAccountManager.getInstance().addAccountListener(this);
            }
            commentListController = new CommentListController(this, article, this, logExtra);
            commentListController.init();
            impressionTracker = new ImpressionTracker();
            impressionItem = new ImpressionItem() {
                @Override
                public String getKey() {
                    return String.valueOf(GifDetailFragment.this.article.mGroupId);
                }

                @Override
                public int getType() {
                    // Impression type 2 is the value this page reports for itself.
                    return 2;
                }

                @Override
                public JSONObject getExtra() {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("group_id", GifDetailFragment.this.article.mGroupId);
                        extra.put("item_id", GifDetailFragment.this.article.mItemId);
                        extra.put("aggr_type", GifDetailFragment.this.article.mAggrType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        extra = null;
                    }
                    return extra;
                }
            };
            // A true argument value sticks; otherwise the setting decides.
            if (!hwAccelerationDisabled) {
                hwAccelerationDisabled = settings.isHwAccelerationDisabled();
            }
            imageAdWidth = getResources().getDisplayMetrics().widthPixels - getResources()
                    .getDimensionPixelOffset(com.ss.android.article.pagenewark.R.dimen.detail_image_ad_margin_left)
                    - getResources()
                    .getDimensionPixelOffset(com.ss.android.article.pagenewark.R.dimen.detail_image_ad_margin_right);
            // initViews computes the thumbnail and video sizes and initResources creates the
            // inflater; initDetailViews needs both.
            initViews();
            initResources();
            initDetailViews(rootView);
            shareHelper = new ShareDialogHelper((AbsActivity) getActivity(), eventParamHelper, batchActionManager, 200);
            shareHelper.setActionListener((ActionListener) this);
            shareHelper.setArticle(article);
            shareHelper.setLogExtra(logExtra);
            shareHelper.setDetailActionListener((DetailActionListener) this);
            SubscribeManager.getInstance().addListener(this);
            EventBus.a().a(this);
            view = rootView;
        }
        return view;
    }

    /**
     * Returns true only when arguments exist and the host already holds an article. It copies
     * launch flags and the log extra into fields, seeds the event params with the article, and
     * records the starting ids.
     */
    boolean parseArguments() {
        boolean parsed = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            DetailHost host = getDetailHost();
            if (host != null && host.getArticle() != null) {
                article = host.getArticle();
                diggController.setArticle(article);
                EventParamUtils.putArticleParams(eventParamHelper, article);
                detailInfo = host.getDetailInfo();
                hwAccelerationDisabled = arguments.getBoolean("bundle_no_hw_acceleration", false);
                fromNotification = arguments.getBoolean("from_notification", false);
                pushClickTime = arguments.getLong("TIME_PUSH_CLICK", 0L);
                category = arguments.getString("category");
                // view_comments asks for the comment list to be shown once loading completes. The
                // group and comment ids recorded below are matched in loadContent.
                boolean viewComments = arguments.getBoolean("view_comments", false);
                jumpToComment = arguments.getBoolean("is_jump_comment", false);
                // stay_tt is read only when present. A value of 0 also brings the previous task id
                // and intent.
                if (arguments.containsKey("stay_tt")) {
                    stayTt = arguments.getInt("stay_tt");
                    if (stayTt == 0) {
                        previousTaskId = arguments.getInt("previous_task_id");
                        previousTaskIntent = arguments.getString("previous_task_intent");
                    }
                }
                logExtra = arguments.getString("log_extra");
                viewSingleId = arguments.getBoolean("view_single_id", false);
                initialGroupId = article.mGroupId;
                initialItemId = article.mItemId;
                initialAggrType = article.mAggrType;
                detailType = article.mDetailType;
                // Needs activityContext, which onCreateView sets before calling parseArguments.
                checkVideoDetailType();
                if (viewComments && article != null) {
                    commentGroupId = article.mGroupId;
                    if (article.mComment != null) {
                        commentId = article.mComment.mId;
                    }
                }
                if (arguments.containsKey("detail_source")) {
                    detailSource = arguments.getString("detail_source");
                }
                // The raw log_extra string is also put into the event params under log_extra_v1.
                eventParamHelper.put("log_extra_v1", logExtra);
                continueVideo = arguments.getBoolean("video_continue", false);
                parsed = true;
            }
        }
        return parsed;
    }

    /**
     * Computes the three-column thumbnail size. width is (screen width minus padding) / 3, raised
     * to at least item_image_width and capped at item_image_max_width. For example, with a 1080 px
     * screen, 60 px padding, a 300 px minimum and a 400 px cap, the width is 340.
     */
    protected void initViews() {
        computeVideoSize(article);
        needsRefresh = false;
        toolbarController.setListener(this);
        relatedHelper = new ArticleActionHelper(activityContext, this, settings, false);
        refreshCount++;
        videoAutoPlay = settings.isVideoAutoPlay();
        customViewContainer = (FrameLayout) rootView.findViewById(com.ss.android.article.pagenewark.R.id.customview_layout);
        rootView.setBackgroundResource(com.ss.topbuzz.image.R.color.white);
        Resources res = getResources();
        int maxImageWidth = res.getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.item_image_max_width);
        int imageHeight = res.getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.item_image_height);
        int imageWidth = res.getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.item_image_width);
        int widthPixels = res.getDisplayMetrics().widthPixels;
        int imagePadding = res.getDimensionPixelOffset(com.ss.android.article.pagenewark.R.dimen.item_image_total_padding);
        int adPadding = res.getDimensionPixelOffset(com.ss.android.article.pagenewark.R.dimen.item_ad_total_padding);
        int width = (widthPixels - imagePadding) / 3;
        if (width < imageWidth) {
            width = imageWidth;
        }
        thumbWidth = width <= maxImageWidth ? width : maxImageWidth;
        // Keeps the item_image aspect ratio with integer division. For example, 340 * 200 / 300 =
        // 226.
        thumbHeight = thumbWidth * imageHeight / imageWidth;
        contentWidth = widthPixels - adPadding;
        fullWidth = contentWidth;
    }

    public Article getArticle() {
        return article;
    }

    public boolean onBackPressed() {
        return interceptBackPressed();
    }

    @Override
    public boolean interceptBackPressed() {
        // The video player gets the back press first. The base fragment sees it only when the
        // player does not consume it.
        return videoPlayer.onBackPressed() ? true : super.interceptBackPressed();
    }

    /**
     * Comment-detail results are tried first, then social login results (which schedule an account
     * refresh for the next onResume), and finally request code 1003 tells the comment helper that
     * login finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!CommentDetailResultHandler.handleResult(requestCode, resultCode, data, commentController, getArticle(),
                getDetailHost())) {
            if (SocialResultHandler.handleResult(requestCode, resultCode, data)) {
                pendingAccountRefresh = true;
            } else if (requestCode == 1003) {
                toolbarController.onLoginResult();
            }
        }
    }

    /**
     * The first resume sends the detail enter events, reports push load time and calls
     * loadContent. Later resumes clear the related-feed cache saved under this article's key and
     * re-run onContentLoaded when the player asks to resume. A stay interval opens here only if
     * content has already loaded.
     */
    @Override
    public void onResume() {
        // Captured before super.onResume so the adapter and stay checks below use the same views
        // object.
        DetailViews views = detailViews;
        super.onResume();
        sessionKey = settings.getSessionKey();
        if (firstResume) {
            firstResume = false;
            DetailEnterEvent enterEvent = new DetailEnterEvent();
            enterEvent.mPosition = "detail";
            sendEvent(enterEvent, null, null, true);
            EventSender.send(BaseApplication.getInstance(), enterEvent.toV3(eventParamHelper));
            reportPushLoadTime(article);
            loadContent();
        } else {
            // The type-3 feed cache under this article's key is written by saveRelatedFeed before
            // a related activity opens. Coming back clears it.
            if (!settings.getFeedCache(3, article.getKey()).items.isEmpty()) {
                settings.clearFeedCache(3, article.getKey());
            }
            if (videoPlayer.shouldResume()) {
                onContentLoaded(detailViews, article);
            }
        }
        styleMode = settings.getStyleMode();
        if (infoLoader != null) {
            infoLoader.resume();
        }
        if (views != null) {
            views.commentAdapter.onResume();
        }
        Article current = article;
        long currentAdId = adId;
        // Stay timing restarts only for loaded content. Otherwise all three stay fields are reset
        // so a later startStayTimer or bindArticle opens the interval.
        if (current != null && views != null && views.contentLoaded) {
            stayStartTime = System.currentTimeMillis();
            lastReportedItem = new ItemIdInfo(current.mGroupId, current.mItemId, current.mAggrType);
            stayAdId = currentAdId;
        } else {
            stayStartTime = 0L;
            lastReportedItem = null;
            stayAdId = 0L;
        }
        if (current != null) {
            notifyArticleChanged(current);
        }
        if (pendingAccountRefresh) {
            SocialAccountManager.getInstance().refreshAccount(getActivity());
        }
        pendingAccountRefresh = false;
        if (videoPlayer != null) {
            videoPlayer.onResume(activityContext);
        }
        if (impressionTracker != null) {
            impressionTracker.resume();
        }
    }

    /**
     * Pauses the player, reports the stay time only if the timed item is still the current
     * article's group, and then resets the stay fields. It flushes read time and related-item
     * stays, and pauses impressions. Settings are saved on every pause.
     */
    @Override
    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause(activityContext);
        }
        DetailViews views = detailViews;
        Article current = article;
        if (views != null && current != null && views.contentLoaded && lastReportedItem != null
                && current.mGroupId == lastReportedItem.mGroupId) {
            reportStayTime();
        }
        stayStartTime = 0L;
        lastReportedItem = null;
        stayAdId = 0L;
        settings.saveSettings();
        if (views != null) {
            views.commentAdapter.onPause();
            if (!getActivity().isFinishing()) {
                // Message 10011 is delivered two minutes later through handleMsg, which offers it
                // to toolbarController first. It is not posted when the activity is finishing.
                handler.sendEmptyMessageDelayed(10011, 120000L);
            }
        }
        super.onPause();
        reportReadTime();
        reportRelatedStays();
        if (impressionTracker != null) {
            impressionTracker.pause();
        }
    }

    /**
     * The player is released completely only when the activity is finishing, so a stop for
     * backgrounding keeps it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (detailViews != null && detailViews.commentAdapter != null) {
            detailViews.commentAdapter.onStop();
        }
        if (infoLoader != null) {
            infoLoader.stop();
        }
        if (videoPlayer != null && getActivity().isFinishing()) {
            videoPlayer.release(true);
        }
    }

    /**
     * Closes any open read interval and sends the total in seconds. For example, an interval open
     * from 10000 to 13500 plus an earlier 2000 gives 5500 ms, which is sent as 5.5. A zero total
     * sends nothing.
     */
    private void reportReadTime() {
        if (readStartTime > 0L) {
            totalReadTime += System.currentTimeMillis() - readStartTime;
            readStartTime = 0L;
        }
        if (totalReadTime > 0L) {
            ReadStayEvent stayEvent = new ReadStayEvent();
            stayEvent.mStayTime = totalReadTime / 1000.0;
            sendEvent(stayEvent, null, null, true);
            totalReadTime = 0L;
        }
    }

    /**
     * Reports only keys that Article.isArticleKey accepts, then clears both maps so the next
     * visibility pass starts from scratch.
     */
    private void reportRelatedStays() {
        if (!stayRecords.isEmpty()) {
            for (String key : stayRecords.keySet()) {
                if (Article.isArticleKey(key)) {
                    reportRelatedStay(key);
                }
            }
            stayRecords.clear();
            viewedFlags.clear();
        }
    }

    /**
     * Closes the record's open interval and sends v1 (seconds) and v3 (milliseconds) stay events
     * for the related article. For example, start 1000 and now 4000 with a prior total of 2000 and
     * max of 1500 gives total 5000 and max 3000. Records without a RelatedViewHolder tag or with a
     * zero total are skipped, and exceptions are ignored.
     */
    private void reportRelatedStay(String key) {
        StayRecord record = stayRecords.get(key);
        if (record.startTime > 0L) {
            record.totalDuration += System.currentTimeMillis() - record.startTime;
            record.maxDuration = Math.max(record.maxDuration, System.currentTimeMillis() - record.startTime);
            record.startTime = 0L;
        }
        RelatedViewHolder holder;
        if (record.tag instanceof RelatedViewHolder) {
            holder = (RelatedViewHolder) record.tag;
        } else {
            holder = null;
        }
        if (holder != null && record.totalDuration > 0L) {
            try {
                RelatedStayEvent stayEvent = new RelatedStayEvent();
                Map<String, Object> map = new HashMap<>();
                stayEvent.mStayTime = record.totalDuration / 1000.0;
                stayEvent.mMaxStayTime = record.maxDuration / 1000.0;
                map.put("View Section", "Related");
                map.put("Group ID", String.valueOf(holder.article.mGroupId));
                map.put("Item ID", String.valueOf(holder.article.mItemId));
                map.put("Aggr Type", holder.article.mAggrType);
                JSONObject extra = new JSONObject(holder.article.mLogExtra);
                sendEvent(stayEvent, map, extra, false);
                EventParams helper = new EventParams(eventParamHelper, RelatedViewHolder.class);
                helper.put("enter_from", "click_related");
                EventParamUtils.putArticleParams(helper, holder.article);
                // The current article is added as the parent of the related item, whose own params
                // were put just above.
                EventParamUtils.putParentArticleParams(helper, article);
                RelatedStayEventV3 v3Event = stayEvent.toV3Event(helper);
                v3Event.mDuration = record.totalDuration;
                v3Event.mMaxDuration = record.maxDuration;
                sendEvent(v3Event, map, extra, false);
            } catch (Exception e) {}
        }
    }

    /**
     * Impressions are saved before the adapter and loader are torn down. The subscribe, EventBus
     * and impression registrations made while creating the view are removed here.
     */
    @Override
    public void onDestroy() {
        saveImpressions();
        DetailViews views = detailViews;
        if (views != null) {
            views.commentAdapter.onDestroy();
        }
        if (infoLoader != null) {
            infoLoader.destroy();
        }
        if (detailViews != null && detailViews.headerViews != null) {
            detailViews.headerViews.onDestroy();
        }
        super.onDestroy();
        SubscribeManager.getInstance().removeListener(this);
        EventBus.a().c(this);
        if (impressionTracker != null) {
            ImpressionManager.getInstance().unregister(impressionTracker.getRecorder());
        }
    }

    /**
     * When the timed item differs from the current article's group, the old stay is reported and a
     * new interval opens. When it is the same group, an interval already running keeps its start
     * time. Nothing happens while the fragment is inactive.
     */
    void startStayTimer(DetailViews views) {
        if (views != null) {
            Article current = article;
            if (isActive() && current != null) {
                if (lastReportedItem == null || lastReportedItem.mGroupId != current.mGroupId) {
                    reportStayTime();
                    stayStartTime = 0L;
                    lastReportedItem = new ItemIdInfo(current.mGroupId, current.mItemId, current.mAggrType);
                }
                stayAdId = adId;
                if (stayStartTime <= 0L) {
                    stayStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Sends the elapsed stay as v1 seconds and as a v3 event. A negative elapsed value, for
     * example after a clock change, is clamped to 0. 12345 ms is sent as 12.345. The fields are
     * not cleared here; callers reset them.
     */
    void reportStayTime() {
        if (lastReportedItem != null && lastReportedItem.mGroupId > 0L && stayStartTime > 0L) {
            long elapsed = System.currentTimeMillis() - stayStartTime;
            long duration = elapsed >= 0L ? elapsed : 0L;
            DetailStayEvent stayEvent = new DetailStayEvent();
            stayEvent.mStayTime = duration / 1000.0;
            sendEvent(stayEvent, null, null, true);
            EventSender.send(BaseApplication.getInstance(), stayEvent.toV3Event(eventParamHelper));
        }
    }

    /**
     * Sets the night flag on the views and re-themes the headers. Both footer dividers are painted
     * with comment_line if they exist. loadContent always passes false.
     */
    void applyTheme(DetailViews views, boolean nightMode) {
        if (views != null) {
            views.nightMode = nightMode;
            views.headerViews.applyTheme();
            if (views.footer.topDivider != null) {
                views.footer.topDivider.setBackgroundResource(com.ss.android.media.R.color.comment_line);
            }
            if (views.footer.bottomDivider != null) {
                views.footer.bottomDivider.setBackgroundResource(com.ss.android.media.R.color.comment_line);
            }
        }
    }

    /**
     * Rebuilt from the detailSource JSON string on each call. updateDetailSource changes that
     * string after an in-place switch.
     */
    @Override
    public StatisticParams getSourceParam() {
        ViewSourceParam sourceParam = new ViewSourceParam();
        sourceParam.combineJsonObject(detailSource);
        return sourceParam;
    }

    /**
     * Uses the current article's params, or the starting ids when there is none. Unlike
     * buildItemParam, it also merges the log extra.
     */
    private StatisticParams buildArticleParam() {
        ArticleParam articleParam = new ArticleParam();
        if (article != null) {
            articleParam.combineEvent(article.getEventParams());
        } else {
            articleParam.mGroupId = String.valueOf(initialGroupId);
            articleParam.mItemId = String.valueOf(initialItemId);
            articleParam.mAggrType = initialAggrType;
        }
        articleParam.combineJsonObject(logExtra);
        return articleParam;
    }

    /**
     * With asView true it returns a ViewParam whose view is detail_top after a top-bar like
     * (onDigg stores action_position) and Detail otherwise. With false it returns a
     * ViewSourceParam with source Detail. Both merge the article params with a prefix.
     */
    @Override
    public StatisticParams getViewParam(boolean asView) {
        ObservableParams params;
        if (asView) {
            ViewParam viewParam = new ViewParam();
            String position = eventParamHelper.get(String.class, "action_position", 2);
            if (position != null && position.equals("detail_top")) {
                viewParam.mView = "detail_top";
            } else {
                viewParam.mView = "Detail";
            }
            viewParam.mergeArticleParamsToViewWithPrefix(buildArticleParam(), true);
            params = viewParam;
        } else {
            ViewSourceParam sourceParam = new ViewSourceParam();
            params = sourceParam;
            sourceParam.mSource = "Detail";
            sourceParam.mergeArticleParamsToViewWithPrefix(buildArticleParam(), false);
        }
        return params;
    }

    /**
     * Source, view and article params merged for the comment adapter and video player. It is
     * rebuilt after info loads and after source changes.
     */
    private StatisticParams buildCommentParam() {
        CommentParam commentParam = new CommentParam();
        commentParam.combineEvent(getSourceParam(), getViewParam(true), buildArticleParam());
        return commentParam;
    }

    private StatisticParams buildItemParam() {
        ArticleParam articleParam = new ArticleParam();
        if (article != null) {
            articleParam.combineEvent(article.getEventParams());
        } else {
            articleParam.mGroupId = String.valueOf(initialGroupId);
            articleParam.mItemId = String.valueOf(initialItemId);
            articleParam.mAggrType = initialAggrType;
        }
        return articleParam;
    }

    /**
     * With no article the event gets the page item params; with an article it gets that article's
     * params.
     */
    @Override
    public void logEvent(StatisticEvent event, Article article, Map<String, Object> map) {
        if (article == null) {
            sendEvent(event, map, null, true);
        } else {
            sendArticleEvent(event, article, map, null, true);
        }
    }

    /**
     * Merges the source, view and item params, then the extra map and JSON, and optionally the log
     * extra string, in that order, before sending.
     */
    private void sendEvent(StatisticEvent event, Map<String, Object> map, JSONObject extra, boolean withLogExtra) {
        event.combineEvent(getSourceParam(), getViewParam(true), buildItemParam());
        event.combineMap(map);
        event.combineJsonObject(extra);
        if (withLogExtra) {
            event.combineJsonObject(logExtra);
        }
        EventSender.send(activityContext, event);
    }

    /**
     * Like sendEvent, but the event takes the given article's params instead of the page's item
     * params.
     */
    private void sendArticleEvent(StatisticEvent event, Article article, Map<String, Object> map,
            JSONObject extra, boolean withLogExtra) {
        event.combineEvent(getSourceParam(), getViewParam(true));
        if (article != null) {
            event.combineEvent(article.getEventParams());
        }
        event.combineMap(map);
        event.combineJsonObject(extra);
        if (withLogExtra) {
            event.combineJsonObject(logExtra);
        }
        EventSender.send(activityContext, event);
    }

    /**
     * Tells the host about every count or flag change so its toolbar stays in sync.
     */
    void notifyArticleChanged(Article article) {
        if (article != null) {
            DetailHost host = getDetailHost();
            if (host != null) {
                host.onArticleUpdated(article);
            }
        }
    }

    /**
     * Sends the view-comment event, carrying the count when it is not negative, and scrolls to the
     * comment area in mode 1. When there are no comments and commenting is allowed, it also opens
     * the write dialog.
     */
    public void scrollToComments() {
        ViewCommentEvent viewCommentEvent = new ViewCommentEvent();
        if (article != null && article.mCommentCount >= 0) {
            viewCommentEvent.mArticleCommentCount = article.mCommentCount;
        }
        sendEvent(viewCommentEvent, null, null, true);
        scrollToComment(false, 1, false);
        if (article.mCommentCount == 0 && !article.mBanComment) {
            writeComment("bottom_bar");
        }
    }

    /**
     * Creates the inflater, an 8-entry info cache and the info loader, and reads the style,
     * density, deleted text and ad flag. It must run before initDetailViews, which inflates with
     * this inflater.
     */
    void initResources() {
        Context context = activityContext;
        inflater = LayoutInflater.from(context);
        styleMode = settings.getStyleMode();
        density = context.getResources().getDisplayMetrics().density;
        backgroundColor = com.ss.android.media.R.color.activity_bg_color;
        infoCache = new InfoLRUCache<>(8, 8);
        infoLoader = new AsyncLoader<>(4, 1, infoCallback);
        deletedText = activityContext.getString(com.ss.android.ad.R.string.info_article_deleted);
        deletedHtml = "<p style=\"text-align: center\">" + deletedText + "</p>";
        adEnabled = settings.isAdEnabled();
    }

    /**
     * Builds the DetailViews: footer, three headers in order, click wiring, adapter, comment
     * controller and scroll listener. It stores them as the root view's tag and assigns
     * detailViews last. The header order matters, because scrollToComment counts header views to
     * find the comment area.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initDetailViews(View view) {
        DetailViews views = new DetailViews();
        views.listView = (ListView) view.findViewById(com.ss.android.article.pagenewark.R.id.bottom_listview);
        if (settings.isWebDebugEnabled()) {
            WebViewUtils.setDebuggingEnabled(true);
        }
        sessionKey = settings.getSessionKey();
        // The scroll listener finds the views through this tag on rootView.
        view.setTag(views);
        eventParamHelper.put("position", "detail");
        eventParamHelper.put("click_by", "detail_page_comment_list");
        views.commentAdapter = new CommentAdapter(activityContext, eventParamHelper, this, impressionTracker,
                impressionItem);
        views.commentAdapter.setArticle(getArticle());
        views.commentAdapter.setEventParams(buildCommentParam());
        // Starts true so the first scrollToComment call clears it instead of calling
        // resetCommentScroll.
        views.commentAdapter.scrolledByUser = true;
        View footerView = inflater.inflate(com.ss.android.article.pagenewark.R.layout.ss_new_comment_footer,
                views.listView, false);
        View footerContent = footerView.findViewById(com.ss.android.article.pagenewark.R.id.ss_footer_content);
        views.footer = new CommentFooter(footerContent);
        // Hidden until loadMoreComments shows its loading state. The footer row is added as not
        // selectable.
        views.footer.hide();
        views.listView.addFooterView(footerView, null, false);
        View videoHeader = inflater.inflate(com.ss.android.article.pagenewark.R.layout.detail_gif_header_layout,
                views.listView, false);
        View infoHeader = inflater.inflate(DetailImageHelper.getHeaderLayout(), views.listView, false);
        View secondHeader = inflater.inflate(com.ss.android.article.pagenewark.R.layout.detail_info_second_header,
                views.listView, false);
        views.headerViews = new DetailHeaderViews(getActivity(), inflater, videoHeader, infoHeader, secondHeader,
                thumbWidth, thumbHeight, contentWidth, fullWidth, imageAdWidth, commentEnabled);
        views.headerViews.titleView.setText(article.mTitle);
        views.headerViews.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifDetailFragment.this.replayVideo();
            }
        });
        // Visibility 8 (GONE) for an empty title and 0 (VISIBLE) otherwise.
        ViewUtils.setVisibility(views.headerViews.titleView, StringUtils.isEmpty(article.mTitle) ? 8 : 0);
        views.headerViews.sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the source's profile only after header info with a subscription source has
                // loaded. The navigation waits for the view params observable to emit on the main
                // thread.
                if (GifDetailFragment.this.detailViews != null && GifDetailFragment.this.detailViews.headerViews != null
                        && GifDetailFragment.this.detailViews.headerViews.articleInfo != null) {
                    SubscribeInfo source = GifDetailFragment.this.detailViews.headerViews.articleInfo.subscribeInfo;
                    if (source != null) {
                        GifDetailFragment.this.getViewParam(false).getObservable().a(AndroidSchedulers.a())
                                .a(new Observer() {
                            @Override
                            public void onNext(Object value) {
                                onParamsReady((JSONObject) value);
                            }

                            @Override
                            public void onCompleted() {}

                            @Override
                            public void onError(Throwable e) {}

                            public void onParamsReady(JSONObject params) {
                                ProfileNavigator.getInstance()
                                        .openProfile(GifDetailFragment.this.activityContext, source.getId(),
                                        source.getName(), source.getAvatarUrl(), "detail_page_source",
                                        "detail", GifDetailFragment.this.eventParamHelper);
                            }
                        });
                    }
                }
            }
        });
        // Disables the button and flips its look right away, then asks SubscribeManager for the
        // opposite of the current following state. onSubscribeResult turns the button back on and
        // fixes the look.
        views.headerViews.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                boolean follow = true;
                DetailViews current = GifDetailFragment.this.detailViews;
                if (current != null) {
                    ArticleInfo info = current.headerViews.articleInfo;
                    if (info != null && info.subscribeInfo != null) {
                        button.setEnabled(false);
                        GifDetailFragment.this.updateFollowButton(!info.following);
                        SubscribeManager.getInstance()
                                .subscribe(GifDetailFragment.this.batchActionManager, info.following ? false : follow,
                                info.subscribeInfo, new SubscribeManager.SubscribeCallback() {
                            @Override
                            public void onResult(boolean success, long id, boolean subscribed) {
                                GifDetailFragment.this.onSubscribeResult(success, subscribed, "NatantView");
                            }
                        });
                    }
                }
            }
        });
        // One listener for both buttons, ignoring repeat clicks within 350 ms. The host's digg
        // state is updated only when the controller accepts the change.
        DebouncedClickListener actionClickListener = new DebouncedClickListener(350L) {
            @Override
            public void onDebouncedClick(View v) {
                if (GifDetailFragment.this.detailViews != null && GifDetailFragment.this.detailViews.headerViews != null) {
                    if (v == GifDetailFragment.this.detailViews.headerViews.diggButton) {
                        GifDetailFragment.this.eventParamHelper.put("like_by", "click_button");
                        if (GifDetailFragment.this.diggController.digg(true, false)) {
                            GifDetailFragment.this.onDigg("detail");
                            GifDetailFragment.this.getDetailHost().updateDiggState(GifDetailFragment.this.article.mUserDigg);
                        }
                    } else if (v == GifDetailFragment.this.detailViews.headerViews.buryButton
                            && GifDetailFragment.this.diggController.bury(false)) {
                        GifDetailFragment.this.onBury();
                        GifDetailFragment.this.getDetailHost().updateDiggState(GifDetailFragment.this.article.mUserDigg);
                    }
                }
            }
        };
        views.headerViews.diggButton.setOnClickListener(actionClickListener);
        views.headerViews.buryButton.setOnClickListener(actionClickListener);
        // The digg controller also gets the root view, along with both buttons.
        diggController.bindViews(views.headerViews.diggButton, views.headerViews.buryButton, view);
        views.headerViews.diggButton.setSelected(article.mUserDigg);
        // A positive count is formatted for display; zero or less shows the empty label.
        views.headerViews.diggButton.setText(article.mDiggCount > 0
                ? CountFormatter.format(activityContext, article.mDiggCount)
                : activityContext.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
        views.headerViews.buryButton.setSelected(article.mUserBury);
        views.headerViews.buryButton.setText(article.mBuryCount > 0
                ? CountFormatter.format(activityContext, article.mBuryCount)
                : activityContext.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
        // Only when the new comment bar is off does the header's write-comment view send its own
        // click event before opening the dialog.
        if (!commentEnabled && views.headerViews.writeCommentView != null) {
            View.OnClickListener writeCommentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GifDetailFragment.this.sendEvent(new WriteCommentClickEvent(), null, null, true);
                    GifDetailFragment.this.writeComment("article_bottom");
                }
            };
            views.headerViews.writeCommentView.setOnClickListener(writeCommentListener);
        }
        if (views.headerViews.commentHeader != null) {
            views.headerViews.commentHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GifDetailFragment.this.writeComment("comment_list_top");
                }
            });
        }
        // Headers go in the order video, info, second, and are not selectable. The adapter is set
        // after them.
        views.listView.addHeaderView(videoHeader, null, false);
        views.listView.addHeaderView(infoHeader, null, false);
        views.listView.addHeaderView(secondHeader, null, false);
        views.listView.setAdapter(views.commentAdapter);
        // setNestedScrollingEnabled exists only from API 21, and the host decides the value.
        if (getDetailHost() != null && Build.VERSION.SDK_INT >= 21) {
            views.listView.setNestedScrollingEnabled(getDetailHost().isNestedScrollEnabled());
        }
        // Bound to the adapter, footer and write-comment view. reloadComments replaces it for
        // related articles.
        commentController = new CommentController(activityContext, article, views.commentAdapter, views.footer,
                views.headerViews.writeCommentView);
        views.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Ignores the view parameter and reads the DetailViews from the root view's tag, so it
            // returns null before initDetailViews sets the tag.
            private DetailViews findDetailViews(AbsListView view) {
                DetailViews found = null;
                if (GifDetailFragment.this.rootView != null) {
                    Object tag = GifDetailFragment.this.rootView.getTag();
                    found = tag instanceof DetailViews ? (DetailViews) tag : null;
                }
                return found;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DetailViews current = findDetailViews(view);
                if (current != null) {
                    if (!current.commentAdapter.scrolledByUser) {
                        current.commentAdapter.scrolledByUser = true;
                    }
                    GifDetailFragment.this.commentListController.scrollListener.onScrollStateChanged(view, scrollState);
                    // State 0 is idle, which ends the current FPS sampling window.
                    if (scrollState == 0) {
                        GifDetailFragment.this.resetFpsSampling();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called on every scroll event. startFpsMonitor's 30 s throttle keeps restarts
                // rare.
                GifDetailFragment.this.startFpsMonitor("detail_gif");
                DetailViews current = findDetailViews(view);
                if (current != null) {
                    GifDetailFragment.this.commentListController.scrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                    GifDetailFragment.this.updateReadTimer(current);
                    GifDetailFragment.this.checkRelatedVisibility(current);
                    GifDetailFragment.this.checkAdVisibility(current);
                    // Reaching the last item pages in more comments. A list made only of headers
                    // and footers, for example 3 headers plus 1 footer with 4 items, is skipped.
                    // Loading also needs a network, a controller with more pages and no load
                    // already running.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (view instanceof ListView) {
                            ListView listView = (ListView) view;
                            if (totalItemCount <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
                                return;
                            }
                        }
                        if (NetworkUtils.isNetworkAvailable(GifDetailFragment.this.activityContext)
                                && GifDetailFragment.this.commentController != null
                                && GifDetailFragment.this.commentController.hasMore()
                                && !GifDetailFragment.this.commentController.isLoading()) {
                            GifDetailFragment.this.loadMoreComments();
                        }
                    }
                }
            }
        });
        DetailImageHelper.setImageClickListener(views.headerViews.imageContainer, imageClickListener);
        detailViews = views;
    }

    /**
     * Turns the follow button back on, records the subscription on the article, and reverts the
     * optimistic button flip when the call failed. It sends follow or unfollow events according to
     * the returned state, even on failure.
     */
    private void onSubscribeResult(boolean success, boolean subscribed, String section) {
        boolean follow = true;
        DetailViews views = detailViews;
        if (views != null) {
            ArticleInfo info = views.headerViews.articleInfo;
            if (info != null && info.subscribeInfo != null) {
                views.headerViews.followButton.setEnabled(true);
                // Stored as 1 or 0 from the returned state whether or not the call succeeded.
                article.mUserSubscription = subscribed ? 1 : 0;
                if (success) {
                    info.following = subscribed;
                } else {
                    updateFollowButton(subscribed ? false : follow);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("View Section", section);
                if (subscribed) {
                    FollowEvent followEvent = new FollowEvent();
                    followEvent.mSubscribeSourceId = String.valueOf(info.subscribeInfo.getId());
                    followEvent.mSource = (String) eventParamHelper.getValue("follow_position", 2);
                    logEvent(followEvent, null, map);
                    EventSender.send(BaseApplication.getInstance(), followEvent.toV3Event(eventParamHelper));
                } else {
                    UnfollowEvent unfollowEvent = new UnfollowEvent();
                    unfollowEvent.mSubscribeSourceId = String.valueOf(info.subscribeInfo.getId());
                    unfollowEvent.mSource = (String) eventParamHelper.getValue("follow_position", 2);
                    logEvent(unfollowEvent, null, map);
                    EventSender.send(BaseApplication.getInstance(), unfollowEvent.toV3Event(eventParamHelper));
                }
            }
        }
    }

    /**
     * Only jumps when the list is not GONE (8).
     */
    void scrollToTop() {
        if (detailViews != null && detailViews.listView != null && detailViews.listView.getVisibility() != 8) {
            detailViews.listView.setSelection(0);
            Logger.debug("DetailSection", "setSelection: 0 " + System.currentTimeMillis());
        }
    }

    /**
     * Resets the loaded flags, clears the comment list and binds the current article, falling back
     * to the starting group id. The scroll-to-comment flag is set at most once for the group named
     * in view_comments. The theme is always applied in day mode.
     */
    private void loadContent() {
        if (detailViews != null) {
            DetailViews views = detailViews;
            views.infoLoaded = false;
            views.contentLoaded = false;
            views.scrollToComment = false;
            views.commentAdapter.setCommentGroup((CommentGroup) null);
            views.commentAdapter.notifyDataSetChanged();
            Article current = article;
            long groupId = this.initialGroupId;
            views.headerViews.bindArticle(current);
            if (current != null) {
                groupId = current.mGroupId;
            }
            if (current != null && current.mGroupId == commentGroupId && commentGroupId > 0L && !commentJumpHandled) {
                commentJumpHandled = true;
                views.scrollToComment = true;
            }
            bindArticle(views, current, groupId, false, false);
            applyTheme(views, false);
            updateToolbarStyle();
        }
    }

    public int getToolbarStyle() {
        Article current = getArticle();
        return current == null ? 0 : current.getToolbarStyle();
    }

    /**
     * A deleted article makes the host finish and returns early. Otherwise the content is marked
     * loaded and the video started. After loading, the article is marked read if its read
     * timestamp is less than 60000 ms old, and a stay interval opens if none is running. Then the
     * headers are bound and info and comments are requested.
     */
    void bindArticle(DetailViews views, Article article, long groupId, boolean forceRefresh, boolean fromCache) {
        if (views != null) {
            long itemId = 0L;
            int aggrType = 0;
            if (article != null) {
                groupId = article.mGroupId;
                itemId = article.mItemId;
                aggrType = article.mAggrType;
            }
            DetailHost host = getDetailHost();
            // When the article is deleted but there is no host, onContentLoaded is skipped and the
            // rest still runs.
            if (article != null && article.mDeleted) {
                if (host != null) {
                    host.finishDetail();
                    return;
                }
            } else {
                onContentLoaded(views, article);
            }
            if (views.contentLoaded) {
                long currentTimeMillis = System.currentTimeMillis();
                if (article != null && currentTimeMillis - article.mReadTimestamp < 60000L) {
                    markRead(article);
                }
                if (stayStartTime <= 0L) {
                    stayStartTime = currentTimeMillis;
                    lastReportedItem = new ItemIdInfo(groupId, itemId, aggrType);
                }
            }
            views.headerViews.bindArticle(article);
            loadArticleInfo(article);
            loadComments(article);
            prepareCommentEvent(groupId);
        }
    }

    /**
     * Builds comment event params only when the host's comment target belongs to this group.
     */
    private void prepareCommentEvent(long groupId) {
        DetailHost host = getDetailHost();
        if (host != null && host.getCommentTarget() != null && host.getCommentTarget().groupId == groupId) {
            CommentParam commentParam = new CommentParam();
            commentParam.combineEvent(getSourceParam(), getViewParam(true), buildItemParam());
            commentParam.combineJsonObject(logExtra);
        }
    }

    /**
     * Starts a background fetch when the cached info is missing or older than 600000 ms, and only
     * when a network is available. For example, info fetched 9 minutes ago is reused and 11
     * minutes ago is refetched. The source is apn for pages opened from a notification, otherwise
     * detailSource.
     */
    void loadArticleInfo(Article article) {
        if (article != null) {
            ArticleInfo info = infoCache.get(article.mGroupId);
            long currentTimeMillis = System.currentTimeMillis();
            if (!(info != null && currentTimeMillis - info.fetchTime <= 600000L)
                    && NetworkUtils.isNetworkAvailable(activityContext)) {
                infoLoader.load(article.getKey(), article, fromNotification ? "apn" : detailSource, null);
            }
        }
    }

    /**
     * Stamps the read time on the article itself before recording it with CacheManager.
     */
    void markRead(Article article) {
        if (article != null) {
            article.mReadTimestamp = System.currentTimeMillis();
            CacheManager manager = CacheManager.getInstance(activityContext);
            if (manager != null) {
                manager.markRead(article);
            }
        }
    }

    /**
     * Runs on the loader worker with the current category and adId. Any throwable gives null,
     * which onArticleInfoLoaded treats as a failed load.
     */
    ArticleInfo fetchArticleInfo(String key, Article article, String source) {
        ArticleInfo info;
        if (article == null) {
            info = null;
        } else {
            String category = this.category;
            info = null;
            try {
                long currentAdId = adId;
                info = ArticleInfoFetcher.fetch(readHistoryManager, article, currentAdId, category, 0, source, null);
            } catch (Throwable e) {}
        }
        return info;
    }

    /**
     * Ignores empty content. A top-level post is added, counted and scrolled to in mode 1 with
     * afterPost true. A reply to replyTarget is added and counted without scrolling. Either way
     * the no-comment label is hidden and the host is told.
     */
    @Override
    public void onCommentPosted(CommentItem item) {
        if (!isDestroyed()) {
            DetailViews views = detailViews;
            if (views != null) {
                Article current = article;
                if (current != null && item != null && !StringUtils.isEmpty(item.mContent)) {
                    if (replyTarget == null) {
                        commentController.addComment(item);
                        current.mCommentCount++;
                        views.headerViews.showNoComment(false);
                        notifyArticleChanged(current);
                        scrollToComment(true, 1, true);
                    } else {
                        commentController.addReply(replyTarget, item);
                        current.mCommentCount++;
                        views.headerViews.showNoComment(false);
                        notifyArticleChanged(current);
                    }
                    replyTarget = null;
                }
            }
        }
    }

    @Override
    public void onCommentBarRefresh() {
        if (isAdded() && toolbarController != null) {
            toolbarController.refreshBar();
        }
    }

    /**
     * Drops results for any article other than the current one, for example after a related
     * switch. It caches the info with a fresh fetch time, copies each non-negative count and each
     * changed flag or non-empty URL onto the article, and saves changes unless the article is
     * deleted. A deleted article hides the video and ends the page; otherwise the headers, related
     * list, adapter and digg controller are rebound.
     */
    void onArticleInfoLoaded(ArticleInfo info, Article loaded) {
        if (!isDestroyed() && loaded != null && loaded == article) {
            if (info == null) {
                long groupId = loaded.mGroupId;
                if (Logger.isDebug()) {
                    ToastUtil.show("load info failed: " + groupId, 0);
                }
            } else {
                if (Logger.isDebug()) {
                    Logger.debug("DetailActivity", "onArticleInfoLoaded " + info.groupId);
                }
                DetailHost host = getDetailHost();
                info.fetchTime = System.currentTimeMillis();
                infoCache.put(info.groupId, info);
                DetailViews views = detailViews;
                boolean changed;
                if (info.diggCount >= 0 && loaded.mDiggCount != info.diggCount) {
                    loaded.mDiggCount = info.diggCount;
                    changed = true;
                } else {
                    changed = false;
                }
                if (info.buryCount >= 0 && loaded.mBuryCount != info.buryCount) {
                    loaded.mBuryCount = info.buryCount;
                    changed = true;
                }
                if (info.viewCount >= 0 && loaded.mViewCount != info.viewCount) {
                    loaded.mViewCount = info.viewCount;
                    changed = true;
                } else {
                    // When the view count is unchanged or negative, info keeps -1, as the share
                    // URL, display URL and title below keep null when not changed.
                    info.viewCount = -1;
                }
                if (info.recommendCount >= 0 && loaded.mRecommendCount != info.recommendCount) {
                    loaded.mRecommendCount = info.recommendCount;
                    changed = true;
                }
                if (info.readCount >= 0 && loaded.mReadCount != info.readCount) {
                    loaded.mReadCount = info.readCount;
                    changed = true;
                }
                if (info.likeCount >= 0 && loaded.mLikeCount != info.likeCount) {
                    loaded.mLikeCount = info.likeCount;
                    changed = true;
                }
                if (loaded.mUserDigg != info.userDigg) {
                    loaded.mUserDigg = info.userDigg;
                    changed = true;
                }
                if (loaded.mUserBury != info.userBury) {
                    loaded.mUserBury = info.userBury;
                    changed = true;
                }
                if (!StringUtils.isEmpty(info.shareUrl) && !info.shareUrl.equals(loaded.mShareUrl)) {
                    loaded.mShareUrl = info.shareUrl;
                    changed = true;
                } else {
                    info.shareUrl = null;
                }
                if (!StringUtils.isEmpty(info.displayUrl) && !info.displayUrl.equals(loaded.mDisplayUrl)) {
                    loaded.mDisplayUrl = info.displayUrl;
                    changed = true;
                } else {
                    info.displayUrl = null;
                }
                if (!StringUtils.isEmpty(info.displayTitle) && !info.displayTitle.equals(loaded.mDisplayTitle)) {
                    loaded.mDisplayTitle = info.displayTitle;
                    changed = true;
                } else {
                    info.displayTitle = null;
                }
                // A deleted article drops its comment count to 0. This alone does not mark the
                // info changed.
                if (info.deleted) {
                    loaded.mDeleted = true;
                    loaded.mCommentCount = 0;
                }
                if (info.banComment && !loaded.mBanComment) {
                    loaded.mBanComment = true;
                    changed = true;
                }
                if (!info.banComment && loaded.mBanComment) {
                    loaded.mBanComment = false;
                    changed = true;
                }
                if (info.toolbarStyle != loaded.mToolbarStyle) {
                    loaded.mToolbarStyle = info.toolbarStyle;
                    updateToolbarStyle();
                    changed = true;
                }
                if (changed && !info.deleted) {
                    CacheManager.getInstance(activityContext).updateArticleInfo(info);
                }
                notifyArticleChanged(loaded);
                // The deleted branch returns before the adapter and digg controller are rebound.
                if (views != null && article == loaded) {
                    if (loaded.mDeleted) {
                        hideVideo(views);
                        getDetailHost().finishDetail();
                        info.relatedItems.clear();
                        views.headerViews.showNoComment(false);
                        if (host != null) {
                            host.finishDetail();
                        }
                        return;
                    }
                    // relatedClickListener is passed down so each related row opens through the
                    // same handler.
                    views.headerViews.bindInfo(info, relatedClickListener, this);
                    views.headerViews.refreshViews();
                    views.headerViews.bindSource(info.subscribeInfo);
                    updateRelatedItems(info);
                    if (host != null) {
                        host.onInfoLoaded(true);
                    }
                }
                detailViews.commentAdapter.setArticle(article);
                detailViews.commentAdapter.setEventParams(buildCommentParam());
                diggController.setArticle(loaded);
                diggController.setArticleInfo(info);
            }
        }
    }

    /**
     * Style 0 shows the action bar and comment header, and loads comments if still needed. Style 1
     * keeps the action bar but hides and clears comments. Style 2 hides both and clears comments.
     * Other values change no views. The host is told the style in every case.
     */
    private void updateToolbarStyle() {
        if (getArticle() != null && detailViews != null) {
            switch (getToolbarStyle()) {
                case 0:
                    detailViews.headerViews.setActionBarVisibility(0);
                    detailViews.headerViews.setCommentHeaderVisibility(0);
                    if (!commentController.isLoading() && commentController.needsLoad()) {
                        loadComments(article);
                    }
                    break;
                case 1:
                    detailViews.footer.hide();
                    detailViews.headerViews.setActionBarVisibility(0);
                    detailViews.headerViews.setCommentHeaderVisibility(8);
                    detailViews.commentAdapter.setCommentGroup((CommentGroup) null);
                    detailViews.commentAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    detailViews.headerViews.setActionBarVisibility(8);
                    detailViews.headerViews.setCommentHeaderVisibility(8);
                    detailViews.footer.hide();
                    detailViews.commentAdapter.setCommentGroup((CommentGroup) null);
                    detailViews.commentAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            DetailHost host = getDetailHost();
            if (host != null) {
                host.onToolbarStyleChanged(getToolbarStyle());
            }
        }
    }

    /**
     * Styles 1 and 2 hide comments, so comment loading is skipped.
     */
    private boolean isCommentHidden() {
        int style = getToolbarStyle();
        return style == 1 || style == 2;
    }

    /**
     * An empty or missing list keeps the previous related items.
     */
    private void updateRelatedItems(ArticleInfo info) {
        if (info != null && !info.relatedItems.isEmpty()) {
            relatedItems.clear();
            relatedItems.addAll(info.relatedItems);
        }
    }

    /**
     * Wraps each related article as a feed item and each ad as a type-5 placeholder; other entries
     * become null. The result is stored as a type-3 feed cache under the current article's key,
     * with the clicked position. It returns null and saves nothing when there is no article, no
     * related list, or a negative position.
     */
    private String saveRelatedFeed(int position) {
        String key = null;
        if (article != null && !relatedItems.isEmpty() && position >= 0) {
            key = article.getKey();
            List<FeedItem> list = new ArrayList<>();
            for (RelatedItem item : relatedItems) {
                list.add(item.isArticle() ? new FeedItem("", "", 0L, item.article)
                        : item.isAd() ? new FeedItem(5, "", "", 0L) : null);
            }
            FeedCache feedCache = new FeedCache();
            feedCache.items = list;
            feedCache.position = position;
            this.settings.putFeedCache(feedCache, 3, key);
        }
        return key;
    }

    /**
     * Shows the loading footer and requests the next comment page, unless comments are hidden.
     * With no article the footer is hidden instead.
     */
    private void loadMoreComments() {
        DetailViews views = detailViews;
        if (views != null && !isCommentHidden()) {
            if (article == null) {
                views.footer.hide();
            } else {
                views.footer.showLoading();
                commentController.fetchComments().b(createCommentSubscriber());
                markChildrenReusable();
            }
        }
    }

    /**
     * Tags every visible row with item_reuse_tag set to TRUE.
     */
    public void markChildrenReusable() {
        if (detailViews != null && detailViews.listView != null) {
            int childCount = detailViews.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                detailViews.listView.getChildAt(i).setTag(com.ss.android.article.pagenewark.R.id.item_reuse_tag,
                        Boolean.TRUE);
            }
        }
    }

    /**
     * Read time runs while there is a video height and the fragment is active. The first time it
     * starts for a views object, a ReadStayEvent is sent once. When those conditions end, the open
     * interval is added to totalReadTime.
     */
    private void updateReadTimer(DetailViews views) {
        if (views != null && views.headerViews != null && article != null) {
            if (videoHeight > 0 && isActive()) {
                if (!views.stayEventSent) {
                    views.stayEventSent = true;
                    sendEvent(new ReadStayEvent(), null, null, true);
                }
                if (readStartTime <= 0L) {
                    readStartTime = System.currentTimeMillis();
                }
            } else if (readStartTime > 0L) {
                totalReadTime += System.currentTimeMillis() - readStartTime;
                readStartTime = 0L;
            }
        }
    }

    /**
     * Asks SubscribeManager again for the header source's state and stores it in the info before
     * redrawing the button.
     */
    @Override
    public void onSubscribeChanged(long id, boolean subscribed) {
        DetailViews views = detailViews;
        if (views != null) {
            ArticleInfo info = views.headerViews.articleInfo;
            if (info != null && info.subscribeInfo != null) {
                updateFollowButton(info.following = SubscribeManager.getInstance().isSubscribed(info.subscribeInfo.getId()));
            }
        }
    }

    /**
     * Selected state, label and color (c1 while following, c7 otherwise) all follow the given
     * value.
     */
    private void updateFollowButton(boolean following) {
        DetailViews views = detailViews;
        if (views != null) {
            views.headerViews.followButton.setSelected(following);
            views.headerViews.followButton.setText(following ? com.ss.android.ad.R.string.subscribe_following
                    : com.ss.android.ad.R.string.subscribe_follow);
            views.headerViews.followButton.setTextColor(ContextCompat.getColor(activityContext,
                    following ? com.ss.android.article.pagenewark.R.color.c1 : com.ss.android.article.pagenewark.R.color.c7));
        }
    }

    /**
     * Only for the new comment bar with an avatar view, and only after a successful refresh. A
     * logged-in user gets their avatar, anyone else the placeholder.
     */
    @Override
    public void onAccountRefresh(boolean success, int code) {
        if (commentEnabled && detailViews != null && detailViews.headerViews != null
                && detailViews.headerViews.avatarView != null && success) {
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                GlideImageLoader.loadCircleImage(getContext(), SocialAccountManager.getInstance().getAvatarUrl(),
                        detailViews.headerViews.avatarView,
                        com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
            } else {
                GlideImageLoader.loadCircleResource(getContext(),
                        Integer.valueOf(com.ss.android.article.pagenewark.R.drawable.headportrait_loading),
                        detailViews.headerViews.avatarView);
            }
        }
    }

    /**
     * The visible band runs from the top bar's bottom (bounds[1] + bounds[2]) to the bottom bar's
     * top. A child counts as visible when its top is above the band's bottom and its bottom is
     * below the band's top. For example, with the band at 200..1800, a 100 px child at y = 150 is
     * visible, since 150 > 100. Child i is paired with related entry i. Any exception ends the
     * pass silently.
     */
    private void checkRelatedVisibility(DetailViews views) {
        if (article != null && infoCache != null && infoCache.get(article.mGroupId) != null) {
            DetailHost host = getDetailHost();
            if (host != null) {
                try {
                    ArticleInfo info = infoCache.get(article.mGroupId);
                    int childCount = views.headerViews.relatedContainer.getChildCount();
                    int[] location = new int[2];
                    for (int i = 0; i < childCount; i++) {
                        int[] topBounds = host.getTopBarBounds();
                        int visibleTop = topBounds[1] + topBounds[2];
                        int visibleBottom = host.getBottomBarBounds()[1];
                        View child = views.headerViews.relatedContainer.getChildAt(i);
                        child.getLocationOnScreen(location);
                        RelatedItem item = info.relatedItems.get(i);
                        boolean visible;
                        if (location[1] < visibleBottom && location[1] > visibleTop - child.getHeight()) {
                            visible = true;
                        } else {
                            visible = false;
                        }
                        if (item.isArticle()) {
                            String key = item.article.getImpressionKey();
                            initViewedFlag(key, false);
                            // Acts only on a visibility flip: the new state is stored and the stay
                            // record is opened or closed.
                            if (!StringUtils.isEmpty(key) && visible != viewedFlags.get(key).booleanValue()) {
                                viewedFlags.remove(key);
                                viewedFlags.put(key, visible);
                                updateRelatedStay(key, child.getTag(), visible);
                            }
                        } else if (visible && item.isAd() && child instanceof DetailAdView) {
                            DetailAdView adView = (DetailAdView) child;
                            adView.checkImpression();
                            adView.onShow();
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Uses the same band as the related check. Each of the two header ads counts as shown when any
     * part of it is inside the band and its height is positive.
     */
    private void checkAdVisibility(DetailViews views) {
        if (views.headerViews != null) {
            DetailHost host = getDetailHost();
            if (host != null) {
                int[] topBounds = host.getTopBarBounds();
                int barTop = topBounds[1];
                int visibleTop = topBounds[2] + barTop;
                int visibleBottom = host.getBottomBarBounds()[1];
                DetailHeaderViews header = views.headerViews;
                View firstAd = views.headerViews.firstAdView;
                int[] firstLocation = new int[2];
                firstAd.getLocationOnScreen(firstLocation);
                if (firstLocation[1] < visibleBottom && firstLocation[1] + firstAd.getHeight() > visibleTop
                        && firstAd.getHeight() > 0) {
                    header.checkFirstAdImpression();
                    header.showFirstAd();
                }
                View secondAd = header.secondAdView;
                int[] secondLocation = new int[2];
                secondAd.getLocationOnScreen(secondLocation);
                if (!(secondLocation[1] >= visibleBottom || secondLocation[1] + secondAd.getHeight() <= visibleTop)
                        && secondAd.getHeight() > 0) {
                    header.checkSecondAdImpression();
                    header.showSecondAd();
                }
            }
        }
    }

    /**
     * Becoming visible opens an interval, creating a record that keeps the row's tag on first
     * sight. Becoming hidden adds the interval to the total and updates the maximum. For example,
     * start 5000 and now 7000 adds 2000.
     */
    private void updateRelatedStay(String key, Object tag, boolean visible) {
        if (visible) {
            if (stayRecords.containsKey(key)) {
                stayRecords.get(key).startTime = System.currentTimeMillis();
            } else {
                StayRecord record = new StayRecord();
                record.startTime = System.currentTimeMillis();
                record.totalDuration = 0L;
                record.tag = tag;
                stayRecords.put(key, record);
            }
        } else if (stayRecords.containsKey(key)) {
            StayRecord record = stayRecords.get(key);
            record.totalDuration += System.currentTimeMillis() - record.startTime;
            record.maxDuration = Math.max(record.maxDuration, System.currentTimeMillis() - record.startTime);
            record.startTime = 0L;
        }
    }

    /**
     * Seeds a new key as not visible so its first visible pass counts as a flip and starts timing.
     */
    private void initViewedFlag(String key, boolean visible) {
        if (!TextUtils.isEmpty(key) && !viewedFlags.containsKey(key)) {
            viewedFlags.put(key, visible);
        }
    }

    /**
     * Each comment request gets a new subscriber. The host is told on completion, and errors are
     * ignored.
     */
    private Subscriber<CommentLoadResult> createCommentSubscriber() {
        return new Subscriber() {
            @Override
            public void onNext(Object value) {
                onResult((CommentLoadResult) value);
            }

            @Override
            public void onCompleted() {
                DetailHost host = GifDetailFragment.this.getDetailHost();
                if (host != null) {
                    host.onCommentsLoaded();
                }
            }

            @Override
            public void onError(Throwable e) {}

            public void onResult(CommentLoadResult result) {
                if (GifDetailFragment.this.isAdded() && result != null) {
                    DetailViews views = GifDetailFragment.this.detailViews;
                    if (views != null) {
                        // A failed page marks the controller as failed. A successful page prepares
                        // and then posts the scroll to the target comment, so it runs after the
                        // list has laid out the new rows.
                        if (!result.success) {
                            GifDetailFragment.this.commentController.setLoadFailed(true);
                        } else {
                            GifDetailFragment.this.commentListController.prepareScroll();
                            views.listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    GifDetailFragment.this.commentListController.scrollToTargetComment(views.listView);
                                }
                            });
                            // The server's total replaces the article's comment count when they
                            // differ, and the host is updated.
                            if (GifDetailFragment.this.article != null
                                    && GifDetailFragment.this.article.mCommentCount != result.info.totalCount) {
                                GifDetailFragment.this.article.mCommentCount = result.info.totalCount;
                                GifDetailFragment.this.notifyArticleChanged(GifDetailFragment.this.article);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Skipped when there is no article or the toolbar style hides comments.
     */
    void loadComments(Article article) {
        if (article != null && !isCommentHidden()) {
            commentController.fetchComments().b(createCommentSubscriber());
        }
    }

    /**
     * toolbarController handles the message first. Only unhandled 10001 and 10002 show the
     * report-success and report-failure toasts. Nothing happens once the view is invalid.
     */
    @Override
    public void handleMsg(Message message) {
        if (isViewValid() && (toolbarController == null || !toolbarController.handleMessage(message))) {
            switch (message.what) {
                case 10001:
                    ToastUtil.showWithIcon(IconFontHelper.getDrawable(getContext(),
                            com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostOkay),
                            com.ss.android.ad.R.string.toast_report_ok, 0);
                    break;
                case 10002:
                    ToastUtil.showWithIcon(IconFontHelper.getDrawable(getContext(),
                            com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostFail),
                            com.ss.android.ad.R.string.toast_report_fail, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Computes the list position of the comment area. Mode 1 uses the last header (index 2 with
     * three headers) and mode 4 uses a fixed 2. A comment-first article forces mode 1 after a
     * post. If the list is already scrolled and the target is visible in mode 1, it jumps back to
     * 0 instead. The selection is posted to the list.
     */
    private void scrollToComment(boolean animate, int mode, boolean afterPost) {
        if (!isDestroyed()) {
            DetailViews views = detailViews;
            if (views != null) {
                int headerViewsCount = views.listView.getHeaderViewsCount();
                Article current = getArticle();
                if (current != null && current.isCommentFirst() && afterPost) {
                    mode = 1;
                }
                switch (mode) {
                    case 1:
                        headerViewsCount = views.listView.getHeaderViewsCount() - 1;
                        break;
                    case 4:
                        headerViewsCount = 2;
                        break;
                    default:
                        break;
                }
                int position = views.listView.getFirstVisiblePosition() > 0
                        && views.listView.getLastVisiblePosition() >= headerViewsCount && mode == 1 ? 0 : headerViewsCount;
                try {
                    int target = position;
                    views.listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A positive target counts as a user scroll for the adapter; returning
                            // to 0 does not.
                            GifDetailFragment.this.detailViews.commentAdapter.scrolledByUser = target > 0;
                            GifDetailFragment.this.detailViews.listView.setSelection(target);
                        }
                    });
                } catch (Exception e) {}
                // Runs right away, before the posted selection, flipping the adapter flag from its
                // current value.
                if (views.commentAdapter.scrolledByUser) {
                    views.commentAdapter.scrolledByUser = false;
                } else {
                    resetCommentScroll();
                }
            }
        }
    }

    void resetCommentScroll() {
        if (!isDestroyed()) {
            DetailViews views = detailViews;
            if (views != null && views.commentAdapter.scrolledByUser) {
                views.commentAdapter.scrolledByUser = false;
            }
        }
    }

    @Override
    public long getAdId() {
        return adId;
    }

    /**
     * Flips the favorite flag and adjusts the count by one, never below 0, then sends v1 and v3
     * events. Favor uses batch action 4 and passes the bound share platforms, or null when none.
     * Unfavor uses action 5 without platforms. The time of the last favor change is stored in
     * every case.
     */
    public void toggleFavor() {
        Article current = article;
        if (current != null) {
            current.mUserRepin = !current.mUserRepin;
            notifyArticleChanged(current);
            int action;
            if (current.mUserRepin) {
                ToastUtil.showWithIcon(IconFontHelper.getDrawable(getContext(),
                        com.ss.android.article.pagenewark.R.style.FontIcon_DonePopup),
                        com.ss.android.ad.R.string.action_forall_saved, 0);
                current.mRepinCount++;
                action = 4;
                FavorHelper.onFavorChanged(true, article);
                FavorEvent favorEvent = new FavorEvent();
                favorEvent.mViewSection = "Bottom Bar";
                sendEvent(favorEvent, null, null, true);
                EventParams helper = new EventParams(eventParamHelper, getClass());
                helper.put("favor_position", "bottom_bar");
                EventSender.send(activityContext, favorEvent.toV3(helper));
            } else {
                current.mRepinCount--;
                if (current.mRepinCount < 0) {
                    current.mRepinCount = 0;
                }
                action = 5;
                FavorHelper.onFavorChanged(false, article);
                UnfavorEvent unfavorEvent = new UnfavorEvent();
                unfavorEvent.mViewSection = "Bottom Bar";
                sendEvent(unfavorEvent, null, null, true);
                EventParams helper = new EventParams(eventParamHelper, getClass());
                helper.put("favor_position", "bottom_bar");
                EventSender.send(activityContext, unfavorEvent.toV3(helper));
            }
            settings.setLastFavorTime(System.currentTimeMillis());
            List<SharePlatform> platforms = userSession.getBoundPlatforms();
            if (current.mUserRepin) {
                batchActionManager.performActionWithPlatforms(action, current, platforms.isEmpty() ? null : platforms);
            } else {
                batchActionManager.performAction(action, current);
            }
        }
    }

    /**
     * Sends the write-comment events with the given position in every case. The dialog opens only
     * when there is an article and a comment helper.
     */
    void writeComment(String position) {
        WriteCommentEvent writeEvent = new WriteCommentEvent();
        writeEvent.mLevel = 0;
        sendEvent(writeEvent, null, null, true);
        EventParams helper = new EventParams(eventParamHelper, getClass());
        helper.put("comment_position", position);
        EventSender.send(BaseApplication.getInstance(), writeEvent.toV3(helper));
        if (getArticle() != null && toolbarController != null) {
            toolbarController.showCommentDialog("", 0L, 0, position);
        }
    }

    /**
     * Opens comment detail with the comment's tag, saying whether it has no replies, then sends
     * the comment click event.
     */
    @Override
    public void onCommentClick(CommentItem item) {
        if (isViewValid() && item != null) {
            CommentDetailActivity.start(activityContext, item, detailViews.commentAdapter.getCommentTag(item),
                    item.mCommentCount == 0, this, this, logExtra);
            CommentClickEvent clickEvent = new CommentClickEvent();
            clickEvent.mCommentId = String.valueOf(item.mId);
            sendEvent(clickEvent, null, null, true);
        }
    }

    /**
     * Only the current user's own comments can be deleted, and only after the confirm dialog.
     */
    @Override
    public void onCommentDelete(CommentItem item) {
        if (item != null && settings.isCurrentUser(item.mUserId)) {
            CommentManager.getInstance(activityContext).confirmDelete(activityContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GifDetailFragment.this.deleteComment(item, false);
                }
            });
        }
    }

    /**
     * The reply, if present, is opened instead of the parent. The click event is ReplyClickEvent
     * for a reply and CommentReplyListClickEvent otherwise.
     */
    @Override
    public void onReplyListClick(CommentItem item, CommentItem reply) {
        CommentItem target;
        if (reply != null) {
            target = reply;
        } else {
            target = item;
        }
        CommentDetailActivity.start(activityContext, target, detailViews.commentAdapter.getCommentTag(target), false,
                this, this, logExtra);
        StatisticEvent clickEvent;
        if (reply == null) {
            clickEvent = new CommentReplyListClickEvent();
        } else {
            clickEvent = new ReplyClickEvent();
        }
        clickEvent.combineEvent(getViewParam(true), buildItemParam(), getSourceParam());
        EventSender.send(getContext(), clickEvent);
    }

    /**
     * The reply dialog and reply event wait until the merged params emit on the main thread. The
     * keyboard does not open by itself, and the dialog is skipped when the manager is unavailable.
     */
    @Override
    public void onReplyComment(CommentItem comment, boolean fromButton) {
        ObservableParams params = new ObservableParams();
        params.combineEvent(getViewParam(true), getSourceParam(), buildItemParam());
        params.getObservable().a(AndroidSchedulers.a()).b(new Subscriber() {
            @Override
            public void onNext(Object value) {
                onParamsReady((JSONObject) value);
            }

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            public void onParamsReady(JSONObject json) {
                ReplyDialogManager manager = ReplyDialogManager.getInstance();
                if (manager != null) {
                    manager.setAutoShowKeyboard(false);
                    manager.showReplyDialog(GifDetailFragment.this.getActivity(), comment, json.toString(),
                            GifDetailFragment.this.commentSubmitCallback, GifDetailFragment.this,
                            GifDetailFragment.this.eventParamHelper);
                }
                StatisticEvent replyEvent = new ReplyCommentEvent(fromButton);
                replyEvent.combineEvent(GifDetailFragment.this.getSourceParam(), GifDetailFragment.this.getViewParam(true),
                        GifDetailFragment.this.buildItemParam());
                replyEvent.combineJsonObject(GifDetailFragment.this.logExtra);
                EventSender.send(GifDetailFragment.this.getContext(), replyEvent);
            }
        });
    }

    /**
     * Removes the comment from the list and lowers the count, showing the no-comment label at zero
     * or less, then updates the host. The server delete is skipped when alreadyDeleted is true.
     */
    private void deleteComment(CommentItem item, boolean alreadyDeleted) {
        if (item != null && detailViews != null) {
            commentController.removeComment(item);
            Article current = getArticle();
            if (current != null) {
                current.mCommentCount--;
                if (detailViews != null && current.mCommentCount <= 0) {
                    detailViews.headerViews.showNoComment(true);
                }
            }
            DetailHost host = getDetailHost();
            if (host != null) {
                host.onArticleUpdated(current);
            }
            if (!alreadyDeleted) {
                CommentManager.getInstance(activityContext).deleteComment(item.mId);
            }
        }
    }

    /**
     * Hands each recorded impression group to ImpressionManager on destroy.
     */
    void saveImpressions() {
        for (Map.Entry<String, ImpressionEntry> entry : impressionMap.entrySet()) {
            ImpressionEntry value = entry.getValue();
            if (value != null && value.position >= 0) {
                ImpressionRecord record = value.record;
                if (record != null) {
                    ImpressionGroup group = record.group;
                    if (group != null) {
                        ImpressionManager.getInstance().saveImpressions(group, record.items);
                    }
                }
            }
        }
    }

    public void onTitleBarShareClick() {
        if (isViewValid()) {
            showShareDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR);
        }
    }

    /**
     * Sets the log extra again before showing the dialog, and sends the share click with the
     * position's name and params.
     */
    private void showShareDialog(BaseDetailActionDialog.PagePosition position) {
        Article current = getArticle();
        if (shareHelper != null && current != null) {
            shareHelper.setLogExtra(logExtra);
            shareHelper.showDialog(current, position);
            ShareClickEvent shareEvent = new ShareClickEvent();
            shareEvent.mViewSection = position.paraName;
            shareEvent.setShareParams(shareHelper.getPositionParams(position));
            sendEvent(shareEvent, null, null, true);
        }
    }

    /**
     * Runs after the controller has already flipped the bury flag, so the event follows the new
     * state. It posts a NatantUpdateEvent of type 1 with value 2 when buried and 1 otherwise,
     * tagged with this class name so this fragment's own subscriber ignores it.
     */
    private void onBury() {
        DetailViews views = detailViews;
        if (views != null) {
            Article current = views.headerViews.article;
            if (current != null) {
                LikeHelper.onLikeChanged(false, current);
                if (current.mUserBury) {
                    BuryEvent buryEvent = new BuryEvent();
                    sendEvent(buryEvent, null, null, true);
                    EventSender.send(BaseApplication.getInstance(), buryEvent.toV3(eventParamHelper));
                } else {
                    CancelBuryEvent cancelEvent = new CancelBuryEvent();
                    sendEvent(cancelEvent, null, null, true);
                    EventSender.send(BaseApplication.getInstance(), cancelEvent.toV3(eventParamHelper));
                }
                EventBus.a()
                        .d(new NewDetailActivity.NatantUpdateEvent(1, current.mUserBury ? 2 : 1,
                        GifDetailFragment.class.getName()));
            }
        }
    }

    /**
     * Runs after the digg flag changed. It stores the position for getViewParam, sends like or
     * cancel events, and posts a NatantUpdateEvent of type 0 with value 1 when liked and 2
     * otherwise, tagged with this class name.
     */
    private void onDigg(String position) {
        DetailViews views = detailViews;
        if (views != null) {
            Article current = views.headerViews.article;
            if (current != null) {
                eventParamHelper.put("action_position", position);
                LikeHelper.onLikeChanged(current.mUserDigg, current);
                if (current.mUserDigg) {
                    LikeEvent likeEvent = new LikeEvent();
                    likeEvent.likeBy = eventParamHelper.get(String.class, "like_by", 2);
                    sendEvent(likeEvent, null, null, true);
                    EventSender.send(BaseApplication.getInstance(), likeEvent.toV3(eventParamHelper));
                } else {
                    CancelLikeEvent cancelEvent = new CancelLikeEvent();
                    sendEvent(cancelEvent, null, null, true);
                    EventSender.send(BaseApplication.getInstance(), cancelEvent.toV3(eventParamHelper));
                }
                EventBus.a()
                        .d(new NewDetailActivity.NatantUpdateEvent(0, current.mUserDigg ? 1 : 2,
                        GifDetailFragment.class.getName()));
            }
        }
    }

    /**
     * Sizes the video container to full width by videoHeight and loads the large image as the
     * cover. It then builds the player config and calls init, bind and play in that order with the
     * computed video size.
     */
    private void tryPlayVideo(Article article) {
        Logger.debug(VideoLogger.TAG, "tryPlayVideo: " + article + " " + detailViews);
        if (article != null && detailViews != null) {
            detailViews.headerViews.videoContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, videoHeight));
            GlideImageLoader.loadImage(getContext(),
                    ImageInfo.getUrlFromImageInfo(article.mLargeImage, false), detailViews.headerViews.coverView);
            VideoPlayConfig.Builder builder = new VideoPlayConfig.Builder();
            builder.setVideoContainer(detailViews.headerViews.videoContainer).setFullScreenContainer(customViewContainer)
                    .setPlayView(detailViews.headerViews.playButton).setStartPosition(0)
                    .setSource(article.mVideo.type, article.mVideo.site, "video").setFullScreenListener(videoListener)
                    .setClickListener(videoClickListener).setEventParams(buildCommentParam());
            videoPlayer.init(getActivity(), builder.build());
            videoPlayer.bind(this, article);
            videoPlayer.play(article, videoWidth, videoHeight, false, null);
        }
    }

    /**
     * GIF videos on a device without native support switch to detail type 6, so isVideoDetail is
     * false and resetPlayers is used for them.
     */
    private void checkVideoDetailType() {
        if (article.mVideo.isGifType() && !VideoController.isNativeSupported(activityContext)) {
            detailType = 6;
        }
    }

    private boolean isVideoDetail() {
        return detailType == 5;
    }

    /**
     * Marks the content loaded and posts a scroll to the top. Normally it resets the player that
     * matches the video type and starts playback. When continueVideo is set, it re-attaches the
     * running player after layout instead, without a play view or event params, and clears the
     * flag. The host is told the content is shown.
     */
    private void onContentLoaded(DetailViews views, Article loaded) {
        if (views != null && isViewValid()) {
            views.contentLoaded = true;
            views.listView.post(new Runnable() {
                @Override
                public void run() {
                    GifDetailFragment.this.scrollToTop();
                }
            });
            if (!continueVideo) {
                if (isVideoDetail()) {
                    // The reset follows the video type: GIF, then web, then native streams (mp4,
                    // hls, dash, direct, live) reset the native player, and embed or iframe reset
                    // the embed player. Any other type resets nothing.
                    if (article.mVideo.isGifType()) {
                        videoPlayer.resetGifPlayer();
                    } else if (article.mVideo.isWebType()) {
                        videoPlayer.resetWebPlayer();
                    } else if (!article.mVideo.isMp4Type() && !article.mVideo.isHlsType() && !article.mVideo.isDashType()
                            && !article.mVideo.isDirectType() && !article.mVideo.isLiveType()) {
                        if (article.mVideo.isEmbedType() || article.mVideo.isIframeType()) {
                            videoPlayer.resetEmbedPlayer();
                        }
                    } else {
                        videoPlayer.resetNativePlayer();
                    }
                } else {
                    videoPlayer.resetPlayers();
                }
                tryPlayVideo(article);
            } else {
                continueVideo = false;
                detailViews.headerViews.videoContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, videoHeight));
                GlideImageLoader.loadImage(getContext(),
                        ImageInfo.getUrlFromImageInfo(loaded.mLargeImage, false), detailViews.headerViews.coverView);
                VideoPlayConfig.Builder builder = new VideoPlayConfig.Builder();
                builder.setVideoContainer(detailViews.headerViews.videoContainer).setFullScreenContainer(customViewContainer)
                        .setStartPosition(0).setSource(article.mVideo.type, article.mVideo.site, "video")
                        .setFullScreenListener(videoListener).setClickListener(videoClickListener);
                detailViews.headerViews.videoContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        GifDetailFragment.this.videoPlayer.attach(GifDetailFragment.this.getActivity(), builder.build());
                        GifDetailFragment.this.videoPlayer.bind(GifDetailFragment.this, GifDetailFragment.this.article);
                    }
                });
            }
            DetailHost host = getDetailHost();
            if (host != null) {
                host.onContentShown();
            }
        }
    }

    /**
     * Sets the default video, follow and action positions. It also creates the digg controller,
     * which onCreateView and parseArguments need.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        eventParamHelper.put("video_position", "detail");
        eventParamHelper.put("follow_position", "detail");
        eventParamHelper.put("action_position", "detail");
        diggController = new DiggController(getContext());
        diggController.setDetailPage(true);
    }

    /**
     * Releases the player without the full flag, hides the video container, and pads the list by
     * the status bar height.
     */
    private void hideVideo(DetailViews views) {
        if (views != null) {
            if (videoPlayer != null) {
                videoPlayer.release(false);
            }
            ViewUtils.setVisibility(views.headerViews.videoContainer, 8);
            views.listView.setPadding(0, ViewUtils.getStatusBarHeight(activityContext), 0, 0);
        }
    }

    /**
     * Swaps a related GIF article into this page. It sizes the video for the new article, flushes
     * stay, read and related timings for the old one, resets the player, updates the source
     * params, replaces article, and then plays, sends enter events, rebinds the buttons and
     * reloads info and comments.
     */
    private void openRelatedArticle(Article related) {
        if (related != null && detailViews != null) {
            computeVideoSize(related);
            if (related.mVideo.isGifType() && !VideoController.isNativeSupported(activityContext)) {
                related.mDetailType = 6;
            }
            if (lastReportedItem != null) {
                reportStayTime();
            }
            reportReadTime();
            reportRelatedStays();
            stayStartTime = 0L;
            detailType = related.mDetailType;
            if (detailViews.commentAdapter != null) {
                detailViews.commentAdapter.setArticle(getArticle());
            }
            // detailType is already the new article's, but article is still the old one here, so
            // the reset is chosen from the old article's video type.
            if (isVideoDetail()) {
                if (article.mVideo.isGifType()) {
                    videoPlayer.resetGifPlayer();
                } else if (article.mVideo.isWebType()) {
                    videoPlayer.resetWebPlayer();
                } else if (!article.mVideo.isMp4Type() && !article.mVideo.isHlsType() && !article.mVideo.isDashType()
                        && !article.mVideo.isDirectType() && !article.mVideo.isLiveType()) {
                    if (article.mVideo.isEmbedType() || article.mVideo.isIframeType()) {
                        videoPlayer.resetEmbedPlayer();
                    }
                } else {
                    videoPlayer.resetNativePlayer();
                }
            } else {
                videoPlayer.resetPlayers();
            }
            // Called while article is still the outgoing one, so the new source params describe
            // the page being left.
            updateDetailSource();
            article = related;
            EventParamUtils.putArticleParams(eventParamHelper, article);
            tryPlayVideo(related);
            DetailEnterEvent enterEvent = new DetailEnterEvent();
            enterEvent.mPosition = "detail";
            sendEvent(enterEvent, null, null, true);
            EventSender.send(BaseApplication.getInstance(), enterEvent.toV3(eventParamHelper));
            // Lets updateReadTimer send one ReadStayEvent again for the new article.
            detailViews.stayEventSent = false;
            detailViews.headerViews.diggButton.setSelected(article.mUserDigg);
            detailViews.headerViews.diggButton.setText(article.mDiggCount > 0
                    ? CountFormatter.format(activityContext, article.mDiggCount)
                    : activityContext.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
            detailViews.headerViews.buryButton.setSelected(article.mUserBury);
            detailViews.headerViews.buryButton.setText(article.mBuryCount > 0
                    ? CountFormatter.format(activityContext, article.mBuryCount)
                    : activityContext.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
            // lastReportedItem still names the old group, so this opens a new interval for the
            // related article.
            startStayTimer(detailViews);
            loadArticleInfo(related);
            reloadComments(related);
            diggController.setArticle(article);
        }
    }

    /**
     * Runs when the video container is tapped: resets the player for the current video type and
     * plays from position 0 again.
     */
    private void replayVideo() {
        if (isVideoDetail()) {
            if (article.mVideo.isGifType()) {
                videoPlayer.resetGifPlayer();
            } else if (article.mVideo.isWebType()) {
                videoPlayer.resetWebPlayer();
            } else if (!article.mVideo.isMp4Type() && !article.mVideo.isHlsType() && !article.mVideo.isDashType()
                    && !article.mVideo.isDirectType() && !article.mVideo.isLiveType()) {
                if (article.mVideo.isEmbedType() || article.mVideo.isIframeType()) {
                    videoPlayer.resetEmbedPlayer();
                }
            } else {
                videoPlayer.resetNativePlayer();
            }
        } else {
            videoPlayer.resetPlayers();
        }
        tryPlayVideo(article);
    }

    /**
     * A new CommentController bound to the new article replaces the old one before loading.
     */
    private void reloadComments(Article article) {
        if (detailViews.commentAdapter != null) {
            commentController = new CommentController(activityContext, article, detailViews.commentAdapter,
                    detailViews.footer, detailViews.headerViews.writeCommentView);
        }
        loadComments(article);
    }

    /**
     * Rebuilds the source JSON as a related view of the current page and stores it in
     * detailSource. Once it is ready, it re-registers the comment listener and rebuilds the
     * adapter's params. No scheduler is set, and exceptions are ignored.
     */
    private void updateDetailSource() {
        try {
            ViewSourceParam sourceParam = new ViewSourceParam();
            sourceParam.combineEvent(getViewParam(false));
            sourceParam.mSourceSection = "Related";
            sourceParam.getObservable().a(new Observer() {
                @Override
                public void onNext(Object value) {
                    onSourceReady((JSONObject) value);
                }

                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {}

                public void onSourceReady(JSONObject source) {
                    GifDetailFragment.this.detailSource = source.toString();
                    if (GifDetailFragment.this.toolbarController != null) {
                        GifDetailFragment.this.toolbarController.setListener(GifDetailFragment.this);
                    }
                    if (GifDetailFragment.this.detailViews != null && GifDetailFragment.this.detailViews.commentAdapter != null) {
                        GifDetailFragment.this.detailViews.commentAdapter.setEventParams(GifDetailFragment.this.buildCommentParam());
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Swiping the host away is turned off while the video is full screen.
     */
    private void handleFullScreen(boolean fullScreen) {
        getDetailHost().setSwipeEnabled(!fullScreen);
    }

    /**
     * Full screen width, with the height from the video's aspect ratio. For example, 1080 wide
     * with a 640x480 video gives 810. A zero width or height falls back to 16:9, so 1080 * 9 / 16
     * gives 607.
     */
    private void computeVideoSize(Article article) {
        videoWidth = ViewUtils.getScreenWidth(activityContext);
        if (article != null && article.mVideo.height != 0 && article.mVideo.width != 0) {
            videoHeight = videoWidth * article.mVideo.height / article.mVideo.width;
        } else {
            videoHeight = videoWidth * 9 / 16;
        }
    }

    /**
     * Runs on the main thread for events from other senders only. Types 0 and 1 redraw both
     * buttons from the shared article's flags and counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNatantItem(NewDetailActivity.NatantUpdateEvent event) {
        if (!GifDetailFragment.class.getName().equals(event.source)) {
            switch (event.type) {
                case 0:
                case 1:
                    if (detailViews != null && detailViews.headerViews != null) {
                        if (detailViews.headerViews.diggButton != null) {
                            detailViews.headerViews.diggButton.setSelected(article.mUserDigg);
                            detailViews.headerViews.diggButton.setText(article.mDiggCount > 0
                                    ? CountFormatter.format(activityContext, article.mDiggCount)
                                    : activityContext.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
                        }
                        if (detailViews.headerViews.buryButton != null) {
                            detailViews.headerViews.buryButton.setSelected(article.mUserBury);
                            detailViews.headerViews.buryButton.setText(article.mBuryCount > 0
                                    ? CountFormatter.format(activityContext, article.mBuryCount)
                                    : activityContext.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One saved impression batch: a position (negative entries are skipped) and the record holding
     * the group and items.
     */
    class ImpressionEntry {
        int position;
        ImpressionRecord record;
    }

    /**
     * LinkedHashMap in access order. removeEldestEntry drops the least recently used entry once
     * the size goes over mMaxSize, so a ninth distinct key in an 8-entry cache evicts the oldest.
     * A max size of zero or less is rejected after the map is built.
     */
    static class InfoLRUCache<T> extends LinkedHashMap<Long, T> {
        private static final long serialVersionUID = 6166255753998387313L;
        final int mMaxSize;

        InfoLRUCache(int mMaxSize, int initialCapacity) {
            super(initialCapacity, 0.75F, true);
            this.mMaxSize = mMaxSize;
            if (mMaxSize <= 0) {
                throw new IllegalArgumentException("maxSize <= 0");
            }
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, T> entry) {
            return size() > mMaxSize;
        }
    }

    /**
     * The comment list footer. Write sends its own event and opens the dialog from article_bottom.
     * Load more has the same guards as scroll paging.
     */
    private class CommentFooter extends BaseFooterHolder {
        CommentFooter(View view) {
            super(view);
        }

        @Override
        protected void onWriteClick() {
            GifDetailFragment.this.sendEvent(new FooterWriteCommentEvent(), null, null, true);
            GifDetailFragment.this.writeComment("article_bottom");
        }

        @Override
        protected void onLoadMore() {
            if (GifDetailFragment.this.commentController != null && GifDetailFragment.this.commentController.hasMore()
                    && !GifDetailFragment.this.commentController.isLoading()) {
                GifDetailFragment.this.loadMoreComments();
            }
        }
    }

    // Time a related item has been on screen
    public static class StayRecord {
        /**
         * totalDuration is the sum of closed intervals in ms, and maxDuration the longest single
         * one. startTime is 0 while the item is off screen. tag holds the row's view tag, a
         * RelatedViewHolder for article rows.
         */
        long totalDuration;
        long maxDuration;
        long startTime;
        Object tag;
    }
}

/*
 * Runs a full-screen video pager over feed cells: each page shows one article video or ad, and
 * swiping settles on exactly one page. The starting list comes from the feed state that the intent
 * extras select in AppData. It is filtered into `items`, and more cells are fetched on a query
 * thread as the user nears the end. When a swipe settles on a new page, the code closes the old
 * page's stay time and impression, reports a detail-enter event, opens a new impression and builds
 * a fresh player for the new page. Event-bus subscribers handle download progress, removals,
 * dislikes and comment counts. Leaving the page hands the current feed position back through
 * setResult.
 */
package com.ss.android.application.article.detail.livevideo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.DoubleTapTipManager;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.message.CommentTotalCountChangedEvent;
import com.ss.android.application.app.message.HideArticleEvent;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.view.InterceptableRelativeLayout;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefComparator;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.comment.CommentDataListener;
import com.ss.android.application.article.comment.CommentFactory;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.comment.commentdetail.CommentDetailNavigator;
import com.ss.android.application.article.comment.commentlist.livevideo.LiveVideoCommentFragment;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.dislike.AdDislikeHelper;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.feed.LastReadDataManager;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoDownloadDialogs;
import com.ss.android.application.article.video.VideoDownloadService;
import com.ss.android.application.article.video.VideoPlayListener;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.article.video.view.DoubleListVideoSecondSwipeView;
import com.ss.android.application.article.video.view.DoubleListVideoSecondSwipeViewHorizontal;
import com.ss.android.application.article.video.view.LiveVideoFirstSwipeIntroView;
import com.ss.android.application.article.video.view.LiveVideoFirstSwipeIntroViewHorizontal;
import com.ss.android.config.AppConfig;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.ReportEvents;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.network.utils.NetworkMonitor;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.slideback.SlideBackHelper;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Provides the event, source and stat parameters used by the share, comment and reporting helpers.
 * It receives the feed query results (`FeedCallback`) and comment callbacks, and is asked by the
 * slide-back helper whether the back gesture may proceed.
 */
public class DoubleListVideoActivity extends AbsSlideBackActivity
        implements EventReporter, CommentPostController.CommentItemProvider, CommentDataListener, CommentItemListener, SourceParamProvider,
        FeedCallback, SlideBackHelper.SlideBlocker {
    /**
     * Static, so the count is shared by every instance of this page in the process. It goes up
     * once per instance, on that instance's first resume. The second swipe guide is shown only
     * after it reaches `appCore.showLiveVideoMaxTimes`.
     */
    private static int resumeCount;
    /**
     * Index in `items` of the page shown before the current one. It stays -1 until the first
     * settled swipe, and `getSourceParam` treats a negative value as entry from outside this page.
     */
    private int lastPosition = -1;
    /**
     * Becomes true after a load-more result has been merged. `setResultAndFinish` then stores
     * `feedList` back into AppData and adds the category to the result.
     */
    private boolean hasLoadedMore;
    private String loadMoreCategory;
    /**
     * Set only from the first locally loaded result; once positive it is never replaced.
     */
    private long serverCursor;
    /**
     * Behot time of the cell matching the last-read key of `category`. It is looked up only while
     * still unset and only from locally loaded data.
     */
    private long firstGroupTime;
    private AppData appCore;
    private RecyclerView recyclerView;
    private String detailSource;
    private Fragment commentFragment;
    private ViewGroup commentContainer;
    private String enterFrom;
    /**
     * The object returned by `appCore.getLocalFeedKey`. `parseIntent` may replace its articles and
     * offset, and `onResult` appends to its article list and updates its paging flags and times.
     */
    private FeedLoadState feedList;
    private CommentPostController commentPresenter;
    private ArticleShareHelper actionHelper;
    private ItemActionManager batchActionManager;
    private String category;
    private String categoryConfigMark;
    private int listType;
    private boolean fromFeed;
    private int fromFeedClickIndex;
    /**
     * Blocks overlapping `loadMore` calls. It is set when a load starts and cleared at the start
     * of `onResult` or on an early return. While it is true, `hasMore()` reports true.
     */
    private boolean loadingInProgress;
    /**
     * Incremented for each query sent. `onResult` drops any result whose `reqId` differs, so only
     * the latest query is merged.
     */
    private int requestCounter;
    /**
     * Becomes true once any result was loaded from local storage. The next query receives it as
     * `hasLocalLoaded`, and it also suppresses the day-changed flag.
     */
    private boolean hasMoreOnServer;
    /**
     * Held weakly so the running query can be cancelled without this page keeping the thread
     * alive.
     */
    private WeakReference<ArticleQueryThread> pendingRequest;
    private DoubleListVideoAdapter adapter;
    private String currentRequestId;
    /**
     * Index in `items` of the cell the user opened. Impressions and the comment list use the
     * intent's `enterFrom` only for this index, and "click_double_list_video" for every other
     * index.
     */
    private int initialPosition;
    /**
     * Zero means no stay interval is open. `reportStayTime` reports only when this is positive and
     * then resets it, so the same interval is never reported twice.
     */
    private long stayStartTime;
    /**
     * Keyed by each record's `linkPosition`. LinkedHashMap keeps insertion order, so the report
     * lists visits in the order they were viewed.
     */
    private Map<Integer, ImpressionRecord> impressionMap;
    private String logExtra;
    private String categoryParameter;
    /**
     * Index in `items` of the page in view, and therefore also its adapter position. Most methods
     * bounds-check it, because removals and loads change `items` around it.
     */
    private int currentPosition = 0;
    /**
     * At most one player at a time. Each `showVideoAt` or `showAdAt` call releases a playing one
     * and creates a replacement.
     */
    private VideoPlayer videoPlayer;
    /**
     * Receives results from `ArticleQueryThread`, and the fallback message that `loadMore` posts
     * when the synchronous path overflows the stack.
     */
    private final FeedHandler handler = new FeedHandler(this);
    /**
     * The next `linkPosition` to hand out. It starts at 1 and is reset after each report, so
     * `impressionSeq - 1` is the key of the record started most recently.
     */
    private int impressionSeq = 1;
    /**
     * The filtered list shown by the adapter, rebuilt from `feedList.articles` by `loadItems`.
     * Adapter positions are indexes into this list.
     */
    private List<CellRef> items = new ArrayList<>();
    private boolean horizontalLayout = false;
    private AnimatorSet swipeAnimator;
    private View secondSwipeView;
    private int scrollOffset = 0;
    private boolean secondSwipeShowing = false;
    private boolean firstResume = true;
    /**
     * Maps a video key to the view holder that was current when its download was requested, so
     * progress events update that page's icons.
     */
    private Map<String, RecyclerView.ViewHolder> viewHolders = new ArrayMap<>();
    /**
     * Paging cursor from the last result. Only queries for list type 13 send it, together with
     * `loadMoreSeq`.
     */
    private int loadMoreOffset;
    private int loadMoreSeq;
    /**
     * Null until the download service connects. Being non-null is what makes
     * `unbindDownloadService` unbind.
     */
    private VideoPlayListener downloadBinder;
    /**
     * Forwards play-result callbacks to the same UI update that the event-bus progress events use.
     */
    private VideoPlayListener.PlayResultCallback downloadListener = new VideoPlayListener.PlayResultCallback() {
        @Override
        public void onPlayResult(boolean success, String key, int progress, int total) {
            updateDownloadProgress(success, key, progress, total);
        }
    };
    private ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is taken only while `currentPosition` is valid. The service is pointed at
            // the current page's article, and that page's holder is recorded for progress updates.
            if (currentPosition >= 0 && currentPosition < items.size()) {
                Article article = items.get(currentPosition).article;
                downloadBinder = ((VideoDownloadService.LocalBinder) iBinder).getService();
                downloadBinder.onArticleChanged(article);
                viewHolders.put(article.getVideoKey(), recyclerView.findViewHolderForAdapterPosition(currentPosition));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Dispatches clicks from the adapter's pages by view id. `position` is the clicked page, but
     * several branches act on `currentPosition` instead.
     */
    private ItemActionListener itemListener = new ItemActionListener() {

        @Override
        public void onItemAction(View view, int position) {
            if (view.getId() == R.id.back) {
                // The result is set through `reportReturn` before `finish`, so the caller receives
                // the position.
                dismissCommentFragment();
                reportReturn("back_button");
                finish();
            } else if (view.getId() == R.id.more) {
                if (items != null && items.size() > position) {
                    CellRef cellRef = items.get(position);
                    if (cellRef == null) {
                        return;
                    }
                    Article article = cellRef.article;
                    // On an ad page the "more" button opens the ad dislike flow instead of the
                    // share dialog.
                    if (cellRef.isAdCell()) {
                        showDislikeForCurrent();
                    } else if (article != null) {
                        dismissCommentFragment();
                        actionHelper.setExtraJson(currentRequestId);
                        // With downloading enabled, the share dialog type depends on whether this
                        // video is already in the cache.
                        if (AppConfig.videoDownloadEnabled) {
                            // Status 2 means the video is already cached locally
                            boolean canShowTranscodeOptions = VideoPreloader.getCacheStatus(article.getVideoKey()) == 2;
                            actionHelper.showShareDialogForType(
                                    article, ReportEvents.EventName.NAVIGATION_BAR,
                                    canShowTranscodeOptions ? 8 : 7
                            );
                        } else {
                            actionHelper.showShareDialogForType(article, ReportEvents.EventName.NAVIGATION_BAR, 0);
                        }
                        StatEventParams.FeedMoreClickEvent.sendFeedMoreClick(DoubleListVideoActivity.class.getSimpleName(), article.mGroupId);
                    }
                }
            } else if (view.getId() == R.id.author_avatar || view.getId() == R.id.author_name) {
                // A playing player is released before the profile page opens, so the video stops
                // behind it.
                if (videoPlayer != null && !videoPlayer.isPaused()) {
                    videoPlayer.release(true);
                }
                Article article = items.get(position).article;
                String profileUrl = null;
                if (article.mAuthorAvatar != null) {
                    profileUrl = article.mAuthorAvatar.mImageInfoUrl;
                }
                eventParamHelper.putString("log_extra_v1", currentRequestId);
                ProfileLauncher.getInstance().openProfileMediaFirst(DoubleListVideoActivity.this, article.mMediaId, profileUrl,
                        article.mAuthorName, "detail_page_source", "detail", eventParamHelper);
            } else if (view.getId() == R.id.digg_layout) {
                diggCurrent(false);
            } else if (view.getId() == R.id.write_comment_layout) {
                // The event is sent twice: once through `reportEvent` with the page and article
                // parameters, and once in its `toV3` form. Then the comment box opens with empty
                // text.
                EventParams arguments = new EventParams(eventParamHelper, getClass());
                arguments.putString("comment_write_position", "bottom_bar");
                arguments.putString("comment_view_position", "comment_area");
                AppEvents.ArticleWriteComment event = new AppEvents.ArticleWriteComment(arguments);
                event.mLevel = 0;
                reportEvent(event, items.get(currentPosition).article, null);
                EventSender.reportEvent(event.toV3(arguments));
                commentPresenter.postComment("", "bottom_bar");
            } else if (view.getId() == R.id.action_view_container) {
                showCommentList();
            } else if (view.getId() == R.id.bury_img) {
                buryCurrent();
            } else if (view.getId() == R.id.action_repost) {
                actionHelper.setExtraJson(currentRequestId);
                actionHelper.showShareDialogForType(items.get(currentPosition).article, ReportEvents.EventName.TOOL_BAR, 3);
            } else if (view.getId() == R.id.download_icon) {
                Article article = items.get(position).article;
                // Only videos that are not yet cached start a download. Without a bound service
                // the user is prompted, and `onServiceConnected` then attaches the current
                // article.
                if (VideoPreloader.getCacheStatus(article.getVideoKey()) != 2) {
                    if (downloadBinder == null) {
                        VideoDownloadDialogs.bindDownloadServiceWithPrompt(DoubleListVideoActivity.this, downloadConnection);
                    } else {
                        downloadBinder.onArticleChanged(article);
                        viewHolders.put(article.getVideoKey(), recyclerView.findViewHolderForAdapterPosition(currentPosition));
                    }
                    // Downloading also favorites the current page's item if it is not favorited
                    // yet, through the same toggle as the favorite button.
                    if (!article.mUserRepin) {
                        repinCurrent();
                    }
                    sendDownloadEvent("bottom_bar");
                }
            }
        }

        @Override
        public boolean hasMore() {
            // True while a load is running, or while the feed has cells and the server reported
            // more. An empty or missing article list gives false unless a load is in progress.
            return loadingInProgress || (feedList != null
                    && feedList.articles != null
                    && !feedList.articles.isEmpty()
                    && feedList.hasMore);
        }
    };

    /**
     * Download request from the preloader's floating window. The task's article is only checked
     * for null; the download always targets the article at `currentPosition`, and only while this
     * page is resumed.
     */
    @Subscribe
    public void onRequestDownloadVideo(VideoPreloader.PreloadTask task) {
        if (task == null || task.article == null) {
            return;
        }
        if (isResumed2() == false) {
            return;
        }
        if (downloadBinder == null) {
            VideoDownloadDialogs.bindDownloadServiceWithPrompt(this, downloadConnection);
        } else {
            Article article = items.get(currentPosition).article;
            downloadBinder.onArticleChanged(article);
            viewHolders.put(article.getVideoKey(), recyclerView.findViewHolderForAdapterPosition(currentPosition));
        }
        sendDownloadEvent("floating_window");
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDownloadProgress(VideoPreloader.PreloadProgressEvent event) {
        if (event == null) {
            return;
        }
        // finished marks a download into the cache (not a preload of the list).
        updateDownloadProgress(event.finished, event.key, event.current, event.total);
    }

    /**
     * Only ad cells are handled. The cell is marked `hasDetail` so a later `loadItems` rebuild
     * skips it, and it is removed from the adapter by its own index; `currentPosition` is not
     * adjusted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveItem(RemoveItemEvent event) {
        if (event.item == null || event.item.adData == null) {
            return;
        }
        if (items == null) {
            return;
        }
        int position = items.indexOf(event.item);
        if (position < 0) {
            return;
        }

        event.item.hasDetail = true;
        items.remove(position);
        adapter.setItems(items);
        adapter.notifyItemRemoved(position);
        Logger.debug("DoubleListVideoActivity", "onRemoveItem");
    }

    /**
     * While `isStartChanged` is set and 0 < progress < total, the progress bar is shown and the
     * save icon hidden. At progress == total the bar is hidden and the downloaded icon shown.
     * Example: 30 of 100 shows the bar, 100 of 100 shows the downloaded icon. Zero or negative
     * values change nothing.
     */
    private void updateDownloadProgress(boolean isStartChanged, String key, int progress, int total) {
        if (recyclerView == null) {
            return;
        }

        // Keys without a recorded holder, or whose holder is an ad page, are ignored.
        RecyclerView.ViewHolder holder = viewHolders.get(key);
        if (!(holder instanceof DoubleListItemViewHolder)) {
            Logger.debug("DoubleListVideoActivity", "Download ViewHolder is None");
            return;
        }

        DoubleListItemViewHolder itemHolder = (DoubleListItemViewHolder) holder;

        if (isStartChanged && progress > 0 && total > 0) {
            ViewUtils.setVisibilitySafely(itemHolder.downloadProgress, View.VISIBLE);
            ViewUtils.setVisibilitySafely(itemHolder.downloadIcon, View.GONE);
            itemHolder.downloadIcon.setImageDrawable(IconDrawableBuilder.getDrawable(this, R.style.FontIcon_DoubleList_SaveVideo));

            if (progress == total) {
                ViewUtils.setVisibilitySafely(itemHolder.downloadProgress, View.GONE);
                ViewUtils.setVisibilitySafely(itemHolder.downloadIcon, View.VISIBLE);
                itemHolder.downloadIcon.setImageDrawable(IconDrawableBuilder.getDrawable(this, R.style.FontIcon_DoubleList_SaveVideoDownloaded));
            }
        }
    }

    /**
     * Unbinds only after a connection set `downloadBinder`, and clears it so a later download
     * binds again.
     */
    private void unbindDownloadService() {
        if (downloadBinder != null) {
            unbindService(downloadConnection);
            downloadBinder = null;
        }
    }

    private void sendDownloadEvent(String position) {
        StatEventParams.RtDownloadEvent event = new StatEventParams.RtDownloadEvent();
        // Any non-wifi connection, including none, is reported as "4g".
        event.mNetwork = (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.WIFI) ? "wifi" : "4g";
        eventParamHelper.putString("download_position", position);
        event.combineMapV3(EventParamUtils.downloadParams(eventParamHelper, null));
        EventSender.reportEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate sets the layout of getLayoutId.
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before `init` builds the list.
        initWindow();
        init();
    }

    private void initWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The order matters. `parseIntent` must fill `items` and `currentPosition` before the adapter
     * is built. If it fails, the page finishes before any view, helper or event-bus registration
     * is set up.
     */
    private void init() {
        StatusBarUtils.applyStatusBar(this, false);

        appCore = AppData.getInstance();

        if (!parseIntent()) {
            finish();
            return;
        }

        // Selects horizontal paging instead of vertical. This also changes the slide-back rules
        // and the direction of the swipe guides.
        horizontalLayout = AppData.getInstance().isEnableDoubleListHorizontal();

        impressionMap = new LinkedHashMap<>();

        setSlideBlocker((SlideBackHelper.SlideBlocker) this);

        // Captured here, before the scroll listener overwrites "enter_from", so the opened page
        // keeps the caller's value.
        enterFrom = eventParamHelper.getParamScoped(String.class, "enter_from", 2);

        eventParamHelper.putString("double_click_position", "detail");

        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(horizontalLayout ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Snaps each fling to one full page. This is why an idle scroll state yields a single
        // completely visible item.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        adapter = new DoubleListVideoAdapter(this, itemListener, eventParamHelper, AppConfig.videoDownloadEnabled);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(currentPosition);

        adapter.notifyDataSetChanged();

        InterceptableRelativeLayout contentLayout = findViewById(R.id.content_layout);
        // Any touch-down on the content closes the comment list and the comment input. Returning
        // false leaves the touch for the children.
        contentLayout.setOnInterceptTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    dismissCommentFragment();
                    if (commentPresenter != null && commentPresenter.isCommentShowing()) {
                        commentPresenter.dismissComment();
                    }
                }
                return false;
            }
        });

        commentContainer = (ViewGroup) findViewById(R.id.comment_fragment_container);

        // When the current page's view leaves the window, a playing player is released so no
        // off-screen video keeps running.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (recyclerView.getChildAdapterPosition(view) == currentPosition) {
                    if (videoPlayer != null && !videoPlayer.isPaused()) {
                        videoPlayer.release(true);
                    }
                }
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // -1 means no page is fully visible. The same page as before means the swipe
                    // bounced back, so nothing is reported.
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (first == -1) {
                        return;
                    } else if (first == currentPosition) {
                        return;
                    }

                    // Stay time must be reported before `currentPosition` changes, because
                    // `reportStayTime` reads the article at `currentPosition`.
                    reportStayTime();
                    lastPosition = currentPosition;
                    currentPosition = first;
                    currentRequestId = getCurrentLogExtra();
                    if (items != null && currentPosition >= 0 && currentPosition < items.size() && lastPosition >= 0 && lastPosition < items.size()) {
                        Article article = items.get(currentPosition).article;
                        Article lastArticle = items.get(lastPosition).article;
                        StatEventParams.DoubleListVideoGestureEvent v3Event = new StatEventParams.DoubleListVideoGestureEvent();
                        // A move to a higher index is reported as "up" and a lower one as "down",
                        // in both layouts.
                        v3Event.mSwipeBy = lastPosition < currentPosition ? "up" : "down";
                        v3Event.mFromGroupId = lastArticle == null ? 0L : lastArticle.mGroupId;
                        v3Event.mToGroupId = article == null ? 0L : article.mGroupId;
                        v3Event.mFromImprId = lastArticle == null ? "" : lastArticle.mImprId;
                        v3Event.mToImprId = article == null ? "" : article.mImprId;
                        EventSender.reportEvent(v3Event);
                    }

                    // From now on every page is counted as entered from this list, not from the
                    // caller.
                    eventParamHelper.putString("enter_from", "click_double_list_video");
                    eventParamHelper.putString("video_position", "double_list_video");
                    eventParamHelper.putString("action_position", "double_list_video");
                    // Closes the previous visit's record before `startImpression` opens one for
                    // the new page.
                    pauseImpression(lastPosition);

                    if (currentPosition >= 0 && currentPosition < items.size()) {
                        EventParamUtils.addItemIdInfo(eventParamHelper, items.get(currentPosition).article);
                        stayStartTime = SystemClock.elapsedRealtime();
                        AppEvents.ArticleDetailEnter event = new AppEvents.ArticleDetailEnter(eventParamHelper);
                        reportEvent(event, items.get(currentPosition).article, null);
                        EventSender.reportEvent(event.toV3(eventParamHelper));

                        startImpression(currentPosition);
                        playAt(currentPosition);
                    }

                    if (horizontalLayout) {
                        // In horizontal layout the slide-back gesture works only on the first
                        // page.
                        setSlideEnabled(currentPosition == 0);
                    }

                    // Checked after every settled page, so loading starts five pages before the
                    // end.
                    loadMoreIfNeeded();
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A user scroll while the guide animation runs dismisses the guide as "swipe".
                    if (swipeAnimator != null && swipeAnimator.isRunning()) {
                        dismissSecondSwipe("swipe");
                    }

                    // The first user scroll clears the local switch flag, which also disables the
                    // second guide check in `showVideoAt`.
                    if (appCore.isShowLiveVideoLocalSwitch()) {
                        appCore.setShowLiveVideoLocalSwitch(false);
                    }
                }
            }
        });

        batchActionManager = new ItemActionManager(this, appCore);
        actionHelper = new ArticleShareHelper(this, eventParamHelper, batchActionManager, 200);
        actionHelper.setPageRef(this);
        actionHelper.setExtraJson(currentRequestId);
        actionHelper.setDetailRef(this);

        commentPresenter = new CommentPostController(this, eventParamHelper, this, this);
        commentPresenter.setBarParams(this);

        // The log extra of the opened cell. Events and the share helper attach it as their extra
        // JSON.
        currentRequestId = getCurrentLogExtra();

        // Starts loading right away when the opened cell is within five of the end.
        loadMoreIfNeeded();

        // Registered last, after the views and helpers the subscribers use exist. `onDestroy`
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns false, and `init` then finishes the page, when extras are missing, the list type is
     * not supported, no feed state exists, the feed is empty, or no page can be located.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Bundle args = intent.getExtras();
        if (args == null) {
            return false;
        }

        if (args.containsKey("detail_source")) {
            detailSource = args.getString("detail_source");
        }

        fromFeed = args.getBoolean("double_list_from_feed", false);
        fromFeedClickIndex = args.getInt("double_list_from_feed_click_index", -1);

        category = args.getString("category");
        loadMoreCategory = args.getString("loadmore_category");
        categoryConfigMark = args.getString("category_config_mark");
        logExtra = args.getString("log_extra");
        categoryParameter = args.getString("category_parameter", "");

        listType = args.getInt("list_type", 0);
        if (listType != 1
                && listType != 2
                && listType != 3
                && listType != 5
                && listType != 6
                && listType != 7
                && listType != 13) {
            return false;
        }

        // Coming from the feed, the state's offset points at a container cell whose child cells
        // become the list, and the clicked child index becomes the new offset. Example: offset 4
        // and click index 2 show the children of cell 4, starting at child 2. This replaces the
        // articles of the state object itself.
        FeedLoadState loadState = appCore.getLocalFeedKey(listType, category);
        if (fromFeed && loadState != null) {
            // A negative offset is treated as the first cell.
            int rawIndex = Math.max(0, loadState.offset);
            if (rawIndex >= loadState.articles.size()) {
                return false;
            }
            CellRef cellRef = loadState.articles.get(rawIndex);
            if (cellRef.cellType != 11) {
                return false;
            }

            loadState.articles = new ArrayList<>(cellRef.items);
            loadState.offset = Math.max(0, fromFeedClickIndex);
        }
        feedList = loadState;
        if (feedList == null) {
            return false;
        }

        List<CellRef> articles = feedList.articles;
        if (articles == null || articles.isEmpty()) {
            // No articles
            return false;
        }

        return loadItems(true);
    }

    /**
     * Rebuilds `items` from `feedList.articles`. Null cells and cells marked `hasDetail` are
     * skipped; article cells with an article and valid ads are kept. With `locateCurrent` the feed
     * offset is mapped to an `items` index. Example: [A, invalid ad, B, C] with offset 2 gives
     * items [A, B, C] and currentPosition 1. If the offset cell is itself skipped, the last kept
     * cell before it is chosen, or -1 when none was kept.
     */
    private boolean loadItems(boolean locateCurrent) {
        items.clear();
        for (int i = 0; i < feedList.articles.size(); i++) {
            CellRef cellRef = feedList.articles.get(i);
            if (cellRef == null || cellRef.hasDetail) {
                continue;
            }

            if (cellRef.isArticleCell() && cellRef.article != null) {
                items.add(cellRef);
            } else if (isValidAd(cellRef)) {
                items.add(cellRef);
            }

            if (locateCurrent && feedList.offset == i) {
                currentPosition = items.size() - 1;
                initialPosition = currentPosition;
            }
        }
        return currentPosition >= 0 && !items.isEmpty();
    }

    /**
     * An ad needs a positive id and ad data, otherwise it is dropped from the list.
     */
    private boolean isValidAd(CellRef cellRef) {
        return cellRef.isAdCell() && cellRef.adId > 0L && cellRef.adData != null;
    }

    /**
     * Chooses the video or the ad player by cell type. A cell of neither type plays nothing.
     */
    public void playAt(int position) {
        if (items == null || items.isEmpty()) {
            return;
        } else if (position >= items.size()) {
            return;
        }
        CellRef cellRef = items.get(position);
        if (cellRef.isArticleCell()) {
            showVideoAt(cellRef, position);
        } else if (cellRef.isAdCell()) {
            showAdAt(cellRef, position);
        }
    }

    /**
     * The holder must already be laid out, so callers post this after layout. The ad is exposed
     * for every ad page, but only downloadable ads with a video get a player.
     */
    private void showAdAt(final CellRef cellRef, int position) {
        final AdItem adItem = cellRef.adData;
        if (adItem == null) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof DoubleListAdViewHolder)) {
            return;
        }

        DoubleListAdViewHolder adHolder = (DoubleListAdViewHolder) holder;

        adHolder.exposeAd(cellRef);
        if (!AdViewUtils.isDownloadable(adItem) || !adItem.hasVideo()) {
            return;
        }
        ViewGroup videoContainer = adHolder.getPinView();
        if (videoContainer == null) {
            return;
        }
        if (videoPlayer != null && !videoPlayer.isPaused()) {
            videoPlayer.release(true);
        }

        // Ad videos run without controls and replay. A tap on the video performs the in-house ad's
        // click action and reports the click.
        videoPlayer = VideoCenter.getInstance().createPlayer(5);
        VideoConfig.VideoConfigBuilder configBuilder = new VideoConfig.VideoConfigBuilder();
        configBuilder.setRootContainer(videoContainer)
                .setCellPosition(7)
                .setMedia("AD", null, "video")
                .setShowControls(false)
                .setReplayEnabled(true)
                .setKeepScreenOn(true)
                .setAutoPlay(false)
                .setProgressEnabled(false)
                .setController(new VideoPlayer.DefaultVideoListener() {
                    @Override
                    public void onClick(View view) {
                        InhouseAd inhouseAd = (InhouseAd) adItem.getDelegate();
                        inhouseAd.performClickAction();
                        inhouseAd.reportClick();
                    }
                });
        videoPlayer.initialize(this, configBuilder.build());
        videoPlayer.loadAdVideo(adItem, true, false, videoContainer.getLayoutParams().width, videoContainer.getLayoutParams().height);
    }

    /**
     * Returns without playing if the page's holder is not bound yet or is not an article page.
     */
    private void showVideoAt(CellRef cellRef, int position) {
        Article article = cellRef.article;
        if (article == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof DoubleListItemViewHolder)) {
            return;
        }

        final DoubleListItemViewHolder itemHolder = (DoubleListItemViewHolder) holder;
        ViewGroup videoContainer = itemHolder.videoContainer;

        if (videoPlayer != null && !videoPlayer.isPaused()) {
            videoPlayer.release(true);
        }

        videoPlayer = VideoCenter.getInstance().createPlayer(6);
        VideoConfig.VideoConfigBuilder configBuilder = new VideoConfig.VideoConfigBuilder();
        configBuilder.setRootContainer(videoContainer)
                .setCellPosition(7)
                .setMedia(article.mVideo.type, article.mVideo.site, "small_video")
                .setAutoPlay(false)
                .setProgressEnabled(false)
                .setTimeoutEnabled(AppConfig.videoDownloadEnabled)
                .setController(new VideoPlayer.DefaultVideoListener() {
                    @Override
                    public boolean onTouch(View view) {
                        boolean result = false;
                        DoubleTapTipManager tooltipMgr = DoubleTapTipManager.getInstance();
                        if (tooltipMgr.isEnabled()) {
                            if (result = diggCurrent(true)) {
                                tooltipMgr.markTriggered();
                            }
                        }
                        StatEventParams.DoubleClickEvent event = new StatEventParams.DoubleClickEvent();
                        eventParamHelper.putString("double_click_result", result ? "like" : "others");
                        event.combineMapV3(EventParamUtils.doubleClickParams(eventParamHelper, null));
                        EventSender.reportEvent(event);
                        return result;
                    }

                    @Override
                    public void onSeekEnabled(boolean enabled) {
                        // The loading view follows the player's seek-enabled state: it is shown
                        // when seeking is enabled and hidden otherwise.
                        ViewUtils.setVisibilitySafely(itemHolder.loadingView, enabled ? View.VISIBLE : View.GONE);
                    }
                });
        videoPlayer.initialize(this, configBuilder.build());
        videoPlayer.updateArticleStats(this, article);
        videoPlayer.setProgressListener(new VideoPlayer.PlaybackProgressListener() {
            @Override
            public void onPlaybackStart() {
                // The second swipe guide needs both guide flags on, not to have been shown yet,
                // and enough resumes across instances. The flag set next keeps it to one showing.
                if (appCore.isShowLiveVideoLocalSwitch() && appCore.isShowDoubleListSwipeGuideSecond() && !appCore.isLiveVideoSwitchSecond() && resumeCount >= appCore.showLiveVideoMaxTimes) {
                    showSecondSwipeIntro();
                    appCore.setLiveVideoSwitchSecond(true);
                }
            }

            @Override
            public void onPlaybackEnd() {

            }

            @Override
            public void onProgress(long current, long total) {

            }

        });
        // The container's layout-param size is passed as the video size.
        videoPlayer.loadVideo(article, videoContainer.getLayoutParams().width, videoContainer.getLayoutParams().height, true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only when `currentPosition` points at a real cell. Detail-enter and stay timing
        // depend on it.
        boolean locatedItem = items != null && !items.isEmpty() && currentPosition >= 0 && currentPosition < items.size();
        // The first resume reports entry to the opened page and starts it. Later resumes only
        // restart or resume the player.
        if (firstResume) {
            firstResume = false;

            if (locatedItem) {
                EventParamUtils.addItemIdInfo(eventParamHelper, items.get(currentPosition).article);
                eventParamHelper.putString("video_position", "double_list_video");
                eventParamHelper.putString("action_position", "double_list_video");
                eventParamHelper.putString("favor_position", "double_list_video");

                AppEvents.ArticleDetailEnter event = new AppEvents.ArticleDetailEnter(eventParamHelper);
                reportEvent(event, items.get(currentPosition).article, null);
                EventSender.reportEvent(event.toV3(eventParamHelper));
            }

            resumeCount++;
            if (recyclerView != null) {
                // Posted so it runs after the RecyclerView has laid out, when the current page's
                // holder exists.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playAt(currentPosition);
                    }
                }, 0L);
            }

            // The first guide is shown at most once, because its flag is cleared before the
            // overlay is added.
            if (appCore.isShowLiveVideoIntroV460() && appCore.isShowDoubleListSwipeGuide()) {
                appCore.setShowLiveVideoIntroV460(false);
                showFirstSwipeIntro();
            }

            if (horizontalLayout) {
                setSlideEnabled(currentPosition == 0);
            }
        } else if (videoPlayer != null) {
            // A paused player is replaced by a fresh one through `playAt`. A running one is just
            // resumed.
            if (videoPlayer.isPaused()) {
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            playAt(currentPosition);
                        }
                    });
                }
            } else {
                videoPlayer.onResume(DoubleListVideoActivity.this);
            }
        }
        // Every resume opens a new impression record, because `onPause` reports and clears all
        // records.
        startImpression(currentPosition);
        if (locatedItem) {
            stayStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The overlay is added to the window decor view, above all content. Any failure is swallowed
     * so the page still works without the guide.
     */
    private void showFirstSwipeIntro() {
        try {
            RelativeLayout swipeView = horizontalLayout
                    ? new LiveVideoFirstSwipeIntroViewHorizontal(this)
                    : new LiveVideoFirstSwipeIntroView(this);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) getWindow().getDecorView());
            rootView.addView(swipeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onPause() {
        // The player pauses on every pause and is released only when the page is finishing.
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.onPause(DoubleListVideoActivity.this);
            if (isFinishing()) {
                videoPlayer.release(true);
            }
        }
        // The pause must come before the report, so the last record includes the time up to now.
        // Stay time is reported last.
        pauseImpression(currentPosition);
        reportImpressions();
        reportStayTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A guide still showing is removed and reported as "exit_page".
        dismissSecondSwipe("exit_page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
        EventBus.getDefault().unregister(this);
        viewHolders.clear();
    }

    /**
     * Example: with 10 items, position 5 triggers a load (5 + 5 >= 10) but position 4 does not.
     */
    private void loadMoreIfNeeded() {
        if (currentPosition + 5 >= items.size()) {
            loadMore(6);
        }
    }

    /**
     * Loads the next page of the feed.
     *
     * @param refreshType 2 for an automatic refresh, 6 for load more
     */
    private void loadMore(final int refreshType) {
        if (loadingInProgress) {
            // Request pending
            return;
        }
        loadingInProgress = true;

        // Offline, the query reads local data and skips the check on the server's more flag.
        boolean isLocalStory = !NetworkMonitor.getInstance().isConnected();

        if (!isLocalStory && !feedList.hasMore) {
            EventBus.getDefault().post(new LoadMoreEvent(false, null));
            loadingInProgress = false;
            return;
        }

        ++requestCounter;

        // The cursor is the behot time of the last loaded cell. It is replaced by `maxBehotTime`
        // when that is positive and smaller, or when the last cell has no time. Example: last 1500
        // and max 1200 give 1200; last 0 and max 1200 give 1200; max 0 keeps 1500.
        long behotTime = feedList.articles.size() > 0 ? feedList.articles.get(feedList.articles.size() - 1).behotTime : 0L;
        if (feedList.maxBehotTime > 0L && (feedList.maxBehotTime < behotTime || behotTime <= 0L)) {
            behotTime = feedList.maxBehotTime;
        }

        // Set only online, with an empty feed and no local load yet. A positive `minBehotTime`
        // clears it afterwards.
        boolean dayChanged = !isLocalStory && feedList.articles.isEmpty() && !hasMoreOnServer;

        String refreshBy;
        if (2 == refreshType) {
            refreshBy = "Auto";
        } else if (6 == refreshType) {
            refreshBy = "Load More";
        } else {
            // Only 2 and 6 are accepted; any other type throws.
            throw new RuntimeException("Wrong refresh from type: " + refreshType);
        }

        if (!StringUtils.isEmpty(refreshBy)) {
            Logger.debug("Refresh", "refreshBy:" + refreshBy);
            onRefreshBy(refreshBy);
        }

        onRefreshBy(refreshBy);

        if (feedList.minBehotTime > 0L) {
            dayChanged = false;
        }

        ArticleQuery query;
        // List type 13 pages by offset and sequence from the last result. Other types use the
        // general query, with an entry mark that depends on `fromFeed`.
        if (listType == 13) {
            query = new ArticleQuery(13, requestCounter,
                    loadMoreCategory, behotTime, loadMoreOffset, 20, loadMoreSeq);
        } else {
            query = new ArticleQuery(1, requestCounter,
                    !StringUtils.isEmpty(loadMoreCategory) ? loadMoreCategory : "350", categoryConfigMark,
                    isLocalStory, 0L, behotTime, 20, dayChanged, false, null, null, null,
                    categoryParameter, "General");
            if (fromFeed) {
                query.storyEntry = 1;
            } else {
                query.storyEntry = 2;
            }
        }

        query.hasLocalLoaded = hasMoreOnServer;
        query.forceRefreshAfterLocalLoaded = false;

        // Any older query still running is cancelled, so only this one reports back.
        cancelPendingRequest();

        // `onResult` can call `loadMore(2)`, which may again find a prefetched result and call
        // `onResult` synchronously, so the calls nest on one stack.
        if (ArticleQueryThread.applyPrefetched(query)) {
            try {
                onResult(true, query);
            } catch (StackOverflowError e) {
                // Hand the result over to the handler instead
                Message msg = handler.obtainMessage(10);
                msg.obj = query;
                msg.sendToTarget();
                Crashlytics.logException(e);
            }
        } else {
            ArticleQueryThread thread = new ArticleQueryThread(this, handler, query);
            thread.start();
            pendingRequest = new WeakReference<>(thread);
        }

    }

    private void onRefreshBy(String message) {

    }

    public boolean isPrimaryPage() {
        return false;
    }

    /**
     * Cancels the last request if it exists.
     */
    private void cancelPendingRequest() {
        ArticleQueryThread request = pendingRequest != null ? pendingRequest.get() : null;
        if (request != null) {
            request.cancel();
        }
        pendingRequest = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.double_list_video_activity;
    }

    /**
     * Merges source and view parameters, then the article, falling back to the current page's
     * article when none is given, then the current log extra, and sends the event. Many callers
     * also send the event's `toV3` form separately.
     */
    @Override
    public void reportEvent(AbstractEvent v3Event, Article article, Map<String, Object> itemStat) {
        v3Event.combineEvent(getSourceParam(), getStatParam(true));
        if (article == null && currentPosition >= 0 && currentPosition < items.size()) {
            article = items.get(currentPosition).article;
        }
        if (article != null) {
            v3Event.combineEvent(article.toStatItem());
        }
        v3Event.combineJsonObject(currentRequestId);
        EventSender.reportEvent(v3Event);
    }

    @Override
    public void onFeedError(int type) {
    }

    @Override
    public void onPageLoaded(int type) {
    }

    /** The comments are paged by the comment fragment, not by this page. */
    @Override
    public boolean hasMoreComments() {
        return false;
    }

    @Override
    public void onResult(boolean success, ArticleQuery query) {
        // Cleared before any check, so a stale or failed result still allows the next load.
        loadingInProgress = false;
        if (!isViewValid()) {
            return;
        }

        ArticleQuery info = query;

        // A failure or a result for an older request is posted as a not-loaded event and changes
        // nothing else.
        if (!success || info == null || requestCounter != info.reqId) {
            EventBus.getDefault().post(new LoadMoreEvent(success, null));
            return;
        }

        if (AppLocalSettingModel.getInstance().isFirstStreamRequest.getValue() && info.didRequestApi) {
            AppLocalSettingModel.getInstance().isFirstStreamRequest.setValue(Boolean.valueOf(false));
        }

        if (info.loadedFromLocal) {
            hasMoreOnServer = true;
        }

        // A local load that found nothing is retried over the network right away while online.
        if (info.loadedFromLocal && info.data == null && NetworkMonitor.getInstance().isConnected()) {
            loadMore(2);
            return;
        }

        boolean cacheData = info.tryLocalFirst && info.dataFromLocal;

        loadMoreSeq = info.seq;
        loadMoreOffset = info.offset;

        // Only the cells returned by the merge helper are appended to the feed below.
        List<CellRef> data = appCore.mergeCellRefs(info.data);

        if (data != null && !data.isEmpty() && info.dataFromLocal) {
            if (firstGroupTime <= 0L) {
                LastReadDataManager.LastReadEntry loadState = appCore.getLastReadDataManager().getEntry(category);
                if (loadState != null && !TextUtils.isEmpty(loadState.cellKey)) {
                    CellRef firstCell;
                    for (int i = 0; i < data.size(); ++i) {
                        firstCell = data.get(i);
                        if (firstCell != null && loadState.cellKey.equals(firstCell.cellKey)) {
                            firstGroupTime = firstCell.behotTime;
                            break;
                        }
                    }
                }
            }

            if (serverCursor <= 0L) {
                serverCursor = info.lastQueryTime;
            }
        }
        boolean loadFromLocal = info.fetchLocal || info.dataFromLocal;

        List<CellRef> newArticles = CellRefListUtils.mergeCellListsInto(feedList.articles, data, loadFromLocal);

        // Local fetches only decide whether a refresh is possible. Network results update the more
        // flag and the load state.
        if (info.fetchLocal) {
            feedList.canRefresh = !newArticles.isEmpty();
            if (feedList.canRefresh) {
                feedList.fromLocal = true;
            }
        } else {
            feedList.hasMore = info.hasMore;
            feedList.updateLoadState(info.isLogin);
        }

        // The smaller bottom time becomes the next cursor that `loadMore` uses.
        if (info.bottomTime > 0L && feedList.maxBehotTime > info.bottomTime) {
            feedList.maxBehotTime = info.bottomTime;
        }

        if (!newArticles.isEmpty()) {

            // Only the new cells are sorted, with comparator mode 0. Cells already in the feed
            // keep their order.
            Collections.sort(newArticles, new CellRefComparator(0));

            // Append to the end
            feedList.articles.addAll(newArticles);
        }

        if (info.loadedFromLocal && info.forceRefreshAfterLocalLoaded) {
            cacheData = true;
        }

        // When the data came from the cache and the network is up, another load runs at once and
        // `items` is not rebuilt for this result.
        if (cacheData && NetworkMonitor.getInstance().isConnected()) {
            loadMore(2);
            return;
        }

        // Rebuilds without relocating, so `currentPosition` keeps its index.
        loadItems(false);
        adapter.setItems(items);
        // The inserted range is taken as the last newArticles.size() entries of items. This assumes
        // every new cell passed the filter in loadItems. Example: 12 items after adding 4 gives a
        // range starting at 8 with count 4.
        adapter.notifyItemRangeInserted(items.size() - (newArticles != null ? newArticles.size() : 0), newArticles != null ? newArticles.size() : 0);

        hasLoadedMore = true;

        // `groupPosition` is the index of the first new item. `onLoadMoreEnd` uses it to start a
        // page the user is already waiting on.
        EventBus.getDefault().post(new LoadMoreEvent(true, null, items.size() - (newArticles != null ? newArticles.size() : 0)));
    }

    /**
     * Posted on the event bus after each load attempt. `groupPosition` is 0 unless new items were
     * inserted.
     */
    public static class LoadMoreEvent {
        public final boolean loadedOk;
        public final Throwable error;
        public final int groupPosition;

        LoadMoreEvent(boolean isOk, Throwable e, int position) {
            loadedOk = isOk;
            error = e;
            groupPosition = position;
        }

        LoadMoreEvent(boolean isOk, Throwable e) {
            this(isOk, e, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadMoreEnd(LoadMoreEvent event) {
        // A match means the user stood on the loading page just past the old end, and the first
        // new item now fills that slot. Example: 8 old items with currentPosition 8 and 4 new
        // items give groupPosition 8.
        if (event.loadedOk && event.groupPosition == currentPosition) {
            // Posted so the inserted item's holder is laid out before it is played.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                    if (holder instanceof DoubleListItemViewHolder) {
                        EventParamUtils.addItemIdInfo(eventParamHelper, items.get(currentPosition).article);
                        AppEvents.ArticleDetailEnter event = new AppEvents.ArticleDetailEnter(eventParamHelper);
                        reportEvent(event, items.get(currentPosition).article, null);
                        EventSender.reportEvent(event.toV3(eventParamHelper));

                        startImpression(currentPosition);
                        playAt(currentPosition);
                        // The stay clock starts only while resumed; otherwise `onResume` starts
                        // it.
                        if (isResumed2()) {
                            stayStartTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDislikeClick(HideArticleEvent event) {
        // Any event with an item removes the page at `currentPosition`; the event's item is not
        // compared with it.
        if (event == null || event.item == null) {
            return;
        }

        // Switch to next item when dislike current
        if (currentPosition >= 0 && currentPosition < items.size()) {
            // Stay time and the impression are closed first, because both read the page at
            // `currentPosition`.
            reportStayTime();
            pauseImpression(currentPosition);
            // Marking `hasDetail` keeps the cell out of later `loadItems` rebuilds.
            items.remove(currentPosition).hasDetail = true;

            adapter.setItems(items);
            adapter.notifyItemRemoved(currentPosition);
            // The next item slides into the same index; removing the last item moves back one.
            // Example: 5 items at position 4 leave 4 items at position 3.
            currentPosition = currentPosition < items.size() ? currentPosition : items.size() - 1;

            currentRequestId = getCurrentLogExtra();

            if (currentPosition >= 0 && currentPosition < items.size()) {
                EventParamUtils.addItemIdInfo(eventParamHelper, items.get(currentPosition).article);
                stayStartTime = SystemClock.elapsedRealtime();
                AppEvents.ArticleDetailEnter detailEnterEvent = new AppEvents.ArticleDetailEnter(eventParamHelper);
                reportEvent(detailEnterEvent, items.get(currentPosition).article, null);
                EventSender.reportEvent(detailEnterEvent.toV3(eventParamHelper));

                startImpression(currentPosition);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        playAt(currentPosition);
                    }
                });
            }
        }

    }

    /**
     * Only sets the result; callers finish the page. Coming from the feed, or without a feed, the
     * result carries no position.
     */
    private void setResultAndFinish() {
        Intent data = new Intent();
        if (feedList == null || feedList.articles == null || fromFeed) {
            setResult(Activity.RESULT_OK, data);
            return;
        }

        int position = currentPosition >= feedList.articles.size() ? feedList.articles.size() - 1 : currentPosition;
        for (int i = 0; i < feedList.articles.size(); ++i) {
            // The match is by article identity, so the extra is the index in the full feed, which
            // can differ from the index in the filtered `items`.
            if ((position >= 0 && position < items.size() && items.get(position).article != null) && (feedList.articles.get(i).article != null && items.get(position).article == feedList.articles.get(i).article)) {
                if (hasLoadedMore) {
                    // After a load-more the grown feed state is stored back so the caller can show
                    // the new cells.
                    AppData.getInstance().putFeedState(feedList, listType, category);
                    data.putExtra("live_video_more_loaded", category);
                } else {
                    data.removeExtra("live_video_more_loaded");
                }
                data.putExtra("live_video_position", i);
            }
        }
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Hides current comment fragment.
     */
    private boolean dismissCommentFragment() {
        // Only a comment list fragment is removed. The return value tells `onBackPressed` whether
        // the back press was used.
        if (commentFragment instanceof LiveVideoCommentFragment) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom).remove(commentFragment).commit();
            commentFragment = null;
            return true;
        }
        return false;
    }

    /**
     * Updates digg count for the current item and reports the event.
     */
    private boolean diggCurrent(boolean triggeredByDoubleClick) {
        // Returns true whenever the current page's holder exists, even if the holder did not
        // change its like state. The double-tap handler relies on that result.
        final DoubleListItemViewHolder videoItemHolder = (DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (videoItemHolder != null) {
            eventParamHelper.putString("like_by", triggeredByDoubleClick ? "double_click" : "click_button");
            if (videoItemHolder.updateDiggState(triggeredByDoubleClick)) {
                Article article = videoItemHolder.article;
                if (article == null) {
                    return false;
                }

                // The event type follows the like state after the holder's update: like when set,
                // cancel when cleared.
                if (article.mUserDigg) {
                    AppEvents.ArticleDigg event = new AppEvents.ArticleDigg();
                    event.likeBy = eventParamHelper.getParamScoped(String.class, "like_by", 2);
                    reportEvent(event, videoItemHolder.article, null);
                    EventSender.reportEvent(event.toV3(eventParamHelper));
                } else {
                    AppEvents.ArticleCancelDigg event = new AppEvents.ArticleCancelDigg();
                    reportEvent(event, videoItemHolder.article, null);
                    EventSender.reportEvent(event.toV3(eventParamHelper));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Updates bury count for the current item and reports the event.
     */
    private boolean buryCurrent() {
        // Events are sent only when the holder reports a pending action, chosen by the article's
        // bury state. The method returns true whenever a holder exists.
        final DoubleListItemViewHolder videoItemHolder = (DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (videoItemHolder == null) {
            return false;
        } else if (videoItemHolder.isActionPending()) {
            Article article = videoItemHolder.article;
            if (article == null) {
                return false;
            }

            if (article.mUserBury) {
                AppEvents.ArticleBury event = new AppEvents.ArticleBury();
                reportEvent(event, videoItemHolder.article, null);
                EventSender.reportEvent(event.toV3(eventParamHelper));
            } else {
                AppEvents.ArticleCancelBury event = new AppEvents.ArticleCancelBury();
                reportEvent(event, videoItemHolder.article, null);
                EventSender.reportEvent(event.toV3(eventParamHelper));
            }
        }

        return true;
    }

    /**
     * Repin for the current item.
     */
    private void repinCurrent() {
        // Toggles the favorite locally first. The count never drops below 0, so 0 stays 0 on
        // unfavorite. The server action is then queued through the batch action manager.
        final DoubleListItemViewHolder videoItemHolder = (DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (videoItemHolder == null) {
            return;
        }

        Article currentItem = videoItemHolder.article;
        if (currentItem == null) {
            return;
        }
        currentItem.mUserRepin = !currentItem.mUserRepin;
        if (currentItem.mUserRepin) {
            currentItem.mRepinCount++;
        } else {
            currentItem.mRepinCount = Math.max(0, currentItem.mRepinCount - 1);
        }
        // Records the current time in app data right before the favorite action is queued.
        appCore.setNativeDelay(System.currentTimeMillis());
        batchActionManager.performAction(
                currentItem.mUserRepin ? 4 : 5,
                currentItem);
    }

    /**
     * The container is shown on every call, but the fragment is created only once, until
     * `dismissCommentFragment` clears it.
     */
    private void showCommentList() {
        DoubleListItemViewHolder videoItemHolder = (DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (videoItemHolder == null) {
            return;
        }
        ViewUtils.setVisibilitySafely(commentContainer, View.VISIBLE);

        eventParamHelper.putString("enter_profile_position", "detail");

        if (commentFragment == null) {
            String fromEvent = currentPosition == initialPosition ? enterFrom : "click_double_list_video";
            // A count of 0 is passed as a flag to the list fragment. The entry source follows the
            // same rule as impressions.
            commentFragment = CommentFactory.createLiveVideoFragment(videoItemHolder.article, videoItemHolder.article.mCommentCount == 0, currentRequestId, fromEvent, category);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom).add(R.id.comment_fragment_container, commentFragment, "comment_section_fragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes a visible comment list; the next one leaves the page.
        if (commentFragment != null && commentFragment.isVisible()) {
            if (dismissCommentFragment()) {
                return;
            }
        }
        reportReturn("physical_back_button");
        finish();
    }

    @Override
    public boolean isBlocked() {
        // The helper calls this when the right swipe starts. It is never blocked, so the swipe and
        // a return are reported before the page slides away.
        StatEventParams.DoubleListVideoGestureEvent v3Event = new StatEventParams.DoubleListVideoGestureEvent();
        v3Event.mSwipeBy = "right";
        EventSender.reportEvent(v3Event);

        reportReturn("gesture");
        return false;
    }

    /**
     * Also sets the activity result, so it must run before `finish`.
     */
    private void reportReturn(String returnMethod) {
        StatEventParams.BackPreviousPageEvent event = new StatEventParams.BackPreviousPageEvent();
        event.mReturnMethod = returnMethod;
        EventSender.reportEvent(event);

        setResultAndFinish();
    }

    @Override
    public void onCommentClicked(CommentItem item) {
        DoubleListItemViewHolder videoItemHolder = ((DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition));
        if (videoItemHolder == null) {
            return;
        }

        // Adds one locally and redraws the count on the current page.
        videoItemHolder.article.mCommentCount++;
        videoItemHolder.updateCommentCount();
    }

    @Override
    public void onDataChanged() {
        if (commentPresenter != null) {
            commentPresenter.requestSignIn();
        }
    }

    @Override
    public AppLogEvent getSourceParam() {
        AppEvents.SourceParamsBridge sourceParam;
        sourceParam = new AppEvents.SourceParamsBridge();
        // Before any swipe, the caller's source JSON is used. After a swipe, the previous page's
        // article is merged with a prefix. An index past the list means it was the loading page.
        if (lastPosition < 0) {
            sourceParam.combineJsonObject(detailSource);
        } else if (lastPosition < items.size()) {
            sourceParam.mSource = "click_double_list_video";

            Article article = items.get(lastPosition).article;
            if (article != null) {
                sourceParam.mergeArticleParamsToViewWithPrefix(article.toStatItem(), false);
            }
        } else {
            sourceParam.mSource = "double_list_video_loading_page";
        }

        return sourceParam;
    }

    @Override
    public AppLogEvent getStatParam(boolean build) {
        AppEvents.ViewParamsBridge statParam = new AppEvents.ViewParamsBridge();
        statParam.mView = "click_double_list_video";
        // The view tab is copied only when the scoped params hold a non-empty one.
        String viewTab = eventParamHelper.getParamScoped(String.class, "view_tab", 2);
        if (!TextUtils.isEmpty(viewTab)) {
            statParam.mViewTab = viewTab;
        }
        if (currentPosition >= 0 && currentPosition < items.size()) {
            Article article = items.get(currentPosition).article;
            if (article != null) {
                statParam.mergeArticleParamsToViewWithPrefix(article.toStatItem(), true);
            }
        }

        return statParam;
    }

    public String getCurrentLogExtra() {
        if (currentPosition >= 0 && currentPosition < items.size()) {
            // Null when no page is current, for example after the last item was removed.
            return items.get(currentPosition).logExtra;
        } else {
            return null;
        }
    }

    @Override
    public SpipeItem getItem() {
        // Gives the comment post controller the article of the current page.
        return items != null ? items.get(currentPosition).article : null;
    }

    @Override
    public long getGroupId() {
        return 0L;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentTotalCountChanged(CommentTotalCountChangedEvent event) {
        DoubleListItemViewHolder videoItemHolder = ((DoubleListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition));
        if (videoItemHolder == null) {
            return;
        }

        // Takes the absolute total from the event, unlike the single increment in
        // `onCommentClicked`.
        videoItemHolder.article.mCommentCount = event.count;
        videoItemHolder.updateCommentCount();
    }

    @Override
    public void onCommentsLoaded(CommentItem rootComment, ArrayList<CommentItem> replies, boolean canHasDetail, CommentStayTracker stayTracker, CommentsChangeListener changeListener) {
        Article article = items.get(currentPosition).article;
        if (article == null) {
            return;
        }
        // The detail opens inside the comment list's child fragment manager, so it lives and
        // closes with that list.
        Fragment fragment = getCommentFragment();
        if (fragment != null) {
            CommentDetailNavigator.openDetail(rootComment, replies, article, this, null, canHasDetail, fragment.getChildFragmentManager(), R.id.comment_detail_container, -1, eventParamHelper, stayTracker, changeListener);
        }
    }

    private Fragment getCommentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.comment_fragment_container);
    }

    /**
     * Adds a hint over the center of the content. The hint and the list are animated together, and
     * each pass takes about three seconds: 400 ms delay, 300 ms fade-in with a slight shrink, 100
     * ms delay, 700 ms move, 700 ms fade-out, 100 ms delay, 700 ms move back.
     */
    private void showSecondSwipeIntro() {
        secondSwipeView = horizontalLayout ? new DoubleListVideoSecondSwipeViewHorizontal(this) : new DoubleListVideoSecondSwipeView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((ViewGroup) findViewById(R.id.content_layout)).addView(secondSwipeView, layoutParams);
        secondSwipeView.setAlpha(0f);

        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(secondSwipeView, "alpha", 0f, 1f);
        ObjectAnimator scaleXShow = ObjectAnimator.ofFloat(secondSwipeView, "scaleX", 1f, 0.96f);
        ObjectAnimator scaleYShow = ObjectAnimator.ofFloat(secondSwipeView, "scaleY", 1f, 0.96f);
        AnimatorSet showSet = new AnimatorSet();
        showSet.setDuration(300);
        showSet.playTogether(alphaShow, scaleXShow, scaleYShow);

        // The distance is 90 dp in horizontal layout and 120 dp in vertical, converted to pixels.
        ValueAnimator swipeUpAnimValue = ValueAnimator.ofInt(0, (int) ViewUtils.dpToPx(this, horizontalLayout ? 90f : 120f));
        swipeUpAnimValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // `scrollOffset` holds the last applied value, so each frame scrolls only the
                // difference and the total equals the target. Example: values 0, 100, 360 scroll
                // by 100 and then 260 pixels.
                int scroll = (Integer) animation.getAnimatedValue();
                if (horizontalLayout) {
                    recyclerView.scrollBy(scroll - scrollOffset, 0);
                } else {
                    recyclerView.scrollBy(0, scroll - scrollOffset);
                }
                scrollOffset = scroll;
            }
        });
        swipeUpAnimValue.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Reset at start and end, so the move back also starts from 0 and the next pass
                // starts clean.
                scrollOffset = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scrollOffset = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        // The hint moves against the list scroll by the same distance.
        ObjectAnimator swipeUpAnimY = ObjectAnimator
                .ofFloat(secondSwipeView, horizontalLayout ? "translationX" : "translationY", -(int) ViewUtils.dpToPx(this, horizontalLayout ? 90f : 120f));
        AnimatorSet swipeUpAnim = new AnimatorSet();
        swipeUpAnim.playTogether(swipeUpAnimY, swipeUpAnimValue);
        swipeUpAnim.setStartDelay(100);
        swipeUpAnim.setDuration(700);

        // The hint fades out before the list moves back to its starting page.
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(secondSwipeView, "alpha", 1f, 0f).setDuration(700);

        ValueAnimator swipeDownAnimValue = ValueAnimator.ofInt(0, -(int) ViewUtils.dpToPx(this, horizontalLayout ? 90f : 120f));
        swipeDownAnimValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int scroll = (Integer) animation.getAnimatedValue();
                if (horizontalLayout) {
                    recyclerView.scrollBy(scroll - scrollOffset, 0);
                } else {
                    recyclerView.scrollBy(0, scroll - scrollOffset);
                }
                scrollOffset = scroll;
            }

        });
        ObjectAnimator swipeDownAnimY = ObjectAnimator.ofFloat(secondSwipeView, horizontalLayout ? "translationX" : "translationY", 0f);
        AnimatorSet swipeDownAnim = new AnimatorSet();
        swipeDownAnim.playTogether(swipeDownAnimValue, swipeDownAnimY);
        swipeDownAnim.setStartDelay(100);
        swipeDownAnim.setDuration(700);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(400);
        animatorSet.playSequentially(showSet, swipeUpAnim, alphaHide, swipeDownAnim);

        // The guide sequence is played twice
        AnimatorSet set = animatorSet.clone();
        swipeAnimator = new AnimatorSet();
        swipeAnimator.playSequentially(animatorSet, set);
        swipeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted to run after the animation callback. Because `dismissSecondSwipe` clears
                // `secondSwipeShowing` before cancelling, an end callback caused by that cancel
                // finds the flag cleared and does nothing.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissSecondSwipe("auto");
                    }

                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        swipeAnimator.start();
        secondSwipeShowing = true;
    }

    /**
     * Runs at most once per showing. It cancels the animation, detaches the hint and reports why
     * the hint was dismissed: "swipe", "exit_page" or "auto".
     */
    private void dismissSecondSwipe(String dismissBy) {
        if (!secondSwipeShowing) {
            return;
        }
        secondSwipeShowing = false;
        if (swipeAnimator != null) {
            if (swipeAnimator.isRunning()) {
                swipeAnimator.cancel();
            }
            swipeAnimator = null;
        }
        if (secondSwipeView != null && secondSwipeView.getParent() != null) {
            ((ViewGroup) secondSwipeView.getParent()).removeView(secondSwipeView);
            secondSwipeView = null;
        }

        if (!StringUtils.isEmpty(dismissBy)) {
            StatEventParams.DoubleListVideoSwipeGuideDismissEvent event = new StatEventParams.DoubleListVideoSwipeGuideDismissEvent();
            event.mTab = "second";
            event.mDismissBy = dismissBy;
            EventSender.reportEvent(event);
        }
    }

    private void reportStayTime() {
        if (items != null && currentPosition >= 0 && currentPosition < items.size()) {
            if (stayStartTime > 0L) {
                // Elapsed realtime keeps clock changes out of the measurement. The whole seconds
                // are reported; for example 2500 ms becomes 2.0.
                long stayTime = SystemClock.elapsedRealtime() - stayStartTime;
                if (items.get(currentPosition).article == null) {
                    return;
                }
                AppEvents.ArticleDetailStay event = new AppEvents.ArticleDetailStay();
                event.mStayTime = (double) (stayTime / 1000L);
                reportEvent(event, items.get(currentPosition).article, null);
                EventSender.reportEvent(event.toV3Stay(eventParamHelper));

                stayStartTime = 0L;
            }
        }
    }

    /**
     * Each visit opens a new record, even for a page seen before. Example: viewing A, B and then A
     * again gives records 1, 2 and 3.
     */
    private void startImpression(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        Article article = items.get(position).article;
        if (article == null) {
            return;
        }

        ImpressionRecord params = new ImpressionRecord();
        params.groupId = article.mGroupId;
        params.itemId = article.mItemId;
        params.categoryName = category;
        params.logPb = article.mLogPb;
        params.videoType = "small_video";
        // Only the index of the opened cell keeps the caller's `enterFrom`.
        params.enterFrom = position == initialPosition ? enterFrom : "click_double_list_video";
        params.articleClass = eventParamHelper.getParamScoped(String.class, "article_class", 2);
        params.articleSubClass = eventParamHelper.getParamScoped(String.class, "article_sub_class", 2);
        params.linkPosition = impressionSeq++;
        impressionMap.put(params.linkPosition, params);
        params.resumeTime = SystemClock.elapsedRealtime();
        Logger.debug("liveVideoDetail", "resume Impression " + position + " " + params.stayTime);
    }

    /**
     * Adds the time since `resumeTime` to the most recently started record, whatever the position
     * is. The position is only logged.
     */
    private void pauseImpression(int position) {
        ImpressionRecord params = impressionMap.get(impressionSeq - 1);
        if (params == null) {
            return;
        }

        params.stayTime += SystemClock.elapsedRealtime() - params.resumeTime;
        params.resumeTime = 0L;
        Logger.debug("liveVideoDetail", "pause Impression " + position + " " + params.stayTime);
    }

    /**
     * Sends one event that lists every record in viewing order, then clears them all.
     */
    private void reportImpressions() {
        if (items == null || currentPosition < 0 || currentPosition >= items.size()) {
            return;
        }

        if (impressionMap.isEmpty()) {
            return;
        }

        StatEventParams.StayPageLinkEvent impressionEvent = new StatEventParams.StayPageLinkEvent();
        int impressionLength = 0;
        for (ImpressionRecord params : impressionMap.values()) {
            StatEventParams.StayPageLinkItem item = new StatEventParams.StayPageLinkItem();
            item.mArticleClass = params.articleClass;
            item.mArticleSubClass = params.articleSubClass;
            item.mCategoryName = params.categoryName;
            item.mEnterFrom = params.enterFrom;
            item.mGroupId = String.valueOf(params.groupId);
            item.mItemId = String.valueOf(params.itemId);
            // Each visit is truncated to whole seconds. The total is the sum of the truncated
            // values, so 1500 ms plus 2500 ms gives 1 + 2 = 3.
            item.mStayTime = params.stayTime / 1000L;
            item.mLogPb = params.logPb;
            item.mVideoType = params.videoType;
            item.mLinkPosition = params.linkPosition;
            if (eventParamHelper != null) {
                // Every listed visit gets the same impression id, the one held in the page params.
                item.mImprId = eventParamHelper.getParam(String.class, "impr_id");
            }

            impressionLength += item.mStayTime;
            if (impressionEvent.mLinkList == null) {
                impressionEvent.mLinkList = new ArrayList<>();
            }
            impressionEvent.mLinkList.add(item);
        }

        impressionEvent.mStayTimeAll = impressionLength;
        impressionEvent.mLinkCnt = impressionEvent.mLinkList != null ? impressionEvent.mLinkList.size() : 0;
        // `fromFeedClickIndex` is read as an index into `items`. The value is 0 when it is out of
        // range or the cell there has no article.
        impressionEvent.mGroupIdFirst = String.valueOf(fromFeedClickIndex >= 0 && fromFeedClickIndex < items.size()
                && items.get(fromFeedClickIndex).article != null
                ? items.get(fromFeedClickIndex).article.mGroupId
                : 0L);

        reportEvent(impressionEvent, items.get(currentPosition).article, null);
        EventSender.reportEvent(impressionEvent.toV3(eventParamHelper));

        impressionSeq = 1;
        impressionMap.clear();
    }

    /**
     * Registers the dislike with the ad helper, then lets the user choose reasons.
     */
    private void showDislikeForCurrent() {
        if (currentPosition < 0 || currentPosition >= items.size()) {
            return;
        }
        CellRef cellRef = items.get(currentPosition);
        AdItem adItem = cellRef.adData;
        if (adItem == null) {
            return;
        }
        items.get(currentPosition);
        AdDislikeHelper.getInstance().onDislikeAd(adItem, this);
        showDislikeDialog(cellRef);
    }

    private void showDislikeDialog(final CellRef cellRef) {
        AdItem adItem = cellRef.adData;
        AdDislikeHelper.getInstance().showDislikeDialog(this, adItem, new DislikeCallback() {
            @Override
            public void onWordSelected(ConfigState word) {

            }

            @Override
            public void onWordsSelected(List<? extends ConfigState> words) {
                // Only a multi-word selection removes the ad. Marking `hasDetail` keeps it out of
                // later rebuilds.
                cellRef.hasDetail = true;
                removeCurrentItem();
            }

            @Override
            public void onWordRemoved(ConfigState word) {

            }
        });
    }

    /**
     * Removes the current page and plays the one that takes its place. Unlike `onDislikeClick`, it
     * sends no stay, impression or detail-enter events.
     */
    private void removeCurrentItem() {
        if (currentPosition < 0 || currentPosition >= items.size()) {
            return;
        }
        items.remove(currentPosition);
        adapter.setItems(items);
        adapter.notifyItemRemoved(currentPosition);
        // Same clamping as `onDislikeClick`: removing the last item moves back one, and an empty
        // list leaves -1.
        currentPosition = currentPosition < items.size() ? currentPosition : items.size() - 1;

        if (currentPosition >= 0 && currentPosition < items.size()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    playAt(currentPosition);
                }
            });
        }
    }

    /**
     * Implemented by `itemListener`. The adapter passes clicks here and asks whether a loading
     * page should follow the last item.
     */
    public interface ItemActionListener {
        void onItemAction(View view, int position);

        boolean hasMore();
    }

    /**
     * Only items with ad data are removed by `onRemoveItem`.
     */
    public static class RemoveItemEvent {
        public CellRef item;

        public RemoveItemEvent(CellRef item) {
            this.item = item;
        }
    }

    /** One visit of an item, from its start to its pause, for the stay-page-link report. */
    private static class ImpressionRecord {
        long groupId;
        long itemId;
        String categoryName;
        String logPb;
        String videoType;
        String enterFrom;
        String articleClass;
        String articleSubClass;
        /**
         * The key in `impressionMap`, and the visit's order number within one report.
         */
        int linkPosition;
        /**
         * Elapsed-realtime start of the open interval. `pauseImpression` resets it to 0 after each
         * pause.
         */
        long resumeTime;
        /**
         * Total milliseconds of all closed intervals. The report converts it to whole seconds.
         */
        long stayTime;
    }
}

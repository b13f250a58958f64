/*
 * Shows one video article as a detail page: a player area on top, then a comment list whose three
 * header views carry the description, the action and info block, and the author row, plus a footer
 * for the comment load state. On the first resume the article is bound and a player is prepared;
 * an optional pre-roll ad plays first. Article info comes from an async loader backed by a small
 * LRU cache, and comments come from the list's observable. Related items and comments stay hidden
 * until both loads have set their bits in loadStatusFlags and the related views report ready.
 * Tapping an inline-video related item swaps the article in place after reporting the stay times
 * gathered so far; other related items open a new detail screen. Stay times, read stay,
 * related-item stays and impressions are reported on pause and on each switch, and EventBus events
 * keep download progress, the comment page, share dialogs, likes and favorites in sync.
 */
package com.ss.android.application.article.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionReporter;
import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.DoubleTapTipManager;
import com.ss.android.application.app.core.SocialAccountManager;
import com.bytedance.article.common.fps.FpsMonitor;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.article.ad.controller.AdLifecycleController;
import com.ss.android.application.article.ad.postpatch.AdDisplayer;
import com.ss.android.application.article.ad.postpatch.AdOverlayPresenter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.preroll.PreRollAdController;
import com.ss.android.application.article.ad.preroll.PreVideoAdHelper;
import com.ss.android.ad.listener.ActionEvent;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.CommentIdBox;
import com.ss.android.application.article.comment.CommentFactory;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentViewCallback;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentViewHelper;
import com.ss.android.application.article.comment.CommentIdHolder;
import com.ss.android.application.article.comment.commentdetail.CommentResultHandler;
import com.ss.android.application.article.comment.commentlist.CommentListState;
import com.ss.android.application.article.comment.commentlist.LoadResult;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.detail.helper.DetailActionLayout;
import com.ss.android.application.article.detail.event.TypedLabel;
import com.ss.android.application.article.detail.holder.ArticleInfoHolder;
import com.ss.android.application.article.detail.holder.ArticleRelatedBinder;
import com.ss.android.application.article.detail.holder.CommentListStateHolder;
import com.ss.android.application.article.detail.holder.DetailScrollConfig;
import com.ss.android.application.article.detail.holder.SubscribeHolder;
import com.ss.android.application.article.detail.holder.VideoDescriptionHolder;
import com.ss.android.application.article.favor.FavoriteState;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.liked.LikedDiggState;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.CommentShare;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoDownloadService;
import com.ss.android.application.article.video.VideoDownloadDialogs;
import com.ss.android.application.article.video.VideoPlayListener;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.article.video.model.VideoStatEvent;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.application.article.video.utils.EdgeTouchHelper;
import com.ss.android.application.social.SocialLoginBinder;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.config.AppConfig;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.async.loader.AsyncLoader;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.framework.impression.ImpressionListTracker;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.EventNames;
import com.ss.android.framework.compat.WebViewScriptRunner;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SimpleDetailActionItemView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.AbsDialogFragment;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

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

public class VideoDetailFragment extends BaseDetailFragment {

	/**
	 * Upper bound for the push-click duration in reportArticleDuration: 23 seconds is 23000 ms,
	 * and a longer duration is dropped rather than reported.
	 */
	private static final long MAX_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(23);
	/**
	 * Message id that onPause posts with a two-minute delay when the page pauses but its activity
	 * is not finishing.
	 */
	private final static int RELOAD_MSG = 10011;

	/**
	 * Share helper built in onCreateView with this fragment as both page and detail reference; the
	 * toolbar, the header share items and the end-of-video share button all go through it.
	 */
	public ArticleShareHelper shareHelper;
	/**
	 * Passed as the id argument of the article info query and copied into prevEnterTime while a
	 * read-stay window is open.
	 */
	long enterTime;
	/**
	 * Group id that bindFirstArticle falls back on when there is no article to take one from.
	 */
	long fallbackGroupId;
	/**
	 * Set to the related article's mDetailType when switchToRelated swaps articles in place.
	 */
	int detailType;
	Resources resources;
	ArticleStore articleManager;
	ItemActionManager batchActionHelper;
	CommentShare shareMenu;
	/**
	 * Width in pixels handed to ArticleInfoHolder for ads: the screen width minus the left and
	 * right ad margins, worked out in onCreateView.
	 */
	private int adWidth;
	/**
	 * Created in onCreate and given its batch action helper in onCreateView, so onCreate must have
	 * run before the view is built; every like and dislike tap on this page goes through it.
	 */
	private DiggBuryController diggHelper;
	/**
	 * Overlay presenter shown over the player once playback starts, fed playback progress, and
	 * released when playback ends; paused and resumed along with the fragment.
	 */
	private AdDisplayer adPlayer;
	/**
	 * Comment page opened for a VideoStatEvent, kept so a later ArticleVideoRequest can remove it
	 * again.
	 */
	private AbsDialogFragment commentDialog;
	/**
	 * Frame-rate monitor for the comment list, started on every scroll callback and stopped when
	 * scrolling goes idle.
	 */
	private FpsMonitor scrollTracker;
	private ArticleImpressionRecorder impressionTracker;
	private ImpressionGroup impressionCallback;
	/**
	 * Set by newInstance. When false, preparePlayer creates no player and tryPlayVideo only sizes
	 * the player area; selectVideoPlayer sets it to true before it plays.
	 */
	private boolean autoPlay;
	/**
	 * Download service, stored once the service connection reports it; a non-null value is what
	 * makes onDestroy unbind the service.
	 */
	private VideoPlayListener downloader;
	/** Sizes of the small and large images of the info holder, from the screen width. */
	private int imageWidth;
	private int imageHeight;
	private int largeImageWidth;
	private int largeImageHeight;
	/**
	 * Gives toggleRepin the list of logged-in platforms that goes with a save action.
	 */
	protected SocialAccountManager sessionManager;
	/**
	 * HTTP referer read from the app settings, refreshed on every resume and when the comment list
	 * is set up.
	 */
	String sessionId;
	protected Context context;
	protected LayoutInflater inflater;
	int fontSize;
	float density;
	/**
	 * Article info results keyed by group id, at most eight entries kept in access order (see
	 * InfoLRUCache).
	 */
	InfoLRUCache<DetailState> infoCache;
	int backgroundColorRes;
	String deletedText;
	/**
	 * Runs fetchArticleInfo in the background and hands the result to onArticleInfoLoaded; paused
	 * in onStop, resumed in onResume and stopped in onDestroy.
	 */
	AsyncLoader<String, Article, String, Void, DetailState> articleInfoLoader;
	/**
	 * Maximum age of cached info: 600000 ms is ten minutes. Older info is fetched again when the
	 * network is up.
	 */
	final long infoExpireMillis = 600000L;
	/**
	 * Start of the current read-stay window in milliseconds, or 0 when no window is open;
	 * reportReadStay measures from it.
	 */
	long viewStartTime = 0;
	long prevEnterTime = 0;
	boolean needsReload = false;
	/**
	 * Copy of the last non-empty related list, used by saveRelatedFeed when a related item opens a
	 * new detail screen.
	 */
	List<ArticleDetailInfo> relatedItems = new ArrayList<>();
	int loadCount = 0;
	boolean isDirty = false;
	/**
	 * True until the first onResume has run; preparePlayer binds the summary, scrolls to the top
	 * and notifies the detail view only while it is still true.
	 */
	boolean isFirstResume = true;
	/**
	 * Ensures the automatic jump to comments for commentGroupId is armed at most once per
	 * fragment.
	 */
	boolean hasJumpedToComment = false;
	/**
	 * Set when an activity result reports a repeated social bind error; the next onResume then
	 * refreshes the social accounts and clears it again.
	 */
	private boolean isReturningFromShare = false;
	boolean shouldShowAd = true;
	/**
	 * Delivers queued messages back to handleMsg on this fragment.
	 */
	private final MessageHandler2 messageHandler = new MessageHandler2(this);
	/**
	 * Start of the current page-stay window, or 0 when none is open; updateStayTime opens and
	 * closes it as the list scrolls.
	 */
	private long stayStartTime = 0;
	/**
	 * Milliseconds of page stay gathered over closed windows; reportStayTime sends them as seconds
	 * and resets this to 0.
	 */
	private long totalStayTime = 0;
	private Article pendingArticle = null;
	// bit 1: comments loaded, bit 16: article info loaded
	private int loadStatusFlags = 0;
	/**
	 * Set when a pre-roll ad is attempted. It blocks a second attempt for the same page and keeps
	 * onResume from preparing the player again.
	 */
	private boolean isPreRollPlayed = false;
	/**
	 * Set once the related views report ready; loadStatusFlags must also equal 17 before related
	 * items and comments are shown.
	 */
	private boolean isDataReady = false;

	/**
	 * Attached to each player created in preparePlayer. It shows the ad overlay over the player
	 * area at playback start, forwards each progress tick with the current article, and releases
	 * the overlay at the end.
	 */
	VideoPlayer.PlaybackProgressListener videoListener = new VideoPlayer.PlaybackProgressListener() {
		@Override
		public void onPlaybackStart() {
			// The overlay is shown only when an ad listener, the presenter and the list holder all
			// exist.
			if (adListener != null && adPlayer != null && detailContainer != null) {
				adPlayer.show(detailContainer.topVideoHolder, adListener, eventParamHelper);
			}
		}

		@Override
		public void onPlaybackEnd() {
			if (adPlayer != null) {
				adPlayer.release();
			}
		}

		@Override
		public void onProgress(long current, long max) {
			if (adPlayer != null) {
				adPlayer.onProgress(detailContainer.topVideoHolder, adListener, current, max, article);
			}
		}
	};

	/**
	 * Current pre-roll ad controller, or null. Paused and resumed with the fragment, released in
	 * onStop when the activity is finishing, and released and cleared when switching to a related
	 * article.
	 */
	AdLifecycleController<PreloadAdItem> preRollAdController = null;

	/**
	 * Receives clicks and touches from the player's own controls and dispatches on the clicked
	 * view's id; a view tagged with a ShareAction shares straight to that platform.
	 */
	private VideoPlayer.VideoSeekListener videoClickListener = new VideoPlayer.DefaultVideoListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == com.alvabex.buzzvideo.R.id.share_btn) {
				// The share button on the end-of-video view opens the share dialog with that view
				// type's own share type.
				shareArticleDefault(StatEventParams.ViewTypeRegistry.VIDEO_ENDED_VIEW);
			} else if (view.getId() == com.alvabex.buzzvideo.R.id.replay_btn
					|| view.getId() == com.alvabex.buzzvideo.R.id.share_layout_replay) {
				reportEvent(new AppEvents.VideoReplay(), null, null);
			} else if (view.getId() == com.alvabex.buzzvideo.R.id.video_back) {
				DetailView detailView = getDetailView();
				if (detailView != null) {
					if (detailView instanceof NewDetailActivity) ((NewDetailActivity) detailView).onBackClick();
				}
			} else if (view.getId() == com.alvabex.buzzvideo.R.id.video_setting) {
				shareArticle(StatEventParams.ViewTypeRegistry.NAVIGATION_BAR);
			} else if (view.getId() == com.alvabex.buzzvideo.R.id.fullscreen_video_setting) {
				shareArticle(StatEventParams.ViewTypeRegistry.FULL_SCREEN);
			} else if (view.getId() == com.alvabex.buzzvideo.R.id.fullscreen_btn) {
				// The fullscreen button is routed to the comment stay tracker's comment-area
				// entry.
				commentController.onEnterCommentArea();
			} else if (view.getTag() instanceof ShareAction) {
				// Share parameters come from the player's stat helper when it has one, otherwise
				// from the page's own event parameters; item ids of the article are then added to
				// them.
				EventParams eventV3 = eventParamHelper;
				if (videoController != null && videoController.getStatHelper() != null) {
					eventV3 = videoController.getStatHelper();
				}
				EventParamUtils.addItemIdInfo(eventV3, article);
				ArticleShareHelper shareHelper = new ArticleShareHelper((AbsActivity) context,
						eventV3, batchActionHelper, 200);
				shareHelper.setArticle(article);
				shareHelper.setExtraJson(logExtra);
				shareHelper.setPageRef(VideoDetailFragment.this);
				ShareAction shareAction = (ShareAction) view.getTag();
				// The platform id comes from the ShareAction stored as the tapped view's tag.
				shareHelper.shareToPlatform(article, shareAction.getId(), StatEventParams.ViewTypeRegistry.VIDEO_ENDED_BUTTON_VIEW);
			}
		}

		@Override
		public boolean onTouch(View view) {
			boolean consumed;
			if (DoubleTapTipManager.getInstance().isEnabled()) {
				eventParamHelper.putString("like_by", "double_click");
				consumed = diggHelper.digg(true, true);
				// The like event and the feature's triggered mark are recorded only when the like
				// went through.
				if (consumed) {
					toggleDigg("detail");
					DoubleTapTipManager.getInstance().markTriggered();
				}
			} else {
				consumed = false;
			}
			eventParamHelper.putString("double_click_result", consumed ? "like" : "others");
			StatEventParams.DoubleClickEvent event = new StatEventParams.DoubleClickEvent();
			event.combineMapV3(EventParamUtils.doubleClickParams(eventParamHelper, null));
			EventReporter.reportEvent(event);
			return consumed;
		}
	};

	/**
	 * Centered HTML paragraph built from deletedText in initFields.
	 */
	String deletedHtml = "";

	/**
	 * Bridges the async loader to this fragment: the article info is fetched on the loader's
	 * worker, and the result (null on failure) comes back through onLoaded.
	 */
	AsyncLoader.LoaderProxy<String, Article, String, Void, DetailState> articleInfoCallback = new AsyncLoader.LoaderProxy<String, Article, String, Void, DetailState>() {
		@Override
		public DetailState doInBackground(String key, Article article, String source) {
			return fetchArticleInfo(key, article, source);
		}

		@Override
		public void onLoaded(String key, Article article, String source, Void extra, DetailState info) {
			onArticleInfoLoaded(info, article);
		}
	};

	/**
	 * Share items in the like and share container carry an Integer under the header layout's id as
	 * their tag key; that integer is reported as the share type. Views without such a tag are
	 * ignored.
	 */
	final View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object tag = view.getTag(com.alvabex.buzzvideo.R.layout.detail_info_first_header_bg_round);
			if (tag instanceof Integer) {
				DetailActionLayout.reportShareEvent(((Integer) tag).intValue(), article, shareHelper);
			}
		}
	};

	/**
	 * Related item views carry their ArticleRelatedBinder as tag. Any other tag passes null, which
	 * openRelatedItem ignores.
	 */
	final View.OnClickListener relatedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == null)
				return;
			Object tag = view.getTag();
			ArticleRelatedBinder holder = tag instanceof ArticleRelatedBinder ? (ArticleRelatedBinder) tag : null;
			openRelatedItem(holder, false);
		}
	};

	final View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			preloadVisibleRelated(detailContainer);
		}
	};

	/**
	 * Retry handler for the no-network state. Cached info of any age is applied at once; without
	 * it the holder goes back to its loading state and a forced load runs with a mode switch.
	 */
	final View.OnClickListener commentEntranceListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (detailContainer == null) {
				return;
			}
			DetailState info = null;
			if (article != null) {
				info = infoCache.get(article.mGroupId);
			}
			if (info != null) {
				onArticleInfoLoaded(info, article);
			} else {
				detailContainer.updateState(true);
				loadArticleInfo(article, true, true);
			}
		}
	};

	/**
	 * Forwards the comment list's footer state and comment count to the footer view, skipping
	 * updates until the holder and its views exist.
	 */
	final CommentViewCallback commentListListener = new CommentViewCallback() {
		@Override
		public void updateListState(boolean isFooterVisible, boolean isFooterWhiteShown, int numberWithPostSucceed) {
			if (detailContainer != null && detailContainer.listAdapter != null
					&& detailContainer.footerHolder.sofaLayout != null) {
				CommentViewHelper.applyListState(isFooterVisible, isFooterWhiteShown, numberWithPostSucceed,
						detailContainer.listAdapter, detailContainer.footerHolder.sofaLayout);
			}
		}

		@Override
		public void setCommentCount(int number) {
			if (detailContainer != null && detailContainer.listAdapter != null) {
				CommentViewHelper.dispatchRefreshState(number, detailContainer.listAdapter);
			}
		}
	};

	private CommentStayTracker commentController = null;

	/**
	 * The arguments come in as (success, key, progress, total) and are passed on in
	 * updateDownloadProgress's order, with total before progress.
	 */
	private VideoPlayListener.PlayResultCallback downloadProgressListener = new VideoPlayListener.PlayResultCallback() {
		@Override
		public void onPlayResult(boolean success, String key, int progress, int total) {
			updateDownloadProgress(success, key, total, progress);
		}
	};

	/**
	 * On connect, the binder is cast to the download service's local binder and the service is
	 * told which article is current, so a download asked for before the connection completes still
	 * finds the article.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			downloader = ((VideoDownloadService.LocalBinder) binder).getService();
			if (article != null) {
				downloader.onArticleChanged(article);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.debug("DetailActivity", "ServiceDisconnected");
		}
	};

	/**
	 * Last known visibility of each related item, keyed by its related impression key;
	 * checkRelatedVisibility compares against it to find the moment an item enters or leaves view.
	 */
	private Map<String, Boolean> visibleAdMap = new HashMap<>();
	/**
	 * Stay record of each related item, keyed the same way as visibleAdMap, kept until
	 * reportRelatedStayTimes sends and clears them.
	 */
	private Map<String, StayRecord> stayRecordMap = new HashMap<>();

	/**
	 * Listener handed to the comment report dialog; it only logs when a report is submitted.
	 */
	private ReportDialog.ReportListener submitListener = new ReportDialog.ReportListener() {
		private String tag = "VideoDetailFragment";

		@Override
		public void onReportSubmitted(Intent returnData) {
			Log.d(tag, "onSubmit  " + tag);
		}

		@Override
		public void onReportResult(int returnId, Intent returnData) {
		}
	};

	/**
	 * Impression holders that reportImpressions walks on pause and on article switch.
	 */
	final Map<String, ImpressionHolder> impressionMap = new HashMap<>();

	/**
	 * The like counts only when the controller accepts it; the event is then logged and the detail
	 * view is refreshed with the article's new like state.
	 */
	@Override
	public void onDiggClick(String position) {
		if (isNotDestroyed() && diggHelper.digg(true, false)) {
			eventParamHelper.putString("like_by", "click_button");
			toggleDigg("detail_top");
			getDetailView().updateDigg(article.mUserDigg);
		}
	}

	@Override
	public void onCommentEntranceClick(String position) {
		// The list's comment entrance first scrolls to the comments and then opens the writer as
		// "auto"; every other entrance opens it as "bottom_bar".
		if (position != null && position.equals("list_comment_entrance")) {
			scrollToComments(false);
			writeComment("auto");
		} else {
			writeComment("bottom_bar");
		}
	}

	@Override
	public void onCommentIconClick(String position) {
		showComments(position != null && position.equals("list_comment_entrance"));
	}

	@Override
	public void onRepinClick(String position) {
		// Position 0 marks the bottom bar in toggleRepin's events.
		toggleRepin(0);
	}

	@Override
	public void onShareClick() {
		shareArticleDefault(StatEventParams.ViewTypeRegistry.TOOL_BAR);
	}

	@Override
	public boolean dismissCommentDialog() {
		// Returns false when there is no comment presenter yet, so the caller handles the back
		// press itself.
		if (commentPresenter != null) {
			return commentPresenter.hideCommentDialog();
		}
		return false;
	}

	@Override
	public void onShareItemClick(int shareType) {
		shareToPlatform(shareType, StatEventParams.ViewTypeRegistry.TOOL_BAR_BUTTON);
	}

	private void shareToPlatform(int shareType, ViewType shareSource) {
		if (shareHelper != null && article != null) {
			shareHelper.shareToPlatform(article, shareType, shareSource);
		}
	}

	@Override
	public boolean handleBackPressed() {
		return onBackPressed();
	}

	@Override
	public void onFullscreen(boolean isFullScreen) {
		setFullscreen(isFullScreen);
	}

	/**
	 * Both values go into fields rather than an arguments bundle; articlePosition belongs to the
	 * base fragment.
	 */
	public static VideoDetailFragment newInstance(int articlePosition, boolean autoPlay) {
		VideoDetailFragment fragment = new VideoDetailFragment();
		fragment.autoPlay = autoPlay;
		fragment.articlePosition = articlePosition;
		return fragment;
	}

	/**
	 * Builds the page. The order matters: the context and batch action helper must exist before
	 * the like controller is given the helper, loadArguments must succeed before the article is
	 * read, and initSizes and initFields must run before setupCommentList, which uses the
	 * inflater, the image sizes and the impression recorder.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(com.alvabex.buzzvideo.R.layout.video_detail_fragment, container, false);
		toolbarView = ((NewDetailActivity) getActivity()).getToolbarView();
		toolbarView.setStyle(AppConfig.videoToolbarType);
		appSettings = AppData.getInstance();
		context = getActivity();
		batchActionHelper = new ItemActionManager(context, appSettings);
		diggHelper.setBatchActionHelper(batchActionHelper);
		commentPresenter = new CommentPostController((AbsActivity) getActivity(), eventParamHelper, this, this);
		resources = context.getResources();
		sessionManager = SocialAccountManager.getInstance();
		isDirty = false;
		isFirstResume = true;
		articleManager = ArticleStore.getInstance();
		// With unusable arguments the host activity is finished and no view is returned.
		if (!loadArguments()) {
			getActivity().finish();
			return null;
		}

		if (eventParamHelper != null) {
			eventParamHelper.putString("article_class", article != null ? article.mArticleClass : "");
			eventParamHelper.putString("category_name", category);
		}

		adPlayer = new AdOverlayPresenter(getContext());

		commentController = new CommentStayTracker(this, article, this, logExtra, (byte) 11);
		commentController.restoreStay((Bundle) null);
		impressionTracker = new ArticleImpressionRecorder();
		// Impression group named after the current article's group id; the name and extra are read
		// when asked for, so after an in-place switch they describe the new article. getExtra
		// returns null if building the JSON fails.
		impressionCallback = new ImpressionGroup() {
			@Override
			public String getName() {
				return String.valueOf(article.mGroupId);
			}

			@Override
			public JSONObject getExtra() {
				JSONObject extra = new JSONObject();
				try {
					extra.put("group_id", article.mGroupId);
					extra.put("item_id", article.mItemId);
					extra.put("aggr_type", article.mAggrType);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				return extra;
			}

			@Override
			public int getId() {
				return 2;
			}
		};
		// Once set, the flag stays set; otherwise it becomes true when the window lacks the
		// hardware acceleration flag.
		if (!noHwAcceleration) {
			noHwAcceleration = (getActivity().getWindow().getAttributes().flags
					& android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0;
		}
		// For example, a 1080 px wide screen with 30 px margins on each side gives 1020 px.
		adWidth = getResources().getDisplayMetrics().widthPixels -
				getResources().getDimensionPixelOffset(com.alvabex.buzzvideo.R.dimen.detail_image_ad_margin_left) -
				getResources().getDimensionPixelOffset(com.alvabex.buzzvideo.R.dimen.detail_image_ad_margin_right);
		initSizes();
		initFields();
		setupCommentList(contentView);
		shareHelper = new ArticleShareHelper((AbsActivity) getActivity(), eventParamHelper, batchActionHelper, 200);
		shareHelper.setPageRef(this);
		shareHelper.setDetailRef(this);
		shareHelper.setExtraJson(logExtra);
		// Both registrations are undone in onDestroy.
		SubscribeManager.getInstance().addListener(this);
		EventBus.getDefault().register(this);
		scrollTracker = new FpsMonitor(getContext(), "detail_video");

		return contentView;
	}

	/**
	 * Sizes the info holder's images from the screen. Example without the newer layout: screen
	 * 1080, total padding 30, item 300 by 200, max 400 gives (1080 - 30) / 3 = 350, which is not
	 * below 300 and not above 400, so the image is 350 wide and 350 * 200 / 300 = 233 high. With
	 * the newer layout the item size is scaled by the screen-width ratio, the default is forced to
	 * that width, and the cap becomes half the padded width.
	 */
	protected void initSizes() {
		initVideoHeight();
		needsReload = false;
		commentPresenter.setBarParams(this);
		shareMenu = new CommentShare(context, this, appSettings, false);
		loadCount++;
		shouldShowAd = appSettings.isPullEnabled();
		videoContainer = (FrameLayout) contentView.findViewById(com.alvabex.buzzvideo.R.id.customview_layout);
		contentView.setBackgroundResource(com.alvabex.buzzvideo.R.color.white);
		Resources resources = getResources();
		boolean isV40Layout = isV40Layout();
		int itemMaxWidth = resources.getDimensionPixelSize(com.alvabex.buzzvideo.R.dimen.item_image_max_width);
		int itemHeight = resources.getDimensionPixelSize(isV40Layout
				? com.alvabex.buzzvideo.R.dimen.item_image_height_v40 : com.alvabex.buzzvideo.R.dimen.item_image_height);
		int itemWidth = resources.getDimensionPixelSize(isV40Layout
				? com.alvabex.buzzvideo.R.dimen.item_image_width_v40 : com.alvabex.buzzvideo.R.dimen.item_image_width);
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int totalPadding = resources.getDimensionPixelOffset(com.alvabex.buzzvideo.R.dimen.item_image_total_padding);
		int adTotalPadding = resources.getDimensionPixelOffset(com.alvabex.buzzvideo.R.dimen.item_ad_total_padding);
		if (isV40Layout) {
			float screenWidthRatio = ViewUtils.getScreenWidthRatio(getContext());
			itemHeight = (int) (itemHeight * screenWidthRatio);
			itemWidth = (int) (itemWidth * screenWidthRatio);
			itemMaxWidth = (screenWidth - totalPadding) / 2;
		}
		int defaultWidth = (screenWidth - totalPadding) / 3;
		if (defaultWidth < itemWidth || isV40Layout) {
			defaultWidth = itemWidth;
		}
		imageWidth = defaultWidth <= itemMaxWidth ? defaultWidth : itemMaxWidth;
		imageHeight = imageWidth * itemHeight / itemWidth;
		// The large image is square, as wide as the screen minus the ad padding.
		largeImageWidth = screenWidth - adTotalPadding;
		largeImageHeight = largeImageWidth;
	}

	private boolean isV40Layout() {
		return AppConfig.enableNewStyle;
	}

	/**
	 * True only when a player exists and is in fullscreen.
	 */
	public boolean isVideoPlaying() {
		return videoController != null && videoController.isFullscreen();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks run in order and the first match wins: comment results, then a repeated social
		// bind error, then request code 1003, which submits the pending comment.
		if (CommentResultHandler.handleCommentResult(requestCode, resultCode, data, detailContainer.commentList,
				getArticle(), getDetailView())) {
			return;
		}
		if (SocialLoginBinder.isRepeatBindError(requestCode, resultCode, data)) {
			isReturningFromShare = true;
			return;
		}
		if (requestCode == 1003) {
			commentPresenter.submitPending();
			return;
		}
	}

	@Override
	public void onResume() {
		// The holder is captured before super.onResume runs.
		final CommentListStateHolder listHolder = detailContainer;
		super.onResume();
		sessionId = appSettings.getHttpReferer();
		// The first resume logs the detail enter event in both formats, reports the push-click
		// duration and binds the first article; later resumes restart the player instead.
		if (isFirstResume) {
			AppEvents.ArticleDetailEnter event = new AppEvents.ArticleDetailEnter(eventParamHelper);
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.toV3(eventParamHelper));
			reportArticleDuration(article);
			bindFirstArticle();
			isFirstResume = false;
		} else {
			// Drops the related feed that saveRelatedFeed stored under this article's key and the
			// feed stored under "immersive_video", once the page is back in front.
			if (!appSettings.getLocalFeedKey(3, article.buildKey()).articles.isEmpty()) {
				appSettings.removeFeedState(3, article.buildKey());
			}
			if (!appSettings.getLocalFeedKey(6, "immersive_video").articles.isEmpty()) {
				appSettings.removeFeedState(6, "immersive_video");
			}
			// The player is prepared again only when none is playing or paused and no pre-roll ad
			// has been tried.
			if ((videoController == null || (!videoController.isPlaying() && !videoController.isPaused())) && !isPreRollPlayed) {
				preparePlayer(detailContainer, article);
			}
		}
		fontSize = appSettings.getFontSize();

		if (articleInfoLoader != null) {
			articleInfoLoader.resume();
		}

		Article mArticle = article;
		long mEnterTime = enterTime;
		// A read-stay window is opened only when the holder has network; otherwise all read-stay
		// state is reset.
		if (mArticle != null && listHolder != null && listHolder.hasNetwork) {
			viewStartTime = System.currentTimeMillis();
			itemIdInfo = new ItemIdInfo(mArticle.mGroupId, mArticle.mItemId, mArticle.mAggrType);
			prevEnterTime = mEnterTime;
		} else {
			viewStartTime = 0;
			itemIdInfo = null;
			prevEnterTime = 0;
		}

		if (mArticle != null) {
			bindArticle(mArticle);
		}
		if (isReturningFromShare) {
			SocialAccountManager.getInstance().refreshOnResume(getActivity());
		}
		isReturningFromShare = false;
		if (videoController != null) {
			videoController.onResume(context);
		}
		if (preRollAdController != null) {
			preRollAdController.resume();
		}
		if (adPlayer != null) {
			adPlayer.onResume();
		}
		if (impressionTracker != null) {
			impressionTracker.resume();
		}
	}

	@Override
	public void onPause() {
		// The player is paused here only when autoPlay is set.
		if (videoController != null && autoPlay) {
			videoController.onPause(context);
		}
		if (preRollAdController != null) {
			preRollAdController.pause();
		}
		if (adPlayer != null) {
			adPlayer.onPause();
		}

		final CommentListStateHolder listHolder = detailContainer;
		final Article mArticle = article;
		// Read stay is reported only when the tracked ids still belong to the current article.
		if (listHolder != null && mArticle != null && listHolder.hasNetwork
				&& itemIdInfo != null && mArticle.mGroupId == itemIdInfo.mGroupId) {
			reportReadStay(mArticle);
		}
		viewStartTime = 0;
		itemIdInfo = null;
		prevEnterTime = 0;
		appSettings.syncSettingsNow();
		// Two minutes: 2 * 60 * 1000 = 120000 ms.
		if (listHolder != null && !getActivity().isFinishing()) {
			messageHandler.sendEmptyMessageDelayed(RELOAD_MSG, 2 * 60 * 1000);
		}
		super.onPause();
		// Page stay and related-item stays are sent after super.onPause.
		reportStayTime();
		reportRelatedStayTimes();

		if (impressionTracker != null) {
			impressionTracker.pause();
		}

		// Pending impression holders are reported first, then the impressions the recorder has
		// gathered.
		reportImpressions();
		if (impressionTracker != null) {
			impressionTracker.pause();
			ImpressionReporter.reportImpressions(BVApplication.getInstance(), impressionTracker.getImpressions(), eventParamHelper);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (articleInfoLoader != null) {
			articleInfoLoader.pause();
		}
		Activity activity = getActivity();
		if (activity != null && activity.isFinishing()) {
			if (videoController != null && autoPlay) {
				videoController.release(true);
			}
			if (preRollAdController != null) {
				preRollAdController.release();
			}
		}
	}

	@Override
	protected void setFullscreen(boolean isFullscreen) {
		super.setFullscreen(isFullscreen);
		boolean isHeightReady = isFullscreen || loadStatusFlags >= 16;
		if (detailContainer != null) {
			detailContainer.updateState(!isHeightReady);
		}
	}

	/**
	 * Player chosen when the cover is tapped: any existing player is released, then the checks on
	 * the article's video run in order and the first match picks the kind passed to createPlayer.
	 * A non-video detail gets kind 1. autoPlay is then forced on and playback starts without a
	 * prompt.
	 */
	public void selectVideoPlayer() {
		if (videoController != null) {
			videoController.release(true);
		}
		if (isVideoDetail()) {
			if (article.mVideo.isNative() && VideoCenter.canShowFullscreenPlayer(context)) {
				videoController = VideoCenter.getInstance().createPlayer(0);
			} else if (article.mVideo.isYoutube() || (article.mVideo.isNative() && !VideoCenter.canShowFullscreenPlayer(context))) {
				videoController = VideoCenter.getInstance().createPlayer(4);
			} else if (article.mVideo.isCustomSource() || article.mVideo.isValid()) {
				videoController = VideoCenter.getInstance().createPlayer(2);
			} else if (article.mVideo.isAnyGif()) {
				videoController = VideoCenter.getInstance().createPlayer(3);
			} else if (article.mVideo.isYoutube()) {
				videoController = VideoCenter.getInstance().createPlayer(7);
			}
		} else {
			videoController = VideoCenter.getInstance().createPlayer(1);
		}
		autoPlay = true;
		playVideo(article, false);
	}

	/**
	 * Closes any open stay window, then sends the gathered time in seconds; 4500 ms goes out as
	 * 4.5 and the total resets to 0. Nothing is sent when no time has gathered.
	 */
	private void reportStayTime() {
		if (stayStartTime > 0) {
			totalStayTime += System.currentTimeMillis() - stayStartTime;
			stayStartTime = 0;
		}
		if (totalStayTime > 0) {
			AppEvents.ArticleDetailStay event = new AppEvents.ArticleDetailStay();
			event.mStayTime = totalStayTime / 1000.0D;
			sendEvent(event, article, null, null, true);
			totalStayTime = 0;
		}
	}

	/**
	 * Only keys that Article recognizes as related impression keys are reported. Both maps are
	 * cleared afterwards, so visibility tracking starts fresh for the next article.
	 */
	private void reportRelatedStayTimes() {
		if (stayRecordMap.isEmpty()) {
			return;
		}
		for (String itemId : stayRecordMap.keySet()) {
			if (Article.isRelatedImpressionKey(itemId)) {
				reportRelatedStay(itemId);
			}
		}
		stayRecordMap.clear();
		visibleAdMap.clear();
	}

	/**
	 * Reports the time from the push click to now, only for pages opened from a notification and
	 * still attached. A zero duration or one above 23000 ms is dropped, and any exception is
	 * logged to Crashlytics instead of thrown.
	 */
	private void reportArticleDuration(Article articleInfo) {
		if (articleInfo == null || !isAdded()) {
			return;
		}
		if (!fromNotification) {
			return;
		}
		try {
			StatEventParams.PushClickDurationEvent articleDurationEvent = new StatEventParams.PushClickDurationEvent();
			// An empty article class is reported as "gallery".
			articleDurationEvent.mArticleClass = TextUtils.isEmpty(articleInfo.mArticleClass) ? "gallery" : articleInfo.mArticleClass;
			long duration = computeDuration(System.currentTimeMillis(), pushClickTime);
			// skip report if duration is invalid
			if (duration > MAX_DURATION_MILLIS || duration == 0) {
				return;
			}
			articleDurationEvent.mDuration = duration;
			articleDurationEvent.mToDomReady = duration;
			EventReporter.reportEvent(articleDurationEvent);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Closes the item's open window and sends its stay. totalTime adds each window and maxTime
	 * keeps the longest: windows of 2000 ms and 5000 ms give 7.0 s total and 5.0 s max. Records
	 * whose tag is not a related binder are not reported, and any exception while building the
	 * events is swallowed.
	 */
	private void reportRelatedStay(String itemId) {
		StayRecord record = stayRecordMap.get(itemId);
		if (record.startTime > 0) {
			record.totalTime += System.currentTimeMillis() - record.startTime;
			record.maxTime = Math.max(System.currentTimeMillis() - record.startTime, record.maxTime);
			record.startTime = 0;
		}
		ArticleRelatedBinder binder = record.tag instanceof ArticleRelatedBinder ?
				(ArticleRelatedBinder) record.tag : null;
		if (binder == null) {
			return;
		}

		if (record.totalTime > 0) {
			try {
				AppEvents.ArticleStay event = new AppEvents.ArticleStay();
				Map<String, Object> params = new HashMap<>();
				event.mStayTime = record.totalTime / 1000.0D;
				event.mMaxStayTime = record.maxTime / 1000.0D;
				params.put("View Section", "Related");
				params.put("Group ID", String.valueOf(binder.relatedArticle.mGroupId));
				params.put("Item ID", String.valueOf(binder.relatedArticle.mItemId));
				params.put("Aggr Type", binder.relatedArticle.mAggrType);
				// The related article's log extra must parse as JSON; a parse error ends the
				// report through the catch below.
				JSONObject extra = new JSONObject(binder.relatedArticle.mLogExtra);
				sendEvent(event, article, params, extra, false);
				EventParams mob = new EventParams(eventParamHelper, ArticleRelatedBinder.class);
				mob.putString("enter_from", "click_related");
				EventParamUtils.addItemIdInfo(mob, binder.relatedArticle);
				EventParamUtils.addRelatedItemIdInfo(mob, article);
				EventNames.GroupImpressionEvent eventV3 = event.buildV3Stay(mob);
				eventV3.mDuration = record.totalTime;
				eventV3.mMaxDuration = record.maxTime;
				EventReporter.reportEvent(eventV3);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void onDestroy() {
		if (articleInfoLoader != null) {
			articleInfoLoader.stop();
		}
		if (detailContainer != null && detailContainer.footerHolder != null) {
			detailContainer.footerHolder.releaseAds();
		}
		super.onDestroy();
		SubscribeManager.getInstance().removeListener(this);
		EventBus.getDefault().unregister(this);
		// The service is unbound only if it connected.
		if (downloader != null) {
			getActivity().unbindService(serviceConnection);
		}
		// Preloading of the current video is switched off when the page goes away.
		if (article != null) {
			VideoPreloader.setPreloadEnabled(article.mVideo.id, false);
		}
	}

	/**
	 * Called when an article becomes the shown one while resumed. If the tracked ids belong to
	 * another article, that article's read stay is reported and tracking restarts for this one; a
	 * window is opened if none is open.
	 */
	void onArticleShown(CommentListStateHolder holder, Article article) {
		if (holder == null) {
			return;
		}
		if (isResumed2() && article != null) {
			if (itemIdInfo == null || itemIdInfo.mGroupId != article.mGroupId) {
				reportReadStay(article);
				viewStartTime = 0;
				itemIdInfo = new ItemIdInfo(article.mGroupId, article.mItemId, article.mAggrType);
			}
			prevEnterTime = enterTime;
			if (viewStartTime <= 0) {
				viewStartTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Sends the time since viewStartTime as seconds in both event formats; it needs a positive
	 * group id and an open window. A negative duration, from a clock change, is clamped to 0.
	 */
	void reportReadStay(Article article) {
		if (itemIdInfo != null && itemIdInfo.mGroupId > 0 && viewStartTime > 0) {
			long duration = System.currentTimeMillis() - viewStartTime;
			long stayTime = duration < 0 ? 0 : duration;
			AppEvents.ArticleStay event = new AppEvents.ArticleStay();
			event.mStayTime = stayTime / 1000.0D;
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.buildV3Stay(eventParamHelper));
		}
	}

	void setNeedsRefresh(CommentListStateHolder holder, boolean needsRefresh) {
		if (holder == null) {
			return;
		}
		holder.refreshing = needsRefresh;
	}

	/**
	 * Page event used by getEventPage, combining source, stat and article parameters.
	 */
	private AppLogEvent createEventBuilder(Article article) {
		AppEvents.LogPbEvent event = new AppEvents.LogPbEvent();
		event.combineEvent(getSourceParam(), createStatParam(article, true), createArticleParam(article, true));
		return event;
	}

	/**
	 * Pushes the article to the summary's view count, the detail view and the toolbar. The view
	 * count text is set only for a positive count, formatted into the view_count string.
	 */
	void bindArticle(Article article) {
		if (article == null) {
			return;
		}

		if (article.mViewCount > 0 && detailContainer != null && detailContainer.summaryHolder != null) {
			String viewCountString = context.getString(com.alvabex.buzzvideo.R.string.view_count);
			String viewCount = ArticleUtils.formatCount(context, article.mViewCount);
			detailContainer.summaryHolder.viewCountView.setText(String.format(viewCountString, viewCount));
		}
		DetailView detailView = getDetailView();
		if (detailView != null) {
			detailView.setArticle(article);
		}
		if (toolbarView != null) {
			toolbarView.bindArticle(article);
		}
	}

	/**
	 * Logs a comment list show event with the comment count floored at 0, then scrolls to the
	 * comments. With no comments, and comments not banned, the writer opens too.
	 */
	public void showComments(boolean auto) {
		String section;
		if (auto) {
			section = "auto";
		} else {
			section = "bottom_bar";
		}
		AppEvents.CommentListShow event = new AppEvents.CommentListShow();
		event.view_Section = section;
		if (article != null) {
			event.mArticleCommentCount = Math.max(0, article.mCommentCount);
		}
		sendEvent(event, article, null, null, true);
		scrollToComments(false);
		if (article.mCommentCount == 0 && !article.mBanComment) {
			writeComment(section);
		}
	}

	/**
	 * Per-view helpers: inflater, font size, screen density, the info cache holding eight entries,
	 * the async info loader, and the text shown for a deleted article.
	 */
	void initFields() {
		Context ctx = context;
		inflater = LayoutInflater.from(ctx);
		fontSize = appSettings.getFontSize();
		density = ctx.getResources().getDisplayMetrics().density;
		backgroundColorRes = com.alvabex.buzzvideo.R.color.activity_bg_color;
		infoCache = new InfoLRUCache<>(8, 8);
		articleInfoLoader = new AsyncLoader<>(4, 1, articleInfoCallback);
		deletedText = context.getString(com.alvabex.buzzvideo.R.string.info_article_deleted);
		deletedHtml = "<p style=\"text-align: center\">" + deletedText + "</p>";
	}

	/**
	 * Gate for resizing the player by dragging: scaling must be enabled in settings, the full
	 * height must exceed the minimum, a player must exist and not be fullscreen, and the fragment
	 * must not be destroyed.
	 */
	private boolean canShowFullscreenVideo() {
		return appSettings.isVideoScaleEnable()
				&& videoHeight > videoMinHeight
				&& videoController != null
				&& !videoController.isFullscreen()
				&& isNotDestroyed();
	}

	/**
	 * Wires the player area: a tap starts playback, the cover's back button finishes the activity,
	 * the cover shows the duration, and a drag helper lets vertical scrolls resize the player
	 * between videoMinHeight and videoHeight before the list scrolls.
	 */
	private void setupVideoScroll(final CommentListStateHolder holder) {
		OverScroller scroller = new OverScroller(context,
				AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_quint));
		holder.topVideoHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectVideoPlayer();
			}
		});
		holder.videoCoverBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		if (article != null && article.mVideo != null) {
			holder.videoCoverDuration.setText(StringUtils.secondsToTimer(article.mVideo.duration));
		}
		videoAdHolder = new EdgeTouchHelper.ScrollCallback() {
			@Override
			public boolean consumeScroll(int dy) {
				if (!canShowFullscreenVideo()) {
					return false;
				}
				if (dy == 0) {
					return true;
				}
				int targetHeight = getCurrentOffset() + dy;
				int clampedHeight = Math.min(Math.max(targetHeight, getBottomOffset()), getTopOffset());
				setVideoHeight(clampedHeight);
				return targetHeight == clampedHeight;
			}

			@Override
			public void setOffset(int targetHeight) {
				if (!canShowFullscreenVideo()) {
					return;
				}
				setVideoHeight(targetHeight);
			}

			@Override
			public int getTopOffset() {
				return videoHeight;
			}

			@Override
			public int getBottomOffset() {
				return videoMinHeight;
			}

			@Override
			public int getCurrentOffset() {
				return holder.topVideoHolder.getHeight();
			}

			// Direction 1 first triggers the detail view's drag hint when scroll hints are
			// enabled. A drag is refused when resizing is gated off, when the comment list can
			// still scroll up, in direction 2 at full height, and in direction 1 at minimum
			// height.
			@Override
			public boolean canCapture(View view, int direction) {
				if (DetailScrollConfig.enableScrollHint && direction == 1) {
					DetailView detailView = getDetailView();
					if (detailView != null) {
						detailView.onVerticalDrag();
					}
				}
				if (!canShowFullscreenVideo()) {
					return false;
				}
				if (detailContainer != null && view == detailContainer.commentList
						&& detailContainer.commentList.canScrollVertically(-1)) {
					return false;
				}
				int curHeight = getCurrentOffset();
				return (curHeight != getTopOffset() || direction != 2) && (curHeight != getBottomOffset() || direction != 1);
			}
		};
		holder.topVideoHolder.attachGestureHelper(videoAdHolder, scroller);
		// -1 is MATCH_PARENT; the height starts at the full video height.
		holder.topVideoHolder.setLayoutParams(new RelativeLayout.LayoutParams(-1, videoHeight));
	}

	/**
	 * Builds the author row. A tap on it needs loaded info with a source; it releases a player
	 * that is playing or paused, waits for the stat parameters, then opens the author's profile.
	 * The follow button toggles the subscription.
	 */
	private void setupAuthorHeader(final CommentListStateHolder holder, View view) {
		holder.subscribeHolder = new SubscribeHolder(getActivity());
		holder.subscribeHolder.bindViews(view);
		holder.subscribeHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailContainer == null || detailContainer.footerHolder == null || detailContainer.footerHolder.info == null) {
					return;
				}
				final SourceSubscription source = detailContainer.footerHolder.info.source;
				if (source == null) {
					return;
				}
				// The condition reads "playing or paused".
				if (videoController != null && !(!videoController.isPlaying() && !videoController.isPaused())) {
					videoController.release(true);
				}
				createStatParam(article, false)
						.getObservable()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<JSONObject>() {
							@Override
							public void onNext(JSONObject json) {
								EventParams mob = new EventParams(eventParamHelper, getClass());
								mob.putString("enter_profile_click_by", "detail_page_author");
								ProfileLauncher.getInstance().openProfileMediaFirst(context, source.getSourceId(), source.getIconUrl(),
										source.getSourceName(), "detail_page_source", "detail", mob);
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

		holder.subscribeHolder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentListStateHolder holder = detailContainer;
				if (holder == null) {
					return;
				}
				DetailState state = holder.footerHolder.info;
				if (state != null && state.source != null) {
					// The button stays disabled until reportFollowChange re-enables it; the
					// request asks for the opposite of the current subscribed state.
					view.setEnabled(false);
					showFollowProgress(state.subscribed);
					SubscribeManager.getInstance().toggleSubscribe(
							!state.subscribed, state.source, new SubscribeContract.SubscribeCallback() {
								@Override
								public void onChange(boolean success, long newId, boolean isFollow) {
									reportFollowChange(isFollow, success, "NatantView");
								}

								@Override
								public void onRefresh() {
									ToastUtil.show(com.alvabex.buzzvideo.R.string.buzz_follow_private_accout_request_toast, 0);
								}
							});
				}
			}
		});
	}

	/**
	 * Builds the holder and every list part. The comment list is added to its container, three
	 * headers are added in a fixed order (description, action layout, second header), and a footer
	 * shows load states. ArticleInfoHolder spans headers two and three. detailContainer is
	 * assigned only at the very end, so code run during setup uses the local holder.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupCommentList(final View view) {
		final CommentListStateHolder holder = new CommentListStateHolder(contentView);
		if (com.bytedance.common.utility.Logger.debug()) {
			WebViewScriptRunner.setDebuggingEnabled(true);
		}
		sessionId = appSettings.getHttpReferer();
		// The scroll listener below finds the holder through this tag on the content view.
		view.setTag(holder);
		eventParamHelper.putString("enter_profile_position", "detail");
		eventParamHelper.putString("enter_profile_click_by", "detail_page_comment_list");
		holder.retryView.setOnClickListener(commentEntranceListener);
		AbsCommentListView commentList = holder.commentList = CommentFactory.createCommentListView(context);
		((FrameLayout) view.findViewById(com.alvabex.buzzvideo.R.id.listview_container)).addView(commentList);
		setupVideoScroll(holder);
		holder.updateState(true);
		boolean isVideoDownloaded = false;
		View footer = inflater.inflate(com.alvabex.buzzvideo.R.layout.ss_new_comment_footer, holder.commentList, false);
		holder.contentView = footer.findViewById(com.alvabex.buzzvideo.R.id.ss_footer_content);
		holder.listAdapter = new CommentFooterHolder(holder.contentView);
		holder.listAdapter.hideAll();
		holder.commentList.addFooterView(footer, null, false);

		View head1 = inflater.inflate(com.alvabex.buzzvideo.R.layout.detail_video_layout, holder.commentList, false);
		View head2 = inflater.inflate(DetailActionLayout.getLayoutRes(), holder.commentList, false);
		View head3 = inflater.inflate(com.alvabex.buzzvideo.R.layout.detail_info_second_header, holder.commentList, false);

		holder.commentList.addHeaderView(head1, null, false);
		holder.summaryHolder = new VideoDescriptionHolder(context, head1, this);
		holder.commentList.addHeaderView(head2, null, false);
		holder.commentList.addHeaderView(head3, null, false);
		holder.commentList.initCommentView(
				context,
				article,
				eventParamHelper,
				appSettings, this,
				impressionTracker,
				impressionCallback,
				commentListListener,
				false
		);
		setupAuthorHeader(holder, view);

		holder.footerHolder = new ArticleInfoHolder(getActivity(), inflater, head2, head3, imageWidth, imageHeight,
				largeImageWidth, largeImageHeight, adWidth, true, AppConfig.enableNewStyle);
		// Shared by the like and dislike buttons with a 350 ms throttle. Each action is logged
		// only when the like controller accepts it.
		ThrottledClickListener diggBuryClickListener = new ThrottledClickListener(350L) {
			@Override
			public void onSafeClick(View v) {
				if (detailContainer == null || detailContainer.footerHolder == null) {
					return;
				}
				if (v == detailContainer.footerHolder.digView) {
					eventParamHelper.putString("like_by", "click_button");
					if (diggHelper.digg(true, false)) {
						toggleDigg("detail");
					}
				} else if (v == detailContainer.footerHolder.buryView) {
					eventParamHelper.putString("action_position", "detail");
					if (diggHelper.bury(true)) {
						toggleBury();
					}
				}
			}
		};
		holder.footerHolder.digView.setOnClickListener(diggBuryClickListener);
		holder.footerHolder.buryView.setOnClickListener(diggBuryClickListener);
		if (holder.footerHolder.isVideoMode && holder.footerHolder.saveVideoView != null) {
			// A cache status of 2 is what marks the video downloaded here: the save button becomes
			// unclickable and shows the downloaded label and check icon.
			if (VideoPreloader.getCacheStatus(getArticle().mVideo.id) == 2) {
				isVideoDownloaded = true;
			}
			holder.footerHolder.saveVideoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving the video starts a download and, if the article is not yet a
					// favorite, makes it one with position 1, which in toggleRepin skips the toast
					// and favorite events.
					downloadVideo("bottom_bar");
					if (!article.mUserRepin) {
						toggleRepin(1);
					}
				}
			});
			holder.footerHolder.saveVideoView.setClickable(!isVideoDownloaded);
			if (getArticle() != null) {
				int textRes = isVideoDownloaded ? com.alvabex.buzzvideo.R.string.video_download_downloaded
						: com.alvabex.buzzvideo.R.string.video_download_download;
				ViewUtils.setVisibilitySafely(holder.footerHolder.saveVideoProgress, View.GONE);
				holder.footerHolder.saveVideoIcon.setImageDrawable(IconDrawables.createCheckIcon(getContext(),
						isVideoDownloaded, com.alvabex.buzzvideo.R.color.c2));
				holder.footerHolder.saveVideoText.setText(getResources().getString(textRes));
			}
		}
		holder.footerHolder.favorView.setSelected(article.mUserRepin);
		holder.footerHolder.favorView.setOnClickListener(new ThrottledClickListener(350L) {
			@Override
			public void onSafeClick(View view) {
				// The view's selection is flipped at once; toggleRepin then posts a DetailFlag,
				// and onFavorClick sets the selection from the article state.
				view.setSelected(!view.isSelected());
				toggleRepin(2);
			}
		});
		SimpleDetailActionItemView digView = holder.footerHolder.digView;
		SimpleDetailActionItemView buryView = holder.footerHolder.buryView;
		diggHelper.bindViews(digView, null, buryView, null, view, 0);
		holder.footerHolder.digView.setSelected(article.mUserDigg);
		holder.footerHolder.digView.setText(
				article.mDiggCount > 0 ? ArticleUtils.formatCount(context, article.mDiggCount) :
						context.getString(com.alvabex.buzzvideo.R.string.action_forall_digg_empty));
		if (holder.footerHolder.sofaLayout != null) {
			View.OnClickListener writeCommentClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent(new AppEvents.ArticleCommentFirstoneClick(eventParamHelper), null, null, null, true);
					writeComment("article_bottom");
				}
			};
			holder.footerHolder.sofaLayout.setOnClickListener(writeCommentClickListener);
		}
		if (holder.footerHolder.commentTitleText != null) {
			holder.footerHolder.commentTitleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					writeComment("comment_list_top");
				}
			});
		}
		holder.commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Ignores the given view and reads the holder from the content view's tag.
			private CommentListStateHolder findCommentListHolder(AbsListView view) {
				if (contentView == null) {
					return null;
				}
				Object tag = contentView.getTag();
				return tag instanceof CommentListStateHolder ? (CommentListStateHolder) tag : null;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				CommentListStateHolder holder = findCommentListHolder(view);
				if (holder == null) {
					return;
				}
				holder.commentList.setAdapterListVisible(true);
				// When scrolling goes idle, frame tracking stops and visible related videos are
				// preloaded.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollTracker != null) {
						scrollTracker.stop();
					}
					preloadVisibleRelated(holder);
				}
				commentController.getStayTracker().scrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				CommentListStateHolder listHolder = findCommentListHolder(view);
				if (listHolder == null) {
					return;
				}
				if (scrollTracker != null) {
					scrollTracker.start();
				}
				// Each scroll updates page stay, related-item stay and ad visibility before the
				// paging checks.
				commentController.getStayTracker().scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				updateStayTime(listHolder);
				checkRelatedVisibility(listHolder);
				checkAdVisibility(listHolder);
				boolean isLastItemVisible = (firstVisibleItem + visibleItemCount) >= totalItemCount;
				if (!isLastItemVisible) {
					return;
				}
				if (view instanceof ListView) {
					ListView listview = (ListView) view;
					// A list holding only headers and footers has no comment rows to page from;
					// with three headers and one footer, a total of 4 items stops here.
					if (totalItemCount <= listview.getHeaderViewsCount() + listview.getFooterViewsCount()) {
						return;
					}
				}
				if (!NetworkUtils.isNetworkAvailable(context)) {
					return;
				}
				// More comments are asked for only with network and when the list reports it is at
				// the bottom.
				if (ArticleUtils.isAtBottom(listHolder.commentList)) {
					loadComments();
				}
			}
		});

		DetailActionLayout.setItemClickListener(holder.footerHolder.likeShareContainer, headerClickListener);
		detailContainer = holder;
	}

	/**
	 * Asks for a download. Without a connected service, the service is bound behind a prompt and
	 * the connection callback passes the article later; otherwise the service is told directly.
	 * The event reports "wifi" for Wi-Fi and "4g" for any other network type.
	 */
	private void downloadVideo(String position) {
		if (downloader == null) {
			VideoDownloadDialogs.bindDownloadServiceWithPrompt(getActivity(), serviceConnection);
		} else {
			downloader.onArticleChanged(article);
		}
		StatEventParams.RtDownloadEvent event = new StatEventParams.RtDownloadEvent();
		event.mNetwork = NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI ? "wifi" : "4g";
		eventParamHelper.putString("download_position", position);
		event.combineMapV3(EventParamUtils.downloadParams(eventParamHelper, null));
		EventReporter.reportEvent(event);
	}

	// Preloads the videos of related items that are visible between the player and the bottom of the list.
	private void preloadVisibleRelated(CommentListStateHolder holder) {
		if (holder == null) {
			return;
		}
		DetailView detailView = getDetailView();
		if (detailView == null) {
			return;
		}
		DetailState info = infoCache.get(article.mGroupId);
		if (info != null && !info.relatedArticles.isEmpty()) {
			int[] videoLocation = new int[2];
			holder.topVideoHolder.getLocationOnScreen(videoLocation);
			int videoBottom = videoLocation[1] + holder.topVideoHolder.getHeight();
			int[] location = detailView.getToolbarLocation();
			int listBottom = location[1];
			for (int i = 0; i < holder.footerHolder.relatedNewsList.getChildCount(); i++) {
				View child = holder.footerHolder.relatedNewsList.getChildAt(i);
				child.getLocationOnScreen(location);
				// A child counts as visible when its top is above the toolbar's top and below the
				// player's bottom minus its own height. With the player ending at 600 and a child
				// 200 high, its top must be above 400 on screen.
				boolean visible = location[1] < listBottom && location[1] > videoBottom - child.getHeight();
				// Child index i is matched to relatedItems by position, so the list children must
				// keep the same order as info.relatedArticles.
				if (i >= 0 && i < info.relatedArticles.size()) {
					ArticleDetailInfo item = info.relatedArticles.get(i);
					// Only related videos from a custom source are preloaded.
					if (visible && item.hasRelated() && item.related.mVideo.isCustomSource()) {
						VideoPreloader.preloadArticle(context, item.related);
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateDownloadVideoProgress(VideoPreloader.PreloadProgressEvent event) {
		if (event == null) {
			return;
		}
		updateDownloadProgress(event.finished, event.key, event.total, event.current);
	}

	/**
	 * Re-enables the follow button and writes the new follow state into the article and the cached
	 * info whatever the outcome. A follow or unfollow event is logged only when the request
	 * succeeded.
	 */
	private void reportFollowChange(boolean isFollow, boolean success, String section) {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		DetailState info = holder.footerHolder.info;
		if (info != null && info.source != null) {
			holder.subscribeHolder.followButton.setEnabled(true);
			article.mUserSubscription = isFollow ? 1 : 0;
			info.subscribed = isFollow;
			Map<String, Object> params = new HashMap<>();
			params.put("View Section", section);
			if (success && isFollow) {
				AppEvents.SubscribeSourceFollow event = new AppEvents.SubscribeSourceFollow();
				event.mSubscribeSourceId = String.valueOf(info.source.getSourceId());
				event.mSource = (String) eventParamHelper.getParam("follow_source", 2);
				event.mPosition = "detail";
				reportEvent(event, null, params);
				EventReporter.reportEvent(event.buildV3Follow(eventParamHelper));
			} else if (success) {
				AppEvents.SubscribeSourceUnfollow event = new AppEvents.SubscribeSourceUnfollow();
				event.mSubscribeSourceId = String.valueOf(info.source.getSourceId());
				event.mSource = (String) eventParamHelper.getParam("follow_source", 2);
				event.mPosition = "detail";
				reportEvent(event, null, params);
				EventReporter.reportEvent(event.buildV3Unfollow(eventParamHelper));
			}
		}
	}

	void scrollToTop() {
		// A list that is GONE is left where it is.
		if (detailContainer != null && detailContainer.commentList != null
				&& detailContainer.commentList.getVisibility() != View.GONE) {
			detailContainer.commentList.setSelection(0);
		}
	}

	/**
	 * Binds the first article to a fresh holder: clears its flags, refreshes the list and binds
	 * the footer. A comment jump is armed when the article is the one in commentGroupId; the view
	 * type is applied before bindHolder prepares the player and loads data.
	 */
	private void bindFirstArticle() {
		if (detailContainer == null) {
			return;
		}
		CommentListStateHolder holder = detailContainer;
		holder.loaded = false;
		holder.hasNetwork = false;
		holder.pending = false;
		holder.commentList.refresh();
		Article article = this.article;
		long fallback = fallbackGroupId;
		holder.footerHolder.bindArticle(article);
		long groupId = article != null ? article.mGroupId : fallback;
		// The jump to comments happens at most once, and only for the article whose group id
		// matches a positive commentGroupId.
		if (article != null && article.mGroupId == commentGroupId && commentGroupId > 0 && !hasJumpedToComment) {
			hasJumpedToComment = true;
			holder.pending = true;
		}
		updateViewType();
		bindHolder(holder, article, groupId, false, false);
		setNeedsRefresh(holder, false);
	}

	public int getViewType() {
		// 0 when there is no article.
		Article article = getArticle();
		if (article == null) {
			return 0;
		}
		return article.mDetailType;
	}

	/**
	 * The article's own ids override the groupId passed in; without an article, item id and aggr
	 * type are 0. A deleted article with a detail view refreshes it and returns; a deleted one
	 * without a view skips the player and continues. Otherwise the player is prepared, the read
	 * state is updated, the info load starts, and the log event is checked.
	 */
	void bindHolder(CommentListStateHolder holder, Article article, long groupId,
	                boolean shouldShowOperationEntrance, boolean isNewHolder) {
		if (holder == null) {
			return;
		}

		long itemId;
		int aggrType;
		if (article != null) {
			groupId = article.mGroupId;
			itemId = article.mItemId;
			aggrType = article.mAggrType;
		} else {
			itemId = 0;
			aggrType = 0;
		}

		DetailView view = getDetailView();
		if (article != null && article.mDeleted) {
			if (view != null) {
				view.refreshView();
				return;
			}
		} else {
			preparePlayer(holder, article);
		}

		if (holder.hasNetwork) {
			// With a last read 30 seconds ago the article is not saved again; after 61 seconds it
			// is.
			long time = System.currentTimeMillis();
			// The article is marked read unless its last read timestamp is within the past
			// minute.
			if (article != null && time - article.mReadTimestamp > 60 * 1000L) {
				markRead(article);
			}
			// An already open read window is left running.
			if (viewStartTime <= 0) {
				viewStartTime = time;
				itemIdInfo = new ItemIdInfo(groupId, itemId, aggrType);
			}
		}

		holder.footerHolder.bindArticle(article);
		loadArticleInfo(article, false, false);
		checkLogPb(groupId);
	}

	/**
	 * Acts only when the detail view's current article has the given group id.
	 */
	private void checkLogPb(long groupId) {
		DetailView view = getDetailView();
		if (view != null && view.getCurrentArticle() != null) {
			if (view.getCurrentArticle().mGroupId != groupId) {
				return;
			}
			AppEvents.LogPbEvent event = new AppEvents.LogPbEvent();
			event.combineEvent(getSourceParam(), createStatParam(article, true),
					createArticleParam(article, false));
			event.combineJsonObject(logExtra);
		}
	}

	/**
	 * Hides related items and comments, then either applies cached info or starts a load. Cached
	 * info is used when it is at most ten minutes old or the network is down, unless forceLoad is
	 * set. Example: info cached 5 minutes ago is reused; at 11 minutes with network it is fetched
	 * again. Offline with nothing cached, null is applied, which shows the no-network state.
	 */
	void loadArticleInfo(Article article, boolean isModeSwitch, boolean forceLoad) {
		setRelatedAndCommentVisibility(false);
		if (article != null) {
			DetailState info = infoCache.get(article.mGroupId);
			long time = System.currentTimeMillis();
			boolean validAge = info != null && (time - info.startTime) <= infoExpireMillis;
			if (!forceLoad && (validAge || !NetworkUtils.isNetworkAvailable(context))) {
				onArticleInfoLoaded(info, article);
			} else {
				// The load source is "apn" for pages opened from a notification, otherwise
				// detailSource.
				articleInfoLoader.load(article.buildKey(), article, fromNotification ? "apn" : detailSource, null);
			}
		}

		// A mode switch also resets the toolbar and points the comment adapter at the new article.
		if (isModeSwitch) {
			if (toolbarView != null) {
				toolbarView.resetState();
			}
			detailContainer.commentList.setAdapterArticle(article);
		}
		loadCommentsIfAllowed(article);
	}

	/**
	 * Related items, their divider and both ads use INVISIBLE rather than GONE, so they keep their
	 * space while hidden. Banned comments stay hidden even when visible is asked for, and hiding
	 * also clears the footer state.
	 */
	private void setRelatedAndCommentVisibility(boolean visible) {
		Logger.info("CommentRelated", "setRelatedAndCommentVisibility: " + visible);
		detailContainer.footerHolder.relatedNewsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		detailContainer.footerHolder.relatedHeaderDivider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		ViewUtils.setVisibilitySafely(detailContainer.footerHolder.topAdView, visible ? View.VISIBLE : View.INVISIBLE);
		ViewUtils.setVisibilitySafely(detailContainer.footerHolder.bottomAdView, visible ? View.VISIBLE : View.INVISIBLE);
		if (isCommentBanned()) {
			visible = false;
		}
		if (!visible && detailContainer.listAdapter != null) {
			detailContainer.listAdapter.hideAll();
		}
		detailContainer.commentList.setCommentsVisible(visible);
	}

	/**
	 * Called before an in-place switch, so the new article's loads have to set both bits again.
	 */
	private void resetLoadStatus() {
		loadStatusFlags = 0;
		isDataReady = false;
		setRelatedAndCommentVisibility(false);
	}

	// Related items and comments are shown once both comments (1) and article info (16) are loaded.
	private void addLoadStatus(int statusCode) {
		loadStatusFlags |= statusCode;
		// Example: comments arrive first, giving 1; info then gives 17; the views appear here only
		// if the related views have already reported ready, or later in onRelatedReady.
		if (loadStatusFlags == 17 && isDataReady) {
			setRelatedAndCommentVisibility(true);
		}
	}

	/**
	 * The read timestamp is set on the article even when no store instance is available to save
	 * it.
	 */
	void markRead(Article article) {
		if (article == null) {
			return;
		}
		article.mReadTimestamp = System.currentTimeMillis();
		ArticleStore store = ArticleStore.getInstance();
		if (store == null) {
			return;
		}
		store.saveArticle(article);
	}

	/**
	 * Runs on the loader's worker. Any Throwable becomes null, which onArticleInfoLoaded treats as
	 * a failed load.
	 */
	DetailState fetchArticleInfo(String articleKey, Article article, String source) {
		if (article == null) {
			return null;
		}
		String src = category;
		try {
			long id = enterTime;
			return ArticleQueryThread.loadArticleInfo(articleManager, article, id, src, 0, source, null);
		} catch (Throwable ex) {
			return null;
		}
	}

	/**
	 * Adds a newly posted comment. It is ignored unless it belongs to the current article's group
	 * and has content; the count goes up by one, the empty-comments block hides, and the list is
	 * forced to scroll to the comments.
	 */
	public void onCommentPosted(CommentItem comment) {
		if (isDestroyed2()) {
			return;
		}
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}

		Article article = this.article;
		if (article == null || comment == null || article.mGroupId != comment.mGroupId) {
			return;
		}

		if (StringUtils.isEmpty(comment.mContent)) {
			return;
		}

		detailContainer.commentList.addComment(comment);

		article.mCommentCount++;
		holder.footerHolder.setSofaVisible(false);
		bindArticle(article);
		scrollToComments(true);
	}

	public void refreshCommentBar() {
		if (!isAdded()) {
			return;
		}
		if (commentPresenter != null) {
			commentPresenter.submitPending();
		}
	}

	/**
	 * Applies fetched or cached info. Results for an article that is no longer the current
	 * instance are dropped, by identity, so a late load after a switch does nothing. Each count is
	 * copied only when non-negative and different, and any change marks the article for saving.
	 */
	void onArticleInfoLoaded(DetailState info, Article article) {
		if (isDestroyed2()) {
			return;
		}
		if (article == null || article != this.article) {
			return;
		}
		// A failed load shows the no-network state but still sets bit 16, so the comments bit
		// alone decides the rest of the gating.
		if (info == null) {
			long groupId = article.mGroupId;
			if (Logger.isDebugEnabled()) {
				ToastUtil.show("load info failed: " + groupId, 0);
			}
			if (detailContainer != null) {
				detailContainer.showNoNetwork();
			}
			addLoadStatus(16);
			return;
		}
		if (detailContainer != null) {
			detailContainer.updateState(false);
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug("DetailActivity", "onArticleInfoLoaded " + info.groupId);
		}
		DetailView view = getDetailView();
		// The age used against the ten-minute limit counts from this moment.
		info.startTime = System.currentTimeMillis();
		infoCache.put(info.groupId, info);

		final CommentListStateHolder holder = detailContainer;
		boolean updateArticle = false;
		if (info.diggCount >= 0 && article.mDiggCount != info.diggCount) {
			article.mDiggCount = info.diggCount;
			updateArticle = true;
		}
		if (info.buryCount >= 0 && article.mBuryCount != info.buryCount) {
			article.mBuryCount = info.buryCount;
			updateArticle = true;
		}
		if (info.viewCount >= 0 && article.mViewCount != info.viewCount) {
			article.mViewCount = info.viewCount;
			updateArticle = true;
		} else {
			// For view count and the three strings below, the info keeps only values that changed
			// (-1 or null otherwise) before it reaches saveDetailState.
			info.viewCount = -1;
		}

		if (info.recommendCount >= 0 && article.mRecommendCount != info.recommendCount) {
			article.mRecommendCount = info.recommendCount;
			updateArticle = true;
		}

		if (info.readCount >= 0 && article.mReadCount != info.readCount) {
			article.mReadCount = info.readCount;
			updateArticle = true;
		}

		if (holder != null) {
			holder.summaryHolder.setKeywordInfo(info.itemList);
		}

		if (info.likeCount >= 0 && article.mLikeCount != info.likeCount) {
			article.mLikeCount = info.likeCount;
			updateArticle = true;
		}
		if (article.mUserDigg != info.userDigg) {
			article.mUserDigg = info.userDigg;
			updateArticle = true;
		}
		if (article.mUserBury != info.userBury) {
			article.mUserBury = info.userBury;
			updateArticle = true;
		}

		if (!StringUtils.isEmpty(info.shareUrl) && !info.shareUrl.equals(article.mShareUrl)) {
			article.mShareUrl = info.shareUrl;
			updateArticle = true;
		} else {
			info.shareUrl = null;
		}

		if (!StringUtils.isEmpty(info.displayUrl) && !info.displayUrl.equals(article.mDisplayUrl)) {
			article.mDisplayUrl = info.displayUrl;
			updateArticle = true;
		} else {
			info.displayUrl = null;
		}

		if (!StringUtils.isEmpty(info.displayTitle) && !info.displayTitle.equals(article.mDisplayTitle)) {
			article.mDisplayTitle = info.displayTitle;
			updateArticle = true;
		} else {
			info.displayTitle = null;
		}

		// A deleted article loses its comment count; the code further down then hides the video
		// and related items.
		if (info.deleted) {
			article.mDeleted = true;
			article.mCommentCount = 0;
		}

		// A change in the comment ban runs loadCommentsIfAllowed again; when banned, that clears
		// the list and sets bit 1.
		if (info.banComment && !article.mBanComment) {
			article.mBanComment = true;
			loadCommentsIfAllowed(article);
			updateArticle = true;
		} else if (!info.banComment && article.mBanComment) {
			article.mBanComment = false;
			loadCommentsIfAllowed(article);
			updateArticle = true;
		}

		if (info.toolbarStyle != article.mToolbarStyle) {
			article.mToolbarStyle = info.toolbarStyle;
			updateArticle = true;
			updateViewType();
		}

		if (info.enableVideoShareDownload != article.mEnableVideoShareDownload) {
			article.mEnableVideoShareDownload = info.enableVideoShareDownload;
			updateArticle = true;
		}

		// The state is saved only when something changed and the article is not deleted.
		if (updateArticle && !info.deleted) {
			ArticleStore.getInstance().saveDetailState(info);
		}

		if (!TextUtils.isEmpty(info.shareImageUrl) && !info.shareImageUrl.equals(article.shareImageUrl)) {
			article.shareImageUrl = info.shareImageUrl;
		}

		bindArticle(article);

		// The identity check is repeated before touching the holder.
		if (holder != null && this.article == article) {
			if (article.mDeleted) {
				hideVideo(holder);
				info.relatedArticles.clear();
				holder.footerHolder.setSofaVisible(false);
				if (view != null) {
					view.refreshView();
				}
				return;
			}
			// The callback fires once related views are bound and sets isDataReady.
			holder.footerHolder.bindInfo(info, relatedClickListener, commentClickListener,
					this, () -> onRelatedReady());
			holder.footerHolder.bindAds();
			holder.subscribeHolder.bind(info);
			saveRelated(info);
			if (view != null) {
				view.setLoading(false);
			}
			// Posted so the related children have screen positions before the visible ones are
			// preloaded.
			holder.footerHolder.relatedNewsList.post(new Runnable() {
				@Override
				public void run() {
					preloadVisibleRelated(holder);
				}
			});
		}

		detailContainer.commentList.setAdapterArticle(this.article);
		diggHelper.setArticle(article);
		diggHelper.setDetailInfo(info);
		// Bit 16 is set last, after the adapter and like controller have the new article and info.
		addLoadStatus(16);
	}

	/**
	 * May be the last condition to arrive: it shows the views only if both load bits are already
	 * set.
	 */
	private void onRelatedReady() {
		isDataReady = true;
		if (loadStatusFlags == 17) {
			setRelatedAndCommentVisibility(true);
		}
	}

	/**
	 * View type 0 shows the info block and the comments, 1 keeps the info block but hides the
	 * comments, and 2 hides both; any other value changes nothing. The detail view's comment entry
	 * is visible only for 0.
	 */
	private void updateViewType() {
		if (getArticle() == null) {
			return;
		}
		if (detailContainer == null) {
			return;
		}
		switch (getViewType()) {
			case 0:
				detailContainer.footerHolder.setRootContentsVisibility(View.VISIBLE);
				detailContainer.footerHolder.setCommentContentsVisibility(View.VISIBLE);
				Logger.info("CommentRelated", "set second header visibility");
				break;
			case 1:
				detailContainer.listAdapter.hideAll();
				detailContainer.footerHolder.setRootContentsVisibility(View.VISIBLE);
				detailContainer.footerHolder.setCommentContentsVisibility(View.GONE);
				detailContainer.commentList.refresh();
				break;
			case 2:
				detailContainer.footerHolder.setRootContentsVisibility(View.GONE);
				detailContainer.footerHolder.setCommentContentsVisibility(View.GONE);
				detailContainer.listAdapter.hideAll();
				detailContainer.commentList.refresh();
				break;
			default:
				break;
		}
		DetailView detailView = getDetailView();
		if (detailView != null) {
			detailView.setCommentVisible(getViewType() == 0);
		}
	}

	private boolean isCommentHidden() {
		// Types 1 and 2 hide comments, and comment loading is skipped for them.
		int viewType = getViewType();
		return viewType == 1 || viewType == 2;
	}

	private void saveRelated(DetailState info) {
		if (info == null || info.relatedArticles.isEmpty()) {
			return;
		}
		relatedItems.clear();
		relatedItems.addAll(info.relatedArticles);
	}

	/**
	 * Stores the related list as a feed for the detail screen about to open and returns its key,
	 * or null when there is nothing to store. Related articles become article cells, ads become
	 * type-5 cells, and anything else a null entry, keeping indexes aligned with positions.
	 * Example: related, ad, other clicked at 1 gives article, ad, null with offset 1, stored under
	 * the current article's key.
	 */
	private String saveRelatedFeed(int position) {
		if (article != null && !relatedItems.isEmpty() && position >= 0) {
			String key = article.buildKey();
			List<CellRef> feedAppendList = new ArrayList<>();
			for (ArticleDetailInfo item : relatedItems) {
				feedAppendList.add(item.hasRelated() ? new CellRef("", "", 0L, item.related)
						: item.hasAd() ? new CellRef(5, "", "", 0L) : null);
			}
			FeedLoadState feedStat = new FeedLoadState();
			feedStat.articles = feedAppendList;
			feedStat.offset = position;
			appSettings.putFeedState(feedStat, 3, key);
			return key;
		}
		return null;
	}

	/**
	 * Loads the next comment page with the footer in its loading state; without an article the
	 * footer is simply cleared.
	 */
	private void loadComments() {
		CommentListStateHolder holder = detailContainer;
		if (holder == null || isCommentHidden()) {
			return;
		}
		if (article == null) {
			holder.listAdapter.hideAll();
			return;
		}
		holder.listAdapter.showLoading();
		holder.commentList.getComment().subscribe(createCommentSubscriber());
		markReusableChildren();
	}

	/**
	 * Tags every child currently in the comment list with the reuse marker.
	 */
	public void markReusableChildren() {
		if (detailContainer == null || detailContainer.commentList == null) {
			return;
		}
		int count = detailContainer.commentList.getChildCount();
		for (int i = 0; i < count; i++) {
			detailContainer.commentList.getChildAt(i).setTag(com.alvabex.buzzvideo.R.id.item_reuse_tag, Boolean.TRUE);
		}
	}

	/**
	 * Opens the page-stay window while the player has height and the fragment is resumed, and
	 * closes it otherwise, adding its length to the total.
	 */
	private void updateStayTime(CommentListStateHolder holder) {
		if (holder == null || holder.footerHolder == null) {
			return;
		}
		if (article == null) {
			return;
		}
		if (videoHeight > 0 && isResumed2()) {
			if (stayStartTime <= 0) {
				stayStartTime = System.currentTimeMillis();
			}
		} else if (stayStartTime > 0) {
			totalStayTime += System.currentTimeMillis() - stayStartTime;
			stayStartTime = 0;
		}
	}

	@Override
	public void onSubscribeChanged(long sourceId, boolean subscribed) {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		DetailState info = holder.footerHolder.info;
		if (info != null && info.source != null) {
			setFollowing(info.subscribed = SubscribeManager.getInstance().isSubscribed(info.source.getSourceId()));
		}
	}

	private void setFollowing(boolean following) {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		article.mUserSubscription = following ? 1 : 0;
		holder.subscribeHolder.setFollowing(following);
	}

	/**
	 * Swaps the follow button's text for a spinner; the flag picks the C7_test color when true and
	 * passes -1 otherwise.
	 */
	private void showFollowProgress(boolean isNight) {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		if (holder.footerHolder == null) {
			return;
		}
		if (holder.subscribeHolder.progressView != null) {
			holder.subscribeHolder.progressView.setColor(isNight ? com.alvabex.buzzvideo.R.color.C7_test : -1);
			holder.subscribeHolder.followButton.setText("");
			holder.subscribeHolder.progressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For each related child it decides visibility with the same screen rule as
	 * preloadVisibleRelated. Related items update their stay records only when visibility changes
	 * from the last known value; a first sighting is seeded as not visible, so an item visible at
	 * once counts as entering. Ad children try to send their stat and show events on each pass
	 * while visible. Any exception ends the pass silently.
	 */
	private void checkRelatedVisibility(CommentListStateHolder holder) {
		if (article == null || infoCache == null || infoCache.get(article.mGroupId) == null) {
			return;
		}
		DetailView detailView = getDetailView();
		if (detailView == null) {
			return;
		}
		try {
			DetailState info = infoCache.get(article.mGroupId);
			int count = holder.footerHolder.relatedNewsList.getChildCount();
			int[] childLocation = new int[2];
			int[] location = new int[2];
			for (int i = 0; i < count; i++) {
				holder.topVideoHolder.getLocationOnScreen(location);
				boolean visibleInArea = true;
				int videoBottom = location[1] + holder.topVideoHolder.getHeight();
				location = detailView.getToolbarLocation();
				int listBottom = location[1];
				View child = holder.footerHolder.relatedNewsList.getChildAt(i);
				child.getLocationOnScreen(childLocation);
				ArticleDetailInfo relatedItem = info.relatedArticles.get(i);
				if (childLocation[1] >= listBottom || childLocation[1] <= videoBottom - child.getHeight()) {
					visibleInArea = false;
				}
				if (relatedItem.hasRelated()) {
					String itemId = relatedItem.related.getRelatedImpressionKey();
					initVisibleState(itemId, false);
					if (!StringUtils.isEmpty(itemId) && visibleInArea != visibleAdMap.get(itemId).booleanValue()) {
						visibleAdMap.remove(itemId);
						visibleAdMap.put(itemId, visibleInArea);
						updateRelatedStay(itemId, child.getTag(), visibleInArea);
					}
				} else if (visibleInArea && relatedItem.hasAd() && child instanceof CommonAdView) {
					CommonAdView commonAdView = (CommonAdView) child;
					commonAdView.trySendStatEvent();
					commonAdView.trySendShowEvent();
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * An ad is on screen when its top is above the toolbar and its bottom below the player.
	 * Example: player bottom 600, toolbar at 1800, an ad from 500 to 700 counts. A visible ad with
	 * non-zero height is paused and then resumed.
	 */
	private void checkAdVisibility(CommentListStateHolder holder) {
		if (holder.footerHolder == null) {
			return;
		}
		DetailView detailView = getDetailView();
		if (detailView == null) {
			return;
		}
		int[] listTopLocation = new int[2];
		holder.topVideoHolder.getLocationOnScreen(listTopLocation);
		int contentViewTopHeight = listTopLocation[1] + holder.topVideoHolder.getHeight();
		int detailListViewBottom = detailView.getToolbarLocation()[1];
		ArticleInfoHolder footerHolder = holder.footerHolder;
		View topAdLayout = holder.footerHolder.topAdView;
		int[] topAdLayoutLocation = new int[2];
		topAdLayout.getLocationOnScreen(topAdLayoutLocation);
		boolean topAdViewInArea = topAdLayoutLocation[1] < detailListViewBottom
				&& topAdLayoutLocation[1] + topAdLayout.getHeight() > contentViewTopHeight;
		if (topAdViewInArea && topAdLayout.getHeight() > 0) {
			footerHolder.pauseTopAd();
			footerHolder.resumeTopAd();
		}

		View bottomAdLayout = footerHolder.bottomAdView;
		int[] bottomAdLayoutLocation = new int[2];
		bottomAdLayout.getLocationOnScreen(bottomAdLayoutLocation);
		boolean bottomAdViewInArea = bottomAdLayoutLocation[1] < detailListViewBottom
				&& bottomAdLayoutLocation[1] + bottomAdLayout.getHeight() > contentViewTopHeight;
		if (bottomAdViewInArea && bottomAdLayout.getHeight() > 0) {
			footerHolder.pauseBottomAd();
			footerHolder.resumeBottomAd();
		}
	}

	/**
	 * Entering view restarts the window on an existing record, keeping its totals, or creates one
	 * holding the view's tag. Leaving view adds the window to the total, keeps the longest window
	 * in maxTime, and marks the record as closed with startTime 0.
	 */
	private void updateRelatedStay(String playId, Object tag, boolean in) {
		if (in) {
			if (stayRecordMap.containsKey(playId)) {
				stayRecordMap.get(playId).startTime = System.currentTimeMillis();
			} else {
				StayRecord record = new StayRecord();
				record.startTime = System.currentTimeMillis();
				record.totalTime = 0;
				record.tag = tag;
				stayRecordMap.put(playId, record);
			}
		} else if (stayRecordMap.containsKey(playId)) {
			StayRecord record = stayRecordMap.get(playId);
			record.totalTime += System.currentTimeMillis() - record.startTime;
			record.maxTime = Math.max(System.currentTimeMillis() - record.startTime, record.maxTime);
			record.startTime = 0;
		}
	}

	/**
	 * Only seeds a key that is absent; empty keys are ignored.
	 */
	private void initVisibleState(String playId, boolean in) {
		if (TextUtils.isEmpty(playId)) {
			return;
		}
		if (!visibleAdMap.containsKey(playId)) {
			visibleAdMap.put(playId, in);
		}
	}

	/**
	 * Each comment page result sets bit 1 of the load flags; when the result carries a page whose
	 * count differs from the article's, the article count is updated and rebound. Results are
	 * ignored once the fragment is detached or before the holder exists.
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
				if (detailContainer == null) {
					return;
				}
				if (result.page != null && article != null && article.mCommentCount != result.count) {
					article.mCommentCount = result.count;
					bindArticle(article);
				}
				addLoadStatus(1);
			}

			@Override
			public void onCompleted() {
				DetailView detailView = getDetailView();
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
	 * Banned comments still count as loaded: the list data is cleared, the empty-comments block is
	 * updated and bit 1 is set, so related items can appear.
	 */
	private void loadCommentsIfAllowed(Article article) {
		if (article == null || isCommentHidden()) {
			return;
		}
		if (isCommentBanned()) {
			if (detailContainer != null && detailContainer.commentCallback != null && detailContainer.footerHolder != null) {
				detailContainer.commentCallback.updateData((CommentListState) null);
				detailContainer.commentCallback.notifyDataSetChanged();
				detailContainer.footerHolder.updateSofaView(true);
			}
			addLoadStatus(1);
			return;
		}
		detailContainer.commentList.getComment().subscribe(createCommentSubscriber());
	}

	/**
	 * The comment presenter gets the first chance at each message; 10001 and 10002 show the report
	 * succeeded and report failed toasts.
	 */
	@Override
	public void handleMsg(Message message) {
		if (!isNotDestroyed()) {
			return;
		}
		if (commentPresenter != null && commentPresenter.handleMessage(message)) {
			return;
		}
		switch (message.what) {
			case 10001:
				ToastUtil.show(IconDrawableBuilder.build(getContext(),
						com.alvabex.buzzvideo.R.style.FontIcon_CommentPostOkay),
						com.alvabex.buzzvideo.R.string.toast_report_ok, 0);
				break;
			case 10002:
				ToastUtil.show(IconDrawableBuilder.build(getContext(),
						com.alvabex.buzzvideo.R.style.FontIcon_CommentPostFail),
						com.alvabex.buzzvideo.R.string.toast_report_fail, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Target is the last header, for example index 2 with three headers. When not forced and the
	 * list is already past its first item with the last header visible, it goes back to the top
	 * instead: first visible 1 and last visible 4 give position 0. The jump is posted so it runs
	 * after pending layout.
	 */
	private void scrollToComments(boolean force) {
		if (isDestroyed2()) {
			return;
		}
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		int commentPosition = holder.commentList.getHeaderViewsCount() - 1;
		final int position = !force && holder.commentList.getFirstVisiblePosition() > 0
				&& holder.commentList.getLastVisiblePosition() >= commentPosition ? 0 : commentPosition;
		try {
			holder.commentList.post(new Runnable() {
				@Override
				public void run() {
					detailContainer.commentList.setAdapterListVisible(position > 0);
					detailContainer.commentList.setSelection(position);
				}
			});
		} catch (Exception ignored) {
		}
	}

	public long getEnterTime() {
		return enterTime;
	}

	/**
	 * Flips the favorite state, posts it on the bus, and updates the repin count, floored at 0.
	 * Position 0 labels events "Bottom Bar"/"bottom_bar", 2 labels them "Save Video"/"detail", and
	 * 1 skips the toast and events. Action 4 saves and 5 removes; logged-in platforms go with a
	 * save, or null when there are none.
	 */
	public void toggleRepin(int position) {
		Article article = this.article;
		if (article == null) {
			return;
		}
		article.mUserRepin ^= true;
		EventBus.getDefault().post(new DetailFlag(article.mItemId, article.mUserRepin));
		int action;
		if (article.mUserRepin) {
			if (position != 1) {
				ToastUtil.show(IconDrawableBuilder.build(getContext(),
						com.alvabex.buzzvideo.R.style.FontIcon_DonePopup),
						com.alvabex.buzzvideo.R.string.action_forall_saved, 0);
			}
			article.mRepinCount++;
			action = 4;
			FavoriteState.setPendingResult(true, this.article);
			if (position != 1) {
				AppEvents.ArticleFavorite event = new AppEvents.ArticleFavorite();
				event.mViewSection = position == 0 ? "Bottom Bar" : "Save Video";
				sendEvent(event, this.article, null, null, true);
				EventParams params = new EventParams(eventParamHelper, getClass());
				params.putString("favor_position", position == 0 ? "bottom_bar" : "detail");
				EventReporter.reportEvent(event.toV3(params));
			}
		} else {
			article.mRepinCount--;
			if (article.mRepinCount < 0) {
				article.mRepinCount = 0;
			}
			action = 5;
			FavoriteState.setPendingResult(false, this.article);
			if (position != 1) {
				AppEvents.ArticleUnfavorite event = new AppEvents.ArticleUnfavorite();
				event.mViewSection = position == 0 ? "Bottom Bar" : "Save Video";
				sendEvent(event, this.article, null, null, true);
				EventParams params = new EventParams(eventParamHelper, getClass());
				params.putString("favor_position", position == 0 ? "bottom_bar" : "detail");
				EventReporter.reportEvent(event.toV3(params));
			}
		}
		appSettings.setNativeDelay(System.currentTimeMillis());
		List<PlatformItem> accounts = sessionManager.getLoggedInPlatforms();
		if (article.mUserRepin) {
			batchActionHelper.performActionWithList(action, article, accounts.isEmpty() ? null : accounts);
		} else {
			batchActionHelper.performAction(action, article);
		}
	}

	void writeComment(String position) {
		// The write event is logged even when there is no article to comment on.
		reportWriteComment(position);
		if (getArticle() == null) {
			return;
		}
		if (commentPresenter != null) {
			commentPresenter.postComment("", position);
		}
	}

	private void reportWriteComment(String position) {
		EventParams eventV3 = new EventParams(eventParamHelper, getClass());
		eventV3.putString("comment_write_position", position);
		eventV3.putString("comment_view_position", "comment_area");
		AppEvents.ArticleWriteComment event = new AppEvents.ArticleWriteComment(eventV3);
		event.mLevel = 0;
		sendEvent(event, article, null, null, true);
		EventReporter.reportEvent(event.toV3(eventV3));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onArticleCommentAreaStay(CommentIdBox event) {
		if (commentController != null) {
			commentController.onStayRestored(event);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResetArticleCommentAreaStay(CommentIdHolder event) {
		if (commentController != null) {
			commentController.resetStay();
		}
	}

	/**
	 * Opens the comment detail with the comment's replies and the player's current height. The
	 * last flag is true when the comment has no replies; the click is logged even without a detail
	 * view.
	 */
	public void onCommentReplyClick(CommentItem comment) {
		if (isNotDestroyed() && comment != null) {
			DetailView detailView = detailViewRef.get();
			if (detailView != null) {
				detailView.openCommentDetail(article, comment,
						detailContainer.commentList.getReplies(comment),
						comment.mCommentCount == 0, detailContainer.topVideoHolder.getHeight(), this,
						this, logExtra, commentController, eventParamHelper);
			}
			AppEvents.ArticleCommentClickReply event = new AppEvents.ArticleCommentClickReply(eventParamHelper);
			event.mCommentId = String.valueOf(comment.mId);
			sendEvent(event, article, null, null, true);
		}
	}

	@Override
	public void onCommentDeleted(CommentItem comment) {
		if (comment == null) {
			return;
		}
		// Only comments the current user may act on get the delete confirmation.
		if (!appSettings.canUseCurrentUser(comment.mUserId)) {
			return;
		}
		CommentDeleteHelper.getInstance().showDeleteConfirm(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(comment);
			}
		});
	}

	@Override
	public void onCommentClicked(CommentItem comment) {
		onCommentClick(comment, null);
	}

	@Override
	public void onDataChanged() {
		refreshCommentBar();
	}

	public void onCommentClick(CommentItem comment, CommentItem parentComment) {
		// A parent comment, when given, is the one opened; the event type tells cell taps from
		// replies.
		CommentItem realComment = parentComment != null ? parentComment : comment;
		DetailView detailView = detailViewRef.get();
		if (detailView != null) {
			detailView.openCommentDetail(article, realComment,
					detailContainer.commentList.getReplies(realComment),
					false, detailContainer.topVideoHolder.getHeight(), this,
					this, logExtra, commentController, eventParamHelper);
		}
		AbstractEvent event;
		if (parentComment == null) {
			event = new AppEvents.ArticleCommentCellClick(eventParamHelper);
		} else {
			event = new AppEvents.ArticleCommentWriteownClick(eventParamHelper);
		}
		event.combineEvent(createStatParam(article, true), createArticleParam(article, false), getSourceParam());
		EventReporter.reportEvent(event);
	}

	/**
	 * The combined stat and article parameters, once ready, become the JSON handed to the report
	 * dialog; the report event is logged with the page's log extra.
	 */
	public void onCommentReport(final CommentItem comment, final boolean isContentReport) {
		CombinedEvent params = new CombinedEvent();
		params.combineEvent(createStatParam(article, true), createStatParam(article, false), createArticleParam(article, false));
		params.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onNext(JSONObject jsonObject) {
				CommentReportManager dialog = CommentReportManager.getInstance();
				if (dialog != null) {
					dialog.setSilent(false);
					dialog.showCommentReport(getActivity(), comment, jsonObject.toString(), submitListener,
							VideoDetailFragment.this, eventParamHelper);
				}
				AbstractEvent event = new AppEvents.CommentReport(isContentReport);
				event.combineEvent(getSourceParam(), createStatParam(article, true), createArticleParam(article, false));
				event.combineJsonObject(logExtra);
				EventReporter.reportEvent(event);
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	@Override
	public AppLogEvent getEventPage() {
		return createEventBuilder(article);
	}

	/**
	 * Removes the comment from the list first, lowers the count, and shows the empty-comments
	 * block at zero or below, then asks the delete helper to delete it by id.
	 */
	private void deleteComment(CommentItem comment) {
		if (comment == null) {
			return;
		}
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}

		holder.commentList.removeComment(comment);

		Article article = getArticle();
		if (article != null) {
			article.mCommentCount--;
			if (detailContainer != null && article.mCommentCount <= 0) {
				detailContainer.footerHolder.setSofaVisible(true);
			}
		}
		DetailView detailView = getDetailView();
		if (detailView != null) {
			detailView.setArticle(article);
		}
		CommentDeleteHelper.getInstance().deleteComment(comment.mId);
	}

	/**
	 * Only holders with a non-negative position, a tracker and a listener are reported.
	 */
	void reportImpressions() {
		for (Map.Entry<String, ImpressionHolder> entry : impressionMap.entrySet()) {
			ImpressionHolder holder = entry.getValue();
			if (holder != null && holder.position >= 0) {
				ImpressionListTracker tracker = holder.impression;
				if (tracker == null) {
					continue;
				}
				ImpressionTracker recorder = tracker.listener;
				if (recorder == null) {
					continue;
				}
				ImpressionManager.getInstance().reportRecorder(recorder, tracker.name);
			}
		}
	}

	private void shareArticle(ViewType shareSource) {
		// The newer style passes 8 when the video's cache status is 2 and 7 otherwise; the older
		// style passes 0. A feed-more click is logged afterwards.
		if (AppConfig.enableNewStyle) {
			shareArticle(shareSource, VideoPreloader.getCacheStatus(article.mVideo.id) == 2 ? 8 : 7);
		} else {
			shareArticle(shareSource, 0);
		}
		if (article != null) {
			StatEventParams.FeedMoreClickEvent
					.sendFeedMoreClick(VideoDetailFragment.class.getSimpleName(), article.mGroupId);
		}
	}

	private void shareArticle(ViewType shareSource, int typeFlag) {
		Article a = getArticle();
		if (shareHelper != null && a != null) {
			shareHelper.setExtraJson(logExtra);
			shareHelper.showShareDialogForType(a, shareSource, typeFlag);
			AppEvents.ArticleMenuClick event = new AppEvents.ArticleMenuClick();
			event.mViewSection = shareSource.getValue();
			event.setShareMenuType(shareSource.getShareType());
			sendEvent(event, article, null, null, true);
		}
	}

	private void shareArticleDefault(ViewType shareSource) {
		// Uses the share type the view type itself carries.
		shareArticle(shareSource, shareSource.getShareType());
	}

	/**
	 * Reads the footer's article, whose dislike state the controller has already flipped, and logs
	 * cancel or dislike by that new state. The TypedLabel names this class, so this fragment's own
	 * updateNatantItem ignores it.
	 */
	private void toggleBury() {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		Article a = holder.footerHolder.article;
		if (a == null) {
			return;
		}
		LikedDiggState.setEnabledForArticle(false, a);
		if (a.mUserBury) {
			AppEvents.ArticleCancelBury event = new AppEvents.ArticleCancelBury();
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.toV3(eventParamHelper));
		} else {
			AppEvents.ArticleBury event = new AppEvents.ArticleBury();
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.toV3(eventParamHelper));
		}
		EventBus.getDefault().post(new TypedLabel(1, a.mUserBury ? 2 : 1, VideoDetailFragment.class.getName()));
	}

	/**
	 * Same pattern as toggleBury for likes: the new state picks the event, and the label carries
	 * code 0 with 1 for liked or 2 for not liked.
	 */
	private void toggleDigg(String eventPosition) {
		CommentListStateHolder holder = detailContainer;
		if (holder == null) {
			return;
		}
		Article a = holder.footerHolder.article;
		if (a == null) {
			return;
		}
		LikedDiggState.setEnabledForArticle(a.mUserDigg, a);
		eventParamHelper.putString("action_position", eventPosition);
		if (a.mUserDigg) {
			AppEvents.ArticleDigg event = new AppEvents.ArticleDigg();
			event.likeBy = eventParamHelper.getParamScoped(String.class, "like_by", 2);
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.toV3(eventParamHelper));
		} else {
			AppEvents.ArticleCancelDigg event = new AppEvents.ArticleCancelDigg();
			sendEvent(event, article, null, null, true);
			EventReporter.reportEvent(event.toV3(eventParamHelper));
		}
		EventBus.getDefault().post(new TypedLabel(0, a.mUserDigg ? 1 : 2, VideoDetailFragment.class.getName()));
	}

	/**
	 * Always sizes the player area. Without autoPlay it stops there; with a pre-roll ad, only the
	 * first attempt on the page runs, and the ad is bound in a posted task.
	 */
	private void tryPlayVideo(final Article article, final boolean prompt) {
		Logger.debug("VideoDetailFragment", "tryPlayVideo: " + article + " " + detailContainer);
		if (article == null || detailContainer == null) {
			return;
		}
		detailContainer.topVideoHolder.setLayoutParams(new RelativeLayout.LayoutParams(-1, videoHeight));
		if (!autoPlay) {
			return;
		}
		AdItem infoPreRollAd = article.mInfoPreRollAd;
		if (infoPreRollAd != null && infoPreRollAd instanceof PreloadAdItem) {
			if (isPreRollPlayed) {
				return;
			}
			Logger.debug("DetailActivity", "try play pre roll ad");
			isPreRollPlayed = true;
			detailContainer.topVideoHolder.post(new Runnable() {
				@Override
				public void run() {
					// The ad binds in the player's place and starts the video when it ends; with no ad the video plays at once.
					final PreloadAdItem preAd = (PreloadAdItem) infoPreRollAd;
					PreRollAdController adController = new PreRollAdController(context, preAd) {
						@Override
						public void onClose() {
							super.onClose();
							playVideo(article, prompt);
						}

						@Override
						public void onAction(ActionEvent event) {
							super.onAction(event);
							playVideo(article, prompt);
						}

						@Override
						public String getLogTag() {
							return "DetailActivity";
						}
					};
					preRollAdController = adController;
					// If the ad cannot be bound, the video plays at once.
					if (!PreVideoAdHelper.bindAd(context, detailContainer.topVideoHolder, preAd, adController)) {
						playVideo(article, prompt);
					}
				}
			});
		} else {
			playVideo(article, prompt);
		}
	}

	/**
	 * Loads the large image as the player background, then configures the player for this article.
	 * With no player created, only the background loads. The height is the area's measured height,
	 * or videoHeight before it is laid out.
	 */
	final void playVideo(Article article, boolean prompt) {
		GlideImageLoader2.loadImage(getContext(),
				ImageInfo.getUrlFromImageInfo(article.mLargeImage, false),
				detailContainer.videoBackground, com.alvabex.buzzvideo.R.color.transparent);

		// A prompt before playing (e.g. on mobile data) leaves the video waiting for a tap.
		VideoConfig.VideoConfigBuilder builder = new VideoConfig.VideoConfigBuilder();
		builder.setRootContainer(detailContainer.topVideoHolder)
				.setMedia(article.mVideo.type, article.mVideo.site, "video")
				.setAutoPlay(!prompt)
				.setPlayListener(fullscreenListener).setController(videoClickListener)
				.setStatisticsHelper(createStatParam(article, true))
				.setAdInfo(adListener)
				.setHostFragment(this);
		VideoConfig config = builder.build();
		if (videoController != null) {
			videoController.initialize(getActivity(), config);
			videoController.updateArticleStats(this, article);
			int height = detailContainer.topVideoHolder.getHeight() > 0 ? detailContainer.topVideoHolder.getHeight() : videoHeight;
			videoController.loadVideo(article, ViewUtils.getScreenWidth(context), height, !prompt, null);
		}
	}

	/**
	 * Releases any player and creates a new one only when autoPlay is set, picking the kind from
	 * the fragment's current article, not the argument. The first resume also binds the summary,
	 * scrolls to the top and notifies the detail view.
	 */
	private void preparePlayer(CommentListStateHolder holder, Article article) {
		if (holder == null || !isNotDestroyed()) {
			return;
		}
		if (isFirstResume) {
			holder.hasNetwork = true;
			holder.summaryHolder.bind(article);
			holder.commentList.post(new Runnable() {
				@Override
				public void run() {
					scrollToTop();
				}
			});
		}
		if (videoController != null) {
			videoController.release(true);
		}
		if (isVideoDetail() && autoPlay) {
			if (this.article.mVideo.isNative() && VideoCenter.canShowFullscreenPlayer(context)) {
				videoController = VideoCenter.getInstance().createPlayer(0);
			} else if (this.article.mVideo.isYoutube() || (this.article.mVideo.isNative() && !VideoCenter.canShowFullscreenPlayer(context))) {
				videoController = VideoCenter.getInstance().createPlayer(4);
			} else if (this.article.mVideo.isCustomSource()) {
				videoController = VideoCenter.getInstance().createPlayer(2);
			} else if (this.article.mVideo.isAnyGif()) {
				videoController = VideoCenter.getInstance().createPlayer(3);
			} else if (this.article.mVideo.isYoutube()) {
				videoController = VideoCenter.getInstance().createPlayer(7);
			}
		} else if (autoPlay) {
			videoController = VideoCenter.getInstance().createPlayer(1);
		}
		if (videoController != null) {
			videoController.setProgressListener(videoListener);
		}
		tryPlayVideo(this.article, false);
		if (isFirstResume) {
			DetailView detailView = getDetailView();
			if (detailView != null) {
				detailView.onDetailStart();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default event parameters for this page, set before any view exists.
		eventParamHelper.putString("video_position", "detail");
		eventParamHelper.putString("follow_source", "detail");
		eventParamHelper.putString("action_position", "detail");
		diggHelper = new DiggBuryController(getContext());
		diggHelper.setShowEmptyText(true);
	}

	/**
	 * Releases the player without the flag the other release calls pass, hides the player area and
	 * summary, and pads the list by the status bar height so it starts below it.
	 */
	private void hideVideo(CommentListStateHolder holder) {
		if (holder == null) {
			return;
		}
		if (videoController != null) {
			videoController.release(false);
		}
		ViewUtils.setVisibilitySafely(holder.topVideoHolder, View.GONE);
		holder.commentList.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
		if (holder.summaryHolder != null) {
			holder.summaryHolder.hide();
		}
	}

	/**
	 * Switches to a related article in place. The order matters: load flags reset, the current
	 * article's read, page and related stays are reported before anything changes, the UI is
	 * reset, the old player and pre-roll are released, a new player is chosen, and the rest
	 * continues once stat parameters are ready.
	 */
	private void switchToRelated(Article article, boolean autoPlayNext, String enterFrom) {
		if (article == null || detailContainer == null) {
			return;
		}
		resetLoadStatus();
		Article current = this.article;
		initVideoHeight();
		if (itemIdInfo != null) {
			reportReadStay(current);
		}
		reportStayTime();
		reportRelatedStayTimes();
		detailContainer.subscribeHolder.hide();
		detailContainer.footerHolder.reset();
		if (detailContainer.summaryHolder != null) {
			detailContainer.summaryHolder.setExpanded(false);
			ViewUtils.setVisibilitySafely(detailContainer.summaryHolder.foldImage, View.GONE);
		}
		viewStartTime = 0;
		detailType = article.mDetailType;
		detailContainer.commentList.setAdapterArticle(article);
		if (detailContainer.commentList != null) {
			detailContainer.commentList.setSelection(0);
		}
		if (detailContainer.footerHolder != null) {
			detailContainer.subscribeHolder.setVisibility(View.GONE);
			detailContainer.updateState(true);
		}
		if (videoController != null) {
			videoController.release(true);
		}
		if (preRollAdController != null) {
			preRollAdController.release();
			preRollAdController = null;
		}
		detailContainer.videoCoverDuration.setText(StringUtils.secondsToTimer(article.mVideo.duration));
		if (isVideoDetail()) {
			if (article.mVideo.isNative() && VideoCenter.canShowFullscreenPlayer(context)) {
				videoController = VideoCenter.getInstance().createPlayer(0);
			} else if (article.mVideo.isYoutube() || (article.mVideo.isNative() && !VideoCenter.canShowFullscreenPlayer(context))) {
				videoController = VideoCenter.getInstance().createPlayer(4);
			} else if (article.mVideo.isYoutube()) {
				videoController = VideoCenter.getInstance().createPlayer(7);
			} else if (article.mVideo.isCustomSource()) {
				videoController = VideoCenter.getInstance().createPlayer(2);
			} else if (article.mVideo.isAnyGif()) {
				videoController = VideoCenter.getInstance().createPlayer(3);
			}
		} else {
			videoController = VideoCenter.getInstance().createPlayer(1);
		}
		onRelatedSwitched(current, article, autoPlayNext, enterFrom);
	}

	/**
	 * Finishes the switch once the previous article's stat parameters arrive. The article field is
	 * replaced only after onArticleShown, so related ids in the parameters still point to the
	 * previous article; it is replaced before loadArticleInfo so the loaded info passes the
	 * identity check.
	 */
	private void onRelatedSwitched(Article previous, final Article next, final boolean autoPlayNext, final String enterFrom) {
		createStatParam(previous, false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
			@Override
			public void onNext(JSONObject object) {
				try {
					// Impressions gathered so far are flushed with the recorder paused and then
					// resumed for the new article.
					reportImpressions();
					if (impressionTracker != null) {
						impressionTracker.pause();
						ImpressionReporter.reportImpressions(BVApplication.getInstance(),
								impressionTracker.getImpressions(), eventParamHelper);
						impressionTracker.resume();
					}
					if (next instanceof ArticleRelated) {
						logExtra = ((ArticleRelated) next).mLogExtra;
					}
					if (commentController != null) {
						commentController.onArticleChanged(next, logExtra);
					}
					object.put("Source Section", "Related");
					eventParamHelper.putString("enter_from", enterFrom);
					EventParamUtils.addItemIdInfo(eventParamHelper, next);
					if ("click_related".equals(enterFrom)) {
						EventParamUtils.addRelatedItemIdInfo(eventParamHelper, article);
					}
					// The source section "Related" becomes the new page's detail source.
					detailSource = object.toString();
					if (commentPresenter != null) {
						commentPresenter.setBarParams(VideoDetailFragment.this);
					}
					if (next instanceof ArticleRelated) {
						eventParamHelper.putString("log_extra_v1", logExtra);
					}
					playVideo(next, autoPlayNext);
					AppEvents.ArticleDetailEnter event = new AppEvents.ArticleDetailEnter(eventParamHelper);
					sendEvent(event, next, null, null, true);
					EventReporter.reportEvent(event.toV3(eventParamHelper));
					detailContainer.headerBound = false;
					detailContainer.summaryHolder.bind(next);
					detailContainer.footerHolder.clearRelatedNews();
					detailContainer.relatedBound = false;
					detailContainer.footerHolder.digView.setSelected(next.mUserDigg);
					detailContainer.footerHolder.digView.setText(next.mDiggCount > 0
							? ArticleUtils.formatCount(context, next.mDiggCount)
							: context.getString(com.alvabex.buzzvideo.R.string.action_forall_digg_empty));
					detailContainer.footerHolder.favorView.setSelected(next.mUserRepin);
					onArticleShown(detailContainer, next);
					detailContainer.footerHolder.bindArticle(next);
					VideoDetailFragment.this.article = next;
					loadArticleInfo(next, true, false);
					diggHelper.setArticle(next);
					boolean isVideoDownloaded = VideoPreloader.getCacheStatus(getArticle().mVideo.id) == 2;
					int textRes = isVideoDownloaded ? com.alvabex.buzzvideo.R.string.video_download_downloaded
							: com.alvabex.buzzvideo.R.string.video_download_download;
					ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoProgress, View.GONE);
					ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoIcon, View.VISIBLE);
					detailContainer.footerHolder.saveVideoIcon.setImageDrawable(IconDrawables.createCheckIcon(getContext(),
							isVideoDownloaded, com.alvabex.buzzvideo.R.color.c2));
					detailContainer.footerHolder.saveVideoText.setText(getResources().getString(textRes));
					detailContainer.footerHolder.saveVideoView.setClickable(!isVideoDownloaded);
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	 * Opens the comment page for a tapped video, only when this fragment's activity is the current
	 * one. The keyboard opens when there are no comments, and a one-item feed under
	 * "immersive_list" carries the article. Once stat parameters are ready, a fullscreen player is
	 * paused and the page is shown as a child dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCommentClickEvent(final VideoStatEvent e) {
		if (AppData.getInstance().getCurrentActivity() != getActivity()) {
			return;
		}
		Article clickedArticle = e.article;
		final Intent intent = new Intent();
		intent.putExtra("list_type", 6);
		intent.putExtra("view_comments", true);
		intent.putExtra("is_jump_comment", true);
		intent.putExtra("show_keyboard", clickedArticle.mCommentCount <= 0);
		intent.putExtra("log_extra", logExtra);

		if (commentController != null) {
			commentController.saveStayToIntent(intent);
		}

		List<CellRef> feedAppendList = new ArrayList<>();
		CellRef cellRef = new CellRef(0);
		cellRef.article = clickedArticle;
		feedAppendList.add(cellRef);
		FeedLoadState feedStat = new FeedLoadState();
		feedStat.offset = 0;
		feedStat.articles = feedAppendList;
		AppData.getInstance().putFeedState(feedStat, 6, "immersive_list");
		createStatParam(article, false)
				.getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onNext(JSONObject source) {
						if (videoController != null && videoController.isFullscreen()) {
							videoController.onPause(getContext());
						}
						intent.putExtra("detail_source", source.toString());
						intent.putExtra("detail_view", e.category);
						commentDialog = CommentFactory.createCommentPage(intent);
						commentDialog.setArguments(intent.getExtras());
						commentDialog.show(getChildFragmentManager().beginTransaction(), getClass().getSimpleName());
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
	 * Removes the comment page, allowing state loss, resumes a fullscreen player with the status
	 * bar hidden, and reloads comments only when the closed page was for this group.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoCommentCloseEvent(ArticleVideoRequest e) {
		if (AppData.getInstance().getCurrentActivity() != getActivity()) {
			return;
		}
		if (commentDialog != null) {
			getChildFragmentManager().beginTransaction().remove(commentDialog).commitAllowingStateLoss();
		}
		if (videoController != null && videoController.isFullscreen()) {
			videoController.onResume(getContext());
			StatusBarUtils.setStatusBarVisible(getActivity(), false);
		}
		// Comments are reloaded only when the closed page was on this same article.
		if (e.article != null && e.article.mGroupId == article.mGroupId) {
			detailContainer.commentList.setAdapterArticle(article);
			detailContainer.commentList.getComment().subscribe(createCommentSubscriber());
		}
	}

	/**
	 * Acts only in fullscreen: the status bar is hidden, the player pauses while a share dialog
	 * shows and resumes on dismiss unless the video center is paused.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareDialogShoworDismiss(ShareDialogEvent e) {
		if (AppData.getInstance().getCurrentActivity() != getActivity()) {
			return;
		}
		if (videoController == null) {
			return;
		}
		if (videoController.isFullscreen()) {
			StatusBarUtils.setStatusBarVisible(getActivity(), false);
			if (e.isShowing) {
				videoController.onPause(getContext());
			} else if (!VideoCenter.getInstance().isPaused()) {
				videoController.onResume(getContext());
			}
		}
	}

	/**
	 * Labels posted by this class are ignored; code 0, from like changes elsewhere, refreshes the
	 * like button from the article.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateNatantItem(TypedLabel typedLabel) {
		if (VideoDetailFragment.class.getName().equals(typedLabel.text)) {
			return;
		}
		if (typedLabel.code == 0 && detailContainer != null && detailContainer.footerHolder != null
				&& detailContainer.footerHolder.digView != null) {
			detailContainer.footerHolder.digView.setSelected(article.mUserDigg);
			detailContainer.footerHolder.digView.setText(
					article.mDiggCount > 0 ? ArticleUtils.formatCount(context, article.mDiggCount)
							: context.getString(com.alvabex.buzzvideo.R.string.action_forall_digg_empty));
		}
	}

	/**
	 * Shows download progress on the save button for the current video. Progress and total must be
	 * positive and the key must match the video id. Integer math: 45 of 120 gives 4500 / 120 =
	 * 37%. At completion the check icon and downloaded label replace the progress.
	 */
	public void updateDownloadProgress(boolean success, String key, int total, int progress) {
		if (detailContainer == null || detailContainer.footerHolder == null ||
				detailContainer.footerHolder.saveVideoView == null || !detailContainer.footerHolder.isVideoMode) {
			return;
		}
		if (progress <= 0 || total <= 0) {
			return;
		}
		if (!success || !TextUtils.equals(key, article != null ? article.mVideo.id : "")) {
			return;
		}
		detailContainer.footerHolder.saveVideoText.setText(progress * 100 / total + "%");
		ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoProgress, View.VISIBLE);
		ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoIcon, View.GONE);
		detailContainer.footerHolder.saveVideoView.setClickable(false);
		if (progress == total) {
			ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoIcon, View.VISIBLE);
			detailContainer.footerHolder.saveVideoIcon.setImageDrawable(IconDrawables.createCheckIcon(getContext(), true,
					com.alvabex.buzzvideo.R.color.c2));
			ViewUtils.setVisibilitySafely(detailContainer.footerHolder.saveVideoProgress, View.GONE);
			detailContainer.footerHolder.saveVideoText.setText(getResources()
					.getString(com.alvabex.buzzvideo.R.string.video_download_downloaded));
		}
	}

	/**
	 * Starts a download for the matching item only when the video is not cached and no progress is
	 * already showing.
	 */
	@Subscribe
	public void onRequestDownloadVideo(VideoPreloader.PreloadTask event) {
		if (event == null || event.article == null || article == null || event.article.mItemId != article.mItemId) {
			return;
		}
		boolean isVideoDownloaded = VideoPreloader.getCacheStatus(getArticle().mVideo.id) == 2;
		if (!isVideoDownloaded && detailContainer.footerHolder.saveVideoProgress.getVisibility() != View.VISIBLE) {
			downloadVideo("floating_window");
		}
	}

	/**
	 * Replays a tap on the save button, which downloads again and may favorite the article.
	 */
	@Subscribe
	public void onRetryDownloadVideo(VideoPreloader.PreloadDoneEvent event) {
		if (detailContainer == null || detailContainer.footerHolder == null ||
				detailContainer.footerHolder.saveVideoView == null || !detailContainer.footerHolder.isVideoMode) {
			return;
		}
		detailContainer.footerHolder.saveVideoView.performClick();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFavorClick(DetailFlag event) {
		if (detailContainer != null && detailContainer.footerHolder != null && detailContainer.footerHolder.favorView != null) {
			// The favorite button follows the state in the bus event.
			detailContainer.footerHolder.favorView.setSelected(event.enabled);
		}
	}

	/**
	 * Logs a related click in both formats; failures, including an unparsable log extra, go to
	 * Crashlytics.
	 */
	private void reportRelatedClick(ArticleRelatedBinder binder, boolean fromSwipe) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("View Section", "Related");
			params.put("Group ID", String.valueOf(binder.relatedArticle.mGroupId));
			params.put("Item ID", String.valueOf(binder.relatedArticle.mItemId));
			params.put("Aggr Type", binder.relatedArticle.mAggrType);
			JSONObject extra = new JSONObject(binder.relatedArticle.mLogExtra);
			AppEvents.RelatedClick event = new AppEvents.RelatedClick();
			if (fromSwipe) {
				event.mEnterMethod = "swipe_list_click";
			}
			sendEvent(event, article, params, extra, false);
			EventParams mob = new EventParams(eventParamHelper, getClass());
			EventParamUtils.addItemIdInfo(mob, binder.relatedArticle);
			EventParamUtils.addRelatedItemIdInfo(mob, article);
			mob.putString("enter_from", "click_related");
			EventReporter.reportEvent(event.toV3(mob));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Opens a related item. Items without a positive group id are ignored. An inline video detail
	 * tapped directly switches in place; anything else stores the related feed and launches a new
	 * detail screen once the stat parameters are ready.
	 */
	private void openRelatedItem(final ArticleRelatedBinder binder, boolean fromSwipe) {
		if (binder == null || binder.relatedArticle == null || binder.relatedArticle.mGroupId <= 0) {
			return;
		}
		reportRelatedClick(binder, fromSwipe);
		if (binder.relatedArticle.isInlineVideoDetail() && !fromSwipe) {
			switchToRelated(binder.relatedArticle, false, "click_related");
			return;
		}
		final long groupId = binder.relatedArticle.mGroupId;
		final long itemId = binder.relatedArticle.mItemId;
		final int aggrType = binder.relatedArticle.mAggrType;
		final int relatedDetailType = binder.relatedArticle.mDetailType;
		AppEvents.RelatedOpen event = new AppEvents.RelatedOpen();
		event.combineEvent(createStatParam(article, false));
		event.mSourceSection = "Related";
		final String feedKey = saveRelatedFeed(binder.position);
		event.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
			@Override
			public void onNext(JSONObject object) {
				NewDetailActivity.launch(VideoDetailFragment.this, article, groupId, itemId, aggrType,
						relatedDetailType, binder.relatedArticle.mLogExtra, object.toString(), feedKey, category);
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	private boolean isCommentBanned() {
		// No article means comments count as not banned.
		if (article != null) {
			return article.mBanComment;
		}
		return false;
	}

	public void onPageShown() {
	}

	/**
	 * This page reports neither image mode nor text mode.
	 */
	public boolean isImageMode() {
		return false;
	}

	public boolean isTextMode() {
		return false;
	}

	public void onNightModeChanged() {
	}

	public void onFontChanged() {
	}

	public void onPageHidden() {
	}

	public void onMenuDismissed() {
	}

	/**
	 * Position and tracker of one impression entry; reportImpressions skips a negative position.
	 */
	class ImpressionHolder {
		int position;
		ImpressionListTracker impression;
	}

	/**
	 * LinkedHashMap in access order whose removeEldestEntry drops the least recently used entry
	 * once size exceeds mMaxSize. With a limit of 8, the ninth put evicts the entry read or
	 * written longest ago. A limit of zero or less throws, after the map is built.
	 */
	static class InfoLRUCache<T> extends LinkedHashMap<Long, T> {
		private static final long serialVersionUID = 6166255753998387313L;
		final int mMaxSize;

		InfoLRUCache(int maxSize, int initialCapacity) {
			super(initialCapacity, 0.75f, true);
			mMaxSize = maxSize;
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
	 * Footer whose write-comment tap logs an event and opens the writer, and whose reload asks for
	 * comments only when the list is at the bottom.
	 */
	private class CommentFooterHolder extends FeedLoadStateView {
		CommentFooterHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void onWriteCommentClick() {
			VideoDetailFragment.this.sendEvent(new AppEvents.ArticleCommentTopReplyClick(),
					null, null, null, true);
			VideoDetailFragment.this.writeComment("article_bottom");
		}

		@Override
		protected void onReload() {
			if (ArticleUtils.isAtBottom(VideoDetailFragment.this.detailContainer.commentList)) {
				VideoDetailFragment.this.loadComments();
			}
		}
	}

	/**
	 * Stay of one related item: totalTime adds visible windows, maxTime holds the longest,
	 * startTime is 0 while the item is out of view, and tag holds the item view's tag.
	 */
	public static class StayRecord {
		long totalTime;
		long maxTime;
		long startTime;
		Object tag;
	}
}

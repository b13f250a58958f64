/*
 * Shows the detail page for one static large-image article. A single ListView holds three header
 * layouts (image, title and source, digg and bury, related items) above a paged comment list, with
 * a loading/write footer. The article comes from the DetailHost that setDetailHost registered.
 * onCreate prepares the feed helper, and onCreateView reads arguments, sizes the views, builds the
 * list and registers listeners. The first onResume runs refreshDetail, which binds the article,
 * starts the async ArticleInfo fetch (merged back by applyArticleInfo) and loads comments. Scroll
 * callbacks drive comment paging and stay-time and impression tracking, and onPause and onDestroy
 * flush timers and unregister. Most methods share the article, detailViews and eventParamHelper
 * fields.
 */
package com.ss.android.application.article.detail.newdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.article.common.impression.ImpressionParams;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.BatchActionManager;
import com.ss.android.application.app.core.ActionListener;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BaseFooterHolder;
import com.ss.android.application.app.core.CacheManager;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents.ActionDialogEvent;
import com.ss.android.application.app.event.AppEvents.AdClickEvent;
import com.ss.android.application.app.event.AppEvents.ArticleBaseEvent;
import com.ss.android.application.app.event.AppEvents.BuryEvent;
import com.ss.android.application.app.event.AppEvents.CancelBuryEvent;
import com.ss.android.application.app.event.AppEvents.CombinedEvent;
import com.ss.android.application.app.event.AppEvents.CommentDiggEvent;
import com.ss.android.application.app.event.AppEvents.CommentEvent;
import com.ss.android.application.app.event.AppEvents.CommentItemEvent;
import com.ss.android.application.app.event.AppEvents.CommentReplyEvent;
import com.ss.android.application.app.event.AppEvents.CommentSourceEvent;
import com.ss.android.application.app.event.AppEvents.CommentWriteEvent;
import com.ss.android.application.app.event.AppEvents.DiggEvent;
import com.ss.android.application.app.event.AppEvents.FavorEvent;
import com.ss.android.application.app.event.AppEvents.FollowEvent;
import com.ss.android.application.app.event.AppEvents.FooterCommentClickEvent;
import com.ss.android.application.app.event.AppEvents.LikeEvent;
import com.ss.android.application.app.event.AppEvents.ListEvent;
import com.ss.android.application.app.event.AppEvents.PageEnterEvent;
import com.ss.android.application.app.event.AppEvents.RelatedStayEvent;
import com.ss.android.application.app.event.AppEvents.ResultEvent;
import com.ss.android.application.app.event.AppEvents.StayEvent;
import com.ss.android.application.app.event.AppEvents.StayTimeEvent;
import com.ss.android.application.app.event.AppEvents.UnfavorEvent;
import com.ss.android.application.app.event.AppEvents.UnfollowEvent;
import com.ss.android.application.app.event.AppEvents.ViewEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.FontIconUtils;
import com.ss.android.application.app.image.ImageUrlUtils;
import com.ss.android.application.app.nativeprofile.router.ProfileRouter;
import com.ss.android.application.app.settings.SettingsManager;
import com.ss.android.application.article.ad.view.compound.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleFeedHelper;
import com.ss.android.application.article.article.CountFormatter;
import com.ss.android.application.article.article.FeedItemRef;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.comment.CommentController;
import com.ss.android.application.article.comment.CommentData;
import com.ss.android.application.article.comment.CommentDeleteHelper;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.comment.CommentResult;
import com.ss.android.application.article.detail.ArticleInfo;
import com.ss.android.application.article.detail.CommentWriteHelper;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.detail.DetailCallback;
import com.ss.android.application.article.detail.DetailHeaderViews;
import com.ss.android.application.article.detail.DetailHost;
import com.ss.android.application.article.detail.DetailInfo;
import com.ss.android.application.article.detail.DetailViews;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.RelatedArticleTarget;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailActivity;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailHelper;
import com.ss.android.application.article.favor.FavorNotifier;
import com.ss.android.application.article.feed.FeedDataFetcher;
import com.ss.android.application.article.feed.FeedListData;
import com.ss.android.application.article.gallery.ImageBrowser;
import com.ss.android.application.article.liked.LikeNotifier;
import com.ss.android.application.article.reply.ReplyDialog;
import com.ss.android.application.article.reply.ReplyDialogManager;
import com.ss.android.application.article.share.ArticleActionHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.DetailShareHelper;
import com.ss.android.application.article.share.base.ShareItem;
import com.ss.android.application.article.subscribe.SubscribeInfo;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.RepinGroupHelper;
import com.ss.android.application.social.SocialListener;
import com.ss.android.application.social.SocialResultHandler;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTarget;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.statistic.event.AbsEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.event.V3Events.PushDetailLoadEvent;
import com.ss.android.framework.statistic.event.V3Events.RelatedStayV3Event;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.thread.WeakHandler;
import com.ss.android.framework.thread.loader.AsyncLoader;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.ActivityUtils;
import com.ss.android.utils.web.WebViewUtils;
import com.ss.android.utils.kit.Logger;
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

import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is the callback target for comment adapter rows, the image browser, comment
 * writing, the detail host, share dialogs, subscription changes, account changes and its own
 * WeakHandler. Its host must be set through setDetailHost before the view is created, because
 * initArguments reads the article from that host.
 */
public class StaticImageDetailFragment extends BaseFragment implements ActionListener,
		CommentAdapter.CommentAdapterListener, ImageBrowser.ImageBrowserListener, CommentWriteHelper.Callback,
		DetailCallback, DetailActionListener, SubscribeManager.Listener, SocialListener, WeakHandler.Callback {
	/**
	 * 23 seconds expressed in milliseconds (23000). trackArticleDuration drops any push-to-render
	 * duration above this value, and drops a duration of exactly zero.
	 */
	private static final long MAX_PUSH_DURATION = TimeUnit.SECONDS.toMillis(23);
	protected Context context;

	protected LayoutInflater inflater;
	protected SocialAccountManager userSession;
	String sessionId;
	/**
	 * itemImageWidth, itemImageHeight, adWidth and adContentWidth are computed in initDimensions
	 * and passed to the DetailHeaderViews constructor in bindDetailViews, so they must be set
	 * before views are bound.
	 */
	int itemImageWidth;
	int itemImageHeight;
	int adWidth;
	int adContentWidth;
	private int adImageWidth;
	/**
	 * Height for the large image container, derived in updateScreenSize from the video or
	 * large-image aspect ratio. trackStayTime also treats a positive value as the condition for
	 * counting stay time.
	 */
	private int videoHeight;
	private int screenWidth;
	int layoutMode;
	private String writeCommentHint;
	float density;
	int backgroundColor;
	String deletedText;
	/**
	 * Starts empty and is replaced in initState with the deleted-article notice wrapped in a
	 * centered paragraph.
	 */
	String deletedHtml = "";

	/**
	 * Holds at most 8 fetched ArticleInfo objects keyed by group id. requestInfo refetches when an
	 * entry is missing or its fetchTime is older than ten minutes, and trackRelatedImpressions
	 * reads it to find the related items behind the header rows.
	 */
	InfoLRUCache<ArticleInfo> infoCache;
	/**
	 * Created in initState. requestInfo queues loads keyed by the article's item key, and the
	 * callback below routes each result back to this fragment.
	 */
	AsyncLoader<String, Article, String, Void, ArticleInfo> infoLoader;
	/**
	 * Connects the loader to loadArticleInfo, which fetches, and applyArticleInfo, which merges.
	 * The same Article passed to load returns in onInfoLoaded, so applyArticleInfo can drop a
	 * result whose article is no longer the one shown.
	 */
	AsyncLoader.Callback<String, Article, String, Void, ArticleInfo> infoCallback
			= new AsyncLoader.Callback<String, Article, String, Void, ArticleInfo>() {
		@Override
		public ArticleInfo loadInfo(String queue, Article article, String source) {
			return loadArticleInfo(queue, article, source);
		}

		@Override
		public void onInfoLoaded(String queue, Article article, String source, Void token,
				ArticleInfo data) {
			applyArticleInfo(data, article);
		}
	};

	public DetailShareHelper shareHelper;
	private DetailViews detailViews;
	private CommentWriteHelper commentActionHelper;
	private CommentController commentController;
	private ArticleFeedHelper articleFeedHelper;
	/**
	 * Weak so the fragment does not keep the host alive. getDetailHost returns null when the host
	 * was never set or has been collected.
	 */
	private WeakReference<DetailHost> detailHostRef;
	/**
	 * Read from AppConfig in onCreateView. It decides whether the account listener is added (and
	 * later removed in onDestroy) and whether refreshAvatar does any work.
	 */
	private boolean showComment;
	private CommentListController commentListController;
	private ImpressionTracker impressionTracker;
	private ImpressionParams impressionParams;

	/**
	 * Ids of the article whose visible span is being timed. onPause sends a stay event only when
	 * this group id still matches the current article.
	 */
	ItemIdInfo itemIdInfo;
	long groupId;
	String logExtra;
	/**
	 * argGroupId, argItemId and argAggrType copy the article ids in initArguments.
	 * buildArticleParams and buildArticleBaseParams fall back to them when article is null.
	 */
	long argGroupId;
	long argItemId;
	int argAggrType;
	int argDetailType;
	DetailInfo detailInfo;
	Article article;
	AppConfig appConfig;
	Resources resources;
	CacheManager cacheManager;
	View rootView;
	BatchActionManager batchActionManager;
	ArticleActionHelper articleActionHelper;
	/**
	 * 600000 ms is ten minutes. requestInfo applies the same age limit through its own literal.
	 */
	final long infoRefreshInterval = 600000L;
	/**
	 * Zero means no visible span is open. Otherwise it holds the millisecond start of the span
	 * that sendStayEvent reports, and updateDetailViews opens it only when it is not already set.
	 */
	long visibleStartTime;
	long visibleGroupId;
	boolean pendingBind;
	/**
	 * Latest non-empty related list from ArticleInfo. buildRelatedList turns it into the feed list
	 * handed to the next detail page.
	 */
	List<RelatedItem> relatedItems = new ArrayList<>();
	int loadCount;
	boolean initialized;
	/**
	 * The first onResume logs the page-enter event and runs refreshDetail. Later resumes only
	 * discard the related feed list stored for this article.
	 */
	boolean firstResume = true;
	protected boolean jumpToComment;

	protected boolean fromNotification;
	private long pushClickTime;
	/**
	 * Set when SocialResultHandler consumes an activity result. The next onResume refreshes the
	 * account once and clears it.
	 */
	private boolean socialResultPending;
	/**
	 * Messages posted here arrive in handleMsg. The same handler is given to CommentWriteHelper,
	 * which gets the first chance to consume each message.
	 */
	private final WeakHandler messageHandler = new WeakHandler(this);
	/**
	 * stayStartTime opens a span when trackStayTime sees the page visible. stayTotal accumulates
	 * closed spans in milliseconds until flushStayTime reports and resets it.
	 */
	private long stayStartTime;
	private long stayTotal;
	/**
	 * Reads an Integer stored in the clicked view's tag under the
	 * detail_info_first_header_bg_round key, and opens the image at that index through
	 * DetailImageHelper. A missing or non-Integer tag makes the click do nothing.
	 */
	final View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Object item = v.getTag(com.ss.android.article.pagenewark.R.layout.detail_info_first_header_bg_round);
			if (item instanceof Integer) {
				DetailImageHelper.showImage(((Integer) item).intValue(), article,
						shareHelper);
			}
		}
	};
	boolean commentAllowed;
	/**
	 * Handles a tap on a related article whose group id is positive. It logs a v1 ResultEvent with
	 * the related ids and that article's log extra, and a v3 event with enter_from click_related.
	 * It then stores the related list for the next page and starts NewDetailActivity once the
	 * source params are emitted. Any throwable, such as a log extra JSON string that does not
	 * parse, is printed and the click ends without navigating.
	 */
	final View.OnClickListener relatedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
			try {
				RelatedArticleTarget item = null;
				Object tag = v.getTag();
				if (tag instanceof RelatedArticleTarget) {
					item = (RelatedArticleTarget) tag;
				}
				if (item != null && item.article != null && item.article.mGroupId > 0) {
					// track first for v1 v3.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("View Section", "Related");
					params.put("Group ID", String.valueOf(item.article.mGroupId));
					params.put("Item ID", String.valueOf(item.article.mItemId));
					params.put("Aggr Type", item.article.mAggrType);
					JSONObject extra = new JSONObject(item.article.mLogExtra);
					final ResultEvent resultEvent = new ResultEvent();
					logEvent(resultEvent, params, extra, false);
					EventParams builder = new EventParams(eventParamHelper, getClass());
					EventParamUtils.fillArticleParams(builder, item.article);
					EventParamUtils.fillParentArticleParams(builder, article);
					builder.put("enter_from", "click_related");
					EventSender.send(BaseApplication.getInstance(), resultEvent.toV3(builder));
					// The ids are copied into finals so the anonymous observer below can pass them
					// to NewDetailActivity.start.
					final long groupId = item.article.mGroupId;
					final long itemId = item.article.mItemId;
					final int aggrType = item.article.mAggrType;
					final int detailType = item.article.mDetailType;
					final CommentSourceEvent event = new CommentSourceEvent();
					final RelatedArticleTarget finalTarget = item;
					// Stores the related feed list in AppConfig under the current article's item
					// key and returns that key. The key is null when there is no article, no
					// related item or a negative position.
					final String articleIds = buildRelatedList(finalTarget.position);
					event.combineEvent(getEventParams(false));
					event.mSourceSection = "Related";
					// Navigation happens only in onNext on the main thread. onError is empty, so a
					// failed params observable leaves the user on this page.
					event.getObservable().a(AndroidSchedulers.mainThread())
							.a(new rx.d_2<JSONObject>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {
								}

								@Override
								public void onNext(JSONObject o) {
									NewDetailActivity.start(StaticImageDetailFragment.this, article,
											groupId,
											itemId,
											aggrType,
											detailType,
											finalTarget.article.mLogExtra,
											o.toString(),
											articleIds,
											category);
								}
							});
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	};
	protected String detailSource;
	protected long commentGroupId;
	protected long commentId;
	boolean commentHighlighted;
	/**
	 * Last reported visibility for each related-article impression key. trackRelatedImpressions
	 * calls trackImpression only when a key's visibility flips, and flushViewTimers clears the
	 * map.
	 */
	private Map<String, Boolean> impressionVisible = new HashMap<>();
	/**
	 * One timer per related-article impression key. trackImpression fills it, flushViewTimer
	 * reports it, and flushViewTimers clears the map on every pause.
	 */
	private Map<String, ViewTimer> viewTimers = new HashMap<String, ViewTimer>();
	/**
	 * On-screen bounds of the fitted large image, computed in animateImageOpen. showImages passes
	 * it to ImageBrowser.show together with imageUrl.
	 */
	private final Rect imageRect = new Rect();
	/**
	 * Given to ReplyDialogManager in onCommentDigg. onSubmit only writes a debug log line, and
	 * onSubmitResult does nothing.
	 */
	private ReplyDialog.SubmitCallback commentSubmitCallback = new ReplyDialog.SubmitCallback() {
		private String tag = "StaticImageDetailFragment";

		@Override
		public void onSubmitResult(int queue, Intent data) {

		}

		@Override
		public void onSubmit(Intent data) {
			Log.d(getClass().getSimpleName(), "onSubmit  " + tag);
		}
	};
	protected boolean noHwAcceleration;
	String category;

	@Override
	public SpipeItem getArticleItem() {
		return getArticle();
	}

	@Override
	public boolean isDiggEnabled() {
		return false;
	}

	/**
	 * totalTime is the sum of visible spans in milliseconds and maxTime is the longest single
	 * span. startTime is zero while the item is not visible. target is the row's view tag, and
	 * flushViewTimer reports only when it is a RelatedArticleTarget.
	 */
	public static class ViewTimer {
		long totalTime;
		long maxTime;
		long startTime;
		Object target;
	}

	@Override
	public boolean isImmersive() {
		return false;
	}

	@Override
	public void onPageShown() {

	}

	@Override
	public void onPageHidden() {

	}

	@Override
	public void onTitleBarClick() {
		showTitleBarAction();
	}

	@Override
	public void onPageScrolled() {

	}

	@Override
	public void onPageIdle() {

	}

	@Override
	public void onLikeClick(final String actionPosition) {
		// The like is ignored unless the fragment is resumed and the feed helper allows a digg.
		// The host then receives the article's mUserDigg as it stands after onDiggClick.
		if (!isResumedState()) {
			return;
		}

		if (!articleFeedHelper.canDigg(true, false)) {
			return;
		}
		eventParamHelper.put("like_by", "click_button");
		onDiggClick("detail_top");
		getDetailHost().updateDiggState(article.mUserDigg);
	}

	@Override
	public void onCommentBarClick(final String actionPosition) {
		openCommentWrite("bottom_bar");
	}

	@Override
	public void onCommentIconClick(final String params) {
		openComments();
	}

	@Override
	public void onRepinClick(final String actionPosition) {
		toggleRepin();
	}

	@Override
	public void onBottomToolbarClick() {
		showActionDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR);
	}

	@Override
	public boolean isDiggInProgress() {
		// Reports true while CommentWriteHelper is posting, and false before onCreateView creates
		// the helper.
		return commentActionHelper != null && commentActionHelper.isPosting();
	}

	@Override
	public void setDetailHost(DetailHost host) {
		// Must be called before onCreateView. Without a host, initArguments returns false and the
		// activity is finished.
		detailHostRef = new WeakReference<>(host);
	}

	@Override
	public void onDetailReady() {

	}

	@Override
	public void onToolbarClick(int position) {
		shareWithPosition(position, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON);
	}

	/**
	 * Shares only when both the share helper and the article exist; otherwise the click does
	 * nothing.
	 */
	private void shareWithPosition(int position, final BaseDetailActionDialog.PagePosition pos) {
		Article article = getArticle();
		if (shareHelper != null && article != null) {
			shareHelper.share(article, position, pos);
		}
	}

	@Override
	public boolean handleBackPress() {
		return onBackPressed();
	}

	public DetailHost getDetailHost() {
		return detailHostRef != null ? detailHostRef.get() : null;
	}

	/**
	 * The order of steps matters. appConfig, context and batchActionManager must exist before the
	 * feed helper and comment writer receive them. initArguments must succeed before anything
	 * reads article. initDimensions must run before bindDetailViews, because the header views take
	 * the computed sizes. commentListController, impressionTracker and impressionParams must also
	 * be built before bindDetailViews, which hands them to the CommentAdapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(com.ss.android.article.pagenewark.R.layout.static_image_detail_fragment,
				container, false);

		appConfig = AppConfig.getInstance();
		context = getActivity();
		batchActionManager = new BatchActionManager(context, appConfig);
		// articleFeedHelper was created in onCreate, which always runs before onCreateView.
		articleFeedHelper.setBatchActionManager(batchActionManager);
		commentActionHelper = new CommentWriteHelper((AbsActivity) getActivity(), eventParamHelper, messageHandler,
				batchActionManager, this, this);

		resources = context.getResources();
		userSession = SocialAccountManager.getInstance();
		initialized = false;
		firstResume = true;
		cacheManager = CacheManager.getInstance(context);

		// With no arguments or no host article, the page cannot be shown, so the activity is
		// closed and no view is returned.
		if (!initArguments()) {
			getActivity().finish();
			return null;
		}
		showComment = AppConfig.getInstance().isCommentBarEnabled();
		if (showComment) {
			writeCommentHint = SettingsManager.getInstance().commentSettings.getWriteCommentHint();
			// An empty server-configured hint falls back to the built-in write_comment string.
			if (TextUtils.isEmpty(writeCommentHint)) {
				writeCommentHint = getString(com.ss.android.ad.R.string.write_comment);
			}
			SocialAccountManager.getInstance().addListener(this);
		}

		commentListController = new CommentListController(this, article, this, logExtra);
		commentListController.init();
		impressionTracker = new ImpressionTracker();
		// Impressions are keyed by the article's group id. getExtra returns the group, item and
		// aggregation ids, or null if building the JSON throws.
		impressionParams = new ImpressionParams() {

			@Override
			public String getKeyName() {
				return String.valueOf(article.mGroupId);
			}

			@Override
			public int getListType() {
				return 2;
			}

			@Override
			public JSONObject getExtra() {
				JSONObject jo = new JSONObject();
				try {
					jo.put("group_id", article.mGroupId);
					jo.put("item_id", article.mItemId);
					jo.put("aggr_type", article.mAggrType);
				} catch (JSONException ignored) {
					ignored.printStackTrace();
					jo = null;
				}

				return jo;
			}
		};

		// A true bundle flag read in initArguments is kept. Otherwise the app-wide hardware
		// acceleration setting decides.
		if (!noHwAcceleration) {
			noHwAcceleration = appConfig.isHwAccelerationDisabled();
		}
		// Screen width minus the left and right ad margins. For example, 1080 px with 32 px
		// margins on each side gives 1016 px.
		adImageWidth = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelOffset(
						com.ss.android.article.pagenewark.R.dimen.detail_image_ad_margin_left)
				- getResources().getDimensionPixelOffset(
						com.ss.android.article.pagenewark.R.dimen.detail_image_ad_margin_right);
		initDimensions();
		initState();

		bindDetailViews(rootView);

		shareHelper = new DetailShareHelper((AbsActivity) this.getActivity(), eventParamHelper, batchActionManager, 200);
		shareHelper.setActionListener((ActionListener) this);
		shareHelper.setDetailActionListener((DetailActionListener) this);
		shareHelper.setLogExtra(logExtra);

		// Both registrations are undone in onDestroy. EventBus delivers NatantEvent posts to
		// updateNatantItem.
		SubscribeManager.getInstance().addListener(this);
		EventBus.getDefault().register(this);

		return rootView;
	}

	/**
	 * Runs before onCreateView. It seeds follow_position and action_position with "detail";
	 * onDiggClick later overwrites action_position with the click position.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventParamHelper.put("follow_position", "detail");
		eventParamHelper.put("action_position", "detail");

		articleFeedHelper = new ArticleFeedHelper(getContext());
		articleFeedHelper.setDetailMode(true);
	}

	/**
	 * Returns true only when arguments exist and the host already holds an article. Flags, log
	 * extra and category are read from the bundle, and the ids are taken from the host article.
	 */
	boolean initArguments() {
		boolean result = false;
		Bundle bundle = getArguments();

		if (bundle != null) {
			final DetailHost context = getDetailHost();
			if (context != null && null != context.getArticle()) {
				article = context.getArticle();
				EventParamUtils.fillArticleParams(eventParamHelper, article);

				detailInfo = context.getDetailInfo();
				noHwAcceleration = bundle.getBoolean("bundle_no_hw_acceleration", false);
				fromNotification = bundle.getBoolean("from_notification", false);
				pushClickTime = bundle.getLong("TIME_PUSH_CLICK", 0L);
				category = bundle.getString("category");

				// init feed parameters
				final boolean viewComments = bundle.getBoolean("view_comments", false);
				// previous_task_id and previous_task_intent are read only when stay_tt is present
				// and equal to 0.
				jumpToComment = bundle.getBoolean("is_jump_comment", false);
				if (bundle.containsKey("stay_tt")) {
					stayTt = bundle.getInt("stay_tt");
					if (stayTt == 0) {
						previousTaskId = bundle.getInt("previous_task_id");
						previousTaskIntent = bundle.getString("previous_task_intent");
					}
				}

				logExtra = bundle.getString("log_extra");
				viewSingleId = bundle.getBoolean("view_single_id", false);

				this.argGroupId = article.mGroupId;
				this.argItemId = article.mItemId;
				this.argAggrType = article.mAggrType;
				this.argDetailType = article.mDetailType;

				// With view_comments set, commentGroupId is recorded so refreshDetail highlights
				// the comment section for this article once.
				if (viewComments) {
					commentGroupId = article.mGroupId;
					if (article.mComment != null) {
						commentId = article.mComment.mId;
					}
				}

				if (bundle.containsKey("detail_source")) {
					this.detailSource = bundle.getString("detail_source");
				}

				eventParamHelper.put("log_extra_v1", logExtra);
				articleFeedHelper.setArticle(article);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Recomputes the screen-dependent sizes and creates the ArticleActionHelper. It needs a
	 * non-null article for updateScreenSize and a commentActionHelper already built.
	 */
	protected void initDimensions() {
		updateScreenSize(article);
		pendingBind = false;
		commentActionHelper.setCallback(this);
		articleActionHelper = new ArticleActionHelper(context, this, appConfig, false);
		loadCount++;
		rootView.setBackgroundResource(com.ss.topbuzz.image.R.color.white);
		final Resources res = getResources();
		final int maxLargeImageWidth = res.getDimensionPixelSize(
				com.ss.android.article.pagenewark.R.dimen.item_image_max_width);
		final int imageHeight = res.getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.item_image_height);
		final int minLargeImageWidth = res.getDimensionPixelSize(
				com.ss.android.article.pagenewark.R.dimen.item_image_width);
		final int screenWidth = res.getDisplayMetrics().widthPixels;
		final int imageTotalPadding = res.getDimensionPixelOffset(
				com.ss.android.article.pagenewark.R.dimen.item_image_total_padding);
		final int adTotalPadding = res.getDimensionPixelOffset(
				com.ss.android.article.pagenewark.R.dimen.item_ad_total_padding);
		// A third of the padded screen width, clamped between the minimum and maximum item widths.
		// The height keeps the imageHeight to minLargeImageWidth ratio. For example, a 1080 px
		// screen with 60 px padding gives 340. With a 300 minimum, a 400 maximum and a height of
		// 200, the result is 340 × 200 / 300 = 226 after integer division.
		itemImageWidth = (screenWidth - imageTotalPadding) / 3;
		// smaller than minimum, use minimum
		if (itemImageWidth < minLargeImageWidth) itemImageWidth = minLargeImageWidth;
		// larger than maximum, use maximum
		if (itemImageWidth > maxLargeImageWidth) itemImageWidth = maxLargeImageWidth;
		// compute by landscape aspect ratio
		itemImageHeight = itemImageWidth * imageHeight / minLargeImageWidth;
		adWidth = screenWidth - adTotalPadding;
		adContentWidth = adWidth;
	}

	/**
	 * Only for pages opened from a notification. It reports the time from push click to this
	 * point, using the class "gif_static" when the article has none. For example, 1500 ms is sent
	 * as both duration and DOM-ready time, while 0 or 30000 ms is dropped. Exceptions go to
	 * Crashlytics instead of crashing.
	 */
	private void trackArticleDuration(Article article) {
		if (null == article) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		if (fromNotification) {
			try {
				PushDetailLoadEvent event = new PushDetailLoadEvent();
				if (TextUtils.isEmpty(article.mArticleClass)) {
					event.mArticleClass = "gif_static";
				} else {
					event.mArticleClass = article.mArticleClass;
				}
				long duration = calcDuration(System.currentTimeMillis(), pushClickTime);
				event.mDuration = duration;
				if (duration > MAX_PUSH_DURATION
						|| duration == 0) {
					return; // wrong data
				}
				event.mDuration = duration;
				event.mToDomReady = duration;
				EventSender.send(context, event);
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			}
		}
	}


	public Article getArticle() {
		return article;
	}

	/**
	 * Handle back key press.
	 *
	 * @return Whether the back event is handled.
	 */
	public boolean onBackPressed() {
		// Delegates to handleBack, whose result tells the caller whether the press was consumed.
		return handleBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The handlers are tried in order and the first match ends the method. Comment detail
		// results come first, then social login results, then request 1003, which ends a comment
		// write. Any other request code is ignored.
		if (CommentDetailHelper.handleActivityResult(requestCode, resultCode, data, commentController, getArticle(),
				getDetailHost())) {
			return;
		}

		if (SocialResultHandler.handleResult(requestCode, resultCode, data)) {
			socialResultPending = true;
			return;
		}

		if (requestCode == 1003) {
			commentActionHelper.onWriteResult();
			return;
		}
	}


	@Override
	public void onResume() {
		// The views reference is captured before super.onResume, and the later steps use that
		// copy.
		final DetailViews views = this.detailViews;

		super.onResume();
		sessionId = appConfig.getSessionId();
		// First resume: log the page enter event in v1 and v3 forms, report the push load time,
		// and run the initial bind and load.
		if (firstResume) {
			firstResume = false;
			PageEnterEvent event = new PageEnterEvent();
			event.mPosition = "detail";
			logEvent(event, null, null, true);
			EventSender.send(BaseApplication.getInstance(), event.toV3(eventParamHelper));
			trackArticleDuration(article);
			refreshDetail();
		} else {
			// On later resumes, any related feed list stored by buildRelatedList for this article
			// is removed once the user has come back.
			if (!appConfig.getFeedList(3, article.getItemKey()).items.isEmpty()) {
				appConfig.removeFeedList(3, article.getItemKey());
			}
		}
		layoutMode = appConfig.getLayoutMode();
		if (infoLoader != null) {
			infoLoader.resume();
		}
		if (views != null) {
			views.commentAdapter.onResume();
		}
		final Article current = article;
		final long currentGroupId = groupId;
		// A visible span opens only when the detail has loaded. Otherwise all tracking fields
		// reset, so onPause sends no stay event.
		if (current != null && views != null && views.detailLoaded) {
			visibleStartTime = System.currentTimeMillis();
			itemIdInfo = new ItemIdInfo(current.mGroupId, current.mItemId, current.mAggrType);
			visibleGroupId = currentGroupId;
		} else {
			visibleStartTime = 0;
			itemIdInfo = null;
			visibleGroupId = 0;
		}
		if (current != null) {
			notifyDetailHost(current);
		}

		// A pending social login result triggers one account refresh; the flag is then cleared
		// either way.
		if (socialResultPending) {
			SocialAccountManager.getInstance().refreshAccount(this.getActivity());
		}
		socialResultPending = false;
		if (impressionTracker != null) {
			impressionTracker.resume();
		}
	}

	@Override
	public void onPause() {
		final DetailViews views = this.detailViews;
		final Article current = this.article;
		// The stay event is sent only if the open span belongs to the article still shown. The
		// span fields are then reset regardless.
		if (views != null && current != null && views.detailLoaded && itemIdInfo != null
				&& current.mGroupId == itemIdInfo.mGroupId) {
			sendStayEvent();
		}
		visibleStartTime = 0;
		itemIdInfo = null;
		visibleGroupId = 0;
		appConfig.onDetailPause();
		if (views != null) {
			views.commentAdapter.onPause();
			// Unless the activity is finishing, message 10011 is posted with a two-minute delay.
			// handleMsg ignores every message that arrives while the fragment is not resumed.
			if (!getActivity().isFinishing()) {
				messageHandler.sendEmptyMessageDelayed(10011, 120000L);
			}
		}
		super.onPause();
		// Stay time and related-item timers are flushed on every pause, so each resume starts new
		// counts.
		flushStayTime();
		flushViewTimers();

		if (impressionTracker != null) {
			impressionTracker.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (detailViews != null && detailViews.commentAdapter != null) {
			detailViews.commentAdapter.onStop();
		}
		if (infoLoader != null) {
			infoLoader.stop();
		}
	}

	/**
	 * Closes any open span, then reports the accumulated total in seconds and resets it. For
	 * example, 2500 ms is logged as 2.5.
	 */
	private void flushStayTime() {
		if (stayStartTime > 0) {
			stayTotal += (System.currentTimeMillis() - stayStartTime);
			stayStartTime = 0;
		}
		if (stayTotal > 0) {
			StayEvent event = new StayEvent();
			event.mStayTime = (double) stayTotal / 1000.0;
			logEvent(event, null, null, true);
			stayTotal = 0;
		}
	}

	/**
	 * Only keys that Article.isItemKey accepts are reported. Both maps are cleared afterwards, so
	 * every related item counts as unseen again on the next scroll.
	 */
	private void flushViewTimers() {
		if (!viewTimers.isEmpty()) {
			for (String key : viewTimers.keySet()) {
				if (Article.isItemKey(key)) {
					flushViewTimer(key);
				}
			}
			viewTimers.clear();
			impressionVisible.clear();
		}
	}

	/**
	 * Closes the running span, then sends v1 RelatedStayEvent in seconds and v3 in milliseconds.
	 * For example, spans of 1200 and 800 ms give a total of 2.0 s and a maximum of 1.2 s. Timers
	 * whose target is not a RelatedArticleTarget, or with no time, send nothing, and exceptions,
	 * such as an unparsable log extra, are swallowed.
	 */
	private void flushViewTimer(String key) {
		final ViewTimer vt = viewTimers.get(key);
		if (vt.startTime > 0L) {
			vt.totalTime += (System.currentTimeMillis() - vt.startTime);
			vt.maxTime = Math.max(System.currentTimeMillis() - vt.startTime, vt.maxTime);
			vt.startTime = 0L;
		}

		final RelatedArticleTarget item = vt.target instanceof RelatedArticleTarget
				? (RelatedArticleTarget) vt.target : null;
		if (item != null && vt.totalTime > 0L) {
			try {
				RelatedStayEvent event = new RelatedStayEvent();
				Map<String, Object> params = new HashMap<String, Object>();
				event.mStayTime = (double) vt.totalTime / 1000.0;
				event.mMaxStayTime = (double) vt.maxTime / 1000.0;
				params.put("View Section", "Related");
				params.put("Group ID", String.valueOf(item.article.mGroupId));
				params.put("Item ID", String.valueOf(item.article.mItemId));
				params.put("Aggr Type", item.article.mAggrType);
				JSONObject extra = new JSONObject(item.article.mLogExtra);
				logEvent(event, params, extra, false);
				EventParams builder = new EventParams(eventParamHelper, RelatedArticleTarget.class);
				builder.put("enter_from", "click_related");
				EventParamUtils.fillArticleParams(builder, item.article);
				EventParamUtils.fillParentArticleParams(builder, article);
				RelatedStayV3Event v3event = event.toV3Event(builder);
				v3event.mDuration = vt.totalTime;
				v3event.mMaxDuration = vt.maxTime;
				EventSender.send(BaseApplication.getInstance(), v3event);
			} catch (Exception ex) {
				// ignore.
			}
		}
	}

	/**
	 * Ends open impressions and releases the adapter, loader and header views before
	 * super.onDestroy. It then removes the listeners registered in onCreateView; the account
	 * listener is removed only when it was added, that is when showComment is true. Finally it
	 * persists the tracker's impressions.
	 */
	@Override
	public void onDestroy() {
		clearImpressions();
		final DetailViews views = this.detailViews;
		if (views != null) {
			views.commentAdapter.onDestroy();
		}
		if (infoLoader != null) {
			infoLoader.destroy();
		}

		if (this.detailViews != null && this.detailViews.headerViews != null) {
			this.detailViews.headerViews.release();
		}

		super.onDestroy();

		SubscribeManager.getInstance().removeListener(this);
		if (showComment) {
			SocialAccountManager.getInstance().removeListener(this);
		}
		EventBus.getDefault().unregister(this);
		if (impressionTracker != null) {
			ImpressionManager.getInstance().saveImpressions(impressionTracker.getImpressions());
		}
	}

	/**
	 * Reports the time since visibleStartTime in seconds, with a negative difference (clock moved
	 * back) clamped to 0. Nothing is sent without a positive group id and an open span.
	 */
	void sendStayEvent() {
		final ItemIdInfo info = itemIdInfo;
		if (info != null && info.mGroupId > 0 && visibleStartTime > 0) {

			final long time = System.currentTimeMillis() - visibleStartTime;
			long stay = time >= 0 ? time : 0;

			final StayTimeEvent event = new StayTimeEvent();
			event.mStayTime = (double) stay / 1000.0;
			logEvent(event, null, null, true);
			EventSender.send(BaseApplication.getInstance(), event.toV3Event(eventParamHelper));
		}

	}


	/**
	 * Stores the show flag as the views' nightMode, re-themes the headers and recolors whichever
	 * footer dividers exist.
	 */
	void bindCommentDetailAvatar(DetailViews views, boolean show) {
		if (views != null) {
			views.nightMode = show;
			views.headerViews.refreshTheme();
			if (views.footerHolder.topDivider != null) {
				views.footerHolder.topDivider.setBackgroundResource(com.ss.android.media.R.color.comment_line);
			}
			if (views.footerHolder.bottomDivider != null) {
				views.footerHolder.bottomDivider.setBackgroundResource(com.ss.android.media.R.color.comment_line);
			}
		}
	}

	@Override
	public EventParams getSourceParam() {
		// Source parameters come from the detail_source JSON string passed in the arguments.
		CommentSourceEvent event = new CommentSourceEvent();
		event.combineJsonObject(detailSource);
		return event;
	}


	/**
	 * Uses the article's own params, or the argument ids when article is null, then merges
	 * logExtra on top.
	 */
	private EventParams buildArticleParams() {
		ArticleBaseEvent articleBaseEvent = new ArticleBaseEvent();

		if (this.article != null) {
			articleBaseEvent.combineEvent(this.article.buildEventParams());
		} else {
			articleBaseEvent.mGroupId = String.valueOf(this.argGroupId);
			articleBaseEvent.mItemId = String.valueOf(this.argItemId);
			articleBaseEvent.mAggrType = this.argAggrType;
		}
		articleBaseEvent.combineJsonObject(logExtra);

		return articleBaseEvent;
	}


	/**
	 * isView true builds a ViewEvent named "detail_top" when action_position is currently
	 * detail_top, and "Detail" otherwise. false builds a CommentSourceEvent with source "Detail".
	 * Both carry the article params under a prefix.
	 */
	@Override
	public EventParams getEventParams(boolean isView) {
		CombinableEvent event;
		if (isView) {
			final ViewEvent viewEvent = new ViewEvent();
			final String action_position = eventParamHelper.get(String.class, "action_position", 2);
			if (action_position != null && action_position.equals("detail_top")) {
				viewEvent.mView = "detail_top";
			} else {
				viewEvent.mView = "Detail";
			}
			viewEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(), true);
			event = viewEvent;
		} else {
			final CommentSourceEvent sourceEvent = new CommentSourceEvent();
			event = sourceEvent;
			sourceEvent.mSource = "Detail";
			sourceEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(), false);
		}

		return event;
	}

	/**
	 * Source, view and article params in one event. bindDetailViews and applyArticleInfo give it
	 * to the comment adapter.
	 */
	private EventParams buildCombinedParams() {
		final CombinedEvent event = new CombinedEvent();
		event.combineEvent(getSourceParam(), getEventParams(true), buildArticleParams());
		return event;
	}


	/**
	 * Same as buildArticleParams but without logExtra. logEvent adds logExtra separately only when
	 * asked.
	 */
	private EventParams buildArticleBaseParams() {
		ArticleBaseEvent articleBaseEvent = new ArticleBaseEvent();
		if (article != null) {
			articleBaseEvent.combineEvent(article.buildEventParams());
		} else {
			articleBaseEvent.mGroupId = String.valueOf(this.argGroupId);
			articleBaseEvent.mItemId = String.valueOf(this.argItemId);
			articleBaseEvent.mAggrType = this.argAggrType;
		}

		return articleBaseEvent;
	}


	@Override
	public void fillEventParams(AbsEvent event, Article article, Map<String, Object> params) {
		logEvent(event, params, null, true);
	}

	/**
	 * Parameters are merged in this order: source, view, article base, the caller's map, the
	 * caller's JSON, then logExtra last when hasExtra is set. Null params or extra are passed
	 * straight to the combine calls.
	 */
	private void logEvent(AbsEvent event, Map<String, Object> params,
			JSONObject extra, boolean hasExtra) {
		event.combineEvent(getSourceParam(), getEventParams(true), buildArticleBaseParams());
		event.combineMap(params);
		event.combineJsonObject(extra);
		if (hasExtra) {
			event.combineJsonObject(logExtra);
		}
		EventSender.send(context, event);
	}


	void notifyDetailHost(Article article) {
		if (null != article) {
			final DetailHost host = getDetailHost();
			if (host != null) {
				host.onArticleUpdated(article);
			}
		}
	}


	/**
	 * Logs the comment count, scrolls so the comment section is in view, and opens the writer
	 * directly when there are no comments and commenting is not banned.
	 */
	public void openComments() {
		ListEvent event = new ListEvent();
		if (article != null) {
			event.mArticleCommentCount = article.mCommentCount;
		}
		logEvent(event, null, null, true);

		scrollToComments(false, 1, false);
		if (article.mCommentCount == 0 && !article.mBanComment) {
			openCommentWrite("bottom_bar");
		}
	}


	/**
	 * Must run after onCreateView sets context and appConfig. The info cache keeps at most 8
	 * entries, and the deleted-article HTML is built from the localized string.
	 */
	void initState() {
		Context ctx = context;
		inflater = LayoutInflater.from(ctx);
		layoutMode = appConfig.getLayoutMode();
		density = ctx.getResources().getDisplayMetrics().density;
		backgroundColor = com.ss.android.media.R.color.activity_bg_color;
		infoCache = new InfoLRUCache<ArticleInfo>(8, 8);
		infoLoader = new AsyncLoader<String, Article, String, Void, ArticleInfo>(4, 1, infoCallback);
		deletedText = context.getString(com.ss.android.ad.R.string.info_article_deleted);
		deletedHtml = "<p style=\"text-align: center\">" + deletedText + "</p>";
		commentAllowed = appConfig.isCommentAllowed();
	}

	/**
	 * Builds the whole list. The comment footer and the three headers (gif, image, second info)
	 * are non-selectable, and the comment adapter supplies the rows. The root view's tag holds the
	 * DetailViews so the scroll listener can find them. detailViews is assigned only at the end,
	 * so click handlers read it at click time, when it is set.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void bindDetailViews(View root) {
		DetailViews views = new DetailViews();
		views.listView = (ListView) root.findViewById(com.ss.android.article.pagenewark.R.id.bottom_listview);
		if (appConfig.isDebugEnabled()) {
			WebViewUtils.setDebuggingEnabled(true);
		}
		sessionId = appConfig.getSessionId();
		root.setTag(views);
		eventParamHelper.put("position", "detail");
		eventParamHelper.put("click_by", "detail_page_comment_list");
		// position and click_by are put into eventParamHelper before the adapter is built.
		views.commentAdapter = new CommentAdapter(context, eventParamHelper, this, impressionTracker, impressionParams);
		views.commentAdapter.setArticle(getArticle());
		views.commentAdapter.setEventParams(buildCombinedParams());
		//do not default show click more view;
		views.commentAdapter.scrollLocked = true;

		final View listFooterView = inflater
				.inflate(com.ss.android.article.pagenewark.R.layout.ss_new_comment_footer, views.listView, false);
		View footerContent = listFooterView.findViewById(com.ss.android.article.pagenewark.R.id.ss_footer_content);
		views.footerHolder = new ActionClickListener(footerContent);
		views.footerHolder.hide();
		// The footer and headers are added before setAdapter, because ListView on older platform
		// versions rejects additions after an adapter is set.
		views.listView.addFooterView(listFooterView, null, false);

		View gifHeader = inflater
				.inflate(com.ss.android.article.pagenewark.R.layout.detail_gif_header_layout, views.listView, false);
		View imageHeader = inflater
				.inflate(DetailImageHelper.getImageHeaderLayout(), views.listView, false);
		View secondHeaderHeaderLayout = inflater
				.inflate(com.ss.android.article.pagenewark.R.layout.detail_info_second_header, views.listView, false);
		views.headerViews = new DetailHeaderViews(getActivity(), inflater, gifHeader, imageHeader,
				secondHeaderHeaderLayout, itemImageWidth, itemImageHeight,
				adWidth, adContentWidth, adImageWidth, showComment);

		views.headerViews.titleView.setText(article.mTitle);
		// The title view is hidden when the article has no title.
		ViewUtils.setVisibility(views.headerViews.titleView, StringUtils.isEmpty(article.mTitle) ? View.GONE : View.VISIBLE);
		// Opens the source's profile only when the loaded ArticleInfo carries subscribe info, and
		// only after the source params are emitted on the main thread.
		views.headerViews.sourceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (detailViews == null || detailViews.headerViews == null
						|| detailViews.headerViews.articleInfo == null) {
					return;
				}
				final SubscribeInfo source = detailViews.headerViews.articleInfo.subscribeInfo;
				if (source != null) {
					getEventParams(false).getObservable().a(AndroidSchedulers.mainThread())
							.a(new rx.d_2<JSONObject>() {

								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {
								}

								@Override
								public void onNext(JSONObject o) {
									ProfileRouter.getInstance()
											.openProfile(context, source.getId(), source.getName(),
													source.getAvatarUrl(),
													"detail_page_source",
													"detail", eventParamHelper);
								}
							});
				}
			}
		});
		// Disables the button and flips its look at once, then asks SubscribeManager for the
		// opposite of the current state. trackSubscribe re-enables the button and reverts it if
		// the request failed.
		views.headerViews.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DetailViews views = detailViews;
				if (views != null) {
					final ArticleInfo info = views.headerViews.articleInfo;
					if (info != null && info.subscribeInfo != null) {
						v.setEnabled(false);
						updateFollowButton(!info.subscribed);
						SubscribeManager.getInstance().subscribe(batchActionManager, !info.subscribed,
								info.subscribeInfo,
								new SubscribeManager.Callback() {
									@Override
									public void onSubscribeResult(boolean addSucc, long sourceId,
											boolean subscribeInfo) {

										trackSubscribe(addSucc, subscribeInfo, "NatantView");
									}
								});
					}
				}
			}
		});

		// One 350 ms debounced listener serves both buttons and tells them apart by view identity.
		// Each press is gated by the feed helper's canDigg or canBury, and the host is told the
		// new digg state afterwards.
		DebouncedClickListener listener = new DebouncedClickListener(350L) {
			@Override
			public void onDebouncedClick(View v) {
				if (detailViews != null && detailViews.headerViews != null) {
					if (v == detailViews.headerViews.diggButton) {
						eventParamHelper.put("like_by", "click_button");
						if (articleFeedHelper.canDigg(true, false)) {
							onDiggClick("detail");
							getDetailHost().updateDiggState(article.mUserDigg);
						}
					} else if (v == detailViews.headerViews.buryButton) {
						if (articleFeedHelper.canBury(false)) {
							onBuryClick();
							getDetailHost().updateDiggState(article.mUserDigg);

						}
					}
				}

			}
		};
		views.headerViews.diggButton.setOnClickListener(listener);
		views.headerViews.buryButton.setOnClickListener(listener);
		articleFeedHelper.bindActionViews(views.headerViews.diggButton, views.headerViews.buryButton, root);
		// Initial button state comes from the article. A zero or negative count shows the
		// empty-state label instead of a number.
		views.headerViews.diggButton.setSelected(article.mUserDigg);
		views.headerViews.diggButton.setText(article.mDiggCount > 0 ? CountFormatter.format(context, article.mDiggCount)
				: context.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
		views.headerViews.buryButton.setSelected(article.mUserBury);
		views.headerViews.buryButton.setText(article.mBuryCount > 0 ? CountFormatter.format(context, article.mBuryCount)
				: context.getString(com.ss.android.ad.R.string.action_forall_bury_empty));

		// The header comment bar opens the writer only when the separate comment bar is disabled.
		if (!showComment && views.headerViews.commentBar != null) {
			View.OnClickListener onFooterClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logEvent(new AdClickEvent(), null, null, true);
					openCommentWrite("article_bottom");
				}
			};
			// to record where the user is when opening comment write
			views.headerViews.commentBar.setOnClickListener(onFooterClick);
		}
		if (views.headerViews.commentWriteButton != null) {
			views.headerViews.commentWriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openCommentWrite("comment_list_top");
				}
			});
		}

		views.listView.addHeaderView(gifHeader, null, false);
		views.listView.addHeaderView(imageHeader, null, false);
		views.listView.addHeaderView(secondHeaderHeaderLayout, null, false);
		views.listView.setAdapter(views.commentAdapter);
		// setNestedScrollingEnabled exists on API 21 and later, so older devices skip it.
		if (getDetailHost() != null && Build.VERSION.SDK_INT >= 21) {
			views.listView.setNestedScrollingEnabled(getDetailHost().isNestedScrollEnabled());
		}

		// Created after the adapter, footer and comment bar exist, because it drives all three
		// when comments load.
		commentController = new CommentController(context, article, views.commentAdapter, views.footerHolder,
				views.headerViews.commentBar);

		views.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Reads the DetailViews back from the root view's tag, not from the field, and returns
			// null when the tag is missing.
			private DetailViews findViews(AbsListView view) {
				DetailViews v = null;
				if (rootView != null) {
					final Object tag = rootView.getTag();
					if (tag instanceof DetailViews) {
						v = (DetailViews) tag;
					}
				}

				return v;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change locks the adapter's scroll flag before the list
				// controller sees it.
				final DetailViews views = findViews(view);
				if (views != null) {
					if (!views.commentAdapter.scrollLocked) {
						views.commentAdapter.scrollLocked = true;
					}

					commentListController.scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Every scroll event updates stay time, related impressions and comment
				// impressions before paging is considered.
				final DetailViews views = findViews(view);
				if (views != null) {
					commentListController.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
					trackStayTime(views);
					trackRelatedImpressions(views);
					trackCommentImpressions(views);
					// load more comments when the end of the list is reached
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						// When the last visible row reaches the end, paging is skipped if the list
						// holds only headers and footers. For example, 3 headers plus 1 footer
						// with 4 items means no comment rows exist.
						if (view instanceof ListView) {
							ListView lv = (ListView) view;
							if (totalItemCount <=
									lv.getHeaderViewsCount() + lv.getFooterViewsCount()
									) {
								return;
							}
						}
						// A further page loads only when the network is up, more comments remain
						// and no load is already running.
						if (NetworkUtils.isNetworkAvailable(context)
								&& commentController != null
								&& commentController.hasMore()
								&& !commentController.isLoading()) {
							loadMoreComments();
						}
					}
				}
			}
		});

		DetailImageHelper.bindTagClick(views.headerViews.tagContainer, tagClickListener);

		detailViews = views;
	}

	/**
	 * Called back from SubscribeManager; subscribeInfo is the requested state. It re-enables the
	 * button and stores the state on the article. On success the cached info takes that state; on
	 * failure the button is put back. A Follow or Unfollow event with the follow_position source
	 * is then sent in v1 and v3 forms.
	 */
	private void trackSubscribe(boolean addSucc, boolean subscribeInfo, String s) {
		final DetailViews views = detailViews;
		if (views != null && views.headerViews.articleInfo != null
				&& views.headerViews.articleInfo.subscribeInfo != null) {

			final ArticleInfo info = views.headerViews.articleInfo;
			views.headerViews.followButton.setEnabled(true);

			article.mUserSubscription = subscribeInfo ? 1 : 0;
			if (addSucc) {
				info.subscribed = subscribeInfo;
			} else {
				updateFollowButton(!subscribeInfo);
			}

			final Map<String, Object> params = new HashMap<>();
			params.put("View Section", s);
			if (subscribeInfo) {
				FollowEvent event = new FollowEvent();
				event.mSubscribeSourceId = String.valueOf(info.subscribeInfo.getId());
				event.mSource = (String) eventParamHelper.getValue("follow_position", 2);
				fillEventParams(event, null, params);
				EventSender.send(BaseApplication.getInstance(), event.toV3Event(eventParamHelper));
			} else {
				UnfollowEvent event = new UnfollowEvent();
				event.mSubscribeSourceId = String.valueOf(info.subscribeInfo.getId());
				event.mSource = (String) eventParamHelper.getValue("follow_position", 2);
				fillEventParams(event, null, params);
				EventSender.send(BaseApplication.getInstance(), event.toV3Event(eventParamHelper));

			}

		}
	}


	/**
	 * Selects the first row only while the list is not GONE.
	 */
	void scrollToTop() {
		if (detailViews != null && detailViews.listView != null
				&& detailViews.listView.getVisibility() != ListView.GONE) {
			detailViews.listView.setSelection(0);
		}
	}

	/**
	 * Resets the loaded, bound and highlight flags and empties the comment rows before binding
	 * again. The comment highlight fires once per fragment, only when the article's group id
	 * matches the id recorded from view_comments.
	 */
	private void refreshDetail() {
		if (this.detailViews != null) {
			final DetailViews views = this.detailViews;
			views.contentBound = false;
			views.detailLoaded = false;
			views.highlightComment = false;
			views.commentAdapter.setCommentData((CommentData) null);
			views.commentAdapter.notifyDataSetChanged();
			final Article current = article;
			long gid = this.argGroupId;
			views.headerViews.bindArticle(current);

			if (current != null) {
				gid = current.mGroupId;
			}

			if (current != null && current.mGroupId == commentGroupId && commentGroupId > 0
					&& !commentHighlighted) {
				commentHighlighted = true;
				views.highlightComment = true;
			}

			updateDetailViews(views, current, gid, false, false);
			bindCommentDetailAvatar(views, false);
			updateBottomBar();
		}
	}

	/**
	 * Returns 0 when there is no article, which updateBottomBar treats as comments fully shown.
	 */
	public int getCommentStyle() {
		Article current = getArticle();
		return current == null ? 0 : current.getCommentStyle();
	}

	/**
	 * A deleted article is handed to the host's onArticleDeleted and processing stops. Without a
	 * host, processing continues. A live article goes through onDetailLoaded first, so
	 * detailLoaded is set before the read and visibility checks below.
	 */
	void updateDetailViews(DetailViews views, Article current, long gid, boolean fontChanged,
			boolean storedDeleted) {
		if (views == null) {
			return;
		}
		long gi = gid;
		long ii = 0;
		int at = 0;

		if (current != null) {
			gi = current.mGroupId;
			ii = current.mItemId;
			at = current.mAggrType;
		}

		final DetailHost host = getDetailHost();
		if (null != current && current.mDeleted) {
			if (host != null) {
				host.onArticleDeleted();
				return;
			}
		} else {
			onDetailLoaded(views, current);
		}

		// The article is marked read again only when its read timestamp is less than a minute old;
		// a timestamp of 0 gives a huge difference, so it is skipped. A visible span opens only if
		// none is running.
		if (views.detailLoaded) {
			final long cur = System.currentTimeMillis();
			// read within the last minute
			if (current != null && cur - current.mReadTimestamp < 60000L) {
				markRead(current);
			}
			// last visible time
			if (visibleStartTime <= 0) {
				visibleStartTime = cur;
				itemIdInfo = new ItemIdInfo(gi, ii, at);
			}
		}

		// Bind, the info request and the comment load happen whether or not the detail counted as
		// loaded.
		views.headerViews.bindArticle(current);
		requestInfo(current);
		updateCommentList(current);

		sendCommentShowEvent(gi);
	}

	private void sendCommentShowEvent(long gi) {
		final DetailHost host = getDetailHost();
		if (host != null && host.getCommentTarget() != null && host.getCommentTarget().groupId == gi) {
			final CombinedEvent event = new CombinedEvent();
			event.combineEvent(getSourceParam(), getEventParams(true), buildArticleBaseParams());
			event.combineJsonObject(logExtra);
		}
	}

	/**
	 * Queues a fetch when no info is cached for the group id or the cached copy is over ten
	 * minutes old, but only with a network. For example, a copy 660000 ms old is refetched and one
	 * 300000 ms old is not. The source is "apn" for notification opens and detail_source
	 * otherwise.
	 */
	void requestInfo(Article article) {
		if (null != article) {
			ArticleInfo info = infoCache.get(article.mGroupId);
			final long cur = System.currentTimeMillis();
			if (info == null
					|| cur - info.fetchTime > 600000L) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					infoLoader.load(article.getItemKey(), article,
							fromNotification ? "apn" : detailSource, null);
				}
			}
		}
	}

	void markRead(Article article) {
		if (null != article) {
			article.mReadTimestamp = System.currentTimeMillis();
			CacheManager manager = CacheManager.getInstance(context);
			if (manager != null) {
				manager.saveReadTimestamp(article);
			}
		}
	}

	/**
	 * The do/while(false) acts as a block that can be left with break. A null article, a null
	 * fetch result or any throwable all yield null, which applyArticleInfo treats as a failed
	 * load.
	 */
	ArticleInfo loadArticleInfo(String queue, Article article, String source) {
		ArticleInfo result = null;

		do {
			if (article == null) {
				break;
			}
			try {
				result = FeedDataFetcher.fetchArticleInfo(cacheManager, article, this.groupId, this.category, 0,
						source, null);
				if (result == null) {
					break;
				}
			} catch (Throwable e) {
				// discard.
				break;
			}
		} while (false);

		return result;
	}

	/**
	 * Ignored after destruction, before views exist, or for an empty comment. Without a
	 * pendingComment, the new item becomes a top-level comment and the list scrolls to it. With
	 * one, it is added as a reply to it. Either way the article count grows by one and
	 * pendingComment is cleared.
	 */
	@Override
	public void onCommentSubmitted(CommentItem newItem) {
		if (isDestroyedState()) {
			return;
		}
		final DetailViews views = detailViews;
		if (views == null) {
			return;
		}
		final Article current = article;
		if (current == null || null == newItem || StringUtils.isEmpty(newItem.mContent)) {
			return;
		}

		// add the real commit to list
		if (pendingComment == null) {
			commentController.addComment(newItem);
			current.mCommentCount += 1;
			views.headerViews.setCommentEmpty(false);
			notifyDetailHost(current);

			scrollToComments(true, 1, true);
		} else {
			commentController.addReply(pendingComment, newItem);
			current.mCommentCount += 1;
			views.headerViews.setCommentEmpty(false);
			notifyDetailHost(current);
		}
		pendingComment = null;
	}


	@Override
	public void onRefresh() {
		// Only runs while attached and after the comment write helper exists.
		if (isAdded() && commentActionHelper != null) {
			commentActionHelper.refresh();
		}
	}

	/**
	 * Results for a destroyed fragment or for an article that is no longer shown are dropped. A
	 * null result only shows a toast in debug builds. A valid result is stamped with the current
	 * time and cached under its group id before the merge.
	 */
	void applyArticleInfo(ArticleInfo info, Article current) {
		if (isDestroyedState() || current == null || current != article) {
			return;
		}
		if (null == info) {
			if (Logger.isDebug()) {
				ToastUtil.showText("load info failed: " + current.mGroupId, 0);
			}
			return;
		}

		if (Logger.isDebug()) {
			Logger.d("DetailActivity", "onArticleInfoLoaded " + info.groupId);
		}

		final DetailHost host = getDetailHost();
		info.fetchTime = System.currentTimeMillis();
		infoCache.put(info.groupId, info);
		DetailViews views = this.detailViews;
		boolean saveChange = false;
		// Each count is copied only when the server value is non-negative and differs from the
		// article's, and each copy sets saveChange.
		if (info.diggCount >= 0 && current.mDiggCount != info.diggCount) {
			current.mDiggCount = info.diggCount;
			saveChange = true;
		}
		if (info.buryCount >= 0 && current.mBuryCount != info.buryCount) {
			current.mBuryCount = info.buryCount;
			saveChange = true;
		}
		if (info.viewCount >= 0 && current.mViewCount != info.viewCount) {
			current.mViewCount = info.viewCount;
			saveChange = true;
		} else {
			// An unchanged or negative view count is reset to -1 in the cached info. Likewise,
			// unchanged share URL, display URL and display title are set to null below, so those
			// fields in info hold only new values.
			info.viewCount = -1;
		}
		if (info.recommendCount >= 0 && current.mRecommendCount != info.recommendCount) {
			current.mRecommendCount = info.recommendCount;
			saveChange = true;
		}
		if (info.readCount >= 0 && current.mReadCount != info.readCount) {
			current.mReadCount = info.readCount;
			saveChange = true;
		}
		if (info.likeCount >= 0 && current.mLikeCount != info.likeCount) {
			current.mLikeCount = info.likeCount;
			saveChange = true;
		}
		if (current.mUserDigg != info.userDigg) {
			current.mUserDigg = info.userDigg;
			saveChange = true;
		}
		if (current.mUserBury != info.userBury) {
			current.mUserBury = info.userBury;
			saveChange = true;
		}
		if (!StringUtils.isEmpty(info.shareUrl) && !info.shareUrl.equals(current.mShareUrl)) {
			current.mShareUrl = info.shareUrl;
			saveChange = true;
		} else {
			info.shareUrl = null;
		}
		if (!StringUtils.isEmpty(info.displayUrl) && !info.displayUrl.equals(current.mDisplayUrl)) {
			current.mDisplayUrl = info.displayUrl;
			saveChange = true;
		} else {
			info.displayUrl = null;
		}
		if (!StringUtils.isEmpty(info.displayTitle) && !info.displayTitle.equals(current.mDisplayTitle)) {
			current.mDisplayTitle = info.displayTitle;
			saveChange = true;
		} else {
			info.displayTitle = null;
		}
		// Deletion zeroes the comment count but does not set saveChange, and the cache update
		// below is skipped for deleted articles.
		if (info.deleted) {
			current.mDeleted = true;
			current.mCommentCount = 0;
		}
		if (info.banComment && !current.mBanComment) {
			current.mBanComment = true;
			saveChange = true;
		}
		if (!info.banComment && current.mBanComment) {
			current.mBanComment = false;
			saveChange = true;
		}


		// A new toolbar style changes the comment style, so the bottom bar is re-laid out at once.
		if (info.toolbarStyle != current.mToolbarStyle) {
			current.mToolbarStyle = info.toolbarStyle;
			updateBottomBar();
			saveChange = true;
		}

		if (saveChange && !info.deleted) {
			CacheManager.getInstance(context).updateArticleInfo(info);
		}

		notifyDetailHost(current);

		// For a deleted article, the image header and related items are cleared and the host is
		// told. The method returns before the adapter and feed helper receive the new info.
		if (views != null && article == current) {
			if (current.mDeleted) {
				hideImageHeader(views);
				info.relatedItems.clear();
				views.headerViews.setCommentEmpty(false);
				if (host != null) {
					host.onArticleDeleted();
				}
				return;
			}

			views.headerViews.bindInfo(info, relatedClickListener, this);
			views.headerViews.refreshLayout();
			views.headerViews.bindSubscribeInfo(info.subscribeInfo);
			updateRelated(info);
			if (host != null) {
				host.setInfoLoaded(true);
			}
		}

		this.detailViews.commentAdapter.setArticle(article);
		this.detailViews.commentAdapter.setEventParams(buildCombinedParams());
		articleFeedHelper.setArticle(current);
		articleFeedHelper.setArticleInfo(info);
	}

	/**
	 * Style 0 shows the comment bar and section and loads comments if nothing is loaded or
	 * loading. Style 1 keeps the bar but hides the section and empties the rows. Style 2 hides
	 * both. Any other value changes nothing. The host is notified of the style in every case once
	 * the article and views exist.
	 */
	private void updateBottomBar() {
		if (getArticle() != null && detailViews != null) {
			int commentStyle = this.getCommentStyle();
			switch (commentStyle) {
				case 0:
					detailViews.headerViews.setCommentBarVisibility(View.VISIBLE);
					detailViews.headerViews.setCommentSectionVisibility(View.VISIBLE);
					if (!this.commentController.isLoading() && this.commentController.isNotLoaded()) {
						updateCommentList(article);
					}
					break;
				case 1:
					detailViews.footerHolder.hide();
					detailViews.headerViews.setCommentBarVisibility(View.VISIBLE);
					detailViews.headerViews.setCommentSectionVisibility(View.GONE);
					this.detailViews.commentAdapter.setCommentData((CommentData) null);
					this.detailViews.commentAdapter.notifyDataSetChanged();
					break;
				case 2:
					detailViews.headerViews.setCommentBarVisibility(View.GONE);
					detailViews.headerViews.setCommentSectionVisibility(View.GONE);
					detailViews.footerHolder.hide();
					this.detailViews.commentAdapter.setCommentData((CommentData) null);
					this.detailViews.commentAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			final DetailHost host = getDetailHost();
			if (host != null) {
				host.onCommentStyleChanged(getCommentStyle());
			}
		}
	}


	/**
	 * Styles 1 and 2 count as closed, and loadMoreComments and updateCommentList then request
	 * nothing.
	 */
	private boolean isCommentClosed() {
		final int commentStyle = getCommentStyle();
		return commentStyle == 1 || commentStyle == 2;
	}


	/**
	 * An empty or null result keeps the previous related list instead of clearing it.
	 */
	private void updateRelated(ArticleInfo info) {
		if (info != null && !info.relatedItems.isEmpty()) {
			relatedItems.clear();
			relatedItems.addAll(info.relatedItems);
		}
	}

	/**
	 * Each related item maps to one entry: articles keep their Article, ads become a type 5
	 * placeholder, and other items add null. The list therefore keeps the same indices as
	 * relatedItems and position. It is stored as feed list type 3 under the current article's key,
	 * the same slot onResume later clears.
	 */
	private String buildRelatedList(int position) {
		String id = null;
		if (article != null && !relatedItems.isEmpty() && position >= 0) {
			id = article.getItemKey();
			List<FeedItemRef> beans = new ArrayList<>();
			for (RelatedItem item : relatedItems) {
				FeedItemRef bean;
				if (item.isArticle()) {
					bean = new FeedItemRef("", "", 0L, item.article);
				} else if (item.isAd()) {
					bean = new FeedItemRef(5, "", "", 0L);
				} else {
					bean = null;
				}
				beans.add(bean);
			}
			FeedListData feedList = new FeedListData();
			feedList.items = beans;
			feedList.position = position;
			appConfig.putFeedList(feedList, 3, id);
		}

		return id;
	}

	/**
	 * Shows the footer spinner and requests the next page, then tags the visible rows. Nothing
	 * happens when comments are closed, and with no article the footer is just hidden.
	 */
	private void loadMoreComments() {
		final DetailViews views = detailViews;
		if (views != null) {
			if (!isCommentClosed()) {
				if (null == article) {
					views.footerHolder.hide();
				} else {
					views.footerHolder.showLoading();
					commentController.loadComments().b(createCommentObserver());
					markChildrenTags();
				}
			}
		}
	}

	/**
	 * Puts Boolean.TRUE under item_reuse_tag on every currently attached child of the list.
	 */
	public void markChildrenTags() {
		if (this.detailViews != null && this.detailViews.listView != null) {
			int childCount = this.detailViews.listView.getChildCount();

			for (int i = 0; i < childCount; ++i) {
				this.detailViews.listView.getChildAt(i)
						.setTag(com.ss.android.article.pagenewark.R.id.item_reuse_tag, Boolean.TRUE);
			}
		}
	}


	private void trackStayTime(DetailViews views) {
		if (views != null && views.headerViews != null && article != null) {
			// we use view height to estimate if it is visible in viewer
			if (videoHeight > 0 && isPageVisible()) {
				// StayEvent is logged at most once per DetailViews. A span opens on the first
				// visible scroll and stays open until a scroll sees the page hidden, which adds it
				// to stayTotal.
				if (!views.stayEventSent) {
					views.stayEventSent = true;
					StayEvent event = new StayEvent();
					logEvent(event, null, null, true);
				}
				if (stayStartTime <= 0) {
					stayStartTime = System.currentTimeMillis();
				}
			} else {
				if (stayStartTime > 0) {
					stayTotal += (System.currentTimeMillis() - stayStartTime);
					stayStartTime = 0;
				}
			}
		}
	}


	/**
	 * Runs for any source's change, and re-reads the state from SubscribeManager for the source of
	 * the loaded info only.
	 */
	@Override
	public void onSubscribeChanged(long sourceId, boolean subscribed) {
		DetailViews views = detailViews;
		if (views != null) {
			final ArticleInfo info = views.headerViews.articleInfo;
			if (info != null && info.subscribeInfo != null) {
				info.subscribed = SubscribeManager.getInstance().isSubscribed(info.subscribeInfo.getId());
				updateFollowButton(info.subscribed);
			}
		}
	}

	/**
	 * Selected state, label and text color all follow newStatus, with c1 for following and c7
	 * otherwise.
	 */
	private void updateFollowButton(boolean newStatus) {
		DetailViews views = detailViews;
		if (views != null) {
			views.headerViews.followButton.setSelected(newStatus);
			views.headerViews.followButton.setText(
					newStatus ? com.ss.android.ad.R.string.subscribe_following
							: com.ss.android.ad.R.string.subscribe_follow);
			views.headerViews.followButton.setTextColor(ContextCompat
					.getColor(context,
							newStatus ? com.ss.android.article.pagenewark.R.color.c1
									: com.ss.android.article.pagenewark.R.color.c7));
		}
	}

	private String imageUrl;

	/**
	 * When the large image has a drawable, computes where FIT_CENTER draws it on screen. It uses
	 * the drawable's ratio, or the ImageInfo ratio if the intrinsic size is unknown. For example,
	 * a 2:1 image in a 1080×1080 view fills the width at 1080×540 and is offset (1080 − 540) >> 1
	 * = 270 px down; subtraction binds tighter than the shift. Without a drawable, the previous
	 * imageUrl and imageRect are reused. The browser always opens with this one image.
	 */
	private void animateImageOpen(View view, final ImageInfo info) {
		if (null != largeImageView && null != largeImageView.getDrawable()) {
			this.imageUrl = ImageInfo.getUrlFromImageInfo(info, false);
			int[] location = new int[2];
			largeImageView.getLocationOnScreen(location);
			Drawable drawable = largeImageView.getDrawable();
			float drawableRatio;
			if (drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
				drawableRatio = (float) drawable.getIntrinsicWidth() / (float) drawable
						.getIntrinsicHeight();
			} else {
				drawableRatio = (float) info.mWidth / (float) info.mHeight;
			}

			// fit the image into the view and compute the shown bounds on screen
			int width, height;
			// If the image is relatively wider than the view, width is the limit; otherwise height
			// is.
			float viewRatio = (float) largeImageView.getWidth() / (float) largeImageView.getHeight();
			if (drawableRatio > viewRatio) {
				width = largeImageView.getWidth();
				height = (int) ((float) width / drawableRatio);
			} else {
				height = largeImageView.getHeight();
				width = (int) ((float) height * drawableRatio);
			}
			this.imageRect.set(0, 0, width, height);
			this.imageRect.offset(largeImageView.getWidth() - width >> 1,
					largeImageView.getHeight() - height >> 1);
			this.imageRect.offset(location[0], location[1]);
		}
		List<ImageInfo> images = new ArrayList<>(1);
		images.add(info);
		showImages(images, 0);

	}

	/**
	 * Opens the browser only while the fragment is not destroyed, with this fragment as its
	 * listener.
	 */
	public void showImages(List<ImageInfo> images, int currentPos) {
		if (isDestroyedState()) {
			return;
		}

		final ImageBrowser browser = ImageBrowser.newInstance(images, null, currentPos);
		browser.setListener(this);

		browser.show(getActivity(), getFragmentManager(), this.imageUrl, this.imageRect, true, true);
	}

	/**
	 * Does nothing when the comment bar is off or the avatar view is missing, and otherwise acts
	 * only on a night mode change. A logged-in user gets their avatar with the loading drawable as
	 * placeholder; others get the loading drawable alone.
	 */
	@Override
	public void refreshAvatar(boolean nightModeChanged, int commentListVersion) {
		if (!showComment || detailViews == null || detailViews.headerViews == null
				|| detailViews.headerViews.avatarView == null) {
			return;
		}

		if (nightModeChanged) {
			if (SocialAccountManager.getInstance().isLoggedIn()) {
				ImageLoader.loadAvatar(getContext(),
						SocialAccountManager.getInstance().getAvatarUrl(),
						detailViews.headerViews.avatarView,
						com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
			} else {
				ImageLoader.loadResource(getContext(),
						Integer.valueOf(com.ss.android.article.pagenewark.R.drawable.headportrait_loading),
						detailViews.headerViews.avatarView);
			}
		}
	}

	@Override
	public void onImmersiveClick() {
		showActionDialog(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE);
	}

	@Override
	public void onShareItemClick(ShareItem item, BaseDetailActionDialog.PagePosition pos) {
		shareWithPosition(item.getActionType(), pos);
	}

	/**
	 * Requires cached info for the current article and a host. Child i of the related container is
	 * paired with relatedItems index i. A row counts as visible when its top lies above the bottom
	 * bar and below the top edge minus its own height. For example, with the edge at 200 and a 300
	 * px row, a top of −50 still counts. Exceptions, such as a count mismatch, are swallowed.
	 */
	private void trackRelatedImpressions(DetailViews views) {
		if (article != null && infoCache != null
				&& infoCache.get(article.mGroupId) != null) {
			final DetailHost host = getDetailHost();
			if (host == null) {
				return;
			}

			try {
				ArticleInfo info = infoCache.get(article.mGroupId);
				int childCount = views.headerViews.relatedContainer.getChildCount();
				int[] location = new int[2];
				for (int i = 0; i < childCount; i += 1) {
					final int[] offset = host.getTopBarLocation();
					int top = offset[1] + offset[2];
					int bottom = host.getBottomBarLocation()[1];
					final View child = views.headerViews.relatedContainer.getChildAt(i);
					child.getLocationOnScreen(location);
					final RelatedItem item = info.relatedItems.get(i);
					boolean visible = location[1] < bottom
							&& location[1] > top - child.getHeight();
					if (item.isArticle()) {
						String key = item.article.getImpressionKey();
						// Seeding the key as false makes a row that is visible on first sight
						// count as a change and start its timer. It also means get below never
						// returns null for a non-empty key.
						cacheImpressionVisible(key, false);
						if (!StringUtils.isEmpty(key) && visible != impressionVisible.get(key)) {
							impressionVisible.remove(key);
							impressionVisible.put(key, visible);
							trackImpression(key, child.getTag(), visible);
						}
					} else if (item.isAd()) {
						// Ad rows have no dedupe here: every scroll that finds them visible calls
						// checkVisible and sendShowEvent.
						if (visible && child instanceof DetailAdView) {
							DetailAdView adView = (DetailAdView) child;
							adView.checkVisible();
							adView.sendShowEvent();
						}
					}
				}
			} catch (Exception ex) {
				// no-op
			}
		}
	}

	/**
	 * The band runs from the top bar location's [1] + [2] down to the bottom bar's y. The default
	 * comment view and the comment tabs are reported as visible when they overlap that band and
	 * have a positive height. This is evaluated on every scroll event.
	 */
	private void trackCommentImpressions(DetailViews views) {
		if (views.headerViews != null) {
			DetailHost host = this.getDetailHost();
			if (host == null) {
				return;
			}
			int[] offset = host.getTopBarLocation();
			int top = offset[1];
			int bottom = offset[2] + top;
			int listBottom = host.getBottomBarLocation()[1];

			final DetailHeaderViews detailHeaderView = views.headerViews;
			final View defaultCommentView = views.headerViews.defaultCommentView;

			int location[] = new int[2];
			defaultCommentView.getLocationOnScreen(location);
			boolean defaultCommentVisible = location[1] < listBottom &&
					location[1] + defaultCommentView.getHeight() > bottom;
			if (defaultCommentVisible && (defaultCommentView.getHeight() > 0)) {
				detailHeaderView.onDefaultCommentVisible();
				detailHeaderView.sendDefaultCommentShow();
			}

			final View commentListTabs = detailHeaderView.commentTabsView;
			int[] location2 = new int[2];
			commentListTabs.getLocationOnScreen(location2);
			boolean commentTabsVisible = location2[1] < listBottom &&
					location2[1] + commentListTabs.getHeight() > bottom;
			if (commentTabsVisible && (commentListTabs.getHeight() > 0)) {
				detailHeaderView.onCommentTabsVisible();
				detailHeaderView.sendCommentTabsShow();
			}
		}

	}

	/**
	 * Turning on restarts an existing timer or creates one holding the row's tag. Turning off adds
	 * the elapsed span to the total and tracks the longest span. For example, spans of 1000 and
	 * 3000 ms leave a total of 4000 and a maximum of 3000.
	 */
	private void trackImpression(String key, Object item, boolean impressionOn) {
		if (impressionOn) {
			if (viewTimers.containsKey(key)) {
				viewTimers.get(key).startTime = System.currentTimeMillis();
			} else {
				ViewTimer vt = new ViewTimer();
				vt.startTime = System.currentTimeMillis();
				vt.totalTime = 0L;
				vt.target = item;
				viewTimers.put(key, vt);
			}
		} else {
			if (viewTimers.containsKey(key)) {
				ViewTimer vt = viewTimers.get(key);
				vt.totalTime += (System.currentTimeMillis() - vt.startTime);
				vt.maxTime = Math.max(vt.maxTime, System.currentTimeMillis() - vt.startTime);
				vt.startTime = 0L;
			}
		}
	}

	/**
	 * Stores a value only for a non-empty key seen for the first time, and never overwrites.
	 */
	private void cacheImpressionVisible(String key, boolean visible) {
		if (!TextUtils.isEmpty(key)) {
			if (!impressionVisible.containsKey(key)) {
				impressionVisible.put(key, visible);
			}
		}
	}


	/**
	 * On success, tells the list controller, restores its scroll position after the next layout
	 * pass, and syncs the article's comment count with the server total. A failed result only
	 * marks a load error. onCompleted notifies the host, and errors are ignored.
	 */
	private rx.i<CommentResult> createCommentObserver() {
		return new rx.i<CommentResult>() {
			@Override
			public void onNext(final CommentResult r) {
				if (isAdded() && r != null) {
					final DetailViews views = detailViews;
					if (views != null) {
						if (!r.success) {
							commentController.setLoadError(true);
						} else {
							commentListController.onCommentsLoaded();

							views.listView.post(new Runnable() {
								@Override
								public void run() {
									commentListController.restoreScroll(views.listView);
								}
							});

							if (article != null
									&& article.mCommentCount != r.data.totalCount) {
								article.mCommentCount = r.data.totalCount;
								notifyDetailHost(article);
							}
						}
					}
				}
			}

			@Override
			public void onCompleted() {
				final DetailHost host = getDetailHost();
				if (host != null) {
					host.onCommentsLoaded();
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		};
	}

	/**
	 * Requests comments unless there is no article or the comment style is closed.
	 */
	void updateCommentList(Article article) {
		if (null == article) {
			return;
		}

		if (!isCommentClosed()) {
			commentController.loadComments().b(createCommentObserver());
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Messages that arrive while not resumed, including delayed ones, are discarded.
		// CommentWriteHelper consumes its own messages first.
		if (!isResumedState()) {
			return;
		}

		if (commentActionHelper != null && commentActionHelper.handleMessage(msg)) {
			return;
		}

		switch (msg.what) {
			case 10001:
				// report comment - ok
				ToastUtil.showWithIcon(FontIconUtils.getIconDrawable(getContext(),
						com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostOkay),
						com.ss.android.ad.R.string.toast_report_ok, 0);
				break;
			case 10002:
				// report comment - failed
				ToastUtil.showWithIcon(FontIconUtils.getIconDrawable(getContext(),
						com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostFail),
						com.ss.android.ad.R.string.toast_report_fail, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * By default the target is the first comment row, at header count. Target 1 means the last
	 * header and target 4 means row 2. A lite article with smoothScroll forces target 1. For
	 * example, with 3 headers, target 1 selects row 2 and the default selects row 3. The selection
	 * is posted, so the lock toggle at the end runs first, and the posted runnable then locks
	 * again for any position above 0.
	 */
	private void scrollToComments(boolean instant, int target, boolean smoothScroll) {
		if (isDestroyedState()) {
			return;
		}
		DetailViews views = detailViews;
		if (views == null) {
			return;
		}
		int jumpTo = views.listView.getHeaderViewsCount();
		final Article article = getArticle();
		if (article != null && article.isLiteArticle() && smoothScroll) {
			target = 1;
		}

		switch (target) {
			case 1:
				jumpTo = views.listView.getHeaderViewsCount() - 1;
				break;
			case 4:
				jumpTo = 2;
				break;
			default:
				break;
		}


		// do not jump when already on the target
		if (views.listView.getFirstVisiblePosition() > 0
				&& views.listView.getLastVisiblePosition() >= jumpTo && target == 1) {
			// Applies only to target 1, when the list is already scrolled and the target row is on
			// screen.
			jumpTo = 0;
		}

		try {
			final int position = jumpTo;
			views.listView.post(new Runnable() {
				@Override
				public void run() {
					detailViews.commentAdapter.scrollLocked = position > 0 ? true : false;
					detailViews.listView.setSelection(position);
				}
			});

		} catch (Exception ex) {
			// ignore.
		}

		if (views.commentAdapter.scrollLocked) {
			views.commentAdapter.scrollLocked = false;
		} else {
			clearScrollLock();
		}
	}

	/**
	 * No-op after destruction or when the views are missing.
	 */
	void clearScrollLock() {
		if (isDestroyedState()) {
			return;
		}
		DetailViews views = detailViews;
		if (views != null) {
			if (views.commentAdapter.scrollLocked) {
				views.commentAdapter.scrollLocked = false;
			}
		}
	}


	@Override
	public long getGroupId() {
		return groupId;
	}

	/**
	 * Flips the saved state, shows a toast when saving, and adjusts the repin count, never going
	 * below 0. The host is told, and Favor or Unfavor events with favor_position bottom_bar are
	 * sent in v1 and v3 forms. The last repin time is recorded. Saving sends action 4 with the
	 * user's repin groups, or null when there are none; removing sends action 5.
	 */
	public void toggleRepin() {
		Article current = article;
		if (current == null) {
			return;
		}

		current.mUserRepin = !current.mUserRepin;
		notifyDetailHost(current);
		int action;
		if (current.mUserRepin) {
			ToastUtil.showWithIcon(FontIconUtils.getIconDrawable(getContext(),
					com.ss.android.article.pagenewark.R.style.FontIcon_DonePopup),
					com.ss.android.ad.R.string.action_forall_saved, 0);

			current.mRepinCount += 1;
			action = 4;

			FavorNotifier.notifyFavorChanged(true, article);

			FavorEvent event = new FavorEvent();
			event.mViewSection = "Bottom Bar";
			logEvent(event, null, null, true);
			EventParams builder = new EventParams(eventParamHelper, getClass());
			builder.put("favor_position", "bottom_bar");
			EventSender.send(context, event.toV3(builder));
		} else {
			current.mRepinCount -= 1;
			if (current.mRepinCount < 0) {
				current.mRepinCount = 0;
			}
			action = 5;

			FavorNotifier.notifyFavorChanged(false, article);

			UnfavorEvent event = new UnfavorEvent();
			event.mViewSection = "Bottom Bar";
			logEvent(event, null, null, true);
			EventParams builder = new EventParams(eventParamHelper, getClass());
			builder.put("favor_position", "bottom_bar");
			EventSender.send(context, event.toV3(builder));
		}
		appConfig.setLastRepinTime(System.currentTimeMillis());

		final List<RepinGroupHelper> repinGroups = userSession.getRepinGroups();
		if (current.mUserRepin) {
			batchActionManager
					.sendActionWithTargets(action, current, repinGroups.isEmpty() ? null
							: repinGroups);
		} else {
			batchActionManager.sendAction(action, current);
		}
	}

	/**
	 * Always logs the write event with the caller's position. The writer opens only when the
	 * article and helper exist.
	 */
	void openCommentWrite(String from) {
		final CommentWriteEvent event = new CommentWriteEvent();
		event.mLevel = 0;
		logEvent(event, null, null, true);
		EventParams builder = new EventParams(eventParamHelper, getClass());
		builder.put("comment_position", from);
		EventSender.send(BaseApplication.getInstance(), event.toV3(builder));

		final Article article = getArticle();
		if (article != null && commentActionHelper != null) {
			commentActionHelper.writeComment("", 0L, 0, from);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// handle user action
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onCommentItemClick(CommentItem item) {
		// Only while resumed. The comment detail page receives the item's position in the adapter
		// and whether its mCommentCount is 0, then a v1 comment item event is logged.
		if (isResumedState()
				&& item != null) {
			CommentDetailActivity.start(context,
					item,
					detailViews.commentAdapter.getItemPosition(item),
					item.mCommentCount == 0,
					this, this, logExtra);

			// track comment_item for v1
			CommentItemEvent event = new CommentItemEvent();
			event.mCommentId = String.valueOf(item.mId);
			logEvent(event, null, null, true);
		}
	}

	private CommentItem pendingComment = null;

	/**
	 * Only comments by the current user offer deletion. Confirming deletes right away on the
	 * server as well.
	 */
	@Override
	public void onCommentLongClick(final CommentItem a) {
		if (a != null && appConfig.isCurrentUser(a.mUserId)) {
			final CommentDeleteHelper deleteHandler = CommentDeleteHelper.getInstance(context);
			deleteHandler.showDeleteDialog(
					context, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteComment(a, false);
						}
					});
		}
	}

	@Override
	public void onCommentReply(CommentItem comment, CommentItem reply) {
		// The reply, when present, is opened instead of its parent comment, and also decides
		// between CommentReplyEvent and CommentEvent.
		final CommentItem item = reply != null ? reply : comment;

		CommentDetailActivity.start(context,
				item,
				detailViews.commentAdapter.getItemPosition(item),
				false, this, this, logExtra);

		AbsEvent event;
		if (null == reply) {
			event = new CommentEvent();
		} else {
			event = new CommentReplyEvent();
		}
		event.combineEvent(getEventParams(true), buildArticleBaseParams(), getSourceParam());
		EventSender.send(getContext(), event);
	}

	/**
	 * Once the combined params are emitted on the main thread, opens the reply dialog for the
	 * comment without popping the keyboard, then sends a CommentDiggEvent carrying up.
	 */
	@Override
	public void onCommentDigg(final CommentItem commentItem, final boolean up) {
		final CombinableEvent event = new CombinableEvent();
		event.combineEvent(getEventParams(true), getSourceParam(), buildArticleBaseParams());
		event.getObservable().a(AndroidSchedulers.mainThread())
				.b(new rx.i<JSONObject>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(JSONObject o) {
						final ReplyDialogManager dialogManager = ReplyDialogManager.getInstance();
						if (dialogManager != null) {
							dialogManager.setAutoShowKeyboard(false);
							dialogManager.show(getActivity(), commentItem, o.toString(), commentSubmitCallback,
									StaticImageDetailFragment.this,
									eventParamHelper);
						}
						final CommentDiggEvent event = new CommentDiggEvent(up);
						event.combineEvent(getSourceParam(), getEventParams(true),
								buildArticleBaseParams());
						event.combineJsonObject(logExtra); // let logExtra overwrite.

						EventSender.send(getContext(), event);
					}
				});

	}


	/**
	 * Removes the comment from the list and decrements the count before any server call. At zero
	 * or below, the header shows the empty state. The host is updated even if the article is null.
	 * delayDelete true skips the server delete.
	 */
	private void deleteComment(CommentItem item, boolean delayDelete) {
		if (null == item) {
			return;
		}
		if (detailViews == null) {
			return;
		}
		commentController.removeComment(item);
		Article current = getArticle();
		if (null != current) {
			current.mCommentCount -= 1;
			if (detailViews != null) {
				if (current.mCommentCount <= 0) {
					detailViews.headerViews.setCommentEmpty(true);
				}
			}
		}
		DetailHost host = getDetailHost();
		if (host != null) {
			host.onArticleUpdated(current);
		}

		if (!delayDelete) {
			CommentDeleteHelper.getInstance(context).deleteComment(item.mId);
		}
	}

	class ImpressionHolder {
		int index;
		ImpressionItem item;
	}

	final Map<String, ImpressionHolder> impressionHolders = new HashMap<String, ImpressionHolder>();

	/**
	 * Ends each held impression that has a non-negative index, an item and a target. Null entries
	 * are skipped without stopping the loop.
	 */
	void clearImpressions() {
		for (Map.Entry<String, ImpressionHolder> entry : impressionHolders.entrySet()) {
			ImpressionHolder holder = entry.getValue();
			if (null == holder) {
				continue;
			}
			if (holder.index < 0) {
				continue;
			}
			ImpressionItem item = holder.item;
			if (null == item) {
				continue;
			}
			ImpressionTarget target = item.target;
			if (null == target) {
				continue;
			}
			ImpressionManager.getInstance().onImpressionEnd(target, item.params);

		}
	}

	public void showTitleBarAction() {
		// The title bar action dialog opens only while resumed.
		if (isResumedState()) {
			showActionDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR);
		}
	}

	/**
	 * Refreshes the share helper's logExtra before each dialog, then logs which page position
	 * opened it and the panel info.
	 */
	private void showActionDialog(final BaseDetailActionDialog.PagePosition pos) {
		final Article article = getArticle();
		if (shareHelper != null && article != null) {
			shareHelper.setLogExtra(logExtra);
			shareHelper.showActionDialog(article, pos);

			final ActionDialogEvent event = new ActionDialogEvent();
			event.mViewSection = pos.paraName;
			event.setPanelInfo(shareHelper.getPanelInfo(pos));
			logEvent(event, null, null, true);
		}
	}

	/**
	 * Works on the article bound to the header views. The event sent depends on that article's
	 * mUserBury as it stands. NatantEvent type 1 carries 2 when buried and 1 otherwise, and names
	 * this class as source so this fragment's own subscriber ignores it.
	 */
	private void onBuryClick() {
		DetailViews views = detailViews;
		if (views != null
				&& views.headerViews.article != null) {
			final Article current = views.headerViews.article;

			LikeNotifier.notifyLikeChanged(false, current);

			if (current.mUserBury) {
				BuryEvent event = new BuryEvent();
				logEvent(event, null, null, true);
				EventSender.send(BaseApplication.getInstance(), event.toV3(eventParamHelper));
			} else {

				CancelBuryEvent event = new CancelBuryEvent();
				logEvent(event, null, null, true);
				EventSender.send(BaseApplication.getInstance(), event.toV3(eventParamHelper));
			}

			EventBus.getDefault().post(new NewDetailActivity.NatantEvent(1,
					current.mUserBury ? 2 : 1,
					StaticImageDetailFragment.class.getName()));

		}
	}

	/**
	 * Records the click position in action_position before logging. A liked article sends
	 * LikeEvent with the current like_by value, otherwise DiggEvent. NatantEvent type 0 carries 1
	 * for liked and 2 otherwise, so other detail pages can resync.
	 */
	private void onDiggClick(String position) {
		DetailViews views = detailViews;
		if (views != null
				&& views.headerViews.article != null) {
			final Article current = views.headerViews.article;
			eventParamHelper.put("action_position", position);
			LikeNotifier.notifyLikeChanged(current.mUserDigg, current);
			if (current.mUserDigg) {

				final LikeEvent event = new LikeEvent();
				event.likeBy = eventParamHelper.get(String.class, "like_by", 2);
				logEvent(event, null, null, true);
				EventSender.send(BaseApplication.getInstance(), event.toV3(eventParamHelper));

			} else {

				DiggEvent event = new DiggEvent();
				logEvent(event, null, null, true);
				EventSender.send(BaseApplication.getInstance(), event.toV3(eventParamHelper));

			}
			EventBus.getDefault().post(new NewDetailActivity.NatantEvent(0,
					current.mUserDigg ? 1 : 2,
					StaticImageDetailFragment.class.getName()));

		}
	}

	private SSImageView largeImageView;

	/**
	 * Needs an article, bound views and a non-empty large image URL; without a URL the container
	 * is hidden. The container is videoHeight tall, or square at screen width when videoHeight is
	 * not positive. A full-size image view and a centered placeholder are added, and the
	 * placeholder hides once the image loads. On failure, or when the context is invalid so the
	 * load is skipped, the placeholder stays.
	 */
	private void bindLargeImage(final Article item) {
		if (null == item) {
			return;
		}

		if (detailViews == null) {
			return;
		}

		String url = ImageInfo.getUrlFromImageInfo(item.mLargeImage, false);
		if (!TextUtils.isEmpty(url)) {
			detailViews.headerViews.largeImageContainer.setLayoutParams(
					new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							videoHeight > 0 ? videoHeight : screenWidth));
			detailViews.headerViews.largeImageContainer.setBackgroundResource(
					com.ss.android.media.R.color.image_loading_bg);
			detailViews.headerViews.largeImageContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					animateImageOpen(v, item.mLargeImage);
				}
			});

			FrameLayout img_layout = (FrameLayout) detailViews.headerViews.largeImageContainer;
			SSImageView ssimgView = new SSImageView(this.getContext());
			ssimgView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			ssimgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img_layout.addView(ssimgView);
			largeImageView = ssimgView;

			final SSImageView imgPlaceHolder = new SSImageView(this.getContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
			lp.gravity = 0x11;
			imgPlaceHolder.setLayoutParams(lp);
			imgPlaceHolder.setImageResource(com.ss.android.article.pagenewark.R.drawable.image_bg);
			imgPlaceHolder.setScaleType(ImageView.ScaleType.CENTER);
			img_layout.addView(imgPlaceHolder);

			if (ActivityUtils.isInvalid((Object) context)) {
				return;
			}

			ImageLoader.Callback callBack = new ImageLoader.Callback() {
				@Override
				public void onLoaded(int width, int height) {
					ViewUtils.setVisibility(imgPlaceHolder, View.GONE);
				}

				@Override
				public void onFailed() {
				}
			};
			String imgUrl = ImageUrlUtils.getUrl(item.mLargeImage);
			ImageLoader.load(context, imgUrl, largeImageView, 0, callBack);
		} else {
			ViewUtils.setVisibility(detailViews.headerViews.largeImageContainer, View.GONE);
		}
	}

	/**
	 * Runs only while resumed. It marks the detail loaded, scrolls to the top after layout, binds
	 * the large image from the current article and tells the host the detail is shown.
	 */
	private void onDetailLoaded(DetailViews views, Article article) {
		if (views == null || !isResumedState()) {
			return;
		}

		views.detailLoaded = true;
		views.listView.post(new Runnable() {
			@Override
			public void run() {
				StaticImageDetailFragment.this.scrollToTop();
			}
		});
		final Article current = this.article;
		bindLargeImage(current);


		final DetailHost host = getDetailHost();
		if (host != null) {
			host.onDetailShown();
		}
	}

	/**
	 * Hides the image header and pads the list top by the status bar height.
	 */
	private void hideImageHeader(DetailViews views) {
		if (views != null) {
			ViewUtils.setVisibility(views.headerViews.largeImageContainer, View.GONE);
			views.listView.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
		}
	}

	/**
	 * The height follows the video's ratio when both video sides are positive, else the large
	 * image's ratio, else the raw video height. For example, on a 1080 px screen a 1280×720 video
	 * gives 607, and an 800×1200 image gives 1620.
	 */
	private void updateScreenSize(Article article) {
		screenWidth = ViewUtils.getScreenWidth(this.context);
		if (article.mVideo.width > 0 && article.mVideo.height > 0) {
			videoHeight = screenWidth * article.mVideo.height / article.mVideo.width;
		} else if (null != article.mLargeImage) {
			videoHeight = screenWidth * article.mLargeImage.mHeight / article.mLargeImage.mWidth;
		} else {
			videoHeight = article.mVideo.height;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateNatantItem(NewDetailActivity.NatantEvent event) {
		// ignore events posted by this fragment
		if (StaticImageDetailFragment.class.getName().equals(event.source)) {
			return;
		}

		// Types 0 and 1 resync both buttons from the article's shared digg and bury state; other
		// types are ignored.
		switch (event.type) {
			case 0:
			case 1:
				if (detailViews == null || detailViews.headerViews == null) {
					return;
				}

				if (null != detailViews.headerViews.diggButton) {
					detailViews.headerViews.diggButton.setSelected(article.mUserDigg);
					detailViews.headerViews.diggButton.setText(
							article.mDiggCount > 0 ? CountFormatter.format(context, article.mDiggCount)
									: context.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
				}

				if (null != detailViews.headerViews.buryButton) {
					detailViews.headerViews.buryButton.setSelected(article.mUserBury);
					detailViews.headerViews.buryButton.setText(
							article.mBuryCount > 0 ? CountFormatter.format(context, article.mBuryCount)
									: context.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
				}
				break;
			default:
				break;
		}
	}


	/**
	 * LRU cache of article info keyed by group id.
	 *
	 * @param <T>
	 */
	static class InfoLRUCache<T> extends LinkedHashMap<Long, T> {

		/**
		 * Built with access order true, so get moves an entry to the end. removeEldestEntry evicts
		 * the least recently used entry once size exceeds mMaxSize. With a maximum of 8, the ninth
		 * distinct group id drops the one used longest ago.
		 */
		private static final long serialVersionUID = 6166255753998387313L;
		final int mMaxSize;

		InfoLRUCache(int maxSize, int initSize) {
			super(initSize, 0.75f, true);
			mMaxSize = maxSize;
			// The size check runs after super, so a non-positive maximum throws after the map is
			// built.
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
	 * Footer holder of the comment list: writes a comment or loads more comments.
	 */
	private class ActionClickListener extends BaseFooterHolder {
		/**
		 * Binds the shared comment footer actions to this fragment.
		 */
		ActionClickListener(View container) {
			super(container);
		}

		@Override
		protected void onWriteClick() {
			// Logs a footer comment click and opens the writer from article_bottom.
			logEvent(new FooterCommentClickEvent(), null, null, true);
			openCommentWrite("article_bottom");
		}

		@Override
		protected void onLoadMoreClick() {
			// Uses the same more-available and not-loading guard as the scroll path, but without
			// the network check.
			if (commentController != null
					&& commentController.hasMore()
					&& !commentController.isLoading()) {
				loadMoreComments();
			}
		}

	}


}

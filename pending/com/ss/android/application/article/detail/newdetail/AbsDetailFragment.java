/*
 * Base for an article detail page that takes its article and detail info from the hosting
 * activity, wires comment, share, subscribe and social helpers around that article, and leaves the
 * view, related-list binding and state saving to subclasses. onCreate reads the arguments first
 * and sets mInitialized; every later lifecycle method checks that flag, so a fragment whose
 * arguments fail does nothing past finishing its activity. A background loader fetches fresh
 * article info, an eight-entry cache limits refetching, and applyDetailData merges changed counts
 * and strings into the shared Article before rebinding. Along the way it reports page-enter,
 * stay-time, related-view, like and favor statistics, and it can route a back press to a launcher
 * or a previous task.
 */
package com.ss.android.application.article.detail.newdetail;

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

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.CacheManager;
import com.ss.android.application.app.core.ActionListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.batchaction.BatchActionManager;
import com.ss.android.application.app.settings.AppManager;
import com.ss.android.application.app.font.IconFontHelper;
import com.ss.android.application.app.stats.events.ArticleParamsEvent;
import com.ss.android.application.app.stats.events.CommentSourceEvent;
import com.ss.android.application.app.stats.events.DiggEvent;
import com.ss.android.application.app.stats.events.FavorEvent;
import com.ss.android.application.app.stats.events.LikeEvent;
import com.ss.android.application.app.stats.events.PageEnterEvent;
import com.ss.android.application.app.stats.events.RelatedStayEvent;
import com.ss.android.application.app.stats.events.ResultEvent;
import com.ss.android.application.app.stats.events.StayTimeEvent;
import com.ss.android.application.app.stats.events.UnfavorEvent;
import com.ss.android.application.app.stats.events.ViewEvent;
import com.ss.android.application.app.stats.events.ViewSectionEvent;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleEntry;
import com.ss.android.application.article.article.ArticleFeedHelper;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.ArticleInfo;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.detail.DetailCallback;
import com.ss.android.application.article.detail.DetailHost;
import com.ss.android.application.article.detail.DetailInfo;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.RelatedArticleTarget;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.CommentActionHelper;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.favor.FavorHelper;
import com.ss.android.application.article.feed.FeedDataFetcher;
import com.ss.android.application.article.feed.FeedList;
import com.ss.android.application.article.liked.LikeHelper;
import com.ss.android.application.article.share.ArticleActionHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareDialogHelper;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.RepinGroupHelper;
import com.ss.android.application.social.SocialListener;
import com.ss.android.application.social.SocialResultHandler;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.handler.async.AsyncInfoLoader;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvent;
import com.ss.android.framework.statistic.event.StatisticEventBase;
import com.ss.android.framework.statistic.event.StatisticParams;
import com.ss.android.framework.statistic.event.v3.StayDurationEvent;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A abstract fragment that represents the base class of the article detail fragment
 */
public abstract class AbsDetailFragment extends BaseFragment
        implements ActionListener, CommentActionHelper.CommentActionListener, CommentSectionFragment.CommentHost,
        DetailCallback, DetailActionListener, SubscribeManager.SubscribeListener, SocialListener,
        MessageHandler.EventHandler {

  /**
   * Category name; passed to the detail fetch and to a related article opened from this page.
   */
  protected String mCategory;
  /**
   * JSON string of extra log fields, merged into events when callers ask for log extra.
   */
  protected String mLogExtra;
  protected boolean loadImages;
  protected String mDeletedMessage;
  /**
   * Result of readArguments; when false, the views, helpers and listeners set up in onCreate never
   * exist, so each lifecycle method checks this flag first.
   */
  protected boolean mInitialized;
  /**
   * Set from the view_single_id argument; tryReturnToPreviousTask does nothing unless it is true.
   */
  protected boolean mViewSingleId;
  protected int detailFlagE;
  protected int detailFlagF;
  protected int detailFlagG;
  protected int detailFlagH;
  /**
   * Screen width minus the left and right image-ad margins; for example 1080 px minus 32 and 32
   * gives 1016.
   */
  protected int mImageAdWidth;
  protected AppConfig mAppSettings;
  protected SocialAccountManager mUserManager;
  protected ArticleFeedHelper mArticleFeedHelper;
  protected CacheManager mCacheManager;
  protected BatchActionManager mBatchActionHelper;
  protected boolean mAutoLoadEnabled = true;
  protected ImpressionTracker mImpressionTracker;
  protected ArticleActionHelper mActionHelper;
  protected CommentActionHelper mDetailDelegate;
  protected ShareDialogHelper mShareDialogHelper;
  /**
   * Wall-clock time of the last resume; 0 means no visible interval is open, so reportStayTime
   * adds nothing.
   */
  protected long mResumeTime = 0;
  /**
   * Visible time in milliseconds gathered since the last stay-time report.
   */
  protected long mStayDuration = 0;
  protected String mInfoHtml = "";
  /**
   * True until the first resume after a view is created; selects page-enter logging instead of the
   * feed-list cleanup.
   */
  protected boolean mFirstResume = true;
  protected boolean mCommentEnabled;
  protected String mCommentHint;

  /**
   * Detail info keyed by group id; holds at most eight entries and drops the least recently
   * accessed one.
   */
  protected final InfoLRUCache<ArticleInfo> mDetailCache = new InfoLRUCache<>(8, 8);
  private Article mArticle;
  /**
   * Most recent result accepted by applyDetailData, whether or not it changed the article.
   */
  private ArticleInfo mLastDetailData;
  private DetailInfo mDetailInfo;
  /**
   * Set when an activity result was consumed by the social handler; the next resume then refreshes
   * the account and clears it.
   */
  private boolean mNeedRefreshAfterResult = false;
  /**
   * Built with this fragment as handler, so messages come back through handleMsg.
   */
  private final MessageHandler mMessageHandler = new MessageHandler(this);
  /**
   * Group and comment ids set from the article when the view_comments argument is true; both stay
   * 0 otherwise.
   */
  protected long mGroupIdToView = 0;
  protected long mCommentIdToView = 0;

  protected boolean mPendingCommentScroll = false;
  /**
   * Decides the delegated flag passed to onCommentSent; reset to null after each posted comment.
   */
  private CommentItem mPendingComment = null;

  public static final String TAG = AbsDetailFragment.class.getSimpleName();

  @Override
  public SpipeItem getSpipeItem() {
    return getCurrentArticle();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // readArguments must run before anything else, because the helpers below rely on the article
    // and detail info it loads from the host.
    mInitialized = readArguments();
    if (!mInitialized) {
      // Closing the activity here leaves mInitialized false, so onCreateView returns null and the
      // other lifecycle methods skip their work.
      getActivity().finish();
      return;
    }

    // Both keys begin as detail; onDiggAction later overwrites action_position, and
    // buildShowParams reads it back.
    eventParamHelper.put("follow_position", "detail");
    eventParamHelper.put("action_position", "detail");

    mAppSettings = AppConfig.getInstance();
    mUserManager = SocialAccountManager.getInstance();
    final Context context = getContext();

    mImpressionTracker = new ImpressionTracker();
    mCacheManager = CacheManager.getInstance(context);
    mBatchActionHelper = new BatchActionManager(context, mAppSettings);
    mActionHelper = new ArticleActionHelper(context, this, mAppSettings, false);
    // The comment helper gets this fragment as listener, comment host and callback, and it shares
    // the message handler, so handleMsg offers it each message first.
    mDetailDelegate =
        new CommentActionHelper(
            (AbsActivity) getActivity(),
            eventParamHelper,
            mMessageHandler,
            mBatchActionHelper,
            this, this);
    mDetailDelegate.setCallback(this);
    // Matching removeListener runs in onDestroy; the social-account listener below is added only
    // when comments are enabled and is removed under the same condition.
    SubscribeManager.getInstance().addListener(this);
    mShareDialogHelper = new ShareDialogHelper(
            (AbsActivity) getActivity(),
            eventParamHelper,
            mBatchActionHelper,
            200);
    // Registered under both listener types, so share-dialog actions and detail actions both come
    // back to this fragment.
    mShareDialogHelper.setListener((ActionListener) this);
    mShareDialogHelper.setListener((DetailActionListener) this);
    mArticleFeedHelper = new ArticleFeedHelper(getContext());
    mArticleFeedHelper.setEnabled(true);
    mArticleFeedHelper.setBatchActionManager(mBatchActionHelper);
    mPendingCommentScroll = false;

    mCommentEnabled = mAppSettings.isCommentEnabled();
    if (mCommentEnabled) {
      // Setup comment hint
      mCommentHint = AppManager.getInstance().commentSettings.getCommentHint();
      // An empty hint from the comment settings falls back to the default write-comment string.
      if (TextUtils.isEmpty(mCommentHint)) {
        mCommentHint = getString(com.ss.android.ad.R.string.write_comment);
      }
      SocialAccountManager.getInstance().addListener(this);
    }

    mAutoLoadEnabled = mAppSettings.isAutoLoadEnabled();
    loadImages = mAppSettings.isLoadImagesEnabled();

    // The argument flag takes precedence: settings can turn hardware acceleration off but never
    // turn it back on.
    if (!mNoHwAcceleration) {
      mNoHwAcceleration = mAppSettings.isHwAccelerationDisabled();
    }

    mDeletedMessage = context.getString(com.ss.android.ad.R.string.info_article_deleted);
    // Centered HTML paragraph holding the article-deleted message.
    mInfoHtml = "<p style=\"text-align: center\">" + mDeletedMessage + "</p>";
    mImageAdWidth =
        getResources().getDisplayMetrics().widthPixels
            - getResources()
                .getDimensionPixelOffset(R.dimen.detail_image_ad_margin_left)
            - getResources()
                .getDimensionPixelOffset(R.dimen.detail_image_ad_margin_right);

    // Must come after mArticleFeedHelper is built, since bindArticle hands the article to that
    // helper.
    bindArticle(mArticle, mDetailInfo);

    // Runs last so an override sees a fully built fragment.
    onRestoreState(savedInstanceState);
  }

  /**
   * Stores the pair, refreshes the article statistic parameters, and tells the feed helper and the
   * host activity; applyDetailData calls it again after merging new data.
   */
  protected void bindArticle(Article article, DetailInfo detailInfo) {
    mArticle = article;
    mDetailInfo = detailInfo;
    EventParamUtils.putArticleParams(eventParamHelper, article);
    mArticleFeedHelper.setArticle(getArticle());
    notifyHostArticle(getArticle());
  }

  protected void onRestoreState(Bundle savedInstanceState) {
  }

  /**
   * Returns false when there are no arguments, no DetailHost activity, or the host has no article
   * or detail info; otherwise it copies the flags and ids from the bundle and leaves the final
   * answer to checkArguments.
   */
  private boolean readArguments() {
    boolean ret = false;
    Bundle arguments = getArguments();
    if (arguments != null) {
      DetailHost host = getDetailHost();
      if (host == null || host.getArticle() == null) {
        return ret;
      }
      mArticle = host.getArticle();
      if (mArticle == null) {
        return ret;
      }
      mDetailInfo = host.getDetailInfo();
      if (mDetailInfo == null) {
        return ret;
      }
      mCategory = arguments.getString("category");
      mLogExtra = arguments.getString("log_extra");
      if (arguments.containsKey("detail_source")) {
        mDetailSource = arguments.getString("detail_source");
      }
      mFromNotification = arguments.getBoolean("from_notification", false);
      mJumpToComment = arguments.getBoolean("is_jump_comment", false);
      mViewSingleId = arguments.getBoolean("view_single_id", false);
      mNoHwAcceleration = arguments.getBoolean("bundle_no_hw_acceleration", false);
      // Previous-task details are read only when stay_tt is 0; without stay_tt, mStayType stays 1
      // and the previous-task branch of tryReturnToPreviousTask cannot run.
      if (arguments.containsKey("stay_tt")) {
        mStayType = arguments.getInt("stay_tt");
        if (mStayType == 0) {
          mPreviousTaskId = arguments.getInt("previous_task_id");
          mPreviousTaskIntent = arguments.getString("previous_task_intent");
        }
      }
      if (arguments.getBoolean("view_comments", false)) {
        // Ids of the article and its attached comment, kept for a subclass that scrolls to the
        // comment.
        mGroupIdToView = getArticle().mGroupId;
        if (getArticle().mComment != null) {
          mCommentIdToView = getArticle().mComment.mId;
        }
      }
      ret = checkArguments(arguments);
    }
    return ret;
  }

  /**
   * Hook for subclasses to reject the bundle; a false result finishes the activity in onCreate.
   */
  protected boolean checkArguments(Bundle arguments) {
    return true;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (!mInitialized) {
      return null;
    }
    // A newly created view restarts first-resume handling, so page enter is logged again after a
    // view is recreated.
    mFirstResume = true;
    return createDetailView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result the social handler consumes defers an account refresh to the next resume; otherwise
    // request code 1003 goes to the comment helper.
    if (SocialResultHandler.handleActivityResult(requestCode, resultCode, data)) {
      mNeedRefreshAfterResult = true;
    } else {
      if (requestCode == 1003) {
        mDetailDelegate.onCommentResult();
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    if (mInitialized) {
      onStartHook();
    }
  }

  protected void onStartHook() {
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (mInitialized) {
      // Opens a stay-time interval that reportStayTime closes on pause.
      mResumeTime = System.currentTimeMillis();
      onVisibleRefresh(mFirstResume);
      mFirstResume = false;
    }
  }

  /**
   * On the first resume it logs the page show. On later resumes it removes any non-empty feed list
   * that buildRelatedFeed stored in slot 3 under this article's key when a related item was
   * opened. Every resume restarts the loader and impression tracker and refreshes the account if a
   * social result came in.
   */
  protected void onVisibleRefresh(boolean firstResume) {
    if (firstResume) {
      logDetailShow();
    } else if (!mAppSettings
        .getFeedList(3, getArticle().getItemKey())
        .items
        .isEmpty()) {
      mAppSettings.removeFeedList(3, getArticle().getItemKey());
    }
    if (mLoader != null) {
      mLoader.resume();
    }
    if (mNeedRefreshAfterResult) {
      SocialAccountManager.getInstance().refreshAccount(getActivity());
    }
    // Cleared on every resume, so one social result triggers at most one refresh.
    mNeedRefreshAfterResult = false;
    if (mImpressionTracker != null) {
      mImpressionTracker.resume();
    }
  }

  @Override
  public final void onPause() {
    if (!mInitialized) {
      super.onPause();
      return;
    }
    // Statistics are sent after the subclass saves its state: stay time first, then related-view
    // times, then impressions pause.
    mAppSettings.saveData();
    super.onPause();
    saveDetailState();
    reportStayTime();
    flushViewTimes();
    if (mImpressionTracker != null) {
      mImpressionTracker.pause();
    }
    onPauseHook();
  }

  private void onPauseHook() {
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (mInitialized) {
      if (mLoader != null) {
        // The loader pauses on stop and stops for good on destroy; onVisibleRefresh resumes it.
        mLoader.pause();
      }
      onStopHook();
    }
  }

  private void onStopHook() {
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (mInitialized) {
      if (mLoader != null) {
        mLoader.stop();
      }
      // Removes the listeners that onCreate added, under the same conditions.
      SubscribeManager.getInstance().removeListener(this);
      if (mCommentEnabled) {
        SocialAccountManager.getInstance().removeListener(this);
      }
      if (mImpressionTracker != null) {
        ImpressionManager.getInstance().unregister(mImpressionTracker.getImpressionKey());
      }
      onDestroyHook();
    }
  }

  private void onDestroyHook() {
  }

  @Override
  public void handleMsg(Message msg) {
    if (!isActive()) {
      return;
    }
    if (mDetailDelegate != null && mDetailDelegate.handleMessage(msg)) {
      return;
    }
    switch (msg.what) {
      case 10001:
        ToastUtil
            .show(IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_CommentPostOkay),
                com.ss.android.ad.R.string.toast_report_ok, 0);
        break;
      case 10002:
        ToastUtil
            .show(IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_CommentPostFail),
                com.ss.android.ad.R.string.toast_report_fail, 0);
        break;
    }
  }

  @Override
  public boolean handleBackPress() {
    // Primary back maps to type 1 and secondary back to type 4; an inactive fragment never
    // consumes either.
    return !isActive() ? false : onBackPressed(1);
  }

  @Override
  public boolean handleSecondaryBack() {
    return !isActive() ? false : handleBackAction(4);
  }

  /**
   * Types 1 and 2 both try to leave for the previous task; any other type is left unhandled and
   * returns false.
   */
  public boolean onBackPressed(int type) {
    boolean handled = false;
    switch (type) {
      case 1:
        handled = tryReturnToPreviousTask();
        break;
      case 2:
        handled = tryReturnToPreviousTask();
        break;
      default:
        break;
    }
    return handled;
  }

  /**
   * Same as onBackPressed, but for types 3 and 4.
   */
  public boolean handleBackAction(int type) {
    boolean handled = false;
    switch (type) {
      case 3:
        handled = tryReturnToPreviousTask();
        break;
      case 4:
        handled = tryReturnToPreviousTask();
        break;
      default:
        break;
    }
    return handled;
  }

  @Override
  public void showTitleBarActions() {
    if (isActive()) {
      showActionDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR);
    }
  }

  @Override
  public void onRepin(String viewSection) {
    if (isActive()) {
      onRepinAction(viewSection);
    }
  }

  @Override
  public void showBottomToolbarActions() {
    if (isActive()) {
      showActionDialog(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR);
    }
  }

  @Override
  public boolean isToolbarVisible() {
    // The ternary covers the whole conjunction, so the result is false whenever the fragment is
    // inactive or has no comment helper.
    return isActive() && (mDetailDelegate != null) ? mDetailDelegate.isToolbarVisible() : false;
  }

  @Override
  @Deprecated
  public void setDetailListener(DetailHost listener) {
  }

  /**
   * Returns null when the activity does not implement DetailHost; readArguments then fails, and
   * notifyHostArticle sends nothing.
   */
  protected DetailHost getDetailHost() {
    return (getActivity() instanceof DetailHost) ? (DetailHost) getActivity() : null;
  }

  @Override
  public void showToolbarAction(int index) {
    // Unlike showActionDialog, this path opens the dialog at an index and logs no view-section
    // event.
    showActionDialogAt(index, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON);
  }

  @Override
  public boolean handleToolbarBack() {
    // Toolbar back uses type 2, which onBackPressed handles the same way as type 1.
    return onBackPressed(2);
  }

  public Article getCurrentArticle() {
    return getArticle();
  }

  @Override
  public StatisticParams getSourceParam() {
    CommentSourceEvent source = new CommentSourceEvent();
    source.combineJsonObject(mDetailSource);
    return source;
  }

  /**
   * Starts from the current article's statistic parameters and adds the page's log-extra JSON only
   * when needLogExtra is true.
   */
  protected StatisticParams buildArticleParams(boolean needLogExtra) {
    ArticleParamsEvent articleParams = new ArticleParamsEvent();
    if (getArticle() != null) {
      articleParams.combineEvent(getArticle().getStatisticParams());
    } else {
      articleParams.mGroupId = String.valueOf(getArticle().mGroupId);
      articleParams.mItemId = String.valueOf(getArticle().mItemId);
      articleParams.mAggrType = getArticle().mAggrType;
    }

    if (needLogExtra) {
      articleParams.combineJsonObject(mLogExtra);
    }
    return articleParams;
  }

  @Override
  public StatisticParams buildShowParams(boolean forView) {
    StatisticEvent event;
    if (forView) {
      ViewEvent viewEvent = new ViewEvent();
      String actionposition = eventParamHelper.get(String.class, "action_position", 2);
      if (actionposition != null && actionposition.equals("detail_top")) {
        viewEvent.mView = "detail_top";
      } else if (actionposition != null && actionposition.equals("bottom_bar")) {
        viewEvent.mView = "bottom_bar";
      } else {
        viewEvent.mView = "Detail";
      }
      viewEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(true), true);
      event = viewEvent;
    } else {
      CommentSourceEvent commentSourceEvent = new CommentSourceEvent();
      commentSourceEvent.mSource = "Detail";
      commentSourceEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(true), false);
      event = commentSourceEvent;
    }
    return event;
  }

  @Override
  public void logEvent(StatisticEventBase event, Article article,
      Map<String, Object> extraParameters) {
    // Always merges this page's log extra.
    logEventWithExtras(event, extraParameters, null, true);
  }

  /**
   * Merges source, view and article params, then the extras map, then the detail-source JSON, then
   * the page log extra if requested, and reports the event in that order.
   */
  protected void logEventWithExtras(StatisticEventBase event,
      Map<String, Object> extraParameters, JSONObject detailSourceObject, boolean getLogExtra) {
    event.combineEvent(getSourceParam(), buildShowParams(true), buildArticleParams(false));
    event.combineMap(extraParameters);
    event.combineJsonObject(detailSourceObject);
    if (getLogExtra) {
      event.combineJsonObject(mLogExtra);
    }
    EventReporter.report(BaseApplication.getInstance(), event);
  }

  public int getArticleIndex() {
    Article article = getCurrentArticle();
    // Falls back to 0 when no article is bound.
    return article == null ? 0 : article.getIndex();
  }

  /**
   * Reports a related-article click and opens that article. Items without an article or with a
   * group id of 0 or less are ignored. A log-extra string that cannot be parsed as JSON throws
   * into the catch, so nothing is reported or opened.
   */
  protected void logRelatedClick(RelatedItem item, int position) {
    try {
      if (item.mArticle == null || item.mArticle.mGroupId <= 0) {
        return;
      }
      // stats
      Map<String, Object> extras = new HashMap<String, Object>();
      extras.put("View Section", "Related");
      extras.put("Group ID", String.valueOf(item.mArticle.mGroupId));
      extras.put("Item ID", String.valueOf(item.mArticle.mItemId));
      extras.put("Aggr Type", item.mArticle.mAggrType);

      JSONObject excludeLogExtra = new JSONObject(item.mArticle.mLogExtra);
      ResultEvent resultEvent = new ResultEvent();
      // The related item's own log extra replaces the page's log extra, so this page's values do
      // not go into the click event.
      logEventWithExtras(resultEvent, extras, excludeLogExtra, false);
      EventParams builder = new EventParams(eventParamHelper, getClass());
      EventParamUtils.putArticleParams(builder, item.mArticle);
      EventReporter.report(BaseApplication.getInstance(), resultEvent.toV3(builder));

      long groupId = item.mArticle.mGroupId;
      final long itemId = item.mArticle.mItemId;
      final int aggrType = item.mArticle.mAggrType;
      final int detailFlag = item.mArticle.mDetailType;
      CommentSourceEvent commentSourceEvent = new CommentSourceEvent();
      commentSourceEvent.combineEvent(buildShowParams(false));
      commentSourceEvent.mSourceSection = "Related";
      // Stores the related list in the feed-list slot before the new page opens; onVisibleRefresh
      // removes it when this page resumes again.
      final String feedParams = buildRelatedFeed(position);
      final Article article = getArticle();
      // The detail activity starts only when the comment-source observable emits a JSON object;
      // completion and errors are ignored.
      commentSourceEvent
          .getObservable()
          .a(rx.a.b.a_2.a())
          .a(new rx.d_2() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object value) {
              openRelated((JSONObject) value);
            }

            public void openRelated(JSONObject sourceParams) {
              NewDetailActivity.start(AbsDetailFragment.this, article, groupId, itemId, aggrType,
                  detailFlag,
                  item.mArticle.mLogExtra,
                  sourceParams.toString(), feedParams,
                  mCategory);
            }
          });
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  // Leaves the detail page for the app's launcher or for the task that opened it.
  @Override
  protected boolean tryReturnToPreviousTask() {
    // Acts only in single-id mode. With stay type other than 0 and this activity as task root, it
    // finishes and opens the launch intent for a fixed package with quick_launch set. With stay
    // type 0 it re-opens the saved previous-task intent only if the second-most-recent task has
    // the saved id. The result is true only when the activity was finished and another was
    // started; a missing intent, failed parse, unexported target or any exception all give false.
    boolean hitTerminalPoint = true;
    boolean handled = false;
    if (mViewSingleId) {
      boolean doFinish = false;
      if (mStayType == 0) {
        doFinish = true;
      }
      Intent intent = null;
      if (getActivity().isTaskRoot()
          && !doFinish) {
        intent = DialogUtils.getLaunchIntent(getContext(), "com.ss.android.article.topbuzzvideo.india");
      }

      if (intent != null) {
        getActivity().finish();
        intent.putExtra("quick_launch", true);
        startActivity(intent);

        handled = true;
      } else if (doFinish
          && mPreviousTaskId > 0
          && !StringUtils.isEmpty(mPreviousTaskIntent)) {
        hitTerminalPoint = false;
        handled = false;
        try {
          ActivityManager am = (ActivityManager) getContext().getSystemService(
              Context.ACTIVITY_SERVICE);
          List<ActivityManager.RecentTaskInfo> taskList =
              am.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
          ActivityManager.RecentTaskInfo taskInfo = null;
          if (taskList != null && taskList.size() > 1) {
            taskInfo = taskList.get(1);
          }
          if (taskInfo != null && taskInfo.id == mPreviousTaskId) {
            // The stored URI is parsed back into an Intent, its selector is removed and all
            // URI-permission grant flags are cleared before it is resolved.
            Intent previousIntent = Intent.parseUri(mPreviousTaskIntent, Intent.URI_INTENT_SCHEME);
            previousIntent.setSelector(null);
            previousIntent.setFlags(previousIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            ActivityInfo targetInfo =
                previousIntent.resolveActivityInfo(getContext().getPackageManager(), 0);
            // Launches only when the intent resolves to an activity marked exported.
            if (targetInfo != null && targetInfo.exported) {
              getActivity().finish();
              startActivity(previousIntent);
              hitTerminalPoint = true;
              handled = true;
            }
          }
        } catch (Exception e) {
        }
      }
    }
    return hitTerminalPoint && handled;
  }

  protected void reportStayTime() {
    // Closes the open interval, for example resumed at 10000 ms and paused at 14500 ms adds 4500;
    // the event carries 4.5 seconds, and both counters reset so a repeated pause reports nothing.
    if (mResumeTime > 0) {
      mStayDuration += System.currentTimeMillis() - mResumeTime;
      mResumeTime = 0;
    }
    if (mStayDuration > 0) {
      StayTimeEvent event = new StayTimeEvent();
      event.mStayTime = mStayDuration / 1000.0;
      logEventWithExtras(event, null, null, true);
      mStayDuration = 0;
    }
  }

  protected final Map<String, StayRecord> mViewTimeMap = new HashMap<>();
  protected final Map<String, Boolean> mReportedKeys = new HashMap<>();

  /**
   * An attach starts or restarts the clock for id, creating a record with the given data the first
   * time; a detach adds the elapsed time and keeps the longest single span. Example: attach at
   * 1000, detach at 3500, attach at 5000, detach at 6000 gives stay 3500 and max 2500. Data passed
   * on a later attach is not stored.
   */
  protected void trackViewTime(String id, Object data, boolean onViewAttachDetachToWindow) {
    if (onViewAttachDetachToWindow) {
      if (mViewTimeMap.containsKey(id)) {
        mViewTimeMap.get(id).mStartTime = System.currentTimeMillis();
      } else {
        StayRecord record = new StayRecord();
        record.mStartTime = System.currentTimeMillis();
        record.mStayTime = 0;
        record.mData = data;
        mViewTimeMap.put(id, record);
      }
    } else {
      if (mViewTimeMap.containsKey(id)) {
        StayRecord record = mViewTimeMap.get(id);
        record.mStayTime += (System.currentTimeMillis() - record.mStartTime);
        record.mMaxStayTime =
            Math.max(
                record.mMaxStayTime, System.currentTimeMillis() - record.mStartTime);
        // 0 marks the record as not visible, so reportViewTime adds no open interval for it.
        record.mStartTime = 0;
      }
    }
  }

  /**
   * Reports only ids that Article.isArticleKey accepts, then empties both maps, so each pause
   * starts a new tracking round.
   */
  protected void flushViewTimes() {
    if (mViewTimeMap.isEmpty()) {
      return;
    }
    for (String id : mViewTimeMap.keySet()) {
      if (Article.isArticleKey(id)) {
        reportViewTime(mViewTimeMap.get(id));
      }
    }
    mViewTimeMap.clear();
    mReportedKeys.clear();
  }

  private void reportViewTime(StayRecord record) {
    // Records still visible at flush time get their open interval closed here before reporting.
    if (record.mStartTime > 0) {
      record.mStayTime += System.currentTimeMillis() - record.mStartTime;
      record.mMaxStayTime = Math.max(record.mMaxStayTime,
          System.currentTimeMillis() - record.mStartTime);
      record.mStartTime = 0;
    }

    RelatedItem item = record.mData instanceof RelatedItem ? (RelatedItem) record.mData : null;
    // Only related items with positive stay time are reported; any exception while building the
    // events is swallowed.
    if (item == null || record.mStayTime <= 0) {
      return;
    }
    try {
      //send view stats
      RelatedStayEvent relatedStayEvent = new RelatedStayEvent();
      Map<String, Object> extraParams = new HashMap<>();
      // The legacy event carries seconds, while the duration event below takes the raw millisecond
      // totals.
      extraParams.put("Stay Time", record.mStayTime / 1000.0);
      extraParams.put("View Section", "Related");
      extraParams.put("Group ID", String.valueOf(item.mArticle.mGroupId));
      extraParams.put("Item ID", String.valueOf(item.mArticle.mItemId));
      extraParams.put("Aggr Type", item.mArticle.mAggrType);
      logEventWithExtras(relatedStayEvent, extraParams, new JSONObject(item.mArticle.mLogExtra), false);
      EventParams builder = new EventParams(eventParamHelper,
          RelatedArticleTarget.class);
      builder.put("enter_from", "click_related");
      EventParamUtils.putArticleParams(builder, item.mArticle);
      EventParamUtils.putParentArticleParams(builder, getArticle());

      StayDurationEvent stayDurationEvent = relatedStayEvent.toDurationEvent(builder);
      stayDurationEvent.mDuration = record.mStayTime;
      stayDurationEvent.mMaxDuration = record.mMaxStayTime;

      EventReporter.report(BaseApplication.getInstance(), stayDurationEvent);

    } catch (Exception e) {
    }
  }

  /**
   * Null articles and non-host activities are skipped.
   */
  void notifyHostArticle(Article article) {
    if (article != null) {
      DetailHost listener = getDetailHost();
      if (listener != null) {
        listener.onArticleChanged(article);
      }
    }
  }

  /**
   * Starts a background fetch only when the cached info for the group id is missing or more than
   * 600000 ms (ten minutes) old and the network is up; for example info fetched nine minutes
   * earlier is reused. A notification launch reports apn as its source.
   */
  protected void loadDetailData(Article article) {
    if (article == null) {
      return;
    }

    ArticleInfo info = mDetailCache.get(article.mGroupId);
    boolean needRefresh =
        info == null || System.currentTimeMillis() - info.mFetchTime > 600000;

    if (needRefresh && NetworkUtils.isNetworkAvailable(getContext())) {
      mLoader.loadData(article.getItemKey(), article,
          mFromNotification ? "apn" : mDetailSource, null);
    }
  }

  /**
   * Stamps the read time on the shared Article and hands it to the cache manager to persist.
   */
  protected void markRead(Article article) {
    if (article == null) {
      return;
    }
    article.mReadTimestamp = System.currentTimeMillis();
    CacheManager cacheManager = CacheManager.getInstance(getContext());
    if (cacheManager != null) {
      cacheManager.updateReadTimestamp(article);
    }
  }

  /**
   * Runs on the loader's background side; a null article or any throwable yields null, and
   * applyDetailData ignores a null result.
   */
  protected ArticleInfo fetchDetailData(String name, Article article, String from) {
    try {
      return article == null ? null
          : FeedDataFetcher.fetchArticleInfo(mCacheManager, article, 0, mCategory, 0, from, null);
    } catch (Throwable t) {
      return null;
    }
  }

  @Override
  public final void refreshDetail() {
    // Both refresh paths end in the comment helper; nothing happens while inactive.
    if (isActive()) {
      requestRefresh();
    }
  }

  protected void requestRefresh() {
    if (mDetailDelegate != null) {
      mDetailDelegate.refresh();
    }
  }

  @Override
  public final void onCommentPosted(CommentItem item) {
    if (isActive()) {
      // Delegated is true only when a pending comment was set before this post.
      onCommentSent(item, mPendingComment != null);
      mPendingComment = null;
    }
  }

  protected void onCommentSent(CommentItem item, boolean delegated) {

  }

  /**
   * Field initializers run in source order, so this callback exists before mLoader below is
   * constructed with it.
   */
  private final AsyncInfoLoader.AsyncInfoCallback<String, Article, String, Void, ArticleInfo> mLoadCallback =
      new AsyncInfoLoader.AsyncInfoCallback<String, Article, String, Void, ArticleInfo>() {

        @Override
        public ArticleInfo doInBackground(String key, Article article, String source) {
          return fetchDetailData(key, article, source);
        }

        @Override
        public void onLoaded(String key, Article article, String source, Void v, ArticleInfo result) {
          applyDetailData(result, article);
        }
      };
  private final AsyncInfoLoader<String, Article, String, Void, ArticleInfo>
      mLoader = new AsyncInfoLoader<>(4, 1, mLoadCallback);

  /**
   * Drops results for an inactive fragment, a null result, or an article other than the one bound
   * now, which is compared by identity. An accepted result is timestamped and cached, and its
   * changed fields are merged into the article.
   */
  private void applyDetailData(ArticleInfo result, Article article) {
    if (isActive()
        && article != null
        && article == getArticle()
        && result != null) {
      result.mFetchTime = System.currentTimeMillis();
      mDetailCache.put(result.mGroupId, result);

      boolean updated = false;
      // Negative counts in the result are treated as absent and leave the article's value
      // unchanged.
      if (result.mDiggCount >= 0
          && article.mDiggCount != result.mDiggCount) {
        article.mDiggCount = result.mDiggCount;
        updated = true;
      }
      if (result.mBuryCount >= 0
          && article.mBuryCount != result.mBuryCount) {
        article.mBuryCount = result.mBuryCount;
        updated = true;
      }
      result.mResetCount = -1;
      if (result.mLikeCount >= 0
          && article.mLikeCount != result.mLikeCount) {
        article.mLikeCount = result.mLikeCount;
        updated = true;
      }
      if (result.mRecommendCount >= 0
          && article.mRecommendCount != result.mRecommendCount) {
        article.mRecommendCount = result.mRecommendCount;
        updated = true;
      }
      if (result.mReadCount >= 0
          && article.mReadCount != result.mReadCount) {
        article.mReadCount = result.mReadCount;
        updated = true;
      }
      if (article.mUserDigg != result.mUserDigg) {
        article.mUserDigg = result.mUserDigg;
        updated = true;
      }
      if (article.mUserBury != result.mUserBury) {
        article.mUserBury = result.mUserBury;
        updated = true;
      }
      // Empty or unchanged strings are cleared to null in the result, so after merging, the result
      // holds only strings that really changed.
      if (!StringUtils.isEmpty(result.mShareUrl)
          && !result.mShareUrl.equals(article.mShareUrl)) {
        article.mShareUrl = result.mShareUrl;
        updated = true;
      } else {
        result.mShareUrl = null;
      }
      if (!StringUtils.isEmpty(result.mDisplayUrl)
          && !result.mDisplayUrl.equals(article.mDisplayUrl)) {
        article.mDisplayUrl = result.mDisplayUrl;
        updated = true;
      } else {
        result.mDisplayUrl = null;
      }
      if (!StringUtils.isEmpty(result.mDisplayTitle)
          && !result.mDisplayTitle.equals(article.mDisplayTitle)) {
        article.mDisplayTitle = result.mDisplayTitle;
        updated = true;
      } else {
        result.mDisplayTitle = null;
      }
      // Deletion zeroes the comment count but does not set updated, and a deleted result is never
      // persisted or rebound.
      if (result.mDeleted) {
        article.mDeleted = true;
        article.mCommentCount = 0;
      }
      if (result.mBanComment && !article.mBanComment) {
        article.mBanComment = true;
        updated = true;
      }
      if (!result.mBanComment && article.mBanComment) {
        article.mBanComment = false;
        updated = true;
      }
      if (result.mToolbarStyle != article.mToolbarStyle) {
        article.mToolbarStyle = result.mToolbarStyle;
        updated = true;
      }

      // Changes are written to the cache and the article is rebound only when something changed
      // and the article is not deleted.
      if (updated && !result.mDeleted) {
        // persist the updated info
        CacheManager.getInstance(getContext()).updateArticleInfo(result);
        // refresh bindings
        bindArticle(article, mDetailInfo);
      }

      // Stored and passed on even when nothing changed, so subclasses always see the latest fetch.
      mLastDetailData = result;
      onDetailApplied(result, updated);
    }
  }

  protected void onDetailApplied(ArticleInfo value, boolean updated) {
    mArticleFeedHelper.setArticleInfo(value);
    updateRelatedList(value);
  }

  /**
   * Three cases: a new non-empty list that differs replaces the current one; an empty or null
   * value clears a non-empty list; otherwise it returns without rebinding. bindRelatedItems runs
   * only after an actual change.
   */
  protected void updateRelatedList(ArticleInfo value) {
    if (value != null && !value.mRelatedItems.isEmpty()) {
      if (value.mRelatedItems.equals(mRelatedItems)) {
        return;
      }
      mRelatedItems.clear();
      mRelatedItems.addAll(value.mRelatedItems);
    } else if (!mRelatedItems.isEmpty()) {
      mRelatedItems.clear();
    } else {
      return;
    }
    bindRelatedItems(mRelatedItems);
  }

  /**
   * Turns the related items into feed entries, article items as article entries and special-type
   * items as type-5 entries, and stores them with the clicked position in feed-list slot 3 under
   * the current article's key. It returns that key, or null when there is no article, no related
   * items or a negative position.
   */
  private String buildRelatedFeed(int relatedPosition) {
    String key = null;
    if (getArticle() != null && !mRelatedItems.isEmpty() && relatedPosition >= 0) {
      key = getArticle().getItemKey();
      List<ArticleEntry> entries = new ArrayList<>();
      for (RelatedItem item : mRelatedItems) {
        ArticleEntry entry = null;
        if (item.hasArticle()) {
          entry = new ArticleEntry("", "", 0, item.mArticle);
        } else if (item.isSpecialType()) {
          entry = new ArticleEntry(5, "", "", 0);
        }
        if (entry != null) {
          entries.add(entry);
        }
      }
      FeedList pack = new FeedList();
      pack.items = entries;
      pack.position = relatedPosition;
      mAppSettings.putFeedList(pack, 3,
          key);
    }
    return key;
  }

  @Override
  public long getLoadDelay() {
    return 0;
  }

  protected Article getArticle() {
    return mArticle;
  }

  protected DetailInfo getDetailInfo() {
    return mDetailInfo;
  }

  protected ArticleInfo getLastDetailData() {
    return mLastDetailData;
  }

  protected boolean mNoHwAcceleration = false;
  protected boolean mFromNotification = false;
  protected boolean mJumpToComment = false;
  protected String mDetailSource = null;
  /**
   * Default 1 keeps the previous-task path off unless stay_tt set it to 0.
   */
  protected int mStayType = 1;
  // Misc
  protected int mPreviousTaskId = -1;
  protected String mPreviousTaskIntent = null;
  /**
   * Filled only by updateRelatedList; buildRelatedFeed reads it to build the feed handed to a
   * related page.
   */
  protected final List<RelatedItem> mRelatedItems = new ArrayList<>();

  /**
   * LinkedHashMap in access order, so get refreshes an entry and the least recently used one is
   * evicted.
   */
  public static class InfoLRUCache<T> extends LinkedHashMap<Long, T> {

    private static final long serialVersionUID = 6166255753998387313L;
    final int mMaxSize;

    InfoLRUCache(int maxSize, int initialSize) {
      // The third argument true selects access order rather than insertion order.
      super(initialSize, 0.75f, true);
      mMaxSize = maxSize;
      // Rejects a non-positive size after the map is built, so a bad size never yields a usable
      // cache.
      if (maxSize <= 0) {
        throw new IllegalArgumentException("maxSize <= 0");
      }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, T> eldest) {
      // Called after each insert; with maxSize 8 the ninth distinct key evicts the least recently
      // accessed entry.
      return size() > mMaxSize;
    }
  }

  /**
   * Millisecond timing for one tracked view; mStartTime 0 means it is not currently visible.
   */
  protected static class StayRecord {

    long mStayTime;
    long mMaxStayTime;
    long mStartTime;
    Object mData;
  }

  /**
   * Records viewSection as action_position, which later view events read, then lets LikeHelper act
   * on the current mUserDigg value. A true value sends like events, with like_by taken from the
   * event params, in both formats; false sends digg events.
   */
  public void onDiggAction(String viewSection) {
    Article article = getArticle();
    if (article != null) {
      eventParamHelper.put("action_position", viewSection);
      LikeHelper.onLikeChanged(article.mUserDigg, article);
      if (article.mUserDigg) {
        LikeEvent likeEvent = new LikeEvent();
        likeEvent.likeBy = eventParamHelper.get(String.class, "like_by", 2);
        logEventWithExtras(likeEvent, null, null, true);
        EventReporter
            .report(BaseApplication.getInstance(),
                likeEvent.toV3(eventParamHelper));
      } else {
        DiggEvent diggEvent = new DiggEvent();
        logEventWithExtras(diggEvent, null, null, true);
        EventReporter
            .report(BaseApplication.getInstance(),
                diggEvent.toV3(eventParamHelper));
      }
    }
  }

  private void onRepinAction(String viewSection) {
    Article article = getArticle();
    if (article != null) {
      // Toggles the favor state before logging, so logFavor receives the new state.
      article.mUserRepin = !article.mUserRepin;
      logFavor(article.mUserRepin, viewSection);
      int type;
      if (article.mUserRepin) {
        ToastUtil.show(
            IconFontHelper.getIconDrawable(getContext(), R.style.FontIcon_DonePopup),
            com.ss.android.ad.R.string.action_forall_saved, 0);
        article.mRepinCount++;
        type = 4;
        FavorHelper.onFavorChanged(true, getArticle());
      } else {
        article.mRepinCount--;
        // The count is clamped so repeated un-saves never drive it below 0.
        if (article.mRepinCount < 0) {
          article.mRepinCount = 0;
        }
        type = 5;
        FavorHelper.onFavorChanged(false, getArticle());
      }
      mAppSettings.setLastRepinTime(System.currentTimeMillis());
      List<RepinGroupHelper> dialogDataList = RepinGroupHelper.getRepinGroups();
      // Repin groups go with the save action type 4, passed as null when none exist; the unsave
      // action type 5 carries only the article.
      if (article.mUserRepin) {
        mBatchActionHelper.addAction(type, article,
            dialogDataList.isEmpty() ? null : dialogDataList);
      } else {
        mBatchActionHelper.addAction(type, article);
      }
    }
  }

  /**
   * Needs both a share helper and an article; the view-section event is logged only after the
   * dialog is requested.
   */
  private void showActionDialog(BaseDetailActionDialog.PagePosition pos) {
    Article article = getCurrentArticle();
    if (mShareDialogHelper != null && article != null) {
      mShareDialogHelper.showActionDialog(article, pos);
      logActionDialog(pos);
    }
  }

  private void showActionDialogAt(int index, BaseDetailActionDialog.PagePosition pos) {
    Article article = getCurrentArticle();
    if (mShareDialogHelper != null && article != null) {
      mShareDialogHelper.showActionDialog(article, index, pos);
    }
  }

  protected void logActionDialog(BaseDetailActionDialog.PagePosition pos) {
    ViewSectionEvent viewSectionEvent = new ViewSectionEvent();
    viewSectionEvent.mViewSection = pos.paraName;
    viewSectionEvent.setPositionParams(mShareDialogHelper.getPositionParams(pos));
    logEventWithExtras(viewSectionEvent, null, null, true);
  }

  /**
   * Sends the page-enter event in the legacy format and in the v3 format built from the fragment's
   * event params.
   */
  protected void logDetailShow() {
    PageEnterEvent pageEnterEvent = new PageEnterEvent();
    pageEnterEvent.mPosition = "detail";
    logEventWithExtras(pageEnterEvent, null, null, true);
    EventReporter.report(BaseApplication.getInstance(),
        pageEnterEvent.toV3(eventParamHelper));
  }

  /**
   * Reports favor or unfavor in both formats, adding favor_position to a copy of the event params
   * for the v3 event.
   */
  protected void logFavor(boolean add, String viewSection) {
    if (add) {
      FavorEvent favorEvent = new FavorEvent();
      favorEvent.mViewSection = viewSection;
      logEventWithExtras(favorEvent, null, null, true);
      EventParams builder = new EventParams(eventParamHelper, getClass());
      builder.put("favor_position", viewSection);
      EventReporter.report(getContext(), favorEvent.toV3(builder));
    } else {
      UnfavorEvent unfavorEvent = new UnfavorEvent();
      unfavorEvent.mViewSection = viewSection;
      logEventWithExtras(unfavorEvent, null, null, true);
      EventParams builder = new EventParams(eventParamHelper, getClass());
      builder.put("favor_position", viewSection);
      EventReporter.report(getContext(), unfavorEvent.toV3(builder));
    }
  }

  /**
   * Called from onCreateView only after arguments were read successfully.
   */
  protected abstract View createDetailView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState);

  /**
   * Receives the shared mRelatedItems list after each change made by updateRelatedList.
   */
  protected abstract void bindRelatedItems(List<RelatedItem> items);

  /**
   * Called from onPause before stay time and view times are reported.
   */
  protected abstract void saveDetailState();
}

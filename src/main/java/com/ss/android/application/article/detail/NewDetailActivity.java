/*
 * Shows one article's detail page. The intent names either a group/item id pair or a position in a
 * feed list held by AppData, and parseIntent resolves that into the article, its ids and a detail
 * type. DetailLoader then delivers local and remote data through onArticleLoaded and
 * onDetailLoaded, and a passing check leads to loadFragment, which places a GIF or full-screen
 * video fragment into the frame. From then on the activity relays title bar, toolbar, comment,
 * back and drag events to that fragment through the DetailPageCallback it holds, and it builds the
 * view and source statistics events.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.bus.ClickCellEvent;
import com.ss.android.application.app.bus.ClickPushArticleEvent;
import com.ss.android.application.app.bus.LargeImageDialogEvent;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.article.adsymphony.util.InterstitialAdHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.comment.commentdetail.CommentDetailNavigator;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.detail.holder.DetailHolderFlags;
import com.ss.android.application.article.detail.push.model.PushInfo;
import com.ss.android.application.article.detail.widget.DeleteView;
import com.ss.android.application.article.detail.widget.DetailRootView;
import com.ss.android.application.article.detail.widget.DetailStatusView;
import com.ss.android.application.article.detail.widget.DetailTitlebarView;
import com.ss.android.application.article.detail.widget.DetailToolbarView;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.largeimage.DraggableLargeImageHelper;
import com.ss.android.application.article.largeimage.LargeImageFragment;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.config.AppConfig;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.IntentHelper;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements several callback interfaces so the title bar, toolbar, status view, loader, comment
 * components and large-image drag helper can all report to it, and relays each of them on to the
 * current content fragment.
 */
public class NewDetailActivity extends AbsSlideBackActivity
    implements MainPageHost, CommentsChangeListener, DetailLoader.DetailLoadListener,
    DetailView, DetailStatusView.StatusViewCallback, DetailTitlebarView.TitlebarCallback,
    DetailToolbarView.ToolbarClickCallback, DraggableLargeImageHelper.DragListener {

  private static final String TAG = "NewDetailActivity";

  /**
   * The article being shown. It comes from the feed, from the article cache or from loaded detail
   * data, and it may stay null until onDetailLoaded adopts one.
   */
  private Article article;

  private String category;
  private long groupId;
  private long itemId;
  private int aggrType;
  /**
   * Detail types 5 and 6 both count as full-screen mode. adjustDetailType turns 5 into 6 when the
   * full-screen player cannot be shown.
   */
  private int detailType;
  /**
   * When true, the page was opened by ids alone, so loadContent always goes through the loader
   * instead of using a feed article directly.
   */
  private boolean viewSingleId;

  /**
   * The last DetailData passed to onDetailLoaded, returned to the content fragment by
   * getDetailData.
   */
  private DetailData feedResult;
  /**
   * The fragment now in the frame, seen through its callback interface. It stays null until
   * loadFragment runs, so each relay method checks it first.
   */
  private DetailPageCallback contentFragment;
  private DetailLoader presenter;
  /**
   * Taken from StartParamCache by group id during creation and handed to the fragment through
   * getPageListener.
   */
  private StartParamCache.StartParam startParam;
  /**
   * Caches the localized deleted-article title so markDeleted looks the string up only once.
   */
  private String deletedTitle;

  private PushInfo pushInfo = new PushInfo();
  /**
   * Created only for push launches. It is posted on the event bus when the user backs out of the
   * page.
   */
  private ClickPushArticleEvent enterEventRecord;

  private AppData appCore;

  private DetailToolbarView toolbarView;
  private DetailTitlebarView titlebarView;
  private View contentContainer;
  private DeleteView deleteView;
  private ArticleDetailStatusView statusView;
  private DetailRootView detailRootView;
  private View commentContainer;
  private final CommentDetailNavigator commentDetailHelper = new CommentDetailNavigator();

  /**
   * A JSON string from the intent. fillArticleFromExtras reads impression id and class fields from
   * it.
   */
  private String logExtra;
  protected String detailSource;
  /**
   * The requested target section. A value of "comment" opens the comment list once comments load,
   * and then the field is cleared.
   */
  protected String section;
  protected String channelCommentPosition;
  /**
   * Set by onCommentLoaded. Nothing shown in this class reads it.
   */
  protected boolean commentLoaded;
  protected boolean fromFeed = false;
  /**
   * Mirrors setCommentVisible. onMoreClick acts only while it is true.
   */
  private boolean barClickable;

  private View toolbarLayout;
  private View rootView;

  /**
   * Starts the detail page for a related article picked from a fragment. The intent always carries
   * list_type 3 and the related key, so parseIntent looks the article up in that related list. The
   * article argument is read for the related ids, so it must be non-null; a null fragment or
   * context makes the call do nothing.
   */
  public static void launch(final AbsFragment fragment, Article article, long groupId, long itemId,
      int aggrType, int detailType, String logExtra, String detailSource, String relatedKey,
      String category) {
    if (fragment == null || fragment.getContext() == null) {
      return;
    }
    Context context = fragment.getContext();

    Intent intent = new Intent(context, NewDetailActivity.class);
    intent.putExtra("group_id", groupId);
    intent.putExtra("item_id", itemId);
    intent.putExtra("aggr_type", aggrType);
    intent.putExtra("detail_type", detailType);

    intent.putExtra("related_key", relatedKey);
    intent.putExtra("list_type", 3);
    intent.putExtra("category", category);
    // Large-card detail types go to the video detail activity, which receives the same extras.
    if (CellRefListUtils.isLargeCardStyle(detailType)) {
      intent.setClass(context, NewVideoDetailActivity.class);
    }
    // Starting an activity from a context that is not an activity needs a new task.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (!StringUtils.isEmpty(logExtra)) {
      intent.putExtra("log_extra", logExtra);
    }
    if (!StringUtils.isEmpty(detailSource)) {
      intent.putExtra("detail_source", detailSource);
    }
    // The click_related source and both id pairs go into the bundle so the next page's event
    // parameters carry them.
    EventParams eventParams = new EventParams(fragment.getEventParamHelper(),
        NewDetailActivity.class);
    eventParams.putString("enter_from", "click_related");
    eventParams.putLong("group_id", groupId);
    eventParams.putLong("item_id", itemId);
    eventParams.putLong("related_group_id", article.mGroupId);
    eventParams.putLong("related_item_id", article.mItemId);
    Bundle params = eventParams.attachToBundle((Bundle) null);
    intent.putExtras(params);
    fragment.startActivity(intent);
  }

  /**
   * Runs before the layout is set. A failed parse finishes the activity, and onCreate then checks
   * isFinishing and stops. The event bus registration happens only after a successful parse.
   */
  private void onCreateHook() {
    Logger.debug("PushDetail", "performance: NewDetailActivity.onCreateHook");
    appCore = AppData.getInstance();
    if (!parseIntent()) {
      finish();
      return;
    }
    eventParamHelper.putString("double_click_position", "detail");
    EventBus.getDefault().register(this);
  }

  private int getDetailLayoutId() {
    return R.layout.new_detail_activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The intent is parsed before the layout is set; a rejected launch finishes without views.
    onCreateHook();
    if (isFinishing()) {
      return;
    }
    setContentView(getDetailLayoutId());
    onPostCreateHook();
  }

  /**
   * Binds views, sets the bars from the article if one was parsed, and starts loading. The views
   * must be bound before loadContent, because that method uses statusView and the loader calls
   * back into the views.
   */
  private void onPostCreateHook() {
    bindViews();
    // The loader is created here and not in the constructor. A failed parse never reaches this
    // line, so presenter stays null and the lifecycle methods check for that.
    startParam = StartParamCache.take(groupId);

    presenter = new DetailLoader(this, this);
    if (article != null) {
      // Inline video detail hides the title bar unless the video is a GIF. Web and transcoded
      // articles get toolbar style 0 and the article's own toolbar page type.
      if (article.isInlineVideoDetail() && !article.mVideo.isGif() && !article.mVideo.isGifVideo()) {
        setTitlebarVisible(false);
      } else if (article.isWebArticle() || article.isTranscodeArticle()) {
        toolbarView.setStyle(0);
        setPage(article.getToolbarStyle());
      }
    }

    // load
    loadContent();

    eventParamHelper.putString("comment_view_position", "comment_area");
    // The guide flag is a shared static, read from display settings the first time any detail page
    // needs it and then kept for later pages.
    if (DetailHolderFlags.showCommentGuide == null) {
      DetailHolderFlags.showCommentGuide = DisplaySettings.getInstance().shouldShowCommentGuide();
    }
    // While the comment guide is pending, the toolbar is forced hidden until setToolbarForced
    // reveals it.
    if (DetailHolderFlags.showCommentGuide) {
      toolbarView.setForcedVisibility(View.GONE);
    }
  }

  /**
   * Chooses between showing a feed article at once and asking the loader. Retry calls this again
   * after a load failure.
   */
  private void loadContent() {
    // A feed launch in full-screen mode already has everything the video fragment needs, so no
    // loading view is shown.
    if (!viewSingleId && isFullScreenMode()) {
      Logger.debug(TAG, "tryLoadContent, loadFragment directly");
      loadFragment(article);
    } else {
      Logger.debug(TAG, "tryLoadContent, show loading");
      statusView.showLoading();
      // With a feed article, the loader gets that article as both the local copy and the request
      // item. Otherwise a bare article is built from the ids, given the push info, and passed with
      // no local copy.
      if (!viewSingleId && article != null) {
        presenter.loadArticle(article.buildKey(), article, article);
      } else {
        String key = Article.getItemKey(groupId, itemId);
        Article basicArticle = new Article(groupId, itemId, aggrType);
        pushInfo.applyToArticle(basicArticle);
        presenter.loadArticle(key, null, basicArticle);
      }
    }
  }

  /**
   * Looks up and wires every view the activity drives. Both bars get this activity as their click
   * callback, and the toolbar starts unclickable until setCommentVisible enables it.
   */
  private void bindViews() {
    rootView = findViewById(R.id.root);
    toolbarView = (DetailToolbarView) findViewById(R.id.tool_bar);
    toolbarView.setClickCallback(this);
    toolbarView.setClickable(false);
    toolbarLayout = findViewById(R.id.tool_bar_layout);

    titlebarView = (DetailTitlebarView) findViewById(R.id.title_bar);
    titlebarView.setClickCallback(this);

    contentContainer = findViewById(R.id.content_container);

    deleteView = (DeleteView) findViewById(R.id.delete_layout);
    deleteView.hide();
    statusView = (ArticleDetailStatusView) findViewById(R.id.detail_error_view);
    statusView.setStatusViewCallback(this);
    statusView.hideAll();
    Logger.debug(TAG, "initViews, dismiss");
    detailRootView = (DetailRootView) findViewById(R.id.detail_root_view);
    // A root click is consumed when an open reply input is dismissed, or when the fragment's
    // comment dialog is showing. The || means the dismiss is tried first.
    detailRootView.setInterceptClickListener(new DetailRootView.InterceptClickListener() {
      @Override
      public boolean onClick(View v) {
        return commentDetailHelper.dismissReplyInput(getSupportFragmentManager())
            || (contentFragment != null && contentFragment.isCommentDialogShowing());
      }
    });
    commentContainer = findViewById(R.id.comment_detail_container);

    // Keeps the comment detail container visible exactly when a fragment sits in it, so popping
    // the last comment detail hides the container.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        if (getSupportFragmentManager().findFragmentById(R.id.comment_detail_container) == null) {
          commentContainer.setVisibility(View.GONE);
        } else {
          commentContainer.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Resolves the article and ids from the intent extras and returns false when the launch cannot
   * be served. By ids, group id must be positive; the cached article is looked up only when item
   * id is positive, so it can stay null and be loaded later. By list, the list type must be one of
   * twelve accepted values and the feed entry at the saved offset must hold an article.
   */
  boolean parseIntent() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }

    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return false;
    }

    // Push data is restored first so the later applyToArticle calls and isFromPush see it.
    pushInfo.restore(bundle);

    category = bundle.getString("category");
    String relatedKey = bundle.getString("related_key");
    if (bundle.containsKey("detail_source")) {
      detailSource = bundle.getString("detail_source");
    }
    logExtra = bundle.getString("log_extra");

    viewSingleId = bundle.getBoolean("view_single_id", false);

    if (viewSingleId) {
      groupId = bundle.getLong("group_id", 0);
      itemId = bundle.getLong("item_id", 0);
      aggrType = bundle.getInt("aggr_type", 0);
      if (groupId <= 0) {
        return false;
      }
      // A missing detail type defaults to 5, the fallback full-screen mode, before
      // adjustDetailType may lower it.
      detailType = bundle.getInt("detail_type", 5);
      adjustDetailType();
      String key = Article.getItemKey(groupId, itemId);
      if (itemId > 0) {
        article = appCore.getArticleFromCache(key);
        pushInfo.applyToArticle(article);
        EventParamUtils.addArticleInfo(eventParamHelper, article);
      }
    } else {
      int listType = bundle.getInt("list_type", 0);
      // Accepted list types are 1 to 9, 13, 15 and 16. Any other value rejects the launch.
      if (listType != 1 && listType != 2 &&
          listType != 3 &&
          listType != 5 &&
          listType != 6 &&
          listType != 7 &&
          listType != 9 &&
          listType != 8 &&
          listType != 4 &&
          listType != 13 &&
          listType != 16 &&
          listType != 15) {
        return false;
      }

      String feedKey = category;
      // List type 1 is keyed by category, so an empty category leaves nothing to look up.
      if (listType == 1 && StringUtils.isEmpty(category)) {
        return false;
      }
      // Related lists (type 3) are keyed by the related key and not by the category.
      if (listType == 3) {
        if (StringUtils.isEmpty(relatedKey)) {
          return false;
        }
        feedKey = relatedKey;
      }
      FeedLoadState feedInfo = appCore.getLocalFeedKey(listType, feedKey);
      if (feedInfo == null) {
        return false;
      }

      List<CellRef> feeds = feedInfo.articles;

      if (feeds == null || feeds.isEmpty()) {
        return false;
      }

      // The saved offset must index into the list. For example, with five cells an offset of 2
      // reads the third, while offset 5 or -1 reads nothing and the launch fails at the null
      // article check.
      if (feedInfo.offset >= 0 && feedInfo.offset < feeds.size()) {
        CellRef ref = feeds.get(feedInfo.offset);
        // Cell type 21 is a container whose shown child is chosen by displayFlag. That index is
        // used without a bounds check.
        if (ref.cellType == 21) {
          ref = ref.cellList.get(ref.displayFlag);
        }
        // Cell type 30 picks its child by displayMode, used only when it lies inside cellList.
        if (ref.cellType == 30
            && ref.cellList != null && ref.cellList.size() > ref.displayMode
            && ref.displayMode >= 0) {
          ref = ref.cellList.get(ref.displayMode);
        }
        // Only item cells that carry an article set the ids and detail type. Any other cell leaves
        // article null and the launch is rejected.
        if (ref != null && ref.isItemCell() && ref.article != null) {
          article = ref.article;
          EventParamUtils.addArticleInfo(eventParamHelper, article);
          groupId = article.mGroupId;
          itemId = article.mItemId;
          aggrType = article.mAggrType;
          detailType = article.mDetailType;
          adjustDetailType();
        }
      }

      if (article == null) {
        return false;
      }
    }
    if (pushInfo.isFromPush()) {
      enterEventRecord = new ClickPushArticleEvent(groupId, System.currentTimeMillis());
    }
    section = intent.getStringExtra("section");
    channelCommentPosition = intent.getStringExtra("channel_comment_position");
    // A global setting forces every detail page to open at the comments.
    if (SettingsManager.getInstance().getAlwaysJumpToComment()) {
      section = "comment";
    }
    fromFeed = intent.getBooleanExtra("from_feed", false);
    // Feed launches notify the interstitial ad helper that a detail page was entered.
    if (fromFeed) {
      InterstitialAdHelper.getInstance().onDetailEnter();
    }
    return true;
  }

  /**
   * Turns fallback mode 5 into native mode 6 when the device cannot show the full-screen player.
   * Both still count as full-screen mode, so only isFallbackMode changes.
   */
  private void adjustDetailType() {
    if (detailType == 5 && !VideoCenter
        .canShowFullscreenPlayer(this)) {
      detailType = 6;
    }
  }

  @Override
  public void onDetailLoaded(String key, Article article, DetailData data) {
    if (isPageDestroyed()) {
      return;
    }
    Logger.debug(TAG, "doOnDetailLoaded, detail loaded");
    onDetailLoaded(data);
  }

  @Override
  public void onArticleLoaded(Article localData, SpipeItem remoteData,
      final DetailData detailData) {
    // Both conditions must hold to drop the callback, so a page that is destroyed but not
    // finishing still goes on.
    if (isPageDestroyed() && isFinishing()) {
      return;
    }
    // A loaded detail marks the local article deleted, which replaces its title and clears its
    // abstract and comment count.
    if (detailData != null && detailData.isLoaded) {
      if (localData != null) {
        markDeleted(localData);
      }
    }
    if (!validateArticle(localData, detailData, false)
        || !NetworkUtils.isNetworkAvailable(this)) {
      Logger.debug(TAG, "doOnDetailLoaded, local loaded");
      onDetailLoaded(detailData);
    } else {
      presenter.preloadArticle(remoteData.buildKey(), localData, remoteData);
    }
  }

  /**
   * Returns true when the article is unusable, which is the opposite of what the name suggests;
   * callers negate it where needed. A transcoded article needs both the detail data's logExtra and
   * its url, type 1 needs a url, and type 0 needs logExtra; other types pass. Example: a
   * transcoded article with both missing ends with error url_null, because that check runs last.
   */
  private boolean validateArticle(Article article, DetailData detailData, boolean reportLogIfWrong) {

    String mode = null;
    String error = null;
    String url = null;
    String content = null;
    Article articleToCheck = article;
    if (detailData != null) {
      // With no article passed in, the article inside the detail data is checked instead.
      if (articleToCheck == null && detailData.article != null) {
        articleToCheck = detailData.article;
      }
      content = detailData.logExtra;
      if (articleToCheck != null) {
        url = articleToCheck.mArticleUrl;
      }
    }
    boolean isWrong = false;
    if (articleToCheck == null) {
      isWrong = true;
    } else if (articleToCheck.isTranscodeArticle()) {
      mode = "instant_web";
      if (StringUtils.isEmpty(content)) {
        error = "instant_content_null";
        isWrong = true;
      }
      if (StringUtils.isEmpty(url)) {
        error = "url_null";
        isWrong = true;
      }
    } else {
      if (articleToCheck.mArticleType == 1
          && StringUtils.isEmpty(url)) {
        mode = "web";
        error = "url_null";
        isWrong = true;
      } else if (articleToCheck.mArticleType == 0
          && StringUtils.isEmpty(content)) {
        mode = "instant";
        error = "instant_content_null";
        isWrong = true;
      }
    }

    // Only onDetailLoaded asks for reporting. The quiet check in onArticleLoaded sends nothing.
    if (reportLogIfWrong && articleToCheck != null && isWrong) {
      reportArticleLoadStatus(articleToCheck, mode, error);
    }
    return isWrong;
  }

  /**
   * Final handling of loaded data. It adopts the data's article when none is set yet, shows the
   * deleted view for loaded data, shows retry when the article fails the check, and otherwise
   * binds the bars and loads the content fragment.
   */
  void onDetailLoaded(final DetailData detailData) {
    Logger.debug(TAG, "doOnDetailLoaded");
    if (detailData != null) {
      feedResult = detailData;
      // get default article here
      if (article == null && detailData.article != null) {
        article = detailData.article;
        fillArticleFromExtras();
        pushInfo.applyToArticle(article);
        EventParamUtils.addArticleInfo(eventParamHelper, article);
      }
      if (article != null) {
        // Detail data is taken as the final word on detail type, replacing what parseIntent read.
        detailType = article.mDetailType;
        adjustDetailType();
      }
      if (article != null) {
        // Loaded data leads to the deleted state: the article is marked deleted, the delete view
        // with its back button is shown, the toolbar is hidden, and no fragment is loaded.
        if (detailData.isLoaded) {
          markDeleted(article);
          Logger.debug(TAG, "deleted, dismiss");
          statusView.hideAll();
          deleteView.show();
          deleteView.initBackButton();
          ViewUtils.setVisibilitySafely(toolbarLayout, View.GONE);
          return;
        }
      }
    }
    // Passing the check means article is non-null here. A null article with no detail article
    // fails the check, and a detail article was already adopted above.
    if (validateArticle(article, detailData, true)) {
      statusView.showRetry();
      Logger.debug(TAG, "showRetry");
      sendLoadFailedEvent();
    } else {
      statusView.hideAll();
      Logger.debug(TAG, "data loaded, dismiss");
      refreshHeaderViews(article);
      if (article.isInlineVideoDetail() && !article.mVideo.isGif() && !article.mVideo.isGifVideo()) {
        setTitlebarVisible(false);
      } else if (article.isWebArticle() || article.isTranscodeArticle()) {
        setPage(article.getToolbarStyle());
      }
      loadFragment(article);
    }
  }

  /**
   * Fills only those impression id and class fields that are still empty, reading them from the
   * logExtra JSON. optString yields an empty string for a missing key, and a parse failure leaves
   * the article unchanged.
   */
  private void fillArticleFromExtras() {
    if ((TextUtils.isEmpty(article.mImprId) || TextUtils.isEmpty(article.mArticleClass) || TextUtils
        .isEmpty(article.mArticleSubClass)) && !TextUtils.isEmpty(logExtra)) {
      try {
        JSONObject jsonObj = new JSONObject(logExtra);
        if (TextUtils.isEmpty(article.mImprId)) {
          article.mImprId = jsonObj.optString("impr_id");
        }
        if (TextUtils.isEmpty(article.mArticleClass)) {
          article.mArticleClass = jsonObj.optString("article_class");
        }
        if (TextUtils.isEmpty(article.mArticleSubClass)) {
          article.mArticleSubClass = jsonObj.optString("article_sub_class");
        }
      } catch (Exception ignored) {

      }
    }
  }

  /**
   * Reports that the retry view appeared. The event combines the detail source, the detail view
   * event, the article's statistics item, push info and the group id.
   */
  private void sendLoadFailedEvent() {
    AppEvents.ArticleDetailRetryShow retryShow = new AppEvents.ArticleDetailRetryShow();
    retryShow.combineJsonObject(detailSource);
    retryShow.combineEvent(buildViewEvent(true));
    retryShow.combineEvent(buildArticleEventParams());
    pushInfo.applyToStatistic(retryShow);
    Map<String, Object> extra = new HashMap<>();
    extra.put("Group ID", groupId);
    retryShow.combineMap(extra);
    EventReporter.reportEvent(retryShow);
  }

  /**
   * Uses the article's own statistics item when there is one. Otherwise it builds the item from
   * the raw ids, converting them to strings.
   */
  private AppLogEvent buildArticleEventParams() {
    AppEvents.AggrItemEvent itemParams = new AppEvents.AggrItemEvent();
    if (article != null) {
      itemParams.combineEvent(article.toStatItem());
    } else {
      itemParams.mGroupId = String.valueOf(groupId);
      itemParams.mItemId = String.valueOf(itemId);
      itemParams.mAggrType = aggrType;
    }
    return itemParams;
  }

  /**
   * Builds the article parameters either as a "Detail" view event (true) or as a "Detail" source
   * event (false). The boolean is also passed to the merge as its prefix flag.
   */
  public AppLogEvent buildViewEvent(boolean viewEvent) {
    if (viewEvent) {
      AppEvents.ViewParamsBridge viewParams = new AppEvents.ViewParamsBridge();
      viewParams.mView = "Detail";
      viewParams.mergeArticleParamsToViewWithPrefix(buildArticleEventParams(), true);
      return viewParams;
    } else {
      AppEvents.SourceParamsBridge viewParams = new AppEvents.SourceParamsBridge();
      viewParams.mSource = "Detail";
      viewParams.mergeArticleParamsToViewWithPrefix(buildArticleEventParams(), false);
      return viewParams;
    }
  }

  /**
   * Puts the content fragment into the frame and posts a click-cell event. A GIF article gets the
   * GIF fragment and a frame offset below the title bar, full-screen mode gets the video fragment
   * with the coordinator behavior cleared and the video toolbar style, and any other case finishes
   * the activity.
   */
  private void loadFragment(final Article article) {
    if (article == null) {
      return;
    }
    Logger.debug(TAG, "loadFragment");
    applyStatusBarColor(article);
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
    // An existing DetailPageCallback in the frame, for example one restored by the fragment
    // manager, is reused, and only a new fragment receives arguments.
    if (fragment == null || !(fragment instanceof DetailPageCallback)) {
      if (article.mVideo.isGif() || article.mVideo.isGifVideo()) {
        fragment = new GifDetailFragment();
        adjustFrameTopMargin();
      } else if (isFullScreenMode()) {
        fragment = VideoDetailFragment.newInstance(0, true);
        clearCoordinatorBehavior();
        toolbarView.setStyle(AppConfig.videoToolbarType);
      } else {
        finish();
        return;
      }
      Intent intent = getIntent();
      if (intent != null) {
        // A new fragment gets a copy of the intent extras with the activity's event parameters
        // attached, so it sees the same launch data.
        Bundle params = new Bundle(intent.getExtras());
        eventParamHelper.attachToBundle(params);
        fragment.setArguments(params);
      }
    }
    // Without the frame view the transaction has nowhere to go, so the page is closed.
    if (findViewById(R.id.frame) == null) {
      finish();
      return;
    }
    // The callback is set before the transaction is committed, so the fragment can reach this
    // activity as soon as it is attached.
    contentFragment = (DetailPageCallback) fragment;
    contentFragment.setDetailView(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.frame, fragment);
    transaction.commit();

    // The click-cell event carries the title, category, full-screen flag, GIF flag, the detail
    // view event and the detail source parameters.
    ClickCellEvent clickEvent = new ClickCellEvent();
    clickEvent.title = article.mTitle;
    clickEvent.category = category;
    clickEvent.fullScreen = isFullScreenMode();
    clickEvent.video = article.mVideo.isGif() || article.mVideo.isGifVideo();
    clickEvent.viewEvent = buildViewEvent(true);

    AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
    sourceEvent.combineJsonObject(detailSource);
    clickEvent.sourceParam = sourceEvent;
    EventBus.getDefault()
        .post(clickEvent);
  }

  /**
   * GIF articles get a white bar with the white-bar style and full-screen video gets black; every
   * other article gets white with the white-bar style. onLargeImageDialogEvent calls this to
   * restore the bar after a large image closes.
   */
  private void applyStatusBarColor(Article article) {
    if (article == null) {
      return;
    }
    if (article.mVideo.isGif() || article.mVideo.isGifVideo()) {
      setStatusBarColor(getResources().getColor(R.color.white));
      StatusBarUtils.applyWhiteStatusBar(this);
    } else if (isFullScreenMode()) {
      setStatusBarColor(getResources().getColor(R.color.black));
    } else if (article.getToolbarStyle() != 0) {
      setStatusBarColor(getResources().getColor(R.color.white));
      StatusBarUtils.applyWhiteStatusBar(this);
    } else {
      setStatusBarColor(getResources().getColor(R.color.white));
      StatusBarUtils.applyWhiteStatusBar(this);
    }
  }

  /**
   * Overwrites the article in place: flags it deleted, sets the localized deleted title, and
   * clears the abstract and comment count. Null is ignored.
   */
  void markDeleted(final Article localData) {
    if (localData != null) {
      localData.mDeleted = true;
      if (TextUtils.isEmpty(deletedTitle)) {
        deletedTitle = getString(R.string.info_article_deleted);
      }
      localData.mTitle = deletedTitle;
      localData.mAbstract = "";
      localData.mCommentCount = 0;
    }
  }

  /**
   * Binds both bars to the article and skips null.
   */
  private void refreshHeaderViews(Article article) {
    if (article == null) {
      return;
    }
    titlebarView.bindArticle(article);
    toolbarView.bindArticle(article);
  }

  /**
   * Detail type 6 is the native mode that adjustDetailType falls back to.
   */
  private boolean isNativeDetailMode() {
    return detailType == 6;
  }

  private boolean isFullScreenMode() {
    return isFallbackMode() || isNativeDetailMode();
  }

  private boolean isFallbackMode() {
    return detailType == 5;
  }

  /**
   * The loader is paused in both onPause and onStop and resumed here. presenter is null when
   * creation stopped early.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (presenter != null) {
      presenter.resumeLoad();
    }
    Logger.debug("PushDetail", "performance: NewDetailActivity.onResume");
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (presenter != null) {
      presenter.pauseLoad();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (presenter != null) {
      presenter.pauseLoad();
    }
  }

  /**
   * Title bar back: returns false when the fragment handled its own back task, and otherwise
   * finishes with RESULT_OK and returns true.
   */
  @Override
  public boolean onBackClick() {
    if (contentFragment != null) {
      if (contentFragment.handleBackTask()) {
        return false;
      }
    }

    finishWithResult();
    return true;
  }

  /**
   * Same as onBackClick, but asks the fragment's handleBackPressed instead of its back task.
   */
  @Override
  public boolean onCloseAllClick() {
    if (contentFragment != null) {
      if (contentFragment.handleBackPressed()) {
        return false;
      }
    }
    finishWithResult();
    return true;
  }

  /**
   * Sets RESULT_OK with an empty intent before finishing so the caller always gets a result.
   */
  private void finishWithResult() {
    setResult(RESULT_OK, new Intent());
    finish();
  }

  @Override
  public void onAddressEditClick() {
    if (contentFragment != null) {
      contentFragment.onAddressEditClick();
    }
  }

  @Override
  public void onSmartClick() {
    if (contentFragment != null) {
      contentFragment.onSmartClick();
    }
  }

  @Override
  public void onSourceClick() {
    if (contentFragment != null) {
      contentFragment.onSourceClick();
    }
  }

  /**
   * Both the toolbar digg button and other callers end up here. The source string names the entry
   * point, for example "bottom_bar".
   */
  public void forwardBarClick(String source) {
    if (contentFragment != null) {
      contentFragment.onDiggClick(source);
    }
  }

  @Override
  public void onTopicClick() {
    if (contentFragment != null) {
      contentFragment.onTopicClick();
    }
  }

  /**
   * Works only after setCommentVisible(true). The feed-more statistic is sent only when there is
   * an article.
   */
  @Override
  public void onMoreClick() {
    if (contentFragment != null && barClickable) {
      contentFragment.onMoreClick();
      if (article != null) {
        StatEventParams.FeedMoreClickEvent
            .sendFeedMoreClick(NewDetailActivity.class.getSimpleName(), article.mGroupId);
      }
    }
  }

  /**
   * Opens the comment entry unless the article bans comments, which shows a toast instead. Either
   * way, a pending comment guide is ended and the toolbar is shown after a delay.
   */
  @Override
  public void onWriteCommentClick() {
    if (contentFragment != null) {
      boolean isBanned = ((article != null) && article.mBanComment);
      if (!isBanned) {
        contentFragment.onCommentEntranceClick(channelCommentPosition);
      } else {
        ToastUtil.show(R.string.comment_banned, 0);
      }
      setToolbarForced(true);
    }
  }

  /**
   * The guide is ended without delay here, before the fragment opens the comment list.
   */
  @Override
  public void onCommentIconClick() {
    if (contentFragment != null) {
      setToolbarForced(false);
      contentFragment.onCommentIconClick(channelCommentPosition);
    }
  }

  @Override
  public void onFavorButtonClick(String currentFragTag) {
    if (contentFragment != null) {
      contentFragment.onRepinClick(currentFragTag);
    }
  }

  @Override
  public void onDigButtonClick() {
    forwardBarClick("bottom_bar");
  }

  @Override
  public void onShareClick() {
    if (contentFragment != null) {
      contentFragment.onShareClick();
    }
  }

  @Override
  public void onShareItemClick(int type) {
    if (contentFragment != null) {
      contentFragment.onShareItemClick(type);
    }
  }

  /**
   * Status view retry runs the same load path as creation. The status view shows loading again on
   * every path except a direct full-screen feed load.
   */
  @Override
  public void onRetry() {
    loadContent();
  }

  /**
   * Returns {x, y, height} of the title bar on screen, or all zeros when it is not visible.
   */
  @Override
  public int[] getTitlebarLocation() {
    int y;
    if (titlebarView.getVisibility() != View.VISIBLE) {
      return new int[]{0, 0, 0};
    }
    int[] xy = new int[2];
    titlebarView.getLocationOnScreen(xy);
    y = xy[1];
    return new int[]{xy[0], y, titlebarView.getHeight()};
  }

  /**
   * Same {x, y, height} layout as getTitlebarLocation, taken from the bottom toolbar.
   */
  @Override
  public int[] getToolbarLocation() {
    int y;
    if (toolbarView.getVisibility() != View.VISIBLE) {
      return new int[]{0, 0, 0};
    }
    int[] xy = new int[2];
    toolbarView.getLocationOnScreen(xy);
    y = xy[1];
    return new int[]{xy[0], y, toolbarView.getHeight()};
  }

  /**
   * Handles back in this order: a playing video, an open large image, the fragment back stack,
   * then the push record and the content fragment. Each of the first three handles back alone and
   * returns.
   */
  @Override
  public void onBackPressed() {
    if (VideoDetailFragment.class.isInstance(contentFragment)
        && ((VideoDetailFragment) contentFragment).isVideoPlaying()) {
      ((VideoDetailFragment) contentFragment).onBackPressed();
      return;
    }
    if (LargeImageFragment.dismissExisting(getSupportFragmentManager())) {
      return;
    }
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
      return;
    }
    // Push launches post the click record when the page is left, using the time stored at parse.
    if (pushInfo.isFromPush()) {
      EventBus.getDefault().post(enterEventRecord);
    }
    // With no usable fragment the exit may go to the launcher activity. Otherwise the fragment
    // gets first say, and the activity finishes with a result only when the fragment did not
    // handle it.
    if (contentFragment == null ||
        (contentFragment instanceof Fragment && !((Fragment) contentFragment).isAdded())) {
      exitToLaunchActivity();
    } else {
      if (!contentFragment.handleBackTask()) {
        finishWithResult();
      }
    }
  }

  /**
   * Ends the one-time comment guide: clears the shared flag, saves that the guide was shown, and
   * reveals the toolbar, either at once or 500 ms later. It does nothing once the guide has ended.
   */
  private void setToolbarForced(boolean delayed) {
    if (DetailHolderFlags.showCommentGuide && toolbarView != null) {
      DetailHolderFlags.showCommentGuide = false;
      DisplaySettings.getInstance().hasShownCommentGuide.set(true);
      if (delayed) {
        toolbarView.postDelayed(new Runnable() {
          @Override
          public void run() {
            toolbarView.setForcedVisibility(View.VISIBLE);
          }
        }, 500);
      } else {
        toolbarView.setForcedVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * When this page is the task's root, the app's launch intent is started with quick_launch after
   * finishing, so backing out does not leave the app. Otherwise it only finishes with a result.
   */
  private void exitToLaunchActivity() {
    Intent intent = null;
    if (isTaskRoot()) {
      intent = IntentHelper.createLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
    }

    if (intent != null) {
      finishWithResult();
      intent.putExtra("quick_launch", true);
      startActivity(intent);
    } else {
      finishWithResult();
    }
  }

  @Override
  public Article getCurrentArticle() {
    return article;
  }

  /**
   * The page holds a single article, so the same article is returned for any position.
   */
  @Override
  public Article getArticleAt(int position) {
    return article;
  }

  @Override
  public DetailData getDetailData() {
    return feedResult;
  }

  /**
   * Removes the content fragment and switches to the deleted layout: resets the content top
   * margin, shows the delete view, and hides both bars. Nothing happens when the frame is empty.
   */
  @Override
  public void refreshView() {
    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction()
          .remove(fragment)
          .commit();
      updateToolbarMargin(false);
      deleteView.show();
      deleteView.initBackButton();
      ViewUtils.setVisibilitySafely(titlebarView, View.GONE);
      ViewUtils.setVisibilitySafely(toolbarLayout, View.GONE);
    }
  }

  @Override
  public void onDetailStart() {
    Logger.debug(TAG, "onDismissLoadingView, dismiss");
    statusView.hideAll();
  }

  @Override
  public void setToolbarVisible(boolean visible) {
    ViewUtils.setVisibilitySafely(toolbarLayout, visible ? View.VISIBLE : View.GONE);
  }

  public void setTitlebarVisible(boolean visible) {
    ViewUtils.setVisibilitySafely(titlebarView, visible ? View.VISIBLE : View.GONE);
  }

  private void clearCoordinatorBehavior() {
    if (contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams()).setBehavior(null);
    }
  }

  /**
   * Clears the content view's coordinator behavior and sets its top margin. With clear true the
   * title bar height is added, for example a top margin of 0 and a 48 px bar gives 48. With false
   * the top margin becomes 0. It is skipped when isCommentShown returns true.
   */
  private void updateToolbarMargin(boolean clear) {
    if (isCommentShown()) {
      return;
    }
    if (contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
      CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams();
      lp.setBehavior(null);
      if (clear) {
        int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        lp.setMargins(lp.leftMargin, lp.topMargin + toolbarHeight, lp.rightMargin,
            lp.bottomMargin);
      } else {
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
      }
    }
  }

  @Override
  public void setArticle(final Article localData) {
    refreshHeaderViews(localData);
  }

  @Override
  public void setPage(int page) {
    toolbarView.setToolbarType(page);
  }

  @Override
  public StartParamCache.StartParam getPageListener() {
    return startParam;
  }

  @Override
  public void onCommentLoaded() {
    Logger.debug("DetailSection", "onCommentLoaded");
    commentLoaded = true;
    scrollToCommentIfNeeded();
  }

  /**
   * Comment visibility also gates toolbar clicks and the more button.
   */
  @Override
  public void setCommentVisible(boolean isVisible) {
    if (toolbarView != null) {
      toolbarView.setClickable(isVisible);
    }
    barClickable = isVisible;
  }

  @Override
  public void showLoading() {
    statusView.showLoading();
  }

  @Override
  public void setLoading(boolean isLoading) {
    if (isLoading) {
      statusView.showLoading();
    } else {
      statusView.hideAll();
    }
  }

  @Override
  public void hideLoading() {
    statusView.hideAll();
  }

  /**
   * Shows the comment detail container below the given anchor and opens the comment detail there.
   * params must be non-null, since its enter_from value is copied into the activity's event
   * parameters first.
   */
  @Override
  public void openCommentDetail(
      Article article,
      CommentItem root,
      ArrayList<CommentItem> replies,
      boolean showInput,
      int anchorY,
      CommentPostController.CommentItemProvider provider,
      SourceParamProvider sourceParamProvider,
      String loadMoreUrl,
      CommentStayTracker stayTracker,
      EventParams params) {
    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) commentContainer.getLayoutParams();
    commentContainer.setVisibility(View.VISIBLE);
    lp.topMargin = anchorY;
    eventParamHelper.putString("enter_from", params.getString("enter_from"));
    CommentDetailNavigator
        .openDetail(root, replies, article, sourceParamProvider, loadMoreUrl, showInput,
            getSupportFragmentManager(), R.id.comment_detail_container, -1,
            eventParamHelper, stayTracker, this);
  }

  /**
   * The container is shown only when asked and a comment detail fragment actually sits in it.
   */
  @Override
  public void setInputVisible(boolean visible) {
    visible = visible & (getSupportFragmentManager().findFragmentById(R.id.comment_detail_container) != null);
    commentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Entering or leaving full screen first dismisses any reply input, then hides the toolbar in
   * full screen and shows it otherwise.
   */
  @Override
  public void setFullscreenState(boolean fullScreen) {
    commentDetailHelper.dismissReplyInput(getSupportFragmentManager());
    ViewUtils.setVisibilitySafely(toolbarLayout, fullScreen ? View.GONE : View.VISIBLE);
  }

  /**
   * Results go first to the comment detail helper and then to the content fragment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.e(getClass().getSimpleName(), "onActivityResult()    NewDetailActivity");
    super.onActivityResult(requestCode, resultCode, data);
    commentDetailHelper.dispatchActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
    if (contentFragment != null) {
      contentFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * True on API 21 and later when the auto-fold title bar setting is on. updateToolbarMargin uses
   * it to leave the margins alone.
   */
  @Override
  public boolean isCommentShown() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && DisplaySettings.getInstance().detailTitleBarAutoFold.isEnabled();
  }

  /**
   * Hands changed comments to the fragment as a fake activity result with request code 255 and
   * RESULT_OK. The comment list goes under ext_comments and the reply list under
   * ext_comments_deleted.
   */
  @Override
  public void onCommentsChange(CommentLists comments) {
    if (comments != null && contentFragment != null) {
      Intent data = new Intent();
      data.putParcelableArrayListExtra("ext_comments", comments.commentList);
      data.putParcelableArrayListExtra("ext_comments_deleted", comments.replyList);
      contentFragment.onActivityResult(255, Activity.RESULT_OK,
          data);
    }
  }

  /**
   * Fades the bars by the drag alpha. For example, alpha 0.5 sets the background drawable to 127.
   */
  @Override
  public void onDragAlphaChanged(float alpha) {
    toolbarLayout.setAlpha(alpha);
    toolbarView.setAlpha(alpha);
    titlebarView.setAlpha(alpha);
    // The window background fades with the bars, so the drag shows what lies beneath.
    if (getWindow().getDecorView().getBackground() != null) {
      getWindow().getDecorView().getBackground().setAlpha((int) (alpha * 255));
    }
  }

  @Override
  public void onDragClosed() {
    if (!isFinishing() && !isPageDestroyed()) {
      // The slide-back exit; super skips the result that a slide back in this class sets.
      super.finishSlide();
    }
  }

  /**
   * Reopening after a drag restores full opacity.
   */
  @Override
  public void onDragOpened() {
    onDragAlphaChanged(1f);
  }

  /**
   * Cancels any loading still running and leaves the event bus.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.cancelLoad();
    }
    EventBus.getDefault().unregister(this);
  }

  public DetailToolbarView getToolbarView() {
    return toolbarView;
  }

  /**
   * While the comment guide is still pending, the toolbar state is reset 10 ms later.
   */
  @Override
  public void updateToolbar() {
    if (DetailHolderFlags.showCommentGuide && toolbarView != null) {
      toolbarView.postDelayed(new Runnable() {
        @Override
        public void run() {
          toolbarView.resetState();
        }
      }, 10);
    }
  }

  /**
   * Stores the digg state on the article and rebinds the toolbar to show it.
   */
  @Override
  public void updateDigg(boolean digged) {
    if (article != null) {
      article.mUserDigg = digged;
      toolbarView.bindArticle(article);
    }
  }

  /**
   * Acts only when this page is the current activity and a video is full screen. The video stops
   * while the share dialog shows, and restarts on dismiss unless a resume is already pending.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShareDialogShoworDismiss(ShareDialogEvent event) {
    if (AppData.getInstance().getCurrentActivity() != this) return;
    if (VideoCenter.getInstance().isFullscreen()) {
      StatusBarUtils.setLightStatusBar(this, false);
      if (event.isShowing) {
        VideoCenter.getInstance().onStop();
      } else if (!VideoCenter.getInstance().getResumePending()) {
        VideoCenter.getInstance().onStart();
      }
    }
  }

  /**
   * After the video comment panel closes, the bars are rebound to the request's article; in full
   * screen the player is rebound too and playback restarts.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoCommentCloseEvent(ArticleVideoRequest request) {
    refreshHeaderViews(request.article);
    VideoPlayerView player = VideoCenter.getInstance().getRenderView();
    if (player != null
        && VideoCenter.getInstance().isFullscreen()) {
      player.bindArticle(request.article);
    }
    if (VideoCenter.getInstance().isFullscreen()) {
      VideoCenter.getInstance().onStart();
      StatusBarUtils.setLightStatusBar(this, false);
    }
  }

  /**
   * While a large image shows, the status bar takes a fixed color and dark style. On close it goes
   * back to the article's color, or to the default without an article.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLargeImageDialogEvent(LargeImageDialogEvent event) {
    if (event != null) {
      if (event.show) {
        setStatusBarColor(getResources().getColor(R.color.status_bar_color_s3));
        StatusBarUtils.setDarkStatusBar(this);
      } else {
        if (article != null) {
          applyStatusBarColor(article);
        } else {
          statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_default);
        }
      }
    }
  }

  // The detail page holds no feed of its own.
  @Override
  public boolean isFeedActive() {
    return false;
  }

  @Override
  public boolean canHandleFeed(FeedListCallback callback) {
    return false;
  }

  @Override
  public void onFeedSelected(FeedListCallback callback) {
  }

  @Override
  public void onCommentClicked(CommentItem comment) {
    if (contentFragment instanceof CommentItemListener) {
      ((CommentItemListener) contentFragment).onCommentClicked(comment);
    }
  }

  @Override
  public void onDataChanged() {
    if (contentFragment instanceof CommentItemListener) {
      ((CommentItemListener) contentFragment).onDataChanged();
    }
  }

  @Override
  public AppLogEvent getSourceParam() {
    return buildViewEvent(false);
  }

  @Override
  public AppLogEvent getStatParam(boolean view) {
    return buildViewEvent(view);
  }

  @Override
  public Fragment getCurrentFragment() {
    if (contentFragment instanceof Fragment) {
      return (Fragment) contentFragment;
    }
    return null;
  }

  @Override
  public ViewGroup getContainer() {
    return (ViewGroup) rootView;
  }

  /**
   * Looks a value up at scope 2 in this activity's event parameters first, then in the given
   * parameters, returning null when neither has it.
   */
  @Override
  public <T> T getExtra(EventParams eventParams, Class<T> clazz, String key) {
    T value = null;
    if (this.eventParamHelper != null) {
      value = this.eventParamHelper.getParamScoped(clazz, key, 2);
    }
    if (value == null && eventParams != null) {
      value = eventParams.getParamScoped(clazz, key, 2);
    }
    return value;
  }

  /**
   * Slide-back exit that sets RESULT_OK before the base class finishes.
   */
  @Override
  public void finishSlide() {
    setResult(RESULT_OK, new Intent());
    super.finishSlide();
  }

  /**
   * Sends the detail mode and error chosen by validateArticle, along with the article's class
   * fields.
   */
  private void reportArticleLoadStatus(Article articleToCheck, String mode, String error) {
    StatEventParams.GoDetailRetryEvent retryEvent = new StatEventParams.GoDetailRetryEvent();
    retryEvent.mArticleClass = articleToCheck.mArticleClass;
    retryEvent.mArticleSubClass = articleToCheck.mArticleSubClass;
    retryEvent.mDetailMode = mode;
    retryEvent.mErrorMsg = error;
    EventReporter.reportEvent(retryEvent);
  }

  /**
   * Moves the frame down by the title bar height so GIF content starts below the bar. It does
   * nothing when the frame view is missing.
   */
  private void adjustFrameTopMargin() {
    int titleBarHeight = getResources()
        .getDimensionPixelSize(R.dimen.venus_title_bar_height);
    View frame = findViewById(R.id.frame);
    if (frame == null) {
      return;
    }
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
    params.topMargin = titleBarHeight;
    frame.setLayoutParams(params);
  }

  /**
   * Opens the comment list 800 ms after comments load when the requested section is "comment", but
   * only if the page is still resumed then. Clearing section makes this happen at most once per
   * launch.
   */
  private void scrollToCommentIfNeeded() {
    if (!TextUtils.isEmpty(section)) {
      switch (section) {
        case "comment": {
          contentContainer
              .postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (isResumed2()) {
                    onCommentIconClick();
                  }
                }
              }, 800);
        }
        break;
        default:
          break;
      }
      section = null;
    }
  }

  public void onToolbarExtraClick() {
  }

  public void onImmersiveModeChanged(boolean enabled) {
  }
}

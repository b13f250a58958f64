/*
 * Shows one feed channel as a recycler list and keeps it filled by building ArticleQuery objects,
 * running them through ArticleQueryThread or a prefetched result, and merging the replies into
 * itemList and loadState. Lifecycle and visibility hooks (setupFeedListeners, handleResume,
 * onRefresh, onSelected, pull to refresh) set a refresh type and call queryData. onResult merges
 * and sorts the data, saves it to AppData, and then either starts another auto refresh or shows
 * the refresh tip. The fields isLoading, isLoadingMore, isPullingToRefresh and requestCount are
 * shared by these paths and decide whether a new request may start and whether a reply still
 * applies. The fragment also writes the list and clicked offset to AppData before opening detail,
 * profile or comment pages, restores from it on return, reports refresh timing and events, and
 * reacts to EventBus download and push events.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.init.FeedViewPreloader;
import com.ss.android.application.app.core.init.HomeShowConfig;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.bytedance.article.common.fps.FpsMonitor;
import com.ss.android.application.app.core.model.SessionState;
import com.ss.android.application.app.bus.BlinkBottomTabIconEvent;
import com.ss.android.application.app.bus.ClickPushArticleEvent;
import com.ss.android.application.app.bus.PullToRefreshEvent;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.guide.AutoHideTip;
import com.ss.android.application.app.guide.DiscoverTipManager;
import com.ss.android.application.app.mainpage.FeedPageCallback;
import com.ss.android.application.app.mainpage.MainPageFragment;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.mainpage.VideoFragment;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.playicon.PlayIconBinder;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.adsymphony.util.InterstitialAdHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefComparator;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.CategorySelectListener;
import com.ss.android.application.article.category.SubCategoryPresenter;
import com.ss.android.application.article.category.model.CategoryPlaceholderB;
import com.ss.android.application.article.comment.CommentFactory;
import com.ss.android.application.article.detail.DetailFlag;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.dislike.ui.ArticleDislikeDialog;
import com.ss.android.application.article.favor.FavoriteState;
import com.ss.android.application.article.feed.card.FeedAdCard;
import com.ss.android.application.article.feed.card.FeedCardViewHolder;
import com.ss.android.application.article.feed.model.IntStringPair;
import com.ss.android.application.article.feed.model.Placeholder;
import com.ss.android.application.article.feed.prefetch.FeedPrefetcher;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.application.article.video.model.VideoExtra;
import com.ss.android.application.article.video.model.VideoStatEvent;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkMonitor;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.page.AbsDialogFragment;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.subscriber.EmptySubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Registrations are paired across the lifecycle. The CategoryManager listener is added in onCreate
 * (except for category "72") and removed in onDestroy. The subscription listener is added in
 * onCreateView and removed in onDestroyView. EventBus is registered in onCreateView and
 * unregistered in onDestroy.
 */
public class ArticleFeedFragment extends ArticleListFragment implements
    CategoryManager.CategoryListener, CategorySelectListener, FeedCallback,
    FeedListCallback, AbsSubscribeManager.OnSubscribeChangedListener {

  /**
   * Created in onCreate with this fragment as its target. ArticleQueryThread posts results to it,
   * and queryData posts message 10 carrying the query when delivering a prefetched result directly
   * overflows the stack.
   */
  protected FeedHandler presenter;

  /**
   * reportLoadDuration drops any measured load longer than this (23,000 ms), as well as a duration
   * of exactly zero.
   */
  private static final long MAX_LOAD_DURATION = TimeUnit.SECONDS.toMillis(23L);

  // Set when a subscription changes while the page is paused, so the list is reloaded on resume
  private boolean subscriptionChanged = false;

  /**
   * Holds the query of the very first stream request, captured only while the isFirstStreamRequest
   * setting is still true; getLastResponse exposes it.
   */
  private ArticleQuery lastResponse;
  private FeedPageCallback pageCallback;

  /**
   * Supplies the channel name and type used in requests and cache keys. Without it, getChannelName
   * falls back to "General" and getChannelType to 0.
   */
  private FeedSourceInfo categoryProvider;

  /**
   * Set by onSelected before reloading. Together with categoryChangedFlag it lets onResult put an
   * empty result into the adapter once after a sub category switch, after which both flags are
   * cleared.
   */
  private boolean subCategoryReloadPending = false;
  private boolean categoryChangedFlag = false;

  /**
   * A weak reference, so the running thread is not kept alive by the fragment. cancelLoadTask
   * cancels the thread if it still exists and then clears this reference.
   */
  private WeakReference<ArticleQueryThread> loadTask = null;

  /**
   * Incremented for each request and copied into the query as its reqId. onResult ignores any
   * reply whose reqId differs, so only the newest request changes the list.
   */
  protected int requestCount = 0;
  /**
   * Records the refresh type a request started with, because queryData resets the shared refresh
   * type to 0 right after reading it.
   */
  protected int lastRequestType;

  /**
   * Read from the "do_not_use_memory_cache" argument. When true, preloadVideos never restores the
   * list from AppData, so every load goes through queryData.
   */
  private boolean skipMemoryCache = false;
  /**
   * Set again by setupFeedListeners. The next handleResume then allows an auto refresh only if the
   * list already has items, and clears this flag.
   */
  private boolean firstResume = true;
  /**
   * Makes only the first handleResume schedule the delayed impression pass.
   */
  private boolean firstResumePending = true;
  /**
   * Makes bindListExtras add the footer header only once per list. onStop clears it so the header
   * is bound again after the fragment is restarted.
   */
  private boolean listLoaded;
  /**
   * Becomes true once the list has been filled from the memory cache or a local fetch. It stops
   * queryData from using smart loading or refresh type 9, and turns on the refresh spinner for
   * later refreshes.
   */
  private boolean loadedFromCache;
  /**
   * Consumed by the next queryData call, which copies it into query.forceRefreshAfterLocalLoaded
   * and clears it. A local result then triggers a network refresh.
   */
  private boolean needRefreshOnResume;
  /**
   * The account subscription stamp last seen by hasNewStamp. The value -1 means the last check
   * found no logged in user.
   */
  private long lastSubscriptionStamp = -1L;
  /**
   * Chooses which static preloaded list view getPreloadedView may claim: 0 for ViewPreloader and 1
   * for FeedViewPreloader. Any other value claims none.
   */
  public int cacheType;

  /**
   * Set when a detail page opened with request code 110 returns RESULT_OK. The next handleResume
   * then restores the list from AppData and clears the flag.
   */
  protected boolean returnedFromDetail = false;
  /**
   * While true, handleResume takes categoryTag from the selected category and skips both auto
   * refresh and the empty list load. handleResume clears it.
   */
  protected boolean categoryChanged = false;

  /**
   * Collects refresh timing: startTime when a refresh is reported or started, endTime when
   * onResult arrives, and costTime when new data is shown. reportLoadDuration turns these into
   * durations.
   */
  private StatEventParams.RefreshResultEvent.RefreshTiming loadTimer = new StatEventParams.RefreshResultEvent.RefreshTiming();

  /**
   * Created only by initRefreshTip. While it is null, every tip method returns early and
   * changeState ignores state 100.
   */
  private AutoHideTip refreshTipGuide;
  private VideoFragment.OffsetListener tipOffsetListener;

  /**
   * Created only when a context exists. It is started on scroll and stopped when scrolling goes
   * idle.
   */
  private FpsMonitor feedTracker;
  /**
   * The sticky push click event waiting to be attached to the next query. queryData hands it on
   * once and then clears it.
   */
  private ClickPushArticleEvent pendingPushArticle;
  /**
   * The comment page opened by onCommentRequested. bindAd and onCommentError remove it through the
   * child fragment manager.
   */
  private AbsDialogFragment commentDialog;

  private String categoryId;
  private String categoryParameter;
  private String categoryConfigMark;
  private String listStyle;
  private String categoryTag;
  private String extraParam;
  /**
   * The category sent with requests and used as the AppData cache key. setChannelItem and
   * onSelected overwrite it, and queryData falls back to categoryId when it is empty.
   */
  private volatile String categoryName;
  private CategoryItem channelItem;
  /**
   * True between onPause and handleResume. onSubscribeChanged only updates items while the page is
   * paused.
   */
  private boolean paused;

  /**
   * When true, the next hideState call for a state other than 100 scrolls the target item to the
   * top and clears this flag.
   */
  protected boolean pendingScrollToTop;
  /**
   * Holds the flying image animation started by animateFlyingImage, so onDestroy can cancel it if
   * it is still running.
   */
  public AnimatorSet tipAnimator;

  /**
   * Set by the first non idle scroll state. From then on, onScrolledImpl hides the refresh tip at
   * once on downward scrolls of more than 15 pixels.
   */
  private boolean userScrolled;

  /**
   * Resolves categoryId in this order: the arguments, then saved state, then "0". The config mark
   * comes from the arguments, then the category item, then saved state, then "general". For
   * example, with no arguments and no saved state the fragment uses category "0" and the item's
   * config mark, or "general" when the item has none.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocaleHelper.initLocaleContext(getContext());
    presenter = new FeedHandler(this);
    Bundle args = getArguments();
    if (args != null) {
      extraParam = args.getString("extra");
      categoryId = args.getString("category");
      categoryParameter = args.getString("category_parameter", "");
      categoryConfigMark = args.getString("category_config_mark", "");
      skipMemoryCache = args.getBoolean("do_not_use_memory_cache", false);
    }
    if (!TextUtils.equals(categoryId, "72")) {
      CategoryManager.getInstance().addListener(this);
    }
    if (savedInstanceState != null) {
      if (StringUtils.isEmpty(categoryId)) {
        categoryId = savedInstanceState.getString("current_category_name", "");
      }
      listStyle = savedInstanceState.getString("current_category_list_style", "");
    }
    if (StringUtils.isEmpty(categoryId)) {
      categoryId = "0";
    }
    // A known category item always overrides the list style restored from saved state, which
    // decides between the grid and the linear layout.
    CategoryItem categoryItem = CategoryManager.getInstance().getCategoryItem(categoryId, getChannelType());
    if (categoryItem != null) {
      listStyle = categoryItem.getListStyle();
      if (StringUtils.isEmpty(categoryConfigMark)) {
        categoryConfigMark = categoryItem.config_mark;
      }
    }
    if (StringUtils.isEmpty(categoryConfigMark)
        && savedInstanceState != null) {
      categoryConfigMark = savedInstanceState
                              .getString("current_category_config_mark", "");
    }
    if (StringUtils.isEmpty(categoryConfigMark)) {
      categoryConfigMark = "general";
    }
    // Called after categoryId is final, because getEnterFromLabel reads the current category item.
    setEnterFrom(getEnterFromLabel(), false);
    if (getContext() != null) {
      feedTracker = new FpsMonitor(getContext(), "feed");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // initViews and initRefreshTip need rootView, so the superclass must build the view first.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    initViews(rootView);
    // The refresh tip exists only for category "13" when the tip style setting is non zero. In
    // every other case refreshTipGuide stays null and all tip logic is skipped.
    if (StringUtils.equal(categoryId, "13")
        && DisplaySettings.getInstance().buzzVideoFeedRefreshTipStyle.getValue().intValue() != 0) {
      initRefreshTip();
    }
    // The view can be recreated while the fragment lives, so registration is checked first to
    // avoid registering twice. Unregistering happens once in onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    SubscribeManager.getInstance().addListener(this);
    if (TextUtils.equals("222", categoryId)
            || TextUtils.equals("52", categoryId)) {
      refreshLayout.setBackgroundColor(getResources().getColor(R.color.swipe_refresh_layout_bg));
    }

    // For channel type 1, a swipe status change posts a Placeholder event through
    // postRefreshEvent.
    if (getChannelType() == 1) {
      refreshLayout.setSwipeStatusCallback(() -> postRefreshEvent());
    }
    return rootView;
  }

  private static void postRefreshEvent() {
    EventBus.getDefault().post(new Placeholder());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Listeners and the first load need the adapter and refresh layout built in onCreateView, so
    // this runs once the activity exists.
    setupFeedListeners();
  }

  @Override
  public void onResume() {
    super.onResume();
    handleResume();
  }

  @Override
  public void onPause() {
    // The flag is set before the tip's hide animation starts and before the superclass pauses.
    paused = true;
    updateRefreshTip(false, false);
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Forces bindListExtras to add the footer header again after a restart.
    listLoaded = false;
  }

  @Override
  public void onDestroyView() {
    // Removes the listeners tied to the view: the subscription listener and the tip offset
    // listener that initRefreshTip attached to a parent MainPageFragment.
    super.onDestroyView();
    SubscribeManager.getInstance().removeListener(this);
    Fragment parentFragment = getParentFragment();
    if (tipOffsetListener != null && parentFragment instanceof MainPageFragment) {
      ((MainPageFragment) parentFragment).removeOffsetListener(tipOffsetListener);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("current_category_name", this.categoryId);
    outState.putString("current_category_config_mark", this.categoryConfigMark);
    outState.putString("current_category_list_style", listStyle);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the adapter and cancels any running query thread, so no late result touches the list.
    adapter = null;
    cancelLoadTask();
    EventBus.getDefault().unregister(this);
    CategoryManager.getInstance().removeListener(this);

    // Cancels the flying image animation only if it was started and is still running.
    if (tipAnimator != null && tipAnimator.isStarted()) {
      tipAnimator.cancel();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Request code 110 is the detail page started by onItemClick. A result other than RESULT_OK
    // leaves the list and flags untouched.
    if (requestCode == 110) {
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      InterstitialAdHelper.getInstance().onDetailLeave();
      returnedFromDetail = true;

      // The list is reloaded only when it holds a live video item. The load state is copied from
      // the AppData entry named by the "live_video_more_loaded" extra, and the adapter is rebound
      // with itemList.
      if (hasImmersiveItem() && intent != null) {
        if (intent.hasExtra("live_video_more_loaded")) {
          String loadedList = intent.getStringExtra("live_video_more_loaded");
          loadState.copyFrom(AppData.getInstance().getLocalFeedKey(getListType(), loadedList));
          adapter.setData(itemList);
        }
        // The returned position indexes itemList and is mapped to an adapter position before
        // scrolling, so header rows are counted. An out of range position, or an item the adapter
        // does not hold, causes no scroll.
        if (intent.hasExtra("live_video_position")) {
          int position = intent.getIntExtra("live_video_position", 0);
          if (position >= 0 && position < itemList.size()) {
            CellRef cellRef = itemList.get(position);
            int pos = adapter.indexOfItem(cellRef);
            if (pos >= 0) {
              recyclerView.scrollToPosition(pos);
            }
          }
        }
      }
    } else if (requestCode == 3288) {
      // Undo the likes that were cancelled on the detail page
      if (itemList.size() > 0 && intent != null && intent.hasExtra("ext_undig_id_list")) {
        long[] idList = intent.getLongArrayExtra("ext_undig_id_list");
        if (idList != null) {
          for (long id : idList) {
            for (CellRef cellRef : itemList) {
              if (cellRef != null && cellRef.article != null
                  && cellRef.article.mItemId == id && cellRef.article.mUserDigg) {
                cellRef.article.mUserDigg = false;
                cellRef.article.mDiggCount--;
                EventBus.getDefault().post(new IntStringPair(2, cellRef.article.buildKey()));
              }
            }
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.article_list_venus;
  }

  /**
   * Part of every AppData feed state key used here, alongside the category name and config mark.
   */
  @Override
  protected int getListType() {
    return 1;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // "waterfall" gives a two column staggered grid. notifyVisibleItems and scrollToCurrent only
    // act on a LinearLayoutManager, so they do nothing for this style.
    if ("waterfall".equals(listStyle)) {
      return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    } else {
      return new LinearLayoutManager(context);
    }
  }

  @Override
  public ArrayList<CellRef> getPreloadedItems() {
    return null;
  }

  @Override
  protected View getPreloadedView() {
    // A preloaded view is claimed only if it has no parent. The static field is cleared while
    // holding the same lock, so at most one fragment can take it.
    if (cacheType == 0) {
      synchronized (ViewPreloader.articleListLock) {
        View view = ViewPreloader.articleListView;
        if (view != null && view.getParent() == null) {
          ViewPreloader.articleListView = null;
          return view;
        }
      }
    }
    if (cacheType == 1) {
      synchronized (FeedViewPreloader.feedArticleListLock) {
        View view = FeedViewPreloader.feedArticleListView;
        if (view != null && view.getParent() == null) {
          FeedViewPreloader.feedArticleListView = null;
          return view;
        }
      }
    }
    return null;
  }

  @Override
  public void bindListExtras() {
    if (adapter == null) {
      return;
    }
    if (!listLoaded) {
      adapter.setHeaderView(R.layout.feed_list_footer, footerBinder);
      adapter.addHeader(Integer.valueOf(101), Boolean.valueOf(true));
      listLoaded = true;
    }
    // the channel given before the list existed (setChannelItem) or by the arguments
    adapter.setCategory(getCategoryItem());
    setupSubCategories(getCategoryItem());
  }

  @Override
  public boolean isPrimaryPage() {
    // Without a page callback the fragment always counts as primary, so visibility checks always
    // pass.
    if (pageCallback != null) {
      return pageCallback.canHandleFeed(this);
    }
    return true;
  }

  @Override
  protected CategoryItem getCurrentCategoryItem() {
    // Without a channel item, each call builds a new CategoryItem that uses categoryId as both of
    // its strings.
    return channelItem != null ? channelItem : new CategoryItem(categoryId, categoryId);
  }

  @Override
  public AppLogEvent getCurrentPageEvent() {
    return getPageStayEvent();
  }

  @Override
  protected void scheduleImpression() {
    // Impressions are sent 800 ms later, and only if the page is still active then. This gives the
    // list time to lay out.
    if (recyclerView != null) {
      recyclerView.postDelayed(() -> refreshIfVisible(), 800L);
    }
  }

  private void refreshIfVisible() {
    if (isPageActive()) {
      skipImpression = false;
      notifyVisibleItems();
    }
  }

  /**
   * The item marks are applied only after a successful load more, because onResult sets
   * pendingSkipCheck only then. In every case this ends by resetting the impression position and
   * pausing impressions until the next scheduled pass.
   */
  @Override
  protected void onListLaidOut() {
    if (pendingSkipCheck) {
      pendingSkipCheck = false;
      // The first pass runs only while a video holder has an article. Visible inline video cells
      // are told to skip resuming, and visible ad cards are marked to recycle later.
      if (currentVideoHolder != null && currentVideoHolder.getArticle() != null) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
          View view = recyclerView.getChildAt(i);
          if (view != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
            if (viewHolder instanceof FeedItemViewBase.FeedItemViewHolder) {
              FeedItemViewBase.FeedItemViewHolder feedItemViewHolder = (FeedItemViewBase.FeedItemViewHolder) viewHolder;
              if (feedItemViewHolder.getOwner() instanceof FeedArticleItemView) {
                FeedArticleItemView itemView = (FeedArticleItemView) feedItemViewHolder.getOwner();
                Article article = itemView.mCellArticle;
                if (article != null && article.isInlineVideoDetail()) {
                  itemView.markSkipResume();
                }
                continue;
              }
            }
            if (viewHolder instanceof FeedCardViewHolder.ImpressionViewHolder) {
              FeedCardViewHolder.ImpressionViewHolder cardViewHolder = (FeedCardViewHolder.ImpressionViewHolder) viewHolder;
              if (cardViewHolder.getItem() instanceof FeedAdCard) {
                ((FeedAdCard) cardViewHolder.getItem()).markRecyclePending();
              }
            }
          }
        }
      }

      // Visible cells whose article has a valid stream pre-roll ad are told to skip their next
      // pause.
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View view = recyclerView.getChildAt(i);
        if (view != null) {
          RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
          if (viewHolder instanceof FeedItemViewBase.FeedItemViewHolder) {
            FeedItemViewBase.FeedItemViewHolder feedItemViewHolder = (FeedItemViewBase.FeedItemViewHolder) viewHolder;
            if (feedItemViewHolder.getOwner() instanceof FeedArticleItemView) {
              FeedArticleItemView itemView = (FeedArticleItemView) feedItemViewHolder.getOwner();
              Article article = itemView.mCellArticle;
              if (article != null && article.mStreamPreRollAd != null && article.mStreamPreRollAd.isValid()) {
                itemView.markSkipPause();
              }
            }
          }
        }
      }
    }
    resetListPosition();
    skipImpression = true;
  }

  // ---------------------- state switch ---------------------------
  @Override
  protected void changeState(int type, String message, int totalCount, boolean loadFromCache,
                             long cancelButtonOffset, boolean showReportButton, int reportMask) {
    // State 100 is the refresh tip. It needs a valid view, the tip and the notify view, and any
    // visible notify message is hidden first. Showing the tip stores the current time as the
    // category's session time.
    if (type == 100) {
      if (!isViewValid() || refreshTipGuide == null || notifyView == null) {
        return;
      }

      notifyView.setTag(Integer.valueOf(type));

      if (notifyView.getVisibility() == View.VISIBLE) {
        hideState(0);
      }

      updateRefreshTip(true, false);
      AppData.getInstance().setSessionTimeState(categoryId, System.currentTimeMillis(), getChannelType());
    } else {
      super.changeState(type, message, totalCount, loadFromCache, cancelButtonOffset, showReportButton, reportMask);
    }
  }

  @Override
  protected void hideState(int state) {
    // For state 100 the notify view is hidden only if it is visible. Other states go to the
    // superclass and perform a pending scroll to top. The tip then gets an animated hide in every
    // case.
    if (state == 100) {
      if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
        super.hideState(0);
      }
    } else {
      super.hideState(state);
      if (pendingScrollToTop) {
        pendingScrollToTop = false;
        scrollToCurrent();
      }
    }
    updateRefreshTip(false, false);
  }

  @Override
  protected void handleRetry(int type) {
    // Retrying the tip state refreshes from the top with type 3 ("Click Tip") unless a load is
    // already running.
    if (type != 100) {
      super.handleRetry(type);
    } else if (isViewValid() && !isLoading) {
      setRefreshType(3);
      refreshFromTop();
    }
  }

  @Override
  protected AppLogEvent getDetailSourceEvent() {
    return buildPageStayParams();
  }

  // ------------------- switch to detail page ------------------------
  @Override
  protected void onAvatarClick(int pos, CellRef cellRef, EventParams eventParamHelper) {
    super.onAvatarClick(pos, cellRef, eventParamHelper);

    // Before opening the profile, the clicked offset and the list are saved to AppData under the
    // category name and config mark, so handleResume can restore the list later.
    loadState.offset = Math.max(0, pos);
    loadState.articles = this.itemList;
    if (TextUtils.isEmpty(categoryName)) {
      categoryName = getCategoryItem().getSelectedCategory();
    }

    appData.putFeedStateWithSuffix(loadState, getListType(), categoryName, categoryConfigMark);
    String url = cellRef.article.mAuthorAvatar == null ? null : cellRef.article.mAuthorAvatar.mImageInfoUrl;

    EventParams avatarClickEventParams = new EventParams(eventParamHelper, ArticleFeedFragment.class);
    EventParamUtils.addItemIdInfo(avatarClickEventParams, cellRef.article);
    ProfileLauncher.getInstance().openProfileMediaFirst(context, cellRef.article.mMediaId,
                                                        url, cellRef.article.mAuthorName, "cell_bottom",
                                                        "channel", avatarClickEventParams);
  }

  /**
   * Picks the article to open by cell type. Type 11 uses lastIndex into items, type 21 uses
   * displayFlag into cellList, and types 30 and 70 use displayMode into cellList. For example, a
   * type 21 cell with displayFlag 2 and two entries in cellList returns without opening anything.
   * For types 21, 30 and 70 the log extra also comes from the chosen entry.
   */
  @Override
  protected void onItemClick(int pos, CellRef cellRef, View view, boolean scrollToComment) {
    Intent intent;
    FragmentActivity activity = getActivity();

    if (activity == null) {
      return;
    }

    if (cellRef == null) {
      return;
    }

    String logExtra = cellRef.logExtra;

    Article article;
    if (cellRef.cellType == 11) {
      int clickIndex = cellRef.lastIndex;
      List<CellRef> cellRefList = cellRef.items;
      if (cellRefList == null || cellRefList.size() <= clickIndex) {
        return;
      }
      article = cellRefList.get(clickIndex).article;
      if (article == null) {
        return;
      }
    } else if (cellRef.cellType == 21) {
      int selectedIndex = cellRef.displayFlag;
      List<CellRef> cellRefList = cellRef.cellList;
      if (cellRefList == null || cellRefList.size() <= selectedIndex) {
        return;
      }
      article = cellRefList.get(selectedIndex).article;
      if (article == null) {
        return;
      }
      logExtra = cellRefList.get(selectedIndex).logExtra;
    } else if (cellRef.cellType == 30 || cellRef.cellType == 70) {
      int selectedIndex = cellRef.displayMode;
      List<CellRef> cellRefList = cellRef.cellList;
      if (cellRefList == null || cellRefList.size() <= selectedIndex) {
        return;
      }
      article = cellRefList.get(selectedIndex).article;
      if (article == null) {
        return;
      }
      logExtra = cellRefList.get(selectedIndex).logExtra;
    } else {
      if (cellRef.article == null) {
        return;
      }
      article = cellRef.article;
    }

    // The list and clicked offset are stored before navigation, so a RESULT_OK return can restore
    // the same list in handleResume.
    loadState.offset = Math.max(0, pos);
    loadState.articles = this.itemList;
    if (TextUtils.isEmpty(categoryName)) {
      categoryName = getCategoryItem().getSelectedCategory();
    }
    AppData.getInstance().putFeedStateWithSuffix(loadState, getListType(), categoryName, categoryConfigMark);
    // Type 11 cells and live video items open the class in ToolbarHelper.thirdClass. Type 11
    // passes its own click index, and live video items pass the list position. Everything else
    // opens the video detail or the article detail page.
    if (cellRef.cellType == 11) {
      intent = new Intent(activity, ToolbarHelper.thirdClass);
      intent.putExtra("double_list_from_feed", true);
      intent.putExtra("double_list_from_feed_click_index", cellRef.lastIndex);
      if (!StringUtils.isEmpty(cellRef.loadMoreCategory)) {
        intent.putExtra("loadmore_category", cellRef.loadMoreCategory);
      }
    } else if (isLiveVideoItem(cellRef)) {
      intent = new Intent(activity, ToolbarHelper.thirdClass);
      intent.putExtra("double_list_from_feed_click_index", pos);
    } else {
      if (article.isInlineVideoDetail()) {
        intent = DetailNavigator.getInstance().createVideoIntent(context);
      } else {
        intent = DetailNavigator.getInstance().createDetailIntent(context);
      }
      intent.putExtra("from_feed", true);
    }

    // An inline video keeps playing only when the target is itself a video detail page. Otherwise
    // the current holder is released first.
    if (!article.isInlineVideoDetail() && currentVideoHolder != null && currentVideoHolder.getArticle() != null) {
      currentVideoHolder.release(true);
    }
    DiscoverTipManager.getInstance().hideTip();

    intent.putExtra("list_type", getListType());
    intent.putExtra("log_extra", logExtra);
    intent.putExtra("category", categoryName);
    intent.putExtra("category_parameter", categoryParameter);
    intent.putExtra("view_comments", scrollToComment);
    intent.putExtra("is_jump_comment", scrollToComment);
    intent.putExtra("channel_comment_position",
                    eventParamHelper.getParam(String.class, "detail_content_enter_position"));
    if (scrollToComment) {
      intent.putExtra("section", "comment");
    }

    final Intent clickIntent = intent;
    final Article clickArticle = article;

    // The detail page starts only when the source event emits its JSON on the main thread. onError
    // does nothing, so no page opens if no JSON arrives.
    getDetailSourceEvent().getObservable().observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Observer<Object>() {

      private void onDetailSource(JSONObject source) {
        clickIntent.putExtra("detail_source", source.toString());

        EventParams params = new EventParams(eventParamHelper, CellRef.class);
        params.putString("log_pb", clickArticle.mLogPb);
        clickIntent.putExtras(params.attachToBundle((Bundle) null));

        startActivityForResult(clickIntent, 110);
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable e) {}

      @Override
      public void onNext(final Object result) {
        onDetailSource((JSONObject) result);
      }
    });
  }

  @Override
  protected void downloadArticleVideo(final Article article, final String domain) {
    super.downloadArticleVideo(article, domain);
    // The flying image animation runs after the superclass has handled the download.
    showFlyingImage(article);
  }

  @Override
  public void onFavoriteClick(final CellRef data) {
    super.onFavoriteClick(data);
    // Here a favorite click only adds a favorite. An article that is already saved is left as it
    // is.
    if (!data.article.mUserRepin) {
      toggleRepin(data.article);
    }
  }

  @Override
  public void onScrollStateChangedImpl(final RecyclerView rv, final int newState) {
    super.onScrollStateChangedImpl(rv, newState);
    Logger.debug("ArticleRecentFragment", "onScrollStateChangedImpl newState:" + newState);
    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
      userScrolled = true;
    }
    if (adapter != null) {
      // The adapter is told whether the new state is dragging.
      adapter.setScrollIdle(newState == RecyclerView.SCROLL_STATE_DRAGGING);
    }

    // Once the user drags or the list settles, the current video loses its prevent-release flag,
    // so it can be released when it scrolls away.
    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
      clearPreventRelease();
    }

    // On idle, frame tracking stops and the bottom tab router is told, provided the list, adapter
    // and view are still valid.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

      if (feedTracker != null) {
        feedTracker.stop();
      }

      if (recyclerView == null || adapter == null) {
        return;
      }

      if (!isViewValid()) {
        return;
      }

      FragmentActivity activity = getActivity();

      if (BottomTabRouter.isAvailable(activity)) {
        BottomTabRouter.onScrollIdle(activity);
      }
    }
  }

  /**
   * True only when the current channel's category item is marked as live video and the cell is
   * playable with a valid video that is not a live stream. An empty category name gives false.
   */
  private boolean isLiveVideoItem(CellRef cellRef) {
    if (TextUtils.isEmpty(getCategoryItem().getCategory())) {
      return false;
    }
    CategoryItem item = CategoryManager.getInstance().getCategoryItem(getCategoryItem().getCategory(),
                                                                      getChannelType());
    boolean isLiveVideoChannel = item != null ? item.isLiveVideo() : false;
    return (isLiveVideoChannel && cellRef.isPlayable() && cellRef.article.mVideo.isValid() && !cellRef.article.mVideo
        .isLive);
  }

  /**
   * Scans every adapter item, so the cost grows with list length.
   */
  private boolean hasImmersiveItem() {
    if (adapter != null) {
      int count = adapter.getItemCount();
      for (int i = 0; i < count; ++i) {
        Object obj = adapter.getItem(i);
        if (obj instanceof CellRef && isLiveVideoItem((CellRef) obj)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onScrolledImpl(final RecyclerView rv, int dx, int dy) {
    super.onScrolledImpl(rv, dx, dy);

    if (userScrolled && dy > 15) {
      updateRefreshTip(false, true);
    }

    if (feedTracker != null) {
      feedTracker.start();
    }

    // A load more starts when the end of the list is within preloadOffset items of the visible
    // range. For example, with 30 items, first visible 20 and last visible 25, the visible count
    // is 6 and 30 <= 20 + 6 + 5, so it loads. Category "401" uses an offset of 2, where 30 <= 28
    // fails.
    final int totalItemCount = layoutManager.getItemCount();
    final int firstVisible = LayoutManagerUtils.findFirstVisiblePosition(layoutManager);
    final int visibleCount = LayoutManagerUtils.findLastVisiblePosition(layoutManager) - firstVisible + 1;
    final int preloadOffset = "401".equals(categoryId) ? 2 : 5;

    // A single item is usually the network error hint, so nothing is loaded then
    if (totalItemCount > 1 && totalItemCount <= firstVisible + visibleCount + preloadOffset && !isLoading) {
      setRefreshType(6);
      loadMoreIfNeeded();
    }
  }

  // ------------------ load data -------------------------

  @Override
  protected void queryData() {

    // Callers set the refresh type first. Each request reads it once and resets it to 0, so a
    // stale type cannot affect the next request.
    int refreshType = getRefreshType();
    lastRequestType = refreshType;
    final boolean refreshOnResume = this.needRefreshOnResume;
    this.needRefreshOnResume = false;
    setRefreshType(0);

    // Already loading, do not send another request
    if (isLoading && !isLoadingMore) {
      showNotifyView(R.string.ss_hint_loading);
      return;
    }

    FragmentActivity activity = getActivity();

    if (activity == null) {
      return;
    }

    // With an empty list there is nothing to page from, so any request becomes a refresh from the
    // top.
    if (itemList.isEmpty()) {
      isPullingToRefresh = true;
    }

    boolean loadFromCache;

    // Offline, a refresh over an existing list, or over an empty list with no local pages, stops
    // the spinner and shows the no-connection message. An offline load more stops unless local
    // pages remain. Every other offline case reads from the local store.
    if (!NetworkMonitor.getInstance().isConnected()) {
      if (footer != null) {
        footer.hideAll();
      }

      if (isPullingToRefresh) {
        if (!itemList.isEmpty()
            || (itemList.isEmpty() && !loadState.hasLocalMore)) {
          isPullingToRefresh = false;
          refreshLayout.setRefreshing(false);

          if (BottomTabRouter.isAvailable(getActivity())) {
            BottomTabRouter.stopRefreshAnimation(getActivity());
          }

          LocaleHelper.initLocaleContext(context);
          showNotifyMessage(getString(R.string.ss_error_no_connections));

          ArticleQueryThread.reportPosition("query_data");
          return;
        }
      } else if (!loadState.hasLocalMore) {
        return;
      }
      loadFromCache = true;
    } else {
      // Online, a load more stops once the server has reported no more pages.
      if (!isPullingToRefresh && !loadState.hasMore) {
        return;
      }
      loadFromCache = false;
    }

    if (isPullingToRefresh) {
      // The spinner is shown for refreshes only after a cached list exists, and list type 4 never
      // shows it. With a cold empty list the refresh runs without the spinner.
      if (loadedFromCache && getListType() != 4 && !refreshLayout.isRefreshing()) {
        refreshLayout.setRefreshing(true);
      }
      if (notifyView != null && notifyView.getVisibility() == View.VISIBLE && getViewState() == 100) {
        hideNotifyView();
      }
    }

    isLoading = true;
    // Only refresh type 6 counts as load more, which lets a pull refresh proceed while it runs.
    isLoadingMore = refreshType == 6;
    requestCount++;

    if (!itemList.isEmpty() && !isPullingToRefresh) {
      if (footer != null) {
        footer.showLoading();
      }
    } else if (footer != null) {
      footer.hideAll();
    }

    long startTime;
    long endTime;

    // For a refresh the request starts from the newest known time: the larger of
    // loadState.maxBehotTime and the first item's behotTime. For example, top 1200 and first item
    // 1150 give startTime 1200. If the list is empty or the top is marked dirty, it starts from 0.
    if (isPullingToRefresh) { // Refresh
      if (!itemList.isEmpty() && !loadState.topDirty) {
        long lastTop = itemList.get(0).behotTime;
        startTime = loadState.maxBehotTime > lastTop ? loadState.maxBehotTime : lastTop;
        Logger.debug("ArticleRecentFragment", "query top: " + loadState.maxBehotTime + " " + lastTop);
      } else {
        startTime = 0L;
      }
      endTime = 0L;
    } else { // Load more
      // For a load more the request ends at the oldest known time. loadState.minBehotTime wins
      // only when it is positive and either older than the last item or the last item has no time.
      // For example, bottom 900 and last item 1000 give endTime 900; bottom 0 and last item 1000
      // give 1000.
      long lastBottom = itemList.get(itemList.size() - 1).behotTime;
      endTime = loadState.minBehotTime > 0L && (loadState.minBehotTime < lastBottom || lastBottom <= 0L)
                ? loadState.minBehotTime : lastBottom;
      Logger.debug("ArticleRecentFragment", "query bottom: " + loadState.minBehotTime + " " + lastBottom);
      startTime = 0L;
    }

    String refreshReason;
    switch (refreshType) {
      case 2:
        refreshReason = "auto";
        break;
      case 3:
        refreshReason = "tip";
        break;
      case 4:
        refreshReason = "last_read";
        break;
      default:
        refreshReason = null;
        break;
    }

    // Smart loading is used only for the first network refresh of a list that is empty and was
    // never filled from cache. Such a request becomes refresh type 2 ("Auto") unless the caller
    // chose type 9.
    boolean smartLoad = !loadFromCache && isPullingToRefresh && itemList.isEmpty() && !loadedFromCache;

    String refreshBy;
    if (smartLoad) {
      if (refreshType != 9) {
        setRefreshType(2);
        refreshBy = null;
        refreshType = 2;
      } else {
        refreshBy = null;
      }
    } else {
      refreshBy = "Pull Down";
      setRefreshType(5);
    }

    if (!isPullingToRefresh) {
      refreshBy = "Load More";
      setRefreshType(6);
    } else if (refreshType == 2) {
      refreshBy = "Auto";
      setRefreshType(refreshType);
    } else if (refreshType == 4) {
      refreshBy = "Click Last Read";
      setRefreshType(refreshType);
    } else if (refreshType == 1) {
      refreshBy = "Click Refresh";
      setRefreshType(refreshType);
    } else if (refreshType == 3) {
      refreshBy = "Click Tip";
      setRefreshType(refreshType);
    } else if (refreshType == 7) {
      refreshBy = "Click Category";
      setRefreshType(refreshType);
    } else if (refreshType == 8) {
      refreshBy = "Click Tab";
      setRefreshType(refreshType);
    } else if (refreshType == 10) {
      refreshBy = "Back Key Pressed";
      setRefreshType(refreshType);
    } else if (refreshType == 11) {
      refreshBy = "blank_page_guide";
      setRefreshType(refreshType);
    }

    Logger.debug("Refresh", "mIsPullingToRefresh:" + isPullingToRefresh);

    if (!StringUtils.isEmpty(refreshBy)) {
      Logger.debug("Refresh", "refreshBy:" + refreshBy);
      final String refreshBy1 = refreshBy;
      // Reporting runs on the background pool and also sets loadTimer.startTime. Nothing waits for
      // it.
      Observable.create((Observable.OnSubscribe<Object>) subscriber -> reportRefreshSubscribed(refreshBy1, subscriber))
      .subscribeOn(ThreadPools.background())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new EmptySubscriber());
    }

    // Smart loading is sent only while no top time is known. Once loadState.maxBehotTime is
    // positive it is always false.
    boolean useSmartLoad = loadState.maxBehotTime > 0L ? false : smartLoad;

    if (TextUtils.isEmpty(categoryName)) {
      categoryName = categoryId;
    }

    // Requests ask for 20 items per page.
    ArticleQuery query = new ArticleQuery(getListType(), requestCount, categoryName, categoryConfigMark, loadFromCache,
                                          startTime, endTime, 20, useSmartLoad, false, refreshReason,
                                          categoryTag, extraParam, categoryParameter,
                                          getChannelName());

    if (CategoryManager.getInstance().hasFewCategories()) {
      query.need = "article_category";
    }

    if (pendingPushArticle != null) {
      query.clickPushArticleEvent = pendingPushArticle;
      pendingPushArticle = null;
    }

    // Impressions are paused during loading. The previous thread is cancelled, so only this
    // request can deliver a result.
    skipImpression = true;
    query.hasLocalLoaded = loadedFromCache;
    query.forceRefreshAfterLocalLoaded = refreshOnResume;
    cancelLoadTask();
    clearPreventRelease();

    // A prefetched result is applied at once on this thread. onResult can call queryData again, so
    // this path can recurse. On a stack overflow, the query is posted to presenter as message 10
    // so it is handled on a fresh stack, and the error is logged.
    if (ArticleQueryThread.applyPrefetched(query)) {
      try {
        onResult(true, query);
      } catch (StackOverflowError e) {
        Message msg = presenter.obtainMessage(10);
        msg.obj = query;
        msg.sendToTarget();
        Crashlytics.logException(e);
      }
    } else {
      // While a prefetch is still running, this query is told not to use it and prefetching is
      // turned off globally.
      if (FeedPrefetcher.prefetching && FeedPrefetcher.prefetchEnabled) {
        query.usePrefetch = false;
        FeedPrefetcher.prefetchEnabled = false;
      }
      ArticleQueryThread queryThread = new ArticleQueryThread(activity, presenter, query);
      queryThread.start();
      loadTask = new WeakReference<>(queryThread);
    }
  }

  /**
   * Does the reporting inside the Observable. The subscriber passed in is never signalled.
   */
  private void reportRefreshSubscribed(String refreshBy, Subscriber subscriber) {
    reportRefreshEvent(refreshBy);
  }

  // --------------------- data process ----------------------
  @Override
  protected void insertLastReadItems(final List<CellRef> list) {
    if (!isLastReadEnabled() || list == null) {
      return;
    }
    int lastReadIndex = -1;
    if (list.size() > 0) {
      final Iterator<CellRef> listItr = list.iterator();

      while (listItr.hasNext()) {
        final CellRef data = listItr.next();

        data.beforeLastRead = false;
        data.visible = false;

        if (data.cellType == -1) {
          listItr.remove();
        }
      }
    }
    if (!AppData.getInstance().getLastReadDataManager().isNonWaterfallCategory(categoryName, getChannelType())) {
      return;
    }
    final LastReadDataManager.LastReadEntry lastRead = AppData.getInstance().getLastReadDataManager().getEntry(categoryName);
    final long now = System.currentTimeMillis();
    int frontLineIndex = -1;
    // The loop stops one item before the end, so the last item is never a split point. A marker is
    // placed either before the first item older than 24 hours, or right after the item whose
    // behotTime is at or above the last read time while the next item's is at or below it. Either
    // case needs at least five items above the marker.
    for (int i = 0; i < list.size() - 1; i++) {
      final CellRef topData = list.get(i);
      // behotTime is scaled by 1000 to compare with milliseconds. For example, with items 0 to 6
      // recent and item 7 older than a day, a marker is inserted at 7, item 6 gets beforeLastRead
      // and the shifted old item, now at 8, gets visible. With the old item before index 5, the
      // loop stops with no marker.
      if ((now - topData.behotTime * 1000L) > 86400000L) { // older than 24 hours
        if (i >= 5) {
          final CellRef cellRef = new CellRef(-1);
          cellRef.behotTime = topData.behotTime;
          cellRef.playable = true;
          cellRef.extraTime = -1L;
          list.add(i, cellRef);
          lastReadIndex = i - 1;
          frontLineIndex = i + 1;
        }
        break;
      }
      final CellRef bottomData = (i + 1 < list.size()) ? list.get(i + 1) : null;
      // The last-read split needs a recorded read time. When item i does not match, the pending
      // index is cleared and the scan goes on.
      if (lastRead != null && lastRead.time > 0L) {
        if (lastRead.behotTime <= topData.behotTime
            && (bottomData == null || lastRead.behotTime >= bottomData.behotTime)
            && i >= 5) {
          final CellRef cellRef = new CellRef(-1);
          cellRef.behotTime = topData.behotTime;
          cellRef.playable = false;
          cellRef.extraTime = lastRead.time;
          list.add(i + 1, cellRef);
          lastReadIndex = i;
          frontLineIndex = i + 2;
          break;
        }
        lastReadIndex = -1;
      }
    }
    if (lastReadIndex >= 0) {
      list.get(lastReadIndex).beforeLastRead = true;
    }
    if (frontLineIndex >= 0 && frontLineIndex < list.size()) {
      list.get(frontLineIndex).visible = true;
    }
  }

  @Override
  public void onResult(boolean success, ArticleQuery query) {
    waitForImageLayout = false;
    // Replies for an older request, a null query, or a view that is gone are dropped before any
    // state changes.
    if (!isViewValid() || query == null || requestCount != query.reqId) {
      return;
    }
    loadTimer.endTime = System.currentTimeMillis();
    reportLoadDuration(success, query);

    EventBus.getDefault().post(new CategoryPlaceholderB());

    if (AppLocalSettingModel.getInstance().isFirstStreamRequest.getValue() && query.isFirstRequest) {
      lastResponse = query;
      AppLocalSettingModel.getInstance().isFirstStreamRequest.setValue(Boolean.valueOf(false));
    }

    // The next layout pass runs the item marking in onListLaidOut only after a successful load
    // more.
    pendingSkipCheck = !isPullingToRefresh && success;
    isLoading = false;
    isLoadingMore = false;

    if (footer != null) {
      footer.hideAll();
    }

    if (isPullingToRefresh) {
      stopRefreshing();

      if (BottomTabRouter.isAvailable(getActivity())) {
        BottomTabRouter.onRefreshFinished(getActivity());
      }
    } else {
      updateFooter(true);
    }

    // A query that read the local store marks the fragment as loaded from cache, even when the
    // query failed.
    if (query.fetchLocal) {
      loadedFromCache = true;
    }

    if (!success) { // Query failed
      ArticleQueryThread.reportPosition("list_received_failed");

      // Error 19 is shown only when the list is empty. Any other error is always shown.
      if (query.error != 19 || itemList.isEmpty()) {
        showNotifyView(NetworkServiceHelper.getErrorStringResId(query.error));
      }
      if (isPullingToRefresh) {
        isPullingToRefresh = false;
      }
      return;
    }

    // An empty local read while online becomes an immediate auto refresh from the network.
    if (query.fetchLocal && query.data == null && NetworkMonitor.getInstance().isConnected()) {
      setRefreshType(2);
      isPullingToRefresh = true;
      queryData();
      return;
    }

    // A deferred clear, set by an account change or by onSelected, is applied only now. The old
    // list therefore stays visible until new data arrives.
    resetPendingList();

    // A prefetch served from local data is shown first and then refreshed from the network.
    // keepTopState also covers plain local reads, whose top can then be reloaded.
    boolean autoRefreshRequested = query.usePrefetch && query.dataFromLocal;
    final boolean keepTopState = query.loadedFromLocal || autoRefreshRequested;
    final boolean emptyListBeforeMerge = itemList.isEmpty();

    List modifiedDataList = AppData.getInstance().mergeCellRefs(query.data);

    if (modifiedDataList != null && !modifiedDataList.isEmpty()) {
      long fetchSucceededDate = query.lastQueryTime;

      final LastReadDataManager lastReadDataManager = AppData.getInstance().getLastReadDataManager();

      if (!query.dataFromLocal) {
        Logger.debug("ArticleRecentFragment", "Fetched data from remote server.");

        fetchSucceededDate = System.currentTimeMillis();

        // Network data fetched from the top, or a first fetch where topTime and maxBehotTime are
        // both 0, moves the last-read bookkeeping on: the previous refresh time becomes the last
        // read time, and the entry is replaced.
        if ((query.topTime > 0L || query.topTime == 0L && query.maxBehotTime == 0L) && isLastReadEnabled()) {
          if (lastRefreshTime > 0L) {
            lastReadTime = lastRefreshTime;
          }
          lastRefreshTime = fetchSucceededDate;
          firstNewBehotTime = query.topTime;

          if (lastReadDataManager != null) {
            lastReadDataManager.removeEntry(categoryName);
            lastReadDataManager.updateEntry(categoryName, lastReadTime, lastRefreshTime, firstNewBehotTime);
          }
        }
      } else {
        // For local data, the first new behotTime is recovered from the cell whose key matches the
        // stored last-read key. The refresh time is taken from the query only if none is set yet.
        // The entry is saved only if either of these changed.
        boolean dataChanged = false;
        if (firstNewBehotTime <= 0L && lastReadDataManager != null) {
          final LastReadDataManager.LastReadEntry lastRead = lastReadDataManager.getEntry(categoryName);

          if (lastRead != null && !TextUtils.isEmpty(lastRead.cellKey)) {
            final Iterator listIterator = modifiedDataList.iterator();

            while (listIterator.hasNext()) {
              final CellRef val = (CellRef) listIterator.next();
              if (val != null && lastRead.cellKey.equals(val.cellKey)) {
                firstNewBehotTime = val.behotTime;
                dataChanged = true;
                break;
              }
            }
          }
        }

        if (lastRefreshTime <= 0L) {
          lastRefreshTime = query.lastQueryTime;
          dataChanged = true;
        }

        if (dataChanged && lastReadDataManager != null) {
          lastReadDataManager.updateEntry(categoryName, lastReadTime, lastRefreshTime, firstNewBehotTime);
        }
      }

      // The session time recorded here is what shouldAutoRefresh and shouldShowRefreshTip later
      // measure elapsed time from.
      if (fetchSucceededDate > 0L) {
        Logger.debug("ArticleRecentFragment", "Set data timestamp.");
        AppData.getInstance().setSessionTimeState(categoryId, fetchSucceededDate, getChannelType());
      }
    } else if (isPullingToRefresh && !query.dataFromLocal) {
      Logger.debug("ArticleRecentFragment", "mIsPullingToRefresh && !query.mDataFromLocal");
      AppData.getInstance().setSessionTimeState(categoryId, System.currentTimeMillis(), getChannelType());
    }

    if (isPullingToRefresh && refreshTipGuide != null) {
      hideState(getViewState());
    }

    boolean shouldReload;
    boolean hasMore;

    if (isPullingToRefresh) { // Is pull down refresh
      isPullingToRefresh = false;

      // A first page that fills an empty list cancels the follow-up auto refresh when the query
      // has a last query time and no refresh interval has passed.
      if (emptyListBeforeMerge && !modifiedDataList.isEmpty() && query.lastQueryTime > 0L && !shouldAutoRefresh()) {
        autoRefreshRequested = false;
      }

      if (!itemList.isEmpty() && !modifiedDataList.isEmpty()
          && (query.topTime <= 0L || !query.loadedFromLocal && query.hasMore)) {
        CellRefListUtils.mergeCellListsInto(itemList, modifiedDataList, false);
        itemList.clear();
      }

      // For an empty list, loadState.loadState becomes 0 or 1. For kept top state this depends on
      // login; otherwise it depends on query.showTip. A non-empty list is merged, and only the new
      // cells remain in modifiedDataList.
      if (itemList.isEmpty()) {
        if (keepTopState ? accountManager.isLoggedIn() : query.showTip) {
          loadState.loadState = 0;
        } else {
          loadState.loadState = 1;
        }
      } else {
        modifiedDataList = CellRefListUtils.mergeCellListsInto(itemList, modifiedDataList, false);
        loadState.setShowTip(query.showTip);
      }

      // The top time only ever grows, so the next refresh starts from the newest time seen.
      if (loadState.maxBehotTime < query.topTime) {
        loadState.maxBehotTime = query.topTime;
      }

      // When nothing new arrived, a local read shows the no-connection message and, on an empty
      // list, marks local pages as used up. A network reply shows the server tip instead. The
      // method returns early here.
      if (modifiedDataList.size() <= 0) {
        if (emptyListBeforeMerge && query.bottomTime > 0L) {
          loadState.minBehotTime = query.bottomTime;
        }

        if (query.loadedFromLocal) {
          showNotifyView(R.string.ss_error_no_connections);
          ArticleQueryThread.reportPosition("list_received");

          if (emptyListBeforeMerge) {
            loadState.hasLocalMore = false;
          }
        } else {
          showNotifyMessage(query.tip);
        }

        if (modifiedDataList.size() == 0) {
          if (itemList.size() == 0) {
            onEmptyStateChanged(true);
          }

          // After a sub category switch that returned an empty result, the adapter is given that
          // empty data once and both switch flags are cleared.
          if (subCategoryReloadPending && query.data != null && query.data.isEmpty() && categoryChangedFlag) {
            resetPendingList();
            saveListCache();
            adapter.setData(query.data);
            subCategoryReloadPending = false;
            categoryChangedFlag = false;
          }

          return;
        }
      } else {
        showNotifyMessage(query.tip);
        onEmptyStateChanged(false);
      }

      // New cells are placed before the existing ones. itemList is then emptied and refilled from
      // this combined list after sorting.
      modifiedDataList.addAll(itemList);
      itemList.clear();

      // Kept top state always leaves more pages available. The top is marked dirty unless an empty
      // list received a page that reports newer items, and a dirty top makes the next refresh
      // start from time 0.
      if (keepTopState) {
        if (emptyListBeforeMerge && query.hasMoreNewer) {
          loadState.topDirty = false;
        } else {
          loadState.topDirty = true;
        }
        loadState.hasLocalMore = true;
        loadState.hasMore = true;
      } else if (query.hasMore) {
        loadState.topDirty = false;
        loadState.hasLocalMore = true;
        loadState.hasMore = true;
      }

      if (query.bottomTime > 0L) {
        loadState.minBehotTime = query.bottomTime;
      }

      shouldReload = true;
      hasMore = false;
    } else { // Load more
      // A load more that is served from local data merges with listViewNeedUp set. For local
      // reads, an empty merge ends the local pages, and a non-empty one marks the top dirty.
      final boolean listViewNeedUp = query.loadedFromLocal || query.dataFromLocal;

      modifiedDataList = CellRefListUtils.mergeCellListsInto(itemList, modifiedDataList, listViewNeedUp);

      if (query.loadedFromLocal) {
        hasMore = !modifiedDataList.isEmpty();
        loadState.hasLocalMore = hasMore;
        if (hasMore) {
          loadState.topDirty = true;
        }
      } else {
        hasMore = query.hasMore;
        loadState.hasMore = hasMore;
        loadState.setShowTip(query.showTip);
      }

      // The bottom time only ever moves down, so the next load more continues below the oldest
      // item seen.
      if (query.bottomTime > 0L && loadState.minBehotTime > query.bottomTime) {
        loadState.minBehotTime = query.bottomTime;
      }

      if (loadState.hasLocalMore && footer != null) {
        footer.showLoadMore();
      }
      shouldReload = false;
    }

    if (!modifiedDataList.isEmpty()) {
      // The combined cells are sorted with CellRefComparator(0) before they are shown. A first
      // network page on API 19 or later waits for image layout.
      Collections.sort(modifiedDataList, new CellRefComparator(0));
      itemList.addAll(modifiedDataList);

      if (!query.fetchLocal && query.maxBehotTime <= 0L && Build.VERSION.SDK_INT >= 19) {
        waitForImageLayout = true;
      } else {
        waitForImageLayout = false;
      }

      notifyDataChanged();
      saveListCache();

      Logger.debug("ArticleRecentFragment", "Set timeFinishTotalLoad in 'onArticleListReceived'");
      loadTimer.costTime = System.currentTimeMillis();
    } else {
      waitForImageLayout = false;
      updateFooter(hasMore);
    }

    // After a refresh, the list jumps to the top as long as the adapter and refresh layout still
    // exist.
    if (shouldReload) {
      if (adapter == null || refreshLayout == null) {
        return;
      }
      scrollListToTop();
    }

    // A local read that asked for a refresh on resume, or a prefetch served from local data,
    // chains a network refresh right away. Otherwise the session time is updated and the tip may
    // be shown.
    if (((query.fetchLocal && query.forceRefreshAfterLocalLoaded) || autoRefreshRequested)
        && NetworkMonitor.getInstance().isConnected()) {
      Logger.debug("ArticleRecentFragment", "Auto refresh in 'onArticleListReceived'");
      setRefreshType(2);
      isPullingToRefresh = true;
      queryData();
    } else {
      if (!itemList.isEmpty()) {
        final long cacheTimestamp = loadState.maxBehotTime;
        AppData.getInstance().updateSessionTime(categoryId, cacheTimestamp, getChannelType());
      }

      if (shouldShowRefreshTip()) {
        triggerRefreshTip();
        Logger.debug("ArticleRecentFragment", "Show refresh tip in 'onArticleListReceived'");
      }
    }

    // An open dislike dialog is closed because the list it points into has just changed.
    if (dislikeManager != null) {
      final ArticleDislikeDialog dislikeDialog = dislikeManager.getDialog();
      if (dislikeDialog != null && dislikeDialog.isShowing() && isViewValid()) {
        IntentHelper.dismissSafely(dislikeDialog);
      }
    }

    Logger.debug("ArticleRecentFragment", "Current dataset size: " + itemList.size());
  }

  @Override
  public CategoryItem getCategoryItem() {
    return getCurrentCategoryItem();
  }

  // ------------------------
  @Override
  public void onRefresh() {
    if (stayTracker != null) {
      stayTracker.report("change_channel");
    }
    resetListPosition();
    if (recyclerView != null) {
      notifyVisibleItems();
    }
    if (!isViewValid()) {
      return;
    }
    Logger.verbose("ArticleRecentFragment", "onSetAsPrimaryPage " + categoryId + " " + isLoading);

    boolean hasNewStamp = hasNewStamp();

    // Already loading, do not send another request
    if (isLoading) {
      return;
    }

    boolean needReload = false;
    // After an account change with items present and a connection, the list and load state are
    // cleared and reloaded at once.
    if (hasNewStamp && !itemList.isEmpty() && NetworkMonitor.getInstance().isConnected()) {
      itemList.clear();
      loadState.reset();
      Logger.debug("ArticleRecentFragment", "reset listData, onSetAsPrimaryPage");
      notifyDataChanged();
      if (accountManager.isLoggedIn()) {
        loadState.loadState = 0;
      } else {
        loadState.loadState = 1;
      }
      queryData();
    } else {
      boolean showBlankGuide;
      // An empty list tries the memory cache before querying. A full list auto refreshes only when
      // shouldAutoRefresh agrees and there is a connection.
      if (itemList.isEmpty()) {
        if (!loadedFromCache) {
          setRefreshType(9);
        }
        showBlankGuide = true;
      } else {
        if (!StringUtils.isEmpty(categoryName)) {
          boolean autoRefresh = shouldAutoRefresh();
          if (autoRefresh && NetworkMonitor.getInstance().isConnected()) {
            setRefreshType(2);
            needReload = autoRefresh;
          }
        }
        showBlankGuide = false;
      }

      // The query runs only if the memory cache restore failed. Category "13" also refreshes from
      // the network after a successful restore, but only when an auto refresh was due.
      if (needReload || showBlankGuide) {
        if (!preloadVideos()) {
          queryData();
          Logger.debug("ArticleRecentFragment", "!loadFromCache");
        } else if (StringUtils.equal(categoryId, "13") && needReload) {
          setRefreshType(2);
          isPullingToRefresh = true;
          loadTimer.startTime = System.currentTimeMillis();
          queryData();
          Logger.debug("ArticleRecentFragment", "Do auto refreshing in method 'setAsPrimary'");
        }
      }

      // The refresh tip is considered only when no reload started here.
      if (!needReload && shouldShowRefreshTip()) {
        triggerRefreshTip();
        Logger.debug("ArticleRecentFragment", "Show refresh tip in method 'setAsPrimary'");
      }
    }
    if (adapter != null) {
      adapter.onShow();
    }
  }

  @Override
  public void onRetry() {
    Logger.verbose("ArticleRecentFragment", "onUnsetAsPrimaryPage " + categoryId + " " + isLoading);
    if (adapter != null) {
      adapter.onInvisible();
    }
    if (currentVideoHolder != null && currentVideoHolder.getArticle() != null) {
      currentVideoHolder.release(true);
      currentVideoHolder = null;
    }
    if (preRollAd != null) {
      preRollAd.onClose();
      preRollAd = null;
    }
  }

  public void setLoading(boolean bLoading) {
    if (!isViewValid()) {
      return;
    }

    // Do not refresh again while a refresh is running
    if (isLoading) {
      return;
    }

    // true maps to refresh type 7 ("Click Category") and false to type 1 ("Click Refresh").
    setRefreshType(bLoading ? 7 : 1);

    refreshFromTop();
  }

  @Override
  public boolean isEmpty2() {
    // The playing video handles the back key
    return currentVideoHolder != null && currentVideoHolder.onBackPressed();
  }

  /**
   * Tip style 1 pins the tip to the top with margin equal to minus the category bar height minus
   * the tip margin. Style 2 pins it to the bottom with margin equal to the tip margin plus the
   * category bar height, and follows the parent page's offset.
   */
  private void initRefreshTip() {
    if (rootView == null) {
      return;
    }

    final View refreshTip = rootView.findViewById(R.id.fragment_refresh_tip);
    if (refreshTip == null) {
      return;
    }

    final int idx = DisplaySettings.getInstance().buzzVideoFeedRefreshTipStyle.getValue();
    final String text = DisplaySettings.getInstance().buzzVideoRefreshTipContent.getValue();
    // An empty configured text falls back to the default hint string.
    if (!StringUtils.equal(text, "")) {
      ((TextView) refreshTip.findViewById(R.id.group_refresh_tip_tv)).setText(text);
    } else {
      ((TextView) refreshTip.findViewById(R.id.group_refresh_tip_tv)).setText(R.string.feed_refresh_tip_hint);
    }
    final Context appContext = BVApplication.getInstance().getApplicationContext();
    float margin = appContext.getResources().getDimension(R.dimen.venus_feed_refresh_tip_margin);
    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshTip.getLayoutParams();
    if (idx == 1) {
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      margin = -appContext.getResources().getDimension(R.dimen.top_category_height) - margin;
    } else if (idx == 2) {
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      margin = margin + appContext.getResources().getDimension(R.dimen.top_category_height);

      // The base bottom margin adds the search bar height to the margin from the layout. Each
      // parent offset is then added to this base.
      final int defMargin = params.bottomMargin + (int) appContext.getResources().getDimension(R.dimen.search_bar_height);
      tipOffsetListener = offset -> updateTipMargin(params, defMargin, refreshTip, offset);
      final Fragment parentFragment = getParentFragment();
      if (parentFragment instanceof MainPageFragment) {
        ((MainPageFragment) parentFragment).addOffsetListener(tipOffsetListener);
      }
    }

    // Clicking the tip hides the current state and retries it. For the tip state 100 this
    // refreshes from the top with type 3.
    refreshTipGuide = new AutoHideTip(refreshTip, margin) {
      @Override
      public void onClick() {
        int viewState = getViewState();
        hideState(viewState);
        handleRetry(viewState);
      }
    };
  }

  /**
   * Sets the bottom margin to the base plus the offset, for example 120 + (-40) = 80, and skips
   * the layout request when the margin is unchanged.
   */
  private static void updateTipMargin(RelativeLayout.LayoutParams params, int def, View refreshTip, int offset) {
    final int newBottomMargin = def + offset;
    if (params.bottomMargin == newBottomMargin) {
      return;
    }
    params.bottomMargin = newBottomMargin;
    refreshTip.setLayoutParams(params);
  }

  /**
   * Starts the first load only when the page is visible or the app preloads channels. requestCount
   * is bumped here on top of the bump inside queryData. The header click and pull refresh
   * listeners need the adapter and refresh layout, so this must run after onCreateView.
   */
  private void setupFeedListeners() {

    final boolean shouldRequestData = isVisibleToUser();

    if (shouldRequestData) {
      if (!loadedFromCache) {
        setRefreshType(9);
      }
      if (!preloadVideos()) {
        requestCount++;
        queryData();
      }
    }

    // The stamp is recorded after the first load, so hasNewStamp reports only later account
    // changes.
    lastSubscriptionStamp = accountManager.getSubscriptionStamp();
    // The first onResume follows right after, it uses this flag to decide whether to request data
    firstResume = true;
    setRefreshType(0);
    FragmentActivity activity = getActivity();
    if (activity instanceof FeedPageCallback) {
      ((FeedPageCallback) activity).onFeedSelected(this);
    }
    inMainPage = activity instanceof MainPageHost && !"401".equals(categoryName);
    if ("13".equals(categoryId)) {
      // For category "13" the notify view spans the full width.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notifyView.getLayoutParams();
      params.leftMargin = 0;
      params.rightMargin = 0;
    }

    adapter.setOnHeaderClickListener(view -> onLastReadClick(view));
    refreshLayout.setOnRefreshListener(() -> onPullRefresh());
  }

  private void onLastReadClick(View view) {
    // Jumping to the last read point restores the stored position, scrolls to the top and
    // refreshes with type 4 ("Click Last Read").
    restoreListPosition(-1, true);
    setRefreshType(4);
    recyclerView.smoothScrollToPosition(0);
    refreshFromTop();
  }

  private void onPullRefresh() {
    // The timer starts before the tip is hidden and the refresh runs as type 5. reloadAndNotify
    // also posts PullToRefreshEvent.
    loadTimer.startTime = System.currentTimeMillis();
    hideState(getViewState());
    setRefreshType(5);
    reloadAndNotify();
  }

  private void handleResume() {
    paused = false;
    if (stayTracker != null && isPrimaryPage()) {
      stayTracker.report("return");
    }
    // Last-read times are reloaded from the manager on each resume, so the detail page can change
    // them.
    if (isLastReadEnabled()) {
      LastReadDataManager.LastReadEntry lastRead = AppData.getInstance().getLastReadDataManager().getEntry(categoryName);
      if (lastRead != null) {
        lastReadTime = lastRead.time;
        lastRefreshTime = lastRead.pendingTime;
        firstNewBehotTime = lastRead.behotTime;
      }
    }

    boolean allowAutoUpdate;
    // On the first resume an auto refresh is allowed only if the list already has items. Later
    // resumes allow it by default.
    if (firstResume) {
      allowAutoUpdate = itemList != null && !itemList.isEmpty();
      firstResume = false;
    } else {
      allowAutoUpdate = true;
    }

    int listTopPosition = -1;
    if (categoryChanged) {
      String s = CategoryManager.getInstance().getSelectedCategory();
      if (!StringUtils.isEmpty(s)) {
        categoryTag = s;
      }
    }

    // After a detail return with no load running, or a subscription change, the list saved in
    // AppData replaces the current one only if it has more items and does not need a new request.
    // For example, 60 saved items against 40 shown are restored and scrolled to the saved offset.
    // The saved state is removed in every case.
    if ((returnedFromDetail && !isLoading) || subscriptionChanged) {
      FeedLoadState feedLoadState = AppData.getInstance().getLocalFeedKey(getListType(), categoryName);
      boolean reloaded;
      if (feedLoadState != null
          && feedLoadState.articles != null
          && feedLoadState.articles.size() >= itemList.size()) {
        listTopPosition = feedLoadState.offset;
        if (feedLoadState.articles.size() > itemList.size()
            && !feedLoadState.shouldRequest(feedLoadState.articles, accountManager)) {
          loadState.copyFrom(feedLoadState);
          itemList.clear();
          itemList.addAll(feedLoadState.articles);
          if (adapter != null) {
            listTopPosition = refreshListAt(listTopPosition);
            reloaded = true;
          } else {
            reloaded = false;
          }
          categoryChanged = false;
        } else {
          reloaded = false;
        }
      } else {
        reloaded = false;
      }

      AppData.getInstance().removeFeedState(getListType(), categoryName);

      if (!reloaded) {
        restoreListPosition(listTopPosition, false);
      }

      subscriptionChanged = false;
      allowAutoUpdate = false;
    }

    // An empty list loads (memory cache first) only while visible and with no category change.
    // Both this case and a category change turn the auto refresh off.
    if (itemList.isEmpty() && !isLoading && !categoryChanged) {
      if (isVisibleToUser()) {
        if (!loadedFromCache) {
          setRefreshType(9);
        }
        if (!preloadVideos()) {
          queryData();
        }
      }
      allowAutoUpdate = false;
    } else if (categoryChanged) {
      allowAutoUpdate = false;
    }

    categoryChanged = false;

    if (isVisibleToUser()) {
      // An account change with items present and a connection schedules a deferred clear and
      // reloads. The old items stay until the reply arrives.
      if (hasNewStamp() && !isLoading && !itemList.isEmpty() && NetworkMonitor.getInstance().isConnected()) {
        pendingListReset = true;
        if (accountManager.isLoggedIn()) {
          loadState.loadState = 0;
        } else {
          loadState.loadState = 1;
        }
        if (!loadedFromCache) {
          setRefreshType(9);
        }
        queryData();
        allowAutoUpdate = false;
      }
    } else {
      allowAutoUpdate = false;
    }

    returnedFromDetail = false;
    // An auto refresh or tip is considered only when nothing is loading, the list has items, the
    // host activity is a FeedPageCallback and the network is up. An auto refresh takes priority
    // over the tip.
    if (!isLoading && allowAutoUpdate && !itemList.isEmpty()
        && getActivity() instanceof FeedPageCallback
        && NetworkMonitor.getInstance().isConnected()) {
      if (shouldAutoRefresh()) {
        setRefreshType(2);
        isPullingToRefresh = true;
        loadTimer.startTime = System.currentTimeMillis();
        queryData();
        Logger.debug("ArticleRecentFragment", "Do auto refreshing in method 'doResume'");
      } else if (shouldShowRefreshTip()) {
        triggerRefreshTip();
        Logger.debug("ArticleRecentFragment", "Show refresh tip in method 'doResume'");
      }
    }

    afterResume();

    // The first resume sends impressions after 500 ms, once the list has laid out, and only if the
    // page is primary then.
    if (firstResumePending) {
      firstResumePending = false;
      if (recyclerView != null) {
        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (isPrimaryPage()) {
              resetListPosition();
              notifyVisibleItems();
            }
          }
        }, 500L);
      }
    }
  }

  protected String getEnterFromLabel() {
    // "click_headline" is used when this channel's category is the one shown under the first tab:
    // category "0" under a "general" tab, or "13" under a "video" tab.
    return isHeadlineCategory() ? "click_headline" : "click_category";
  }

  private boolean isHeadlineCategory() {
    if (CategoryManager.getInstance().tabs.isEmpty()) {
      return false;
    }
    String topCategoryName = CategoryManager.getInstance().tabs.get(0);
    return ("general".equals(topCategoryName) && "0".equals(getCategoryItem().category))
           || ("video".equals(topCategoryName) && "13".equals(getCategoryItem().category));
  }

  public void setPageCallback(FeedPageCallback pageCallback) {
    this.pageCallback = pageCallback;
  }

  public void setCategoryProvider(FeedSourceInfo categoryProvider) {
    this.categoryProvider = categoryProvider;
  }

  private String getChannelName() {
    if (categoryProvider != null) {
      return categoryProvider.getSourceName();
    }
    return "General";
  }

  private int getChannelType() {
    if (categoryProvider != null) {
      return categoryProvider.getSourceType();
    }
    return 0;
  }

  /**
   * A null item is ignored. Otherwise the item becomes the current category, categoryName becomes
   * its selected category, and the adapter and event params are updated when they exist.
   */
  public void setChannelItem(CategoryItem item) {
    if (item == null) {
      return;
    }

    channelItem = item;
    if (adapter != null) {
      adapter.setCategory(item);
    }

    categoryName = channelItem.getSelectedCategory();
    if (eventParamHelper != null) {
      eventParamHelper.putString("category_name", categoryName);
    }
  }

  /** Empties the list at once; the next load fills it again. */
  public void clearList() {
    pendingListReset = true;
    resetPendingList();
    refreshAdapter();
  }

  /**
   * Applies a deferred clear only once. Callers set pendingListReset, and this runs right before
   * the next merge or immediately from clearList.
   */
  private void resetPendingList() {
    if (pendingListReset) {
      pendingListReset = false;
      if (itemList != null) {
        itemList.clear();
      }
      if (loadState != null) {
        loadState.reset();
      }
    }
  }

  private CategoryItem selectedCategory;
  private SubCategoryPresenter subCategoryManager;

  private SubCategoryPresenter.SubCategoryListener subCategoryListener;

  private boolean pendingListReset;

  public void setSubCategoryListener(SubCategoryPresenter.SubCategoryListener l) {
    subCategoryListener = l;
  }

  /**
   * Does nothing without sub categories. The stored position picks the sub category: -1 flags the
   * primary category, other positions flag that sub category, and positions at or beyond the list
   * size flag nothing. For example, position -1 selects entry 0 but flags the primary category.
   */
  private void setupSubCategories(CategoryItem primaryCategoryItem) {
    if (primaryCategoryItem == null || CollectionUtils.isEmpty(primaryCategoryItem.subCategoryList)) {
      return;
    }

    final List<CategoryItem> subCategoryList = primaryCategoryItem.subCategoryList;

    subCategoryManager = new SubCategoryPresenter(context, adapter, this);
    primaryCategoryItem.mSubCategoryPos = CategoryManager.getInstance().categoryCache.getPosition(getChannelType(),
                                          primaryCategoryItem.category);
    final int currentSubCategoryPos = primaryCategoryItem.mSubCategoryPos;
    subCategoryManager.requestSubCategories(primaryCategoryItem);

    final CategoryItem subCategoryItem = currentSubCategoryPos < subCategoryList.size()
        ? subCategoryList.get(currentSubCategoryPos < 0 ? 0 : currentSubCategoryPos) : null;

    if (currentSubCategoryPos == -1) {
      CategoryManager.getInstance().categoryCache.setFlag(primaryCategoryItem.category);
    } else if (currentSubCategoryPos < subCategoryList.size() && subCategoryItem != null) {
      CategoryManager.getInstance().categoryCache.setFlag(subCategoryItem.getCategory());
    }
  }

  private boolean isVisibleToUser() {
    // Preloading channels makes every fragment load as if shown, even when it is not primary.
    return isPrimaryPage() || AppData.getInstance().isPreloadChannel();
  }

  /**
   * Restores the list from the AppData memory cache only when the saved list is non-empty and its
   * config mark matches ignoring case. lastRefreshTime then becomes the cache's top time. The
   * return value tells callers whether to skip queryData.
   */
  protected boolean preloadVideos() {
    if (skipMemoryCache) {
      return false;
    }

    boolean loadFromCache = false;
    FeedLoadState cachedState = AppData.getInstance().getLocalFeedKey(getListType(), categoryName);

    if (cachedState != null && !cachedState.articles.isEmpty() && cachedState.configMark != null
        && cachedState.configMark.equalsIgnoreCase(categoryConfigMark)) {
      loadState.copyFrom(cachedState);
      itemList.clear();
      itemList.addAll(cachedState.articles);
      lastRefreshTime = cachedState.maxBehotTime;
      if (accountManager.isLoggedIn()) {
        loadState.loadState = 0;
      } else {
        loadState.loadState = 1;
      }
      notifyDataChanged();
      loadedFromCache = true;
      loadFromCache = true;
    }
    return loadFromCache;
  }

  /**
   * Safe to call with no task or a collected thread. The reference is always cleared afterwards.
   */
  private void cancelLoadTask() {
    ArticleQueryThread thread = null;
    if (loadTask != null) {
      thread = loadTask.get();
    }
    if (thread != null) {
      thread.cancel();
    }
    loadTask = null;
  }

  /**
   * trigger shows the tip, hideImmediately removes it at once, and otherwise it fades out. Without
   * a tip nothing happens.
   */
  private void updateRefreshTip(boolean trigger, boolean hideImmediately) {
    if (refreshTipGuide == null) {
      return;
    }

    if (trigger) {
      refreshTipGuide.show();
    } else if (hideImmediately) {
      refreshTipGuide.hideImmediately();
    } else {
      refreshTipGuide.startHideAnimation();
    }
  }

  /**
   * Only category "13" with a non zero tip style shows the tip. It shows when the time since the
   * last refresh is at least the tip interval but below the auto refresh interval, both in
   * seconds. For example, with intervals 60 and 600, 120 s shows the tip and 700 s does not,
   * because an auto refresh is due instead. With no session state it always shows.
   */
  private boolean shouldShowRefreshTip() {
    final AutoHideTip tipGuide = this.refreshTipGuide;
    if (tipGuide == null) {
      return false;
    }

    final String categoryId = this.categoryId;
    if (StringUtils.equal(categoryId, "13")
        && DisplaySettings.getInstance().buzzVideoFeedRefreshTipStyle.getValue().intValue() != 0) {
      final int channelType = getChannelType();
      final SessionState sessionState = AppData.getInstance().getSessionState(categoryId, channelType);
      if (sessionState != null && sessionState.lastRefreshTime >= 0L) {
        final long timeDelta = System.currentTimeMillis() - sessionState.lastRefreshTime;
        return timeDelta >= DisplaySettings.getInstance().buzzVideoFeedRefreshTipInterval.getValue().longValue() * 1000L
            && timeDelta < DisplaySettings.getInstance().categoryRefreshInterval.getValue().longValue() * 1000L;
      }
      return true;
    }

    return false;
  }

  /**
   * Without session state, or with no positive refresh time, an auto refresh is always due. Under
   * the "cold_start" strategy a session refreshes only once. Otherwise it needs the interval in
   * seconds to have passed; for example 601,000 ms against 600 s is due. A true result also marks
   * the session as auto refreshed.
   */
  private boolean shouldAutoRefresh() {
    final String category = this.categoryId;
    final int channelType = getChannelType();
    final SessionState sessionState = AppData.getInstance().getSessionState(category, channelType);

    if (sessionState != null && sessionState.lastRefreshTime > 0L) {
      if ("cold_start".equals(HomeShowConfig.getInstance().autoRefreshStrategy.getValue())
          && sessionState.autoRefreshed) {
        return false;
      }
      final long timeDelta = System.currentTimeMillis() - sessionState.lastRefreshTime;
      Logger.debug("ArticleRecentFragment", "category: " + category + ", interval: " + timeDelta);

      if (timeDelta >= DisplaySettings.getInstance().categoryRefreshInterval.getValue() * 1000L) {
        sessionState.autoRefreshed = true;
        return true;
      }
      return false;
    }

    return true;
  }

  private void triggerRefreshTip() {
    // Goes through changeState with state 100, which shows the tip and stamps the session time.
    changeState(100, "", 0, true, 0L, false, 0);
  }

  private void reloadAndNotify() {
    refreshList();
    EventBus.getDefault().post(new PullToRefreshEvent());
  }

  public void refreshList() {
    // If a full refresh is already running, this only stops the spinner and tab animation and
    // resets the refresh type. After an account change, the existing list is cleared lazily when
    // the reply arrives.
    if (isLoading && !isLoadingMore) {
      showNotifyView(R.string.ss_hint_loading);
      refreshLayout.setRefreshing(false);
      if (BottomTabRouter.isAvailable(getActivity())) {
        BottomTabRouter.stopRefreshAnimation(getActivity());
      }
      setRefreshType(0);
      return;
    }
    isPullingToRefresh = true;

    updateFooter(false);
    // If account status changes, reset the cached list before loading
    if (hasNewStamp() && !itemList.isEmpty()) {
      pendingListReset = true;
      if (accountManager.isLoggedIn()) {
        loadState.loadState = 0;
      } else {
        loadState.loadState = 1;
      }
    }
    queryData();
  }

  /**
   * Each of these helpers shows a status and then refreshes from the top, unless a full load is
   * running.
   */
  public void showErrorStatus(boolean removeItem) {
    applyStatus(8, removeItem);
  }

  public void showAutoLoading() {
    applyStatus(2, false);
  }

  public void showBlankGuide() {
    applyStatus(11, false);
  }

  public void showLoadingStatus(boolean showLastRead) {
    applyStatus(10, showLastRead);
  }

  @Override
  public void onRefreshStart() {
  }

  @Override
  public void onFeedError(int errorCode) {
  }

  @Override
  public void onCategoriesUpdated() {
    final CategoryItem flashCategoryItem = CategoryManager.getInstance()
                                           .getCategoryItem(getCategoryItem().getCategory(), getChannelType());
    if (flashCategoryItem == null) {
      return;
    }

    if (!TextUtils.isEmpty(flashCategoryItem.category_parameter)
        && !TextUtils.equals(categoryParameter, flashCategoryItem.category_parameter)) {
      categoryParameter = flashCategoryItem.category_parameter;
      reloadCategory(categoryName);
    }
  }

  @Override
  public void onItemChanged(CategoryItem item) {
  }

  /**
   * Reloads only when the category matches categoryName and the view exists. The adapter and list
   * are emptied before refreshList.
   */
  private void reloadCategory(final String category) {
    if (StringUtils.isEmpty(category) || !isViewValid()) {
      return;
    }

    if (TextUtils.equals(categoryName, category)) {
      adapter.replaceData(new ArrayList<>());
      itemList.clear();
      refreshList();
    }
  }

  private void applyStatus(int status, boolean removeItem) {
    showStatus(status, removeItem);
    // While a full load runs, status 8 leaves the tab animation running and other statuses stop
    // it, and the refresh type is reset. Otherwise the list refreshes from the top.
    if (isLoading && !isLoadingMore) {
      if (BottomTabRouter.isAvailable(getActivity()) && status != 8) {
        BottomTabRouter.stopRefreshAnimation(getActivity());
      }
      setRefreshType(0);
    } else {
      refreshFromTop();
    }
  }

  private void refreshFromTop() {
    // Hide the tip if it is showing
    hideState(getViewState());
    if (LayoutManagerUtils.findFirstVisiblePosition(layoutManager) >= 0) {
      recyclerView.scrollToPosition(0);
    }
    if (refreshLayout != null && !refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(true);
    }
    refreshList();
  }

  /**
   * Online, a load more needs server pages, an active page and at least 1,000 ms since the last
   * query. Offline it reads only from local pages. The footer is hidden before these checks.
   */
  private void loadMoreIfNeeded() {
    if (isLoading) {
      return;
    }

    if (itemList.isEmpty()) {
      return;
    }

    if (footer != null) {
      footer.hideAll();
    }

    if (!loadState.hasMore && !loadState.hasLocalMore) {
      return;
    }

    if (NetworkMonitor.getInstance().isConnected()) {
      if (loadState.hasMore) {
        final long now = System.currentTimeMillis();
        if (isPageActive() && now - lastQueryTime > 1000L) {
          queryData();
        }
      }
    } else if (loadState.hasLocalMore) {
      queryData();
    }
  }

  private void saveListCache() {
    if (!isViewValid()) {
      return;
    }
    // The trimmed list is stored even when empty, but AppData is written only for a non-empty
    // list. Offset -1 means no item was clicked.
    trimCache(loadState, itemList);

    // Do not save empty lists
    if (itemList.isEmpty()) {
      return;
    }
    loadState.offset = -1;
    AppData.getInstance().putFeedStateWithSuffix(loadState, getListType(), getCategoryItem().getSelectedCategory(), categoryConfigMark);
  }

  /**
   * Lists shorter than 40 are stored as is, sharing itemList. Longer lists keep a copy of the
   * first 40, mark hasMore as true and record the top and bottom times of that slice.
   */
  private void trimCache(FeedLoadState loadState, List<CellRef> items) {
    if (items.size() < 40) {
      loadState.articles = items;
    } else {
      // Keep only the first 40 items
      final List<CellRef> cellRefs = new ArrayList<>();
      long maxBehot = 0L;
      long minBehot = Long.MAX_VALUE;
      for (int index = 0; index < 40; ++index) {
        final CellRef item = items.get(index);
        cellRefs.add(item);
        if (item.behotTime > maxBehot) {
          maxBehot = item.behotTime;
        } else if (item.behotTime < minBehot) {
          minBehot = item.behotTime;
        }
        loadState.articles = cellRefs;
        loadState.hasMore = true;
        loadState.minBehotTime = minBehot;
        loadState.maxBehotTime = maxBehot;
      }
    }
  }

  /**
   * Reports the time until the result arrived and the time until data was shown, both measured
   * from startTime, with the refresh label and failure type. Any error while reporting is logged
   * and not thrown.
   */
  private void reportLoadDuration(boolean success, ArticleQuery query) {
    if (query == null) {
      return;
    }

    Logger.debug("ArticleRecentFragment", "timeStartLoad: " + loadTimer.startTime + ", timeFinishLoad: " + loadTimer.endTime + ", timeFinishTotalLoad: " + loadTimer.costTime);
    final long duration = elapsedTime(loadTimer.endTime, loadTimer.startTime);
    final long totalDuration = elapsedTime(loadTimer.costTime, loadTimer.startTime);
    if (duration <= MAX_LOAD_DURATION && duration != 0L) {
      try {
        StatEventParams.RefreshResultEvent e = new StatEventParams.RefreshResultEvent();
        e.mDuration = duration;
        e.mTotalDuration = totalDuration;
        e.mResult = success ? "success" : "fail";
        e.mRefreshCategory = loadTimer.label;
        e.mFailureType = query.failureType;
        e.mCategoryName = query.category;
        e.mCategoryParameter = query.categoryParameter;
        EventReporter.reportEvent(e);
        reportLoadEvent(e);
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Sends the duration, failure type, label and result to the monitor under the event's tag.
   * Failures are logged.
   */
  private void reportLoadEvent(StatEventParams.RefreshResultEvent e) {
    final JSONObject monitorParams = new JSONObject();

    try {
      monitorParams.put("duration", e.mDuration);
      monitorParams.put("failure_type", e.mFailureType);
      monitorParams.put("refresh_category", e.mRefreshCategory);
      monitorParams.put("result", e.mResult);
      MonitorEventSender.monitorEvent(e.getTagName(), monitorParams, null);
    } catch (Throwable ex) {
      Logger.logThrowable(ex);
      Crashlytics.logException(ex);
    }
  }

  /**
   * Runs on the background pool for each labelled request. It starts the load timer, picks
   * "load_more" or "refresh", and both reports the event and posts it on EventBus before sending
   * its v3 form. Exceptions are ignored.
   */
  private void reportRefreshEvent(String refreshBy) {
    Logger.debug("ArticleRecentFragment", "Set timeStartLoad in 'onRefreshEvent'");
    loadTimer.startTime = System.currentTimeMillis();
    AppLogEvent appLogEvent = getCurrentPageEvent();
    FragmentActivity activity = getActivity();
    if (appLogEvent != null && activity != null) {
      try {
        AppEvents.StreamRefreshBase base;
        if ("Load More".equals(refreshBy)) {
          loadTimer.label = "load_more";
          AppEvents.StreamLoadmore loadmore = new AppEvents.StreamLoadmore();
          base = loadmore;
          loadmore.combineEvent(appLogEvent);
          EventReporter.reportEvent(base);
          EventBus.getDefault().post(base);
        } else {
          loadTimer.label = "refresh";
          AppEvents.StreamRefresh refresh = new AppEvents.StreamRefresh();
          refresh.combineEvent(appLogEvent);
          refresh.mStreamRefreshBy = refreshBy;
          EventReporter.reportEvent(refresh);
          EventBus.getDefault().post(refresh);
          base = refresh;
        }
        EventReporter.reportEvent(base.toV3(eventParamHelper));
      } catch (Exception e) {
      }
    }
  }

  public ArticleQuery getLastResponse() {
    return lastResponse;
  }

  public void setNeedRefreshOnResume(boolean needRefreshOnResume) {
    this.needRefreshOnResume = needRefreshOnResume;
  }

  /**
   * Clears the flag only for a visible video that currently prevents its release.
   */
  private void clearPreventRelease() {
    if (currentVideoHolder != null && currentVideoHolder.isVideoVisible() && currentVideoHolder.isPreventRelease()) {
      Logger.debug("ArticleRecentFragment", "clear Prevent Release flag for video");
      currentVideoHolder.clearPreventRelease();
    }
  }

  /**
   * Compares the stored stamp with the account and updates it, so each change is reported once.
   * For example, logged in with stamp 5 and stored 3 returns true and stores 5. Logged out with
   * stored 5 returns true and stores -1, and the next call returns false.
   */
  boolean hasNewStamp() {
    if (accountManager != null && accountManager.isLoggedIn()) {
      if (lastSubscriptionStamp != accountManager.getSubscriptionStamp()) {
        lastSubscriptionStamp = accountManager.getSubscriptionStamp();
        return true;
      }
    } else if (lastSubscriptionStamp > 0L) {
      lastSubscriptionStamp = -1L;
      return true;
    }
    return false;
  }

  /**
   * The next impression pass starts from the first item.
   */
  private void resetListPosition() {
    lastImpressionPosition = -1;
    impressionReset = true;
  }

  /**
   * Sends impressions starting one before the first visible position, with a count covering the
   * visible range. Grid layouts get no impressions here.
   */
  protected void notifyVisibleItems() {
    if (recyclerView != null && layoutManager instanceof LinearLayoutManager) {
      final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
      sendImpressions(linearLayoutManager.findFirstVisibleItemPosition() - 1, 0,
                      linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition() + 1);
    }
  }

  private void showFlyingImage(final Article article) {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    // The image is placed under the bottom tab icon when its location is known. For example,
    // screen width 1080, icon x 900 and width 168 give a right margin of 1080 - 900 - 84 = 96 px.
    // Without a location it uses 16 dp.
    Pair iconLocation = null;
    if (BottomTabRouter.isAvailable(getActivity())) {
      iconLocation = BottomTabRouter.getIconLocation(getActivity());
    }
    final SSImageView flyingImage = new SSImageView(activity);
    flyingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    final int bottomMargin = (int) ViewUtils.dpToPx(activity, 60.0F);
    final int width = (int) ViewUtils.dpToPx(activity, 56.0F);
    final int endHeight = (int) ViewUtils.dpToPx(activity, 31.0F);
    final int rightMargin = iconLocation != null
        ? ViewUtils.getScreenWidth(getContext()) - ((Integer) iconLocation.first).intValue() - width / 2
        : (int) ViewUtils.dpToPx(activity, 16.0F);

    // The image is added only when the root view is a RelativeLayout, and it animates only after
    // it loads.
    if (rootView instanceof RelativeLayout) {
      FrameLayout contentRoot = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, endHeight);
      params.gravity = Gravity.BOTTOM | Gravity.END;
      params.bottomMargin = bottomMargin;
      params.rightMargin = rightMargin;

      contentRoot.addView(flyingImage, params);
      GlideImageLoader2.loadImage(activity, ImageInfo.getUrlFromImageInfo(article.mLargeImage, false),
                                  flyingImage, 0, new GlideImageLoader2.ImageLoadCallback() {

        @Override
        public void onLoaded(int width, int height) {
          animateFlyingImage(flyingImage, (int) ViewUtils.dpToPx(activity, 40.0F));
        }

        @Override
        public void onFailed() {}
      });
    }
  }

  /**
   * The image bounces from 0.6 to full scale over 400 ms. After a further 200 ms it drops by
   * targetHeight in 100 ms while shrinking to half and fading out. At the end it is detached and
   * the bottom tab icon blinks.
   */
  private void animateFlyingImage(final View view, int targetHeight) {
    ObjectAnimator scaleInX = ObjectAnimator.ofFloat(view, "scaleX", 0.6F, 1.0F).setDuration(400L);
    ObjectAnimator scaleInY = ObjectAnimator.ofFloat(view, "scaleY", 0.6F, 1.0F).setDuration(400L);
    AnimatorSet scaleAnim = new AnimatorSet();
    scaleAnim.setInterpolator(new BounceInterpolator());
    scaleAnim.playTogether(scaleInX, scaleInY);
    ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY", 0.0F, targetHeight);
    ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.5F);
    ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.5F);
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
    AnimatorSet moveAnimSet = new AnimatorSet();
    moveAnimSet.setDuration(100L).setStartDelay(200L);
    moveAnimSet.setInterpolator(new AccelerateInterpolator());
    moveAnimSet.playTogether(moveAnim, scaleOutX, scaleOutY, alphaAnim);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(scaleAnim, moveAnimSet);
    animatorSet.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animator) {}

      @Override
      public void onAnimationRepeat(Animator animator) {}

      @Override
      public void onAnimationEnd(Animator animator) {
        try {
          ((ViewGroup) view.getParent()).removeView(view);
        } catch (Exception e) {
          e.printStackTrace();
        }
        EventBus.getDefault().post(new BlinkBottomTabIconEvent());
      }

      @Override
      public void onAnimationCancel(Animator animator) {}
    });
    animatorSet.start();
    tipAnimator = animatorSet;
  }

  /**
   * Looks only at attached children. The adapter position minus the header count indexes itemList;
   * for example, with one header, position 4 reads item 3. A matching type 0 cell shows its action
   * bar while downloading and switches back to the more button, with the done icon, when the
   * downloaded size equals the total.
   */
  public void updateDownloadProgress(boolean visibile, String vid, int totalSize, int downloadSize) {
    if (recyclerView == null || adapter == null) {
      return;
    }

    if (!visibile) {
      return;
    }

    for (int i = 0; i < recyclerView.getChildCount(); i++) {
      View view = recyclerView.getChildAt(i);
      int position = recyclerView.getChildAdapterPosition(view);
      if (position >= adapter.getHeaderCount()) {
        CellRef cellRef = itemList.get(position - adapter.getHeaderCount());
        if (cellRef.cellType == 0
            && cellRef.article != null && cellRef.article.mVideo != null
            && TextUtils.equals(vid, cellRef.article.mVideo.id)) {
          FeedItemViewBase.FeedItemViewHolder viewHolder =
              (FeedItemViewBase.FeedItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
          if (viewHolder != null) {
            FeedItemViewBase feedItemView = viewHolder.getOwner();
            ViewUtils.setVisibilitySafely(feedItemView.mLargeImageViews.actionBar, View.VISIBLE);
            ViewUtils.setVisibilitySafely(feedItemView.mLargeImageViews.moreButton, View.GONE);
            feedItemView.mLargeImageViews.moreButton.setOnClickListener(null);
            if (downloadSize == totalSize) {
              ViewUtils.setVisibilitySafely(feedItemView.mLargeImageViews.actionBar, View.GONE);
              ViewUtils.setVisibilitySafely(feedItemView.mLargeImageViews.moreButton, View.VISIBLE);
              PlayIconBinder.setDownloadCompleteIcon(feedItemView.mLargeImageViews.moreButton);
            }
          }
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateDownloadVideoProgress(final VideoPreloader.PreloadProgressEvent event) {
    if (event == null) {
      return;
    }

    // finished marks a user download (not a cache preload), whose progress the cell shows.
    updateDownloadProgress(event.finished, event.key, event.total, event.current);
  }

  /**
   * Delivered on the posting thread. The download starts only on the active page, and only when
   * its current item has the same group id.
   */
  @Subscribe
  public void onRequestDownloadVideo(final VideoPreloader.PreloadTask request) {
    if (request == null || request.article == null) {
      return;
    }

    if (!isPageActive()) {
      return;
    }

    if (currentItem != null && currentItem.article != null
        && currentItem.article.mGroupId == request.article.mGroupId) {
      downloadArticleVideo(request.article, "floating_window");
    }
  }

  /**
   * The sticky event is removed once it is taken, so later registrations do not receive it again.
   * The next queryData sends it with the request.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void getClickPushArticleEvent(final ClickPushArticleEvent event) {
    if (event != null) {
      pendingPushArticle = event;
      EventBus.getDefault().removeStickyEvent(ClickPushArticleEvent.class);
    }
  }

  /**
   * Scrolls only when the target is at or before the last visible item. The child index is the
   * target minus the first visible position, and a positive top is scrolled one pixel less; for
   * example, top 200 scrolls by 199.
   */
  private void scrollToCurrent() {
    if (recyclerView == null || adapter == null) {
      return;
    }
    int position = getScrollTargetPosition();

    if (layoutManager instanceof LinearLayoutManager) {
      final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
      int firstItemIdx = lm.findFirstVisibleItemPosition();
      if (position <= lm.findLastVisibleItemPosition()) {
        final View child = recyclerView.getChildAt(position - firstItemIdx);
        if (child != null) {
          int top = child.getTop();
          int scrollOffset = top > 0 ? top - 1 : top;
          recyclerView.smoothScrollBy(0, scrollOffset);
        }
      }
    }
  }

  protected int getScrollTargetPosition() {
    return 0;
  }

  protected void scrollListToTop() {
    // Also cancels any pending scroll to top, because the list now jumps there directly.
    pendingScrollToTop = false;
    LayoutManagerUtils.scrollToPositionWithOffset(layoutManager, 0, 0);
  }

  /**
   * Offline selection only shows the no-connection message. Listeners hear about a change from the
   * previous sub category and about the new pick, and the position is stored for the channel.
   */
  @Override
  public void onSelected(CategoryItem categoryItem, final int position) {
    if (!isAdded()) {
      return;
    }

    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      showNotifyMessage(getString(R.string.ss_error_no_connections));
      return;
    }

    if (this.selectedCategory != null
        && !TextUtils.equals(this.selectedCategory.category, categoryItem.category)
        && subCategoryListener != null) {
      subCategoryListener.onSubCategoryChanged(this.selectedCategory, getCategoryItem().mSubCategoryPos);
    }
    categoryChangedFlag = !TextUtils.equals(categoryName, categoryItem.category);
    categoryName = categoryItem.category;

    CategoryManager.getInstance().categoryCache.putPosition(getChannelType(),
                                                                         getCategoryItem().category, position);

    eventParamHelper.putString("category_name", categoryItem.category);

    if ((this.selectedCategory == null
        || !TextUtils.equals(this.selectedCategory.category, categoryItem.category))
        && subCategoryListener != null) {
      subCategoryListener.onSubCategoryPicked(categoryItem, position);
    }
    this.selectedCategory = categoryItem;

    // When the channel's position changes, a sub category that was flagged before and restores
    // from the memory cache needs no network request.
    if (channelItem != null && channelItem.mSubCategoryPos != position) {
      channelItem.mSubCategoryPos = position;
      // A cached sub category that loads from memory needs no refresh
      if (CategoryManager.getInstance().categoryCache.getFlag(categoryItem.category) && preloadVideos()) {
        return;
      }
    }

    CategoryManager.getInstance().categoryCache.setFlag(categoryItem.category);

    if (isLoading) {
      return;
    }

    // Otherwise the list is cleared lazily and reloaded, unless a load is already running.
    refreshLayout.setRefreshing(true);
    pendingListReset = true;
    subCategoryReloadPending = true;
    reloadAndNotify();
  }

  @Override
  public void onSubscribeChanged(long userId, boolean isSubscribed) {
    if (paused && isPrimaryPage() && getUserVisibleHint() && appData != null && itemList != null) {
      FeedLoadState feedLoadState = appData.getLocalFeedKey(getListType(), categoryName);

      if (feedLoadState == null || feedLoadState.offset < 0 || feedLoadState.offset >= itemList.size()) {
        return;
      }
      int subscription = SubscribeManager.getInstance().isSubscribed(itemList.get(
                                      feedLoadState.offset).article.mMediaId) ? 1 : 0;
      itemList.get(feedLoadState.offset).article.mUserSubscription = subscription;
      itemList.get(feedLoadState.offset).dirty = true;
      subscriptionChanged = true;
    }
  }

  /**
   * Source and view params are merged only under MainPageHost or CategoryActivity hosts. Any other
   * host gets empty params.
   */
  public AppLogEvent getPageStayEvent() {
    AppEvents.PageStayParams event = new AppEvents.PageStayParams();
    if (getActivity() instanceof MainPageHost
        || getActivity() instanceof CategoryActivity) {
      event.combineEvent(getSourceEvent(), getViewEvent(true));
    }
    return event;
  }

  public AppLogEvent getSourceEvent() {
    AppEvents.SourceParams sourceParams = new AppEvents.SourceParams();
    FragmentActivity activity = getActivity();
    if (activity instanceof MainPageHost) {
      sourceParams.combineEvent(((MainPageHost) activity).getSourceParam());
    } else if (activity instanceof CategoryActivity) {
      sourceParams.combineEvent(((CategoryActivity) activity).getSourceParam());
    }
    return sourceParams;
  }

  /**
   * With isView true the channel is added as the view, otherwise as the source. The channel name
   * and parameter are set only when a channel item exists.
   */
  public AppLogEvent getViewEvent(boolean isView) {
    AppEvents.ViewParams viewParams = new AppEvents.ViewParams();
    FragmentActivity activity = getActivity();
    if (activity instanceof MainPageHost) {
      viewParams.combineEvent(((MainPageHost) activity).getStatParam(isView));
    } else if (activity instanceof CategoryActivity) {
      viewParams.combineEvent(((CategoryActivity) activity).getStatParam(isView));
    }
    if (isView) {
      AppEvents.ViewParams channelView = new AppEvents.ViewParams();
      channelView.mView = "Channel";
      if (channelItem != null) {
        channelView.mViewChannel = categoryName;
        channelView.mViewChannelParameter = channelItem.category_parameter;
      }
      viewParams.combineEvent(channelView);
    } else {
      AppEvents.SourceParams channelSource = new AppEvents.SourceParams();
      channelSource.mSource = "Channel";
      if (channelItem != null) {
        channelSource.mSourceChannel = categoryName;
        channelSource.mSourceChannelParameter = channelItem.category_parameter;
      }
      viewParams.combineEvent(channelSource);
    }
    return viewParams;
  }

  /**
   * Used by getDetailSourceEvent and onCommentRequested as the detail source sent to new pages.
   */
  public AppLogEvent buildPageStayParams() {
    AppEvents.PageStayParams event = new AppEvents.PageStayParams();
    FragmentActivity activity = getActivity();
    if (activity instanceof MainPageHost) {
      event.combineEvent(((MainPageHost) activity).getStatParam(false));
    } else if (activity instanceof CategoryActivity) {
      event.combineEvent(((CategoryActivity) activity).getStatParam(false));
    }
    return event;
  }

  /**
   * Flips the repin flag and adjusts the count, never below 0. The feed is refreshed, and
   * DetailFlag is posted so an open detail page sees the change.
   */
  private void toggleRepin(Article item) {
    if (item == null) {
      return;
    }

    item.mUserRepin ^= true;
    int type;
    if (item.mUserRepin) {
      item.mRepinCount++;
      type = 4;
      FavoriteState.setPendingResult(true, item);
    } else {
      item.mRepinCount--;
      if (item.mRepinCount < 0) {
        item.mRepinCount = 0;
      }
      type = 5;
      FavoriteState.setPendingResult(false, item);
    }
    AppData.getInstance().setNativeDelay(System.currentTimeMillis());
    notifyDataChanged();

    // Sync the repin state to the detail page
    EventBus.getDefault().post(new DetailFlag(item.mItemId, item.mUserRepin));
  }

  public void setPageHidden(boolean hidden) {
    // Hiding releases the video holder and pre-roll ad, as onRetry does. Showing restarts
    // impressions from the first visible item.
    if (hidden) {
      if (adapter != null) {
        adapter.onHide();
      }

      if (currentVideoHolder != null && currentVideoHolder.getArticle() != null) {
        currentVideoHolder.release(true);
        currentVideoHolder = null;
      }

      if (preRollAd != null) {
        preRollAd.onClose();
        preRollAd = null;
      }
    } else {
      if (adapter != null) {
        adapter.onShow();
      }
      resetListPosition();
      notifyVisibleItems();
    }
  }

  public void bindAd(ArticleVideoRequest arg) {
    // An open comment page is removed first. Nothing else happens without a render view.
    if (commentDialog != null) {
      getChildFragmentManager().beginTransaction().remove(commentDialog).commit();
    }

    VideoPlayerView videoView;
    if (currentVideoHolder != null) {
      videoView = currentVideoHolder.getRenderView();
    } else {
      videoView = null;
    }
    if (videoView == null) {
      return;
    }

    // Finds the first cell with the request's group id. A group id of 0 or less matches nothing.
    // The layout position adds the header count, and the owner of that cell is assumed to be a
    // FeedArticleItemView.
    int tmp = -1;
    final long groupId = arg.article != null ? arg.article.mGroupId : 0L;
    if (groupId > 0L && itemList != null) {
      for (int i = 0; i < itemList.size(); i++) {
        final CellRef holder = itemList.get(i);
        if (holder.article != null && holder.article.mGroupId == groupId) {
          tmp = i;
          break;
        }
      }
    }

    if (tmp >= 0) {
      int headerCount = adapter.getHeaderCount();
      RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(headerCount + tmp);
      if (viewHolder instanceof FeedItemViewBase.FeedItemViewHolder) {
        ((FeedArticleItemView) ((FeedItemViewBase.FeedItemViewHolder) viewHolder).getOwner()).dispatchVideoVisible(true);
      }
      videoView.bindArticle(itemList.get(tmp).article);
    }

    // A fullscreen video resumes and the status bar is updated again.
    if (currentVideoHolder != null && currentVideoHolder.isFullscreen()) {
      currentVideoHolder.onResume(getContext());
      StatusBarUtils.updateStatusBar(getActivity(), false);
    }
  }

  /**
   * Opens the comments as list type 6 and shows the keyboard when there are no comments. The feed
   * list is saved as "immersive_list" with the tapped offset, which is -1 if the article is not in
   * the list. An empty list passes single item ids instead.
   */
  public void onCommentRequested(final VideoStatEvent item) {
    if (currentVideoHolder != null && currentVideoHolder.isFullscreen()) {
      currentVideoHolder.onPause(getContext());
    }

    Article data = item.article;
    final Intent intent = new Intent();
    intent.putExtra("list_type", 6);
    intent.putExtra("view_comments", true);
    intent.putExtra("is_jump_comment", true);
    intent.putExtra("show_keyboard", data.mCommentCount <= 0);

    // The full list is passed on so the comment page can keep paging through it
    final List<CellRef> list = new ArrayList<>();
    int idx = -1;
    for (int i = 0; i < itemList.size(); i++) {
      final CellRef ref = itemList.get(i);
      list.add(ref);
      if (ref.article == data) {
        idx = i;
      }
    }
    if (idx != -1) {
      final CellRef ref = list.get(idx);
      if (ref == null) {
        return;
      }
      intent.putExtra("log_extra", ref.logExtra);
    }

    if (!list.isEmpty()) {
      final FeedLoadState immersiveState = new FeedLoadState();
      immersiveState.offset = idx;
      immersiveState.articles = list;
      AppData.getInstance().putFeedState(immersiveState, 6, "immersive_list");
    } else {
      intent.putExtra("view_single_id", true);
      intent.putExtra("group_id", data.mGroupId);
      intent.putExtra("item_id", data.mItemId);
      intent.putExtra("aggr_type", data.mAggrType);
    }

    // The comment page is created and shown only after the detail source JSON arrives on the main
    // thread.
    buildPageStayParams().getObservable().observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Subscriber<Object>() {

      private void onDetailSource(JSONObject source) {
        intent.putExtra("detail_source", source.toString());
        intent.putExtra("detail_view", item.category);
        commentDialog = CommentFactory.createCommentPage(intent);
        if (item.statistic != null) {
          commentDialog.setArguments(item.statistic.attachToBundle(intent.getExtras()));
        } else {
          commentDialog.setArguments(intent.getExtras());
        }
        commentDialog.show(getChildFragmentManager().beginTransaction(), ArticleFeedFragment.this.getClass().getSimpleName());
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable e) {}

      @Override
      public void onNext(final Object result) {
        onDetailSource((JSONObject) result);
      }
    });
  }

  public void onCommentError(VideoExtra arg) {
    // Loading the comments failed while the comment page is shown, so go back to the list
    if (commentDialog != null) {
      ToastUtil.show(R.string.ss_error_no_connections, 0);
      ArticleQueryThread.reportPosition("video_comment_error");
      getChildFragmentManager().beginTransaction().remove(commentDialog).commit();
      // The status bar is updated 300 ms after the comment page is removed.
      recyclerView.postDelayed(() -> hideTabBarNow(), 300L);
    }
  }

  private void hideTabBarNow() {
    StatusBarUtils.updateStatusBar(getActivity(), false);
  }

  public void onDownloadStateChanged(ShareDialogEvent event) {
    // Acts only for a fullscreen video. It pauses while the share dialog shows and resumes when it
    // closes, unless VideoCenter already has a resume pending.
    if (currentVideoHolder != null && currentVideoHolder.isFullscreen()) {
      StatusBarUtils.updateStatusBar(getActivity(), false);
      if (event.isShowing) {
        currentVideoHolder.onPause(getContext());
      } else if (!VideoCenter.getInstance().getResumePending()) {
        currentVideoHolder.onResume(getContext());
      }
    }
  }
}

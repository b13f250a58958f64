/*
 * Shows a profile's posts as a paged feed. queryData builds an ArticleQuery and starts an
 * ArticleQueryThread, whose reply comes back through feedCallback into onResult. onResult merges
 * the rows into itemList and moves the paging cursor in loadState. needRefresh decides whether a
 * query replaces the list or appends a page, and pageIndex tags each query so that only the newest
 * reply is applied. onResume reloads when the app's native delay value or the login state has
 * changed, unless an item was just opened. Scrolling near the end loads more, and delete events
 * from EventBus remove the matching post.
 */
package com.ss.android.application.app.nativeprofile;

import rx.android.schedulers.AndroidSchedulers;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.myposts.model.MyPostEntry;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.framework.listener.VisibilityListener;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NativePostsFragment extends ArticleListFragment implements ArticleItemActionCallback,
    FeedCallback {
  /**
   * Built around this fragment and passed to every ArticleQueryThread started in queryData, so
   * query outcomes reach onResult or onFeedError here.
   */
  protected final FeedHandler feedCallback = new FeedHandler(this);
  /**
   * Static, so it is shared by all instances: holds the group id of the clicked article from
   * onItemClick until the next onResume resets it to 0.
   */
  public static long lastGroupId;
  /**
   * Holds the appData native delay value seen at the last reload; onResume reloads when the
   * current value differs, and the starting -1 makes a first value of 0 count as a change.
   */
  protected long lastSyncTime = -1;
  /**
   * True means the next query replaces the whole list instead of appending a page. onResult and
   * onFeedError clear it, and queryData sets it again whenever itemList is empty.
   */
  protected boolean needRefresh = true;
  protected String categoryTag;
  private CategoryItem categoryItem;
  private String categoryConfigMark;
  private AppEvents.ViewParamsBridge viewEvent;
  private AppEvents.SourceParamsBridge sourceTabEvent;
  private AppEvents.SourceParamsBridge sourceEvent;
  private AppEvents.LogPbEvent listEvent;
  private AppEvents.StreamEnter listShowEvent;
  private ProgressDialog deleteProgressDialog;
  private long lastResumeTime;
  /**
   * Only the first query made while the list is empty goes out with firstLoad set in ArticleQuery;
   * later empty-list queries do not.
   */
  private boolean initialLoad = true;
  /**
   * Login state at the last reload; a different state on resume forces a reload.
   */
  private boolean lastLoggedIn = false;
  /**
   * Read from the arguments in onCreate; it picks the enter-from value set in onActivityCreated.
   */
  private boolean isSelf = false;

  /**
   * Incremented before each query and sent as its request id. onResult ignores any result whose
   * reqId differs, so an older query finishing late cannot overwrite a newer one.
   */
  protected int pageIndex;
  // 1 after an item was opened, so the next resume does not reload the list
  private int itemClickState;
  public CellRef currentArticle;
  protected String categoryParameter;
  protected TextView emptyView;
  private String detailSource;
  private VisibilityListener lifecycleListener;

  /**
   * Starts at -1, which matches no RecyclerView scroll state, so the first state change is always
   * pushed to the adapter.
   */
  private int lastScrollState = -1;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentActivity activity = getActivity();
    // Without an activity, onCreate returns before reading the arguments or filling
    // eventParamHelper.
    if (activity == null) {
      return;
    }

    Bundle args = getArguments();
    if (args != null) {
      // Missing arguments fall back to empty strings, and isSelf falls back to false.
      categoryParameter = args.getString("category_parameter", "");
      categoryConfigMark = args.getString("category_config_mark", "");
      isSelf = args.getBoolean("is_self", false);
    }
    // getCurrentCategoryItem builds the fixed category item on first use, so this line also
    // creates it.
    eventParamHelper.putString("category_name", getCurrentCategoryItem().category);
    eventParamHelper.putString("article_come_from", "home_page_list");
    eventParamHelper.putString("topic_click_position", "homepage_hashtag");
    eventParamHelper.putString("action_position", "channel");
    eventParamHelper.putString("View", "click_home_page_list");
    eventParamHelper.putString("View Channel", getCurrentCategoryItem().getSelectedCategory());
  }

  /**
   * Uses the hosting activity's source params when it provides them, otherwise an empty
   * AppLogEvent.
   */
  protected AppLogEvent getSourceParam() {
    FragmentActivity activity = getActivity();
    if (activity instanceof SourceParamProvider) {
      return ((SourceParamProvider) activity).getSourceParam();
    }
    return new AppLogEvent();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initViews(view);
    // Pull-to-refresh is turned off, so refreshes come only from onResume and from the
    // scroll-to-end logic.
    refreshLayout.setEnabled(false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);

    // The isRegistered check prevents a double registration when the view is created again;
    // onDestroyView unregisters.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    if (lifecycleListener != null) {
      lifecycleListener.onShow();
    }
  }

  /**
   * emptyView must be bound before queryData runs, because queryData calls emptyView.setVisibility
   * without a null check.
   */
  public void initViews(View view) {
    super.initViews(view);
    rootView = view;
    emptyView = view.findViewById(R.id.empty_text_view);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      categoryTag = args.getString("tag");
      detailSource = args.getString("detail_source");
    }

    // A missing or empty tag falls back to "news", which the detail intent then carries.
    if (StringUtils.isEmpty(categoryTag)) {
      categoryTag = "news";
    }
    isLoading = false;
    lastLoggedIn = accountManager.isLoggedIn();
    setEnterFrom(isSelf ? "click_my_posts" : "click_home_page_list", false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A reload needs three things: no query is in flight, the native delay value or the login
    // state has changed, and no item was just clicked. For example, if lastSyncTime is -1 and
    // getNativeDelay returns 0, the values differ and the list reloads.
    long updateTime = appData.getNativeDelay();
    if (!isLoading
        && (updateTime != lastSyncTime || lastLoggedIn != accountManager.isLoggedIn())
        && itemClickState != 1) {
      lastSyncTime = updateTime;
      needRefresh = true;
      lastLoggedIn = accountManager.isLoggedIn();
      // Refresh type 2 is reported as "Auto" by reportRefreshStat.
      setRefreshType(2);
      // queryData runs on the main thread 50 ms later instead of inside onResume itself.
      recyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          queryData();
        }
      }, 50);
    }
    // Marks the start of the visible period that reportStayTime measures in onPause.
    lastResumeTime = System.currentTimeMillis();

    // Clearing the click state here lets later resumes reload again; only the resume right after
    // opening an item is skipped.
    itemClickState = 0;
    currentArticle = null;
    lastGroupId = 0;
    scheduleImpression();

    if (lifecycleListener != null) {
      lifecycleListener.onShow();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Reports the stay time, marks the adapter as not idle and pauses video playback before the
    // fragment leaves the screen.
    reportStayTime();
    adapter.setScrollIdle(false);
    VideoCenter.getInstance().onPause(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Pairs with the registration in onViewCreated.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  /**
   * Sends the time since the last resume in seconds, for example 2500 ms becomes 2.5, and reports
   * both the event and its v3 form. A negative difference from a clock change is clamped to 0.
   * Resetting lastResumeTime to 0 means a second call without an onResume in between reports
   * nothing.
   */
  private void reportStayTime() {
    if (lastResumeTime > 0) {
      long stayTime = System.currentTimeMillis() - lastResumeTime;
      stayTime = stayTime < 0 ? 0 : stayTime;

      AppEvents.StreamStay event = new AppEvents.StreamStay();
      event.combineEvent(getSourceEvent(), getEvent(true));
      event.mStayTime = (double) stayTime / 1000.0;
      EventReporter.reportEvent(event);
      EventReporter.reportEvent(event.toV3(eventParamHelper));
    }
    lastResumeTime = 0;
  }

  @Override
  protected void onItemClick(final int position, CellRef cellRef, final View itemView,
      final boolean viewComments) {
    if (itemList.isEmpty()) {
      return;
    }
    final FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (cellRef == null) {
      return;
    }
    // Stores the clicked position and the current list in appData, keyed by list type and
    // category, before navigating.
    loadState.offset = position;
    loadState.articles = itemList;
    appData.putFeedState(loadState, getListType(), getCurrentCategoryItem().category);

    // Set before the article checks below, so even a click that ends without opening anything
    // stops the next resume from reloading.
    itemClickState = 1;
    // The clicked item is taken from itemList by position; a position out of range stops the click.
    currentArticle =
        (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;

    final Article article = currentArticle != null ? currentArticle.article : null;
    if (article == null) {
      return;
    }
    lastGroupId = article.mGroupId;

    final Intent detailIntent;
    // Large-card detail types open the video detail screen; every other type opens the article
    // detail screen.
    if (cellRef.article != null && CellRefListUtils.isLargeCardStyle(
        cellRef.article.mDetailType)) {
      detailIntent = DetailNavigator.getInstance().createVideoIntent(activity);
    } else {
      detailIntent = DetailNavigator.getInstance().createDetailIntent(activity);
    }

    detailIntent.putExtra("tag", categoryTag);
    detailIntent.putExtra("view_comments", viewComments);
    detailIntent.putExtra("group_id", article.mGroupId);
    detailIntent.putExtra("item_id", article.mItemId);
    detailIntent.putExtra("aggr_type", article.mAggrType);
    detailIntent.putExtra("detail_type", article.mDetailType);

    detailIntent.putExtra("list_type", getListType());
    detailIntent.putExtra("log_extra", cellRef.logExtra);

    // The detail screen is started only from onNext, on the main thread. Each emission attaches
    // the serialized source params as detail_source and, when the article is present, a bundle
    // with log_pb and view_tab.
    getEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<JSONObject>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable throwable) {

      }

      @Override
      public void onNext(JSONObject jsonObject) {
        if (jsonObject != null) {
          detailIntent.putExtra("detail_source", jsonObject.toString());
        }
        if(cellRef.article != null) {
          EventParams eventParams = new EventParams(eventParamHelper, NativePostsFragment.class);
          eventParams.putString("log_pb", cellRef.article.mLogPb);
          eventParams.putString("view_tab", "mine");
          detailIntent.putExtras(eventParams.attachToBundle((Bundle) null));
        }
        // Request code 110 identifies this detail launch in onActivityResult.
        startActivityForResult(detailIntent, 110);
      }
    });
  }

  @Override
  protected void queryData() {
    // An empty list always forces a full refresh; only the first such load is flagged as
    // firstLoad.
    boolean firstLoad = false;
    if (itemList.isEmpty()) {
      needRefresh = true;
      if (initialLoad) {
        initialLoad = false;
        firstLoad = true;
      }
    }

    // Reads only local data when the device is offline, or when paging and the server has said
    // there is nothing more.
    boolean forceLocal =
        !NetworkUtils.isNetworkAvailable(context) || (!needRefresh && !loadState.hasMore);

    // When paging would only read local data and local reads are exhausted, it stops the spinner
    // and sends no query.
    if (!needRefresh && forceLocal && !loadState.canRefresh) {
      refreshLayout.setRefreshing(false);
      return;
    }

    // A refresh starts from behotTime 0. Paging uses loadState.maxBehotTime as the cursor, and a
    // cursor of 0 or below ends paging by clearing hasMore and canRefresh without starting a
    // query.
    long behotTime = 0;
    if (!needRefresh) {
      if (!itemList.isEmpty()) {
        behotTime = loadState.maxBehotTime;
        CellRef last = itemList.get(itemList.size() - 1);
        if (last != null) {
          last.getUserRepinTime();
        }
      }
      if (behotTime <= 0) {
        loadState.hasMore = false;
        loadState.canRefresh = false;
        return;
      }
    }

    // pageIndex is bumped before the thread starts so the reply can be matched in onResult.
    pageIndex += 1;
    isLoading = true;
    emptyView.setVisibility(View.GONE);
    // Appending a page shows the footer spinner; a refresh hides the footer and uses the
    // pull-refresh spinner instead.
    if (!itemList.isEmpty() && !needRefresh) {
      if (footer != null) {
        footer.showLoading();
      }
    } else {
      if (footer != null) {
        footer.hideAll();
      }
    }
    if (needRefresh) {
      refreshLayout.setRefreshing(true);
    }

    // Reported before the query starts; reportRefreshStat also resets the refresh type once it has
    // reported.
    reportRefreshStat();
    ArticleQuery query = new ArticleQuery(getListType(), pageIndex,
        getCurrentCategoryItem().category, categoryConfigMark,
        forceLocal, 0, behotTime,
        20, firstLoad, false, null, null, null,
        categoryParameter, "Subscribe");
    new ArticleQueryThread(context, feedCallback, query).start();
  }

  /**
   * Maps refresh types 2, 5 and 6 to their labels. Any other type reports nothing and leaves the
   * refresh type unchanged. Type 6 sends a load-more event; the others send a refresh event
   * carrying the label, and each is also sent in its v3 form.
   */
  private void reportRefreshStat() {
    String refreshTypeValue = null;
    if (getRefreshType() == 2) {
      refreshTypeValue = "Auto";
    } else if (getRefreshType() == 5) {
      refreshTypeValue = "Pull Down";
    } else if (getRefreshType() == 6) {
      refreshTypeValue = "Load More";
    }
    if (!StringUtils.isEmpty(refreshTypeValue)) {
      AbstractEvent abstractEvent;
      if (getRefreshType() == 6) { //loadmore
        abstractEvent = new AppEvents.StreamLoadmore();
        abstractEvent.combineEvent(getListEvent());
      } else {
        AppEvents.StreamRefresh streamRefresh = new AppEvents.StreamRefresh();
        streamRefresh.combineEvent(getListEvent());
        streamRefresh.mStreamRefreshBy = refreshTypeValue;
        abstractEvent = streamRefresh;
      }
      EventReporter.reportEvent(abstractEvent);
      StatEventParams.CategoryRefreshEvent categoryRefreshEvent =
          (StatEventParams.CategoryRefreshEvent) abstractEvent.toV3(eventParamHelper);
      EventReporter.reportEvent(categoryRefreshEvent);
      // A v3 refresh type of "loadmore" also sends the separate v1 load-more event.
      if ("loadmore".equals(categoryRefreshEvent.mRefreshType)) {
        EventReporter.reportEvent(new StatEventParams.StreamLoadmoreV1Event());
      }
      setRefreshType(0);
    }
  }

  @Override
  public void onResult(boolean success, final ArticleQuery result) {
    // Results that arrive after the fragment is destroyed are dropped.
    if (!isNotDestroyed()) {
      return;
    }
    // Stale replies, whose reqId is not the current pageIndex, are ignored entirely, and isLoading
    // stays set for the newer query.
    if (result != null && result.reqId == pageIndex) {
      if (footer != null) {
        footer.hideAll();
      }
      isLoading = false;
      // On failure the list is kept as it was, an error message from the result's error code is
      // shown, and a pending refresh is ended.
      if (!success) {
        showNotifyMessage(
            getString(NetworkServiceHelper.getErrorStringResId(result.error)));
        if (needRefresh) {
          stopRefreshing();
          needRefresh = false;
        }
        notifyDataChanged();
      } else {
        List<CellRef> data = result.data;
        List<CellRef> cellRefs;
        boolean shouldQueryRemote = false;
        if (needRefresh) {
          // A refresh replaces the whole list, so the bottom time and itemList start over.
          loadState.maxBehotTime = 0;
          itemList.clear();
          cellRefs = CellRefListUtils.mergeCellLists(itemList, data);

          needRefresh = false;
          // hasMore is updated only from remote results, so a local read cannot end remote paging.
          if (!result.fetchLocal) {
            loadState.hasMore = result.hasMore;
          }

          if (cellRefs.isEmpty()) {
            loadState.canRefresh = false;
          }

          // When a try-local-first refresh was answered from local data, a remote refresh is
          // started after the list is shown, if the network is up.
          if (!result.fetchLocal && result.tryLocalFirst && result.dataFromLocal) {
            shouldQueryRemote = true;
          }

          stopRefreshing();
        } else {
          if (!result.fetchLocal) {
            loadState.hasMore = result.hasMore;
          }
          cellRefs = CellRefListUtils.mergeCellLists(itemList, data);
          // An empty page from a local read disables further local paging; any non-empty page
          // enables it again.
          if (cellRefs.isEmpty()) {
            if (result.fetchLocal) {
              loadState.canRefresh = false;
            }
          } else {
            loadState.canRefresh = true;
          }
        }
        if (!cellRefs.isEmpty()) {
          itemList.addAll(cellRefs);
        }

        // Keeps the smallest positive bottom time as the next cursor; otherwise it steps the
        // cursor back by one, with a floor of 0. For example, with a cursor of 1000, a bottomTime
        // of 900 sets 900, while a bottomTime of 1200 or 0 gives 999. A cursor that reaches 0
        // makes queryData end paging.
        if (result.bottomTime > 0 && (loadState.maxBehotTime <= 0
            || loadState.maxBehotTime > result.bottomTime)) {
          loadState.maxBehotTime = result.bottomTime;
        } else {
          loadState.maxBehotTime = Math.max(0, loadState.maxBehotTime - 1);
        }
        notifyDataChanged();

        // The stream-enter event is reported once per fragment instance, the first time the list
        // has rows.
        if (!itemList.isEmpty() && listShowEvent == null) {
          listShowEvent = new AppEvents.StreamEnter();
          listShowEvent.combineEvent(getListEvent());
          EventReporter.reportEvent(listShowEvent);
          EventReporter.reportEvent(listShowEvent.toV3(eventParamHelper));
        }

        if (shouldQueryRemote && NetworkUtils.isNetworkAvailable(context)) {
          needRefresh = true;
          queryData();
        }
      }
    }
  }

  /**
   * Built once from the source params and the v3 view params, then reused for every later list
   * event.
   */
  public AppLogEvent getListEvent() {
    if (listEvent == null) {
      listEvent = new AppEvents.LogPbEvent();
      listEvent.combineEvent(getSourceEvent(), getEvent(true));
    }
    return listEvent;
  }

  /**
   * Parsed once from the detail_source argument, which onActivityCreated reads.
   */
  public AppLogEvent getSourceEvent() {
    if (sourceEvent == null) {
      sourceEvent = new AppEvents.SourceParamsBridge();
      sourceEvent.combineJsonObject(detailSource);
    }
    return sourceEvent;
  }

  /**
   * Returns one of two cached parameter sets: view params for v3 reporting, or source params
   * otherwise. Both use "click_home_page_list" and the "mine" tab.
   */
  public AppLogEvent getEvent(boolean isReportV3) {
    if (isReportV3) {
      if (viewEvent == null) {
        viewEvent = new AppEvents.ViewParamsBridge();
        viewEvent.mView = "click_home_page_list";
        viewEvent.mViewTab = "mine";
      }
      return viewEvent;
    } else {
      if (sourceTabEvent == null) {
        sourceTabEvent = new AppEvents.SourceParamsBridge();
        sourceTabEvent.mSource = "click_home_page_list";
        sourceTabEvent.mSourceTab = "mine";
      }
      return sourceTabEvent;
    }
  }

  @Override
  protected void notifyDataChanged() {
    super.notifyDataChanged();
    // emptyView can still be null if data changes before initViews has run.
    if (emptyView != null) {
      updateEmptyView();
    }
  }

  protected void updateEmptyView() {
    if (itemList.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  protected CategoryItem getCurrentCategoryItem() {
    // Created lazily because getString needs the fragment to be attached.
    if (categoryItem == null) {
      categoryItem = new CategoryItem("72",
          getString(R.string.bottom_tab_follow_title));
    }
    return categoryItem;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.native_posts_fragment;
  }

  protected int getPageType() {
    return 13;
  }

  public void onDirectionChanged(int direction) {
  }

  protected void onRefreshFinished() {
  }

  protected void reportQueryResult(int type, String title, int error, boolean isLocal,
      long requestTime,
      boolean success, int count) {
  }

  protected boolean shouldAutoRefresh(boolean feed) {
    return false;
  }

  protected boolean isPreloadEnabled() {
    return false;
  }

  /**
   * Sent with every ArticleQuery, the saved feed state and the detail intent.
   */
  @Override
  protected int getListType() {
    return 4;
  }

  @Override
  public void onScrollStateChangedImpl(RecyclerView recyclerView, int newState) {
    super.onScrollStateChangedImpl(recyclerView, newState);

    // The adapter's idle flag is updated only when the scroll state actually changes.
    if (lastScrollState != newState) {
      lastScrollState = newState;
      adapter.setScrollIdle(newState == RecyclerView.SCROLL_STATE_IDLE);
    }

    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      // Skipped while a query is in flight, so a second page request cannot overlap the first.
      if (isLoading || itemList.isEmpty()) {
        return;
      }

      final int adapterItemCount = layoutManager.getItemCount();
      final int firstVisibleItemPosition =
          LayoutManagerUtils.getFirstVisiblePosition(layoutManager);
      int visibleCount = LayoutManagerUtils
          .getLastVisiblePosition(layoutManager) - firstVisibleItemPosition + 1;
      // Loads the next page when idle and within one item of the end, e.g. 20 itemList with positions
      // 15 to 18 visible gives 15 + 4 + 1 = 20.
      if (loadState.hasMore
          && adapterItemCount > 1
          && adapterItemCount <= firstVisibleItemPosition + visibleCount + 1) {
        // Type 6 makes reportRefreshStat send a load-more event.
        setRefreshType(6);
        queryData();
      }
    }
  }

  @Override
  public void onScrolledImpl(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolledImpl(recyclerView, dx, dy);
  }

  @Override
  public ArrayList<CellRef> getPreloadedItems() {
    return null;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * Runs on the main thread. An entry with isDelete set means a deletion is in progress and shows
   * the shared progress dialog. Otherwise the deletion has finished: a toast with the tips or a
   * network error appears for non-local entries, and the first matching row is removed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleteActionEvent(MyPostEntry entry) {
    if (deleteProgressDialog == null) {
      this.deleteProgressDialog = new ProgressDialog(getActivity());
    }
    if (entry.isDelete) {
      deleteProgressDialog.setMessage(getContext().getString(R.string.delete));
      deleteProgressDialog.show();
    } else {
      deleteProgressDialog.dismiss();
      if (!entry.isLocal) {
        if (!TextUtils.isEmpty(entry.tips)) {
          ToastUtil.showMessage(entry.tips, 0);
        } else {
          ToastUtil.showMessageRes(R.string.network_error, 0);
        }
      }
      int position = -1;
      // PGC entries match by the same article instance; others match by comparing the item id as a
      // string.
      if (entry.isPgc) {
        for (int i = 0; i < itemList.size(); i++) {
          if (itemList.get(i).article == entry.article) {
            position = i;
            break;
          }
        }
      } else {
        for (int i = 0; i < itemList.size(); i++) {
          if (String.valueOf(itemList.get(i).article.mItemId).equals(entry.itemId)) {
            position = i;
            break;
          }
        }
      }

      if (position >= 0) {
        itemList.remove(position);
        notifyDataChanged();
      }
    }
  }

  @Override
  public void onFeedError(int statusCode) {
    // A refused (403) reply ends the load like a failed one.
    isLoading = false;
    if (footer != null) {
      footer.hideAll();
    }
    // With needRefresh cleared, the next query pages from the cursor, unless the list is empty, in
    // which case queryData sets needRefresh again.
    needRefresh = false;
    stopRefreshing();
  }

  /**
   * The listener gets onShow from onViewCreated and from every onResume.
   */
  public void addActivityResultListener(VisibilityListener listener) {
    lifecycleListener = listener;
  }
}

/*
 * Shows the signed-in user's own posts as a paged feed, under a dashboard header with a banner
 * carousel, an earnings entry and an invite entry. queryData builds an ArticleQuery and runs it on
 * an ArticleQueryThread that reports through feedHandler. onResult then merges the rows into
 * itemList and moves the paging cursor in loadState. The pullRefresh flag decides whether the next
 * query reloads from the top or pages after the last row, and onResult clears it. The dashboard
 * loads on its own path through loadDashboard and is cached in myPostsData. EventBus events,
 * received between onViewCreated and onDestroyView, refresh the list, remove deleted rows or swap
 * in updated articles.
 */
package com.ss.android.application.article.myposts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.cycleviewpager.BaseCycleViewPager;
import com.ss.android.application.app.cycleviewpager.CycleBanner;
import com.ss.android.application.app.cycleviewpager.CycleViewPager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.listener.FeedResultCallback;
import com.ss.android.application.article.feed.holder2.OnViewBoundListener;
import com.ss.android.application.article.myposts.earnings.EarningsInfo;
import com.ss.android.application.article.myposts.model.MyPostBatch;
import com.ss.android.application.article.myposts.model.MyPostEntry;
import com.ss.android.application.article.myposts.model.MyPostMarker;
import com.ss.android.application.article.myposts.publish.PublishFeedProcessor;
import com.ss.android.application.social.TopBuzzSignInActivity;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MyPostsFragment extends ArticleListFragment implements View.OnClickListener,
    EventReporter, ArticleItemActionCallback,
    FeedCallback {

  /**
   * The appData.getNativeDelay() value recorded by the last automatic reload, or -1 before any.
   * onResume and onActivityResult compare the current value against it to decide whether to reload
   * or to set a scroll target.
   */
  protected long lastRefreshTime = -1;

  protected String feedTag;
  /**
   * Set to true on every resume and on each item click. If it is false when the detail screen
   * returns, onActivityResult removes the opened row from the list.
   */
  public static boolean sDetailOpened;

  /**
   * Given to every ArticleQueryThread as the handler that delivers the result back to this
   * fragment.
   */
  protected final FeedHandler feedHandler = new FeedHandler(this);
  protected TextView emptyTextView;
  /**
   * Raised before each query. onResult drops any result whose reqId differs, so only the newest
   * query can change the list.
   */
  protected int requestId;
  /**
   * True means the next query reloads from the top (no cursor, list cleared in onResult). False
   * means it pages after the last row. It starts true, so the first query is a full load.
   */
  private boolean pullRefresh = true;
  /**
   * Holds 1 while a detail screen opened from onItemClick is up. onResume skips its automatic
   * reload in that state and then resets it to 0.
   */
  private int detailOpenState;

  private String detailSource;
  private AppEvents.SourceParamsBridge sourceEvent;
  private AppEvents.ViewParamsBridge myPostsViewEvent; //“我的”页面的事件
  private AppEvents.SourceParamsBridge myPostsSourceEvent;
  private AppLogEvent pageEvent; //包含了source和view的组合事件

  protected FloatingActionButton cameraButton;

  /**
   * The row opened by the last item click, kept so it can be removed when the detail returns. It
   * stays null when the clicked position was out of range.
   */
  public CellRef currentItem3;
  private boolean isPaused;
  /**
   * A refresh event that arrived while paused. onResume replays it, and only the latest such event
   * is kept.
   */
  private MyPostMarker pendingRefreshEvent;
  private View getEarningsView;
  private TextView myEarningsView;
  private TextView myEarningsTitleView;
  private View inviteFriendsView;
  /**
   * The last dashboard payload. The loader replaces it only with a non-null value that is not
   * equal to it, so an unchanged response does not rebind the header views.
   */
  private EarningsInfo myPostsData;
  private CycleViewPager bannerPager;
  private TextView headerTextView;
  /**
   * Makes only the first query that starts on an empty list ask for the loading indicator.
   */
  private boolean firstLoad = true;
  /**
   * The repin time to scroll near after a detail screen returns, or -1 for none. onResult consumes
   * it and resets it to -1.
   */
  private long scrollTargetTime = -1;
  private ProgressDialog progressDialog;
  private View topDividerView;
  private View bottomDividerView;

  /**
   * Scratch index by item id, rebuilt from itemList on each select-all status batch.
   */
  private Map<Long, CellRef> itemsById = new HashMap<>();
  /**
   * True after a failed query. While it is set, refresh events are ignored if the network is down.
   */
  private boolean hasLoaded = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initViews(view);
    cameraButton = (FloatingActionButton) view.findViewById(R.id.my_post_camera);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // EventBus rejects a second registration of the same subscriber, and the view can be created
    // again while this fragment still exists.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Bundle args = getArguments();

    if (args != null) {
      feedTag = args.getString("tag");
      detailSource = args.getString("detail_source");
    }
    super.onActivityCreated(savedInstanceState);

    // A missing or empty tag falls back to "news", which is then sent with each detail intent.
    if (StringUtils.isEmpty(feedTag)) {
      feedTag = "news";
    }

    adapter.setFooterVisible(true);
    // Pull-to-refresh starts enabled only for a signed-in user; the sign-in callback turns it on
    // later.
    refreshLayout.setEnabled(accountManager.isLoggedIn());
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A swipe refreshes the dashboard header as well as the list.
        loadDashboard();
        reloadFromTop();
      }
    });
    // Cleared so that the first onResume is free to start a query.
    isLoading = false;
    setEnterFrom("click_my_posts", true);
  }

  /**
   * If a query is already running, only the swipe spinner is stopped and no second query starts.
   * Otherwise it does a full reload tagged with refresh type 5, which reportRefreshType reports as
   * "Pull Down".
   */
  private void reloadFromTop() {
    if (isLoading) {
      refreshLayout.setRefreshing(false);
      return;
    }
    pullRefresh = true;
    setRefreshType(5);
    queryData();
  }

  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    AppEvents.StreamEnter event = new AppEvents.StreamEnter();
    event.combineEvent(getCurrentPageEvent());
    // The same stream-enter event goes out twice, first in the v1 form and then converted to v3.
    com.ss.android.framework.statistic.event.EventReporter.reportEvent(event); //v1
    com.ss.android.framework.statistic.event.EventReporter.reportEvent(event.toV3(eventParamHelper)); //v3

    loadDashboard();

    // An automatic reload runs only when the user is signed in, no query is running, the native
    // delay value has changed since the last automatic reload, and the resume is not a return from
    // a detail opened here.
    long lastQueryTime = appData.getNativeDelay();
    if (accountManager.isLoggedIn()) {
      if (!isLoading && lastQueryTime != lastRefreshTime) {
        if (detailOpenState != 1) {
          getCategoryItem();
        }
      }
    } else {
      // For a signed-out user the list stays empty. The empty text is shown about 50 ms later
      // through the RecyclerView's message queue.
      recyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          ViewUtils.setVisibilitySafely(emptyTextView, View.VISIBLE);
        }
      }, 50);
    }
    detailOpenState = 0;
    currentItem3 = null;
    // Set to true on every resume, so a later return from a detail sees false only if it was
    // cleared while that detail was open.
    MyPostsFragment.sDetailOpened = true;
    if (pendingRefreshEvent != null) {
      MyPostMarker event3 = pendingRefreshEvent;
      // Cleared before the replay so the event is not stored again. isPaused is already false at
      // this point, so it goes straight to a reload.
      pendingRefreshEvent = null;
      onRefreshEvent(event3);
    }
  }

  /**
   * Fetches the dashboard on the IO scheduler and handles it on the main thread. It emits false
   * when offline, on an empty body, or when the message is not "success", and true only for new,
   * different data. Null or unchanged data emits nothing, so the header keeps its current state.
   * Exceptions reach onError, which does nothing with them.
   */
  private void loadDashboard() {

    Observable
        .create(new Observable.OnSubscribe() {
          @Override
          public void call(Object subscriber) {
            loadEarningsInfo((Subscriber) subscriber);
          }

          public void loadEarningsInfo(Subscriber<? super Boolean> subscriber) {
            try {
              if (!NetworkUtils.isNetworkAvailable(getContext())) {
                subscriber.onNext(false);
                return;
              }
              String response = NetApiClient.getInstance().getPlain(AppApiUrls.pgcDashboardUrl);
              if (TextUtils.isEmpty(response)) {
                subscriber.onNext(false);
                return;
              }

              Gson gson = GsonHolder.getGson();
              ApiResponse<EarningsInfo> apiResponse =
                  gson.fromJson(response, new TypeToken<ApiResponse<EarningsInfo>>() {
                  }.getType());

              if (apiResponse == null || !"success".equals(apiResponse.message)) {
                subscriber.onNext(false);
              } else {
                EarningsInfo data = apiResponse.getData();
                // myPostsData is written here on the IO thread and read on the main thread in
                // onEarningsLoaded and the click handlers.
                if (data != null && !data.equals(myPostsData)) {
                  myPostsData = data;
                  subscriber.onNext(true);
                }
              }
              subscriber.onCompleted();
            } catch (final Exception e) {
              e.printStackTrace();
              subscriber.onError(e);
            }
          }
        })
        .subscribeOn(ThreadPools.getIoScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Object o) {
            onEarningsLoaded((Boolean) o);
          }

          public void onEarningsLoaded(Boolean changed) {
            // On a change, each part is shown only if it has content; for example, an empty banner
            // list hides the pager. A false value hides the pager, the earnings entry and the
            // invite entry together.
            if (changed && myPostsData != null) {
              if (myPostsData.banners == null || myPostsData.banners.size() == 0) {
                ViewUtils.setVisibilitySafely(bannerPager, View.GONE);
              } else {
                ViewUtils.setVisibilitySafely(bannerPager, View.VISIBLE);
                bannerPager.setBanners(myPostsData.banners, 0);
              }
              String earningsText = myPostsData.myEarning;
              showEarnings(earningsText);
              if (TextUtils.isEmpty(myPostsData.getMyEarningsUrl)) {
                ViewUtils.setVisibilitySafely(getEarningsView, View.GONE);
              } else {
                ViewUtils.setVisibilitySafely(getEarningsView, View.VISIBLE);
              }
              if (TextUtils.isEmpty(myPostsData.inviteFriendsUrl)) {
                ViewUtils.setVisibilitySafely(inviteFriendsView, View.GONE);
              } else {
                ViewUtils.setVisibilitySafely(inviteFriendsView, View.VISIBLE);
              }
            } else {
              ViewUtils.setVisibilitySafely(bannerPager, View.GONE);
              ViewUtils.setVisibilitySafely(getEarningsView, View.GONE);
              ViewUtils.setVisibilitySafely(inviteFriendsView, View.GONE);
            }
          }
        });
  }

  /**
   * Non-empty text shows the amount in the activated style under the earnings title. Empty or null
   * text shows the "get earnings" prompt strings instead.
   */
  private void showEarnings(String earningsText) {
    if (!TextUtils.isEmpty(earningsText)) {
      myEarningsView.setActivated(true);
      myEarningsView.setText(earningsText);
      myEarningsTitleView.setText(R.string.my_dashboard_earnings);
    } else {
      myEarningsView.setActivated(false);
      myEarningsView.setText(R.string.my_dashboard_get_earnings_empty);
      myEarningsTitleView.setText(R.string.my_dashboard_get_earnings);
    }
  }

  /**
   * Records the current native delay as lastRefreshTime, then starts a full reload tagged with
   * type 2, reported as "Auto". The query runs about 50 ms later, posted through the RecyclerView.
   */
  private void getCategoryItem() {
      lastRefreshTime = appData.getNativeDelay();
      pullRefresh = true;
      setRefreshType(2);
      recyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          queryData();
        }
      }, 50);
  }

  @Override
  public void onPause() {
    isPaused = true;
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // Paired with the registration in onViewCreated, so events stop once the view is gone.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onItemClick(int position, CellRef itemEntry, View v, boolean viewComments) {
    // Nothing opens when the list is empty, the fragment is detached, or the row has no article.
    if (itemList.isEmpty()) {
      return;
    }
    final FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (itemEntry == null || itemEntry.article == null) {
      return;
    }

    // A post that cannot be played yet shows its status text in a snackbar instead of opening.
    if (itemEntry.article.isPgc && !itemEntry.article.isPgcCanPlay) {
      Snackbar.make(getView(), itemEntry.article.articleStatusText, Snackbar.LENGTH_SHORT).show();
      return;
    }

    currentItem = itemEntry;

    // The feed position and the list are saved under this list type so the detail screen and a
    // later return can read the same feed state.
    loadState.offset = position;
    loadState.articles = itemList;
    appData.putFeedState(loadState, getListType(), null);
    detailOpenState = 1;
    // An out-of-range position leaves currentItem3 null, so nothing is removed when the detail
    // returns.
    this.currentItem3 = (position < 0 || position >= itemList.size()) ? null : itemList.get(position);
    MyPostsFragment.sDetailOpened = true;

    final Intent intent;
    // Large-card detail types open the video screen; every other type opens the standard detail
    // screen.
    if (itemEntry.article != null && CellRefListUtils.isLargeCardStyle(itemEntry.article.mDetailType)) {
      intent = DetailNavigator.getInstance().createVideoIntent(activity);
    } else {
      intent = DetailNavigator.getInstance().createDetailIntent(activity);
    }
    intent.putExtra("tag", feedTag);
    intent.putExtra("list_type", getListType());
    intent.putExtra("view_comments", viewComments);
    intent.putExtra("log_extra", itemEntry.logExtra);

    // The source event's observable supplies the JSON sent as detail_source. The activity is
    // started inside onNext, so the detail opens once for each value emitted.
    buildEvent(false).getObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Object o) {
            onDetailSource((JSONObject) o);
          }

          public void onDetailSource(JSONObject detailSource) {
            if (detailSource != null) {
              intent.putExtra("detail_source", detailSource.toString());
            }
            startActivityForResult(intent, 110);
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 110) {
      // A detail opened from this list is dropped from the list when sDetailOpened was cleared
      // while it was open.
      if (detailOpenState == 1 && sDetailOpened == false) {
        itemList.remove(currentItem3);
        adapter.setData(itemList);
      }
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      // Only a successful return with saved feed state can set a scroll target.
      FeedLoadState state = appData.getLocalFeedKey(getListType(), null);
      if (state == null) {
        return;
      }
      long lastQueryTime = appData.getNativeDelay();
      // When the native delay has changed since the last automatic reload, the saved query time
      // becomes scrollTargetTime, and the next onResult scrolls near it through preloadVideos.
      if (lastQueryTime != lastRefreshTime) {
        scrollTargetTime = state.lastQueryTime;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Picks a source and a cursor for the next query. With no network, or when paging with hasMore
   * false, it reads local data. Paging from local data is abandoned when canRefresh is false.
   * Example: pullRefresh false, 20 rows and maxBehotTime 1700 give beforeTime 1700, beforeId set
   * to the last row's repin time, and a page size of 20.
   */
  @Override
  protected void queryData() {
    boolean showLoading = false;
    // An empty list always forces a full reload, whatever pullRefresh was.
    if (itemList.isEmpty()) {
      pullRefresh = true;
      if (firstLoad) {
        firstLoad = false;
        showLoading = true;
      }
    }

    boolean fetchLocal = false;
    boolean hasNet = NetworkUtils.isNetworkAvailable(context);
    if (!hasNet) {
      fetchLocal = true;
    } else if (!pullRefresh && !loadState.hasMore) {
      fetchLocal = true;
    }

    if (!pullRefresh && fetchLocal && !loadState.canRefresh) {
      refreshLayout.setRefreshing(false);
      return;
    }

    long beforeTime = 0;
    long beforeId = 0;
    if (!pullRefresh) {
      if (!itemList.isEmpty()) {
        beforeTime = loadState.maxBehotTime;

        CellRef cellRef = itemList.get(itemList.size() - 1);
        if (cellRef != null) {
          beforeId = cellRef.getUserRepinTime();
        }
      }
      // Paging needs a positive cursor. Without one, the list is marked as having no more rows and
      // no refresh, and no query is sent.
      if (beforeTime <= 0) {
        loadState.hasMore = false;
        loadState.canRefresh = false;
        return;
      }
    }

    // Raised before the query is built, so a result from any earlier query is ignored.
    ++requestId;
    isLoading = true;
    ViewUtils.setVisibilitySafely(emptyTextView, View.GONE);
    if (itemList.isEmpty() || pullRefresh) {
      if (null != footer) {
        footer.showLoading();
      }
    } else {
      if (null != footer) {
        footer.showLoadMore();
      }
    }
    if (pullRefresh) {
      refreshLayout.setRefreshing(true);
    }
    reportRefreshType();
    ArticleQuery query =
        new ArticleQuery(getListType(), requestId, getEmptyCategory().category, fetchLocal,
            0, beforeTime, 20, showLoading, false, beforeId);
    // The PublishFeedProcessor hook is attached only to top reloads; load-more pages run with no
    // hook. On failure, onResult runs this hook and rebuilds the list from its data.
    if (pullRefresh) {
      query.setArticleResultHook(new PublishFeedProcessor());
    } else {
      query.setArticleResultHook((FeedResultCallback) null);
    }
    new ArticleQueryThread(context, feedHandler, query).start();
  }

  /**
   * Maps refresh type 2, 5 and 6 to a label. Any other type reports nothing and leaves the type
   * unchanged. Type 6 sends a load-more event, and the others send a refresh event that carries
   * the label. Each event is sent in v1 and v3 form, plus an extra v1 load-more event when the v3
   * type is "loadmore". The type is then reset to 0.
   */
  private void reportRefreshType() {
    String refreshBy = null;
    if (getRefreshType() == 2) {
      refreshBy = "Auto";
    } else if (getRefreshType() == 5) {
      refreshBy = "Pull Down";
    } else if (getRefreshType() == 6) {
      refreshBy = "Load More";
    }
    if (!StringUtils.isEmpty(refreshBy)) {
      AppEvents.StreamRefreshBase event;
      if (getRefreshType() == 6) {
        event = new AppEvents.StreamLoadmore();
        event.combineEvent(getCurrentPageEvent());
      } else {
        AppEvents.StreamRefresh refreshEvent = new AppEvents.StreamRefresh();
        refreshEvent.combineEvent(getCurrentPageEvent());
        refreshEvent.mStreamRefreshBy = refreshBy;
        event = refreshEvent;
      }
      com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);

      StatEventParams.CategoryRefreshEvent event3 =
          (StatEventParams.CategoryRefreshEvent) event.toV3(eventParamHelper);
      com.ss.android.framework.statistic.event.EventReporter.reportEvent(event3);
      if ("loadmore".equals(event3.mRefreshType)) {
        StatEventParams.StreamLoadmoreV1Event e = new StatEventParams.StreamLoadmoreV1Event();
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(e);
      }
      setRefreshType(0);
    }
  }

  @Override
  public void onResult(boolean success, ArticleQuery query) {
    // Results that arrive after the fragment is destroyed, or that belong to an older request, are
    // dropped.
    if (!isNotDestroyed()) {
      return;
    }
    if (query == null || query.reqId != requestId) {
      return;
    }
    if (footer != null) {
      footer.showLoading();
    }
    isLoading = false;
    // On failure, a hooked query replaces the list with the hook-processed data, and an error
    // toast is shown. hasLoaded is set so that offline refresh events are ignored. The scroll
    // target is cleared either way.
    if (!success) {
      if (query != null && query.getArticleResultHook() != null) {
        query.getArticleResultHook().onFeedResult(query);
        itemList.clear();
        itemList.addAll(query.data);
      }
      hasLoaded = true;
      ToastUtil.show(getString(NetworkServiceHelper.getErrorStringResId(query.error)),
          Toast.LENGTH_SHORT);
      if (pullRefresh) {
        stopRefreshing();
        pullRefresh = false;
      }
      notifyDataChanged();
      if (!itemList.isEmpty()) {
        preloadVideos();
      }
      scrollTargetTime = -1;
      return;
    }

    hasLoaded = false;
    List<CellRef> cellList = query.data;
    List<CellRef> entries = null;
    boolean doLoadAgain = false;
    boolean jumpToFirst = false;
    // Full reload: the cursor and list are reset before merging. hasMore is taken only from
    // network results, and an empty reload turns off canRefresh. A network query that was answered
    // from the local store first is followed by a second network query.
    if (pullRefresh) {
      jumpToFirst = true;
      loadState.maxBehotTime = 0;
      itemList.clear();
      entries = CellRefListUtils.mergeCellLists(itemList, cellList);
      pullRefresh = false;
      if (!query.fetchLocal) {
        loadState.hasMore = query.hasMore;
      }
      if (entries.isEmpty()) {
        loadState.canRefresh = false;
      }
      if (!query.fetchLocal && query.tryLocalFirst && query.dataFromLocal) {
        doLoadAgain = true;
      }
      stopRefreshing();
    } else {
      // Load more: a non-empty page turns canRefresh on. An empty page turns it off only when it
      // came from the local store.
      if (!query.fetchLocal) {
        loadState.hasMore = query.hasMore;
      }
      entries = CellRefListUtils.mergeCellLists(itemList, cellList);
      if (entries.isEmpty()) {
        if (query.fetchLocal) {
          loadState.canRefresh = false;
        }
      } else {
        loadState.canRefresh = true;
      }
    }

    if (!entries.isEmpty()) {
      itemList.addAll(entries);
    }

    // The cursor only moves back in time. Example: a cursor of 0 with bottomTime 1500 becomes
    // 1500; a later bottomTime of 1400 makes it 1400; a bottomTime of 0 makes 1400 into 1399,
    // never below 0.
    if (query.bottomTime > 0 && (loadState.maxBehotTime <= 0 || loadState.maxBehotTime > query.bottomTime)) {
      loadState.maxBehotTime = query.bottomTime;
    } else {
      loadState.maxBehotTime = Math.max(0, loadState.maxBehotTime - 1);
    }

    notifyDataChanged();
    if (!itemList.isEmpty()) {
      // A pending scroll target takes priority. Without one, a full reload jumps back to the first
      // row.
      boolean preloaded = preloadVideos();
      if (!preloaded && jumpToFirst) {
        recyclerView.scrollToPosition(0);
      }
    }
    scrollTargetTime = -1;

    // The repeat network query for results served from local data is only sent while the network
    // is up.
    if (doLoadAgain && NetworkUtils.isNetworkAvailable(context)) {
      pullRefresh = true;
      queryData();
    }
  }

  /**
   * Skipped while a query is running, stored for onResume while paused, and ignored offline after
   * a failed load. Otherwise it does a full reload with the spinner shown.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRefreshEvent(MyPostMarker event) {
    if (isLoading) {
      return;
    }
    if (isPaused) {
      pendingRefreshEvent = event;
      return;
    }
    if (hasLoaded) {
      if (!NetworkUtils.isNetworkAvailable(getActivity())) {
        return;
      }
    }
    reloadFromTop();
    refreshLayout.setRefreshing(true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleteActionEvent(MyPostEntry event) {
    // The delete-start event opens the progress dialog, but not while paused. A result event still
    // closes the dialog and updates the list while paused.
    if (isPaused && event.isDelete) {
      return;
    }

    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getActivity());
    }
    if (event.isDelete) {
      progressDialog.setMessage(getContext().getString(R.string.delete));
      progressDialog.show();
    } else {
      progressDialog.dismiss();
      // Non-local results show the server tip, or a network error when the tip is empty. Local
      // results show no toast.
      if (!event.isLocal) {
        if (!TextUtils.isEmpty(event.tips)) {
          ToastUtil.show(event.tips, Toast.LENGTH_SHORT);
        } else {
          ToastUtil.show(R.string.network_error, Toast.LENGTH_SHORT);
        }
      }
      int index = -1;
      // Published posts are matched by the same article object. Others are matched by item id as
      // text; for example, an event itemId "123" matches mItemId 123. Only the first match is
      // removed.
      if (event.isPgc) {
        for (int i = 0; i < itemList.size(); i++) {
          if (itemList.get(i).article == event.article) {
            index = i;
            break;
          }
        }
      } else {
        for (int i = 0; i < itemList.size(); i++) {
          if (String.valueOf(itemList.get(i).article.mItemId).equals(event.itemId)) {
            index = i;
            break;
          }
        }
      }
      if (index >= 0) {
        itemList.remove(index);
        notifyDataChanged();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onArticleStatusEvent(MyPostBatch event) {
    // Only select-all batches are applied. Each matching row gets the article object from the
    // batch, and then the visible rows are redrawn.
    if (!event.isSelectAll) {
      return;
    }

    itemsById.clear();
    for (CellRef cell : itemList) {
      if (cell != null && cell.article != null) {
        itemsById.put(cell.article.mItemId, cell);
      }
    }

    for (Map.Entry<Long, Article> entry : event.articlesById.entrySet()) {
      Long itemId = entry.getKey();

      CellRef cellRef = itemsById.get(itemId);
      if (cellRef != null) {
        cellRef.article = entry.getValue();
      }
    }

    // Adapter positions count the header rows, but getItem takes a data index. With one header and
    // first visible position 1, the first data index read is 0. Header and footer items are not
    // CellRef, so they are skipped.
    LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
    int offset = adapter.getHeaderCount();
    int start = layoutManager.findFirstVisibleItemPosition();
    int end = layoutManager.findLastVisibleItemPosition();

    for (int i = start; i < end; i++) {
      int index = i - offset;
      Object item = adapter.getItem(index);
      if (!(item instanceof CellRef)) {
        continue;
      }

      CellRef cellRef = (CellRef) item;
      if (event.articlesById.containsKey(cellRef.article.mItemId)) {
        adapter.notifyItemChanged(i);
      }
    }
  }

  /**
   * Built on first use from the detail source and the "My Posts" view event, then cached, so later
   * changes to either are not reflected.
   */
  @Override
  public AppLogEvent getCurrentPageEvent() {
    if (pageEvent == null) {
      AppEvents.LogPbEvent pageEvent = new AppEvents.LogPbEvent();
      pageEvent.combineEvent(isListAtTop(), buildEvent(true));
      this.pageEvent = pageEvent;
    }
    return pageEvent;
  }

  /**
   * Returns the cached source event parsed from the detail_source argument given at creation.
   */
  public AppLogEvent isListAtTop() {
    if (sourceEvent == null) {
      AppEvents.SourceParamsBridge sourceEvent = new AppEvents.SourceParamsBridge();
      sourceEvent.combineJsonObject(detailSource);
      this.sourceEvent = sourceEvent;
    }
    return sourceEvent;
  }

  /**
   * true returns the cached view event and false the cached source event; both carry "My Posts".
   */
  public AppLogEvent buildEvent(boolean isPageEvent) {
     if (isPageEvent) {
       if (myPostsViewEvent == null) {
         AppEvents.ViewParamsBridge myPostsViewEvent = new AppEvents.ViewParamsBridge();
         myPostsViewEvent.mView = "My Posts";
         this.myPostsViewEvent = myPostsViewEvent;
       }
       return myPostsViewEvent;
     } else {
       if (myPostsSourceEvent == null) {
         AppEvents.SourceParamsBridge myPostsSourceEvent = new AppEvents.SourceParamsBridge();
         myPostsSourceEvent.mSource = "My Posts";
         this.myPostsSourceEvent = myPostsSourceEvent;
       }
       return myPostsSourceEvent;
     }
  }

  protected void onDataReset() {
  }

  protected void updateEmptyView() {
    // The empty text shows exactly when there are no rows.
    ViewUtils.setVisibilitySafely(emptyTextView, itemList.isEmpty() ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onScrollStateChangedImpl(RecyclerView recyclerView, int state) {
    super.onScrollStateChangedImpl(recyclerView, state);
    // No load-more is triggered while a query is running or when the list has no rows.
    if (isLoading) {
      return;
    }
    if (itemList.isEmpty()) {
      return;
    }

    int itemCount = layoutManager.getItemCount();
    int lastVisiblePosition = LayoutManagerUtils.getLastVisiblePosition(layoutManager);

    // Load-more starts once the last visible position reaches two below the item count, which is the
    // footer plus one. It needs at least two items.
    if (loadState.hasMore && itemCount > 1) {
      // Example: 22 adapter items with the last visible position at 20 gives 22 <= 22, so a page
      // loads with refresh type 6, which is reported as "Load More".
      int diff = 2;
      if (itemCount <= (lastVisiblePosition + diff)) {
        setRefreshType(6);
        queryData();
      }
    }
  }

  @Override
  public void onScrolledImpl(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolledImpl(recyclerView, dx, dy);

  }

  public CategoryItem getEmptyCategory() {
    // Every query from this screen is sent with the empty category.
    return CategoryItem.EMPTY;
  }

  protected boolean isPreloadEnabled() {
    return false;
  }

  @Override
  public void onClick(View v) {
    // The camera button only reports an entrance event here. Both dashboard entries send a
    // signed-out user to sign-in instead of opening anything.
    switch (v.getId()) {
      case R.id.my_post_camera:
        trackCameraEntry();
        break;
      case R.id.get_my_earnings:
        if (accountManager.isLoggedIn()) {
          StatEventParams.GetEarningsEntranceClickEvent event = new StatEventParams.GetEarningsEntranceClickEvent();
          // The page type is "unsetting_page" only when the dashboard is loaded and has no
          // earnings text. It is "earning_page" otherwise, including before the dashboard loads.
          event.mPageType = myPostsData != null && TextUtils.isEmpty(myPostsData.myEarning) ? "unsetting_page" : "earning_page";
          com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
          if (myPostsData != null && myPostsData.getMyEarningsUrl != null) {
            openUrl(myPostsData.getMyEarningsUrl, getString(R.string.my_dashboard_earnings));
          }
        } else {
          requireSignIn(true);
        }
        break;
      case R.id.invite_friends:
        if (accountManager.isLoggedIn()) {
          com.ss.android.framework.statistic.event.EventReporter.reportEvent(new StatEventParams.InvitationPageActivityIntroClickEvent());
          if (myPostsData != null && myPostsData.inviteFriendsUrl != null) {
            openUrl(myPostsData.inviteFriendsUrl, getString(R.string.my_dashboard_invite_friends));
          }
        } else {
          requireSignIn(false);
        }
        break;
    }
  }

  /**
   * A web URL opens in the in-app browser. Any other URL is parsed as an app link: a host of
   * "webview" with a web URL in its url parameter opens that inner URL in the browser, and
   * anything else goes to UrlRouter.
   */
  private void openUrl(String url, String title) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    if (IntentHelper.isWebUrl(url)) {
      openInBrowser(url, title);
    } else {
      Uri uri = Uri.parse(url);
      String action = uri.getQueryParameter("url");
      if ("webview".equals(uri.getHost()) && !StringUtils.isEmpty(action) && IntentHelper
          .isWebUrl(action)) {
        openInBrowser(action, title);
      } else {
        UrlRouter.getInstance().openUrlWithOptions(context, url, null, false, eventParamHelper);
      }
    }
  }

  private void openInBrowser(String url, String title) {
    Intent intent = new Intent(context, BrowserActivity.class);
    intent.putExtra("title", title);
    // A null title tells the browser to use the page's own title.
    intent.putExtra("bundle_user_webview_title", title == null);
    intent.putExtra("hide_more_button", true);
    intent.putExtra("override_accrpt_language", true);

    Uri uri = Uri.parse(url);
    // The separator depends on whether the URL already has a query. A URL with no query, when the
    // checked package is missing, gets "?line_installed=0&ugc_supported=0" appended.
    url += (uri.getQuery() != null ? "&" : "?");
    url += ("line_installed=" + (IntentHelper.isPackageInstalled(getContext(), "jp.naver.line.android") ? "1" : "0"));
    url += ("&ugc_supported=" + "0");
    intent.setData(Uri.parse(url));
    context.startActivity(intent);
  }

  public void onEmptyClick() {
    reloadFromTop();
  }

  /**
   * Scrolls to the row whose article repin time is closest to scrollTargetTime, shifted by the
   * header count. It returns true whenever a target is set. Example: a target of 1000 and times
   * 1200, 990 and 800 give distances 200, 10 and 200, so index 1 is chosen; with one header,
   * position 2 is used.
   */
  private boolean preloadVideos() {
    if (scrollTargetTime <= 0) {
      return false;
    }

    int candicate = -1;
    long distance = Long.MAX_VALUE;
    for (int i = 0; i < itemList.size(); i++) {
      CellRef cellRef = itemList.get(i);
      if (cellRef == null || cellRef.article == null) {
        continue;
      }
      long target = cellRef.article.mUserRepinTime;
      long diff = Math.abs(scrollTargetTime - target);
      if (distance > diff) {
        candicate = i;
        distance = diff;
      }
    }
    candicate = candicate + adapter.getHeaderCount();
    recyclerView.scrollToPosition(candicate);
    return true;
  }

  private void trackCameraEntry() {
    AppEvents.UgcEntranceClick click = new AppEvents.UgcEntranceClick();

    click.viewSection = "MyPosts";
    click.combineEvent(isListAtTop(), buildEvent(true));

    com.ss.android.framework.statistic.event.EventReporter.reportEvent(click);
    // These two parameters are put into eventParamHelper before the v3 form is built from it. The
    // v1 event is sent before they are set.
    eventParamHelper.putString("ugc_enter_click_by", "my_post");
    eventParamHelper.putString("publish_type", "camera");
    com.ss.android.framework.statistic.event.EventReporter.reportEvent(click.toV3(eventParamHelper));
  }

  @Override
  protected int getListType() {
    // This value keys both the saved feed state and each ArticleQuery made here.
    return 5;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.my_posts_fragment;
  }


  @Override
  public void onFeedError(int type) {

  }

  @Override
  public ArrayList<CellRef> getCellList() {
    return null;
  }

  @Override
  public void initViews(View rootView) {
    super.initViews(rootView);
    // Runs from onCreateView after the superclass builds the view. Both dashboard entries use this
    // fragment as their click listener.
    emptyTextView = (TextView) rootView.findViewById(R.id.empty_text_view);
    getEarningsView = rootView.findViewById(R.id.get_my_earnings);
    getEarningsView.setOnClickListener(this);
    myEarningsView = (SSTextView) rootView.findViewById(R.id.my_earnings);
    myEarningsTitleView = (TextView) rootView.findViewById(R.id.get_my_earnings_title);
    inviteFriendsView = rootView.findViewById(R.id.invite_friends);
    inviteFriendsView.setOnClickListener(this);
    ViewUtils.setVisibilitySafely(inviteFriendsView, View.GONE);
    headerTextView = (TextView) rootView.findViewById(R.id.SSTextView);
    topDividerView = rootView.findViewById(R.id.my_post_top_divider);
    bottomDividerView = rootView.findViewById(R.id.my_post_bottom_divider);
    bannerPager = (CycleViewPager) rootView.findViewById(R.id.cycle_view);
    int width = ViewUtils.getScreenWidth(getContext());
    // The banner height scales with screen width at 150/360; a width of 1080 gives 450.
    int height = width * 150 / 360;
    ViewUtils.setLayoutSize(bannerPager, -3, height);
    bannerPager.setIndicatorImages(R.mipmap.banner_selected, R.mipmap.banner_unselected);
    bannerPager.setDelay(3000);
    bannerPager.setItemOnClickListener(new BaseCycleViewPager.OnItemClickListener() {
      @Override
      public void onItemClick(CycleBanner info, int position, View view) {
        StatEventParams.DashboardBannerClickEvent event = new StatEventParams.DashboardBannerClickEvent();
        // While the carousel is looping, the raw position is reported and then lowered by one
        // before the banner lookup, so position 1 opens banner 0. When it is not looping, "1" is
        // reported.
        if (bannerPager.isLooping()) {
          event.mPosition = "" + position;
          position --;
        } else {
          event.mPosition = "1";
        }
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
        if (myPostsData != null && myPostsData.banners != null && myPostsData.banners.size() > 0) {
          CycleBanner banner = myPostsData.banners.get(position);
          openUrl(banner.directUrl, null);
        }
      }
    });

    ViewUtils.setVisibilitySafely(bannerPager, View.VISIBLE);
  }

  @Override
  public void reportEvent(AbstractEvent event, Article itementry, Map<String, Object> extra) {
    if (itementry !=null) {
      event.combineEvent(itementry.toStatItem());
    }
    event.combineEvent(isListAtTop(), buildEvent(true));
    event.combineMap(extra);
    com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
  }

  /**
   * After sign-in, pull-to-refresh is turned on and an automatic reload runs, but only if the
   * dashboard data is already loaded.
   */
  private void requireSignIn(boolean center) {
    TopBuzzSignInActivity.launch(this.getContext(), this.eventParamHelper, "dashboard", new TopBuzzSignInActivity.SignInCallback() {
      @Override
      public void onSignedIn() {
        if (accountManager.isLoggedIn() && myPostsData != null) {
          refreshLayout.setEnabled(true);
          getCategoryItem();
        }
      }
    });
  }

  @Override
  public EventParams getEventParamHelper() {
    return eventParamHelper;
  }
}

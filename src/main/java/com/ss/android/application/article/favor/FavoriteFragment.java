/*
 * Shows the user's favorited articles as a list, or, when AppConfig.isDownloadVersion is set, the
 * downloaded ones. queryData builds an ArticleQuery and runs it on an ArticleQueryThread. The
 * result comes back through the FeedHandler presenter into onResult, which merges it into itemList
 * and moves the paging cursor kept in loadState. In edit mode, taps toggle rows in selectedItems
 * and the delete bar removes them as a batch. Outside edit mode, a tap opens a detail page; the
 * entry is recorded in currentEntry and in FavoriteState, so onActivityResult can drop it if it
 * was unfavorited there. Stat events are reported throughout, using the cached parameter objects
 * built by the getters.
 */
package com.ss.android.application.article.favor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.event.AppEvents.ArticleUnfavoriteBatch;
import com.ss.android.application.app.event.AppEvents.LogPbEvent;
import com.ss.android.application.app.event.AppEvents.SourceParamsBridge;
import com.ss.android.application.app.event.AppEvents.ViewParamsBridge;
import com.ss.android.application.app.event.AppEvents.StreamEnter;
import com.ss.android.application.app.event.AppEvents.StreamLoadmore;
import com.ss.android.application.app.event.AppEvents.StreamRefresh;
import com.ss.android.application.app.event.AppEvents.StreamStay;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.venus.RightImageCell;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedItemViewBase;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.video.VideoDownloadDialogs;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.config.AppConfig;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class FavoriteFragment extends ArticleListFragment implements ArticleItemActionCallback, FeedCallback {
  /**
   * The entry opened in detail from onItemClick, looked up by position in itemList; it is cleared
   * on resume.
   */
  public CellRef currentEntry;
  protected View emptyView;
  /**
   * Incremented by every query that is started; onResult ignores any result whose reqId differs,
   * so only the latest query takes effect.
   */
  protected int requestId;
  protected String tag;
  /**
   * Last value of appData.getNativeDelay seen by onResume; -1 means nothing has been loaded yet,
   * so the first resume always reloads.
   */
  protected long lastFeedTimestamp = -1;
  /**
   * 标记下一次加载是否为刷新（清空列表后重新加载）
   */
  protected boolean isRefresh = true;
  private boolean firstLoad = true;
  /**
   * 当列表需要在邻近时间查找时，这里记录最接近的时间
   */
  private long scrollToRepinTime = -1;
  private boolean editMode;
  private TextView deleteButton;
  private View deleteButtonShadow;
  private ViewParamsBridge favoriteViewEvent;
  private SourceParamsBridge favoriteSourceEvent;
  private SourceParamsBridge sourceEvent;
  /**
   * Null while nothing is selected; it is created on the first tap in edit mode and set back to
   * null by clearSelection.
   */
  private ArrayList<CellRef> selectedItems;
  private String detailSource;
  /**
   * Login state at the last reload; onResume reloads when the current state differs.
   */
  private boolean loggedInSnapshot = false;
  private long resumeTimeMillis;
  protected final FeedHandler presenter = new FeedHandler(this);
  private Intent resultIntent = new Intent();
  private StreamEnter firstLoadEvent;
  private AppLogEvent pageEvent;
  /**
   * Set to 1 when a detail page is opened from this list, and back to 0 by onResume; while it is
   * 1, onActivityResult may remove currentEntry and onResume skips its reload.
   */
  private int detailOpenState;
  private CategoryItem categoryItem;
  /**
   * Starts at -1, so the first scroll-state callback always updates the adapter's idle flag.
   */
  private int lastScrollState = -1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    initViews(root);
    // Pull-to-refresh is off; loading happens only through queryData.
    refreshLayout.setEnabled(false);
    emptyView = root.findViewById(R.id.empty_text_view);
    deleteButton = (TextView) root.findViewById(R.id.bottom_delete);
    deleteButtonShadow = root.findViewById(R.id.bottom_delete_shadow);
    rootView = root;

    // The guard avoids registering twice when the view is recreated; the fragment unregisters in
    // onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      tag = args.getString("tag");
      detailSource = args.getString("detail_source");
    }
    // Falls back to "news" when the argument is missing or empty; the tag is passed on to the
    // detail intent.
    if (StringUtils.isEmpty(tag)) {
      tag = "news";
    }
    isLoading = false;

    // Snapshot compared in onResume to detect a login or logout while away.
    loggedInSnapshot = accountManager.isLoggedIn();
    setEnterFrom(AppConfig.isDownloadVersion ? "click_download" : "click_favorite", false);
    if (AppConfig.isDownloadVersion) {
      initData();
    }

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        deleteSelected();
      }
    });
  }

  private void initData() {
    StatEventParams.EnterDownloadPageListEvent event = new StatEventParams.EnterDownloadPageListEvent();
    event.mClickBy = "click_download_icon";
    // Any network type other than wifi is reported as "4g".
    event.mNetwork = NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI ? "wifi" : "4g";
    EventReporter.reportEvent(event);
  }

  @Override
  public void onResume() {
    super.onResume();
    currentItem = null;

    long newestTime = appData.getNativeDelay();
    // Reloads only when no load is running, and either the native-delay timestamp changed
    // (setEditMode and onHiddenChanged bump it) or the login state changed, and only when not
    // returning from a detail page.
    if (!isLoading
        && ((newestTime != lastFeedTimestamp) || (loggedInSnapshot != accountManager.isLoggedIn()))
        && (detailOpenState != 1)) {
      lastFeedTimestamp = newestTime;
      isRefresh = true;
      loggedInSnapshot = accountManager.isLoggedIn();
      setRefreshType(2);
      // The query runs 50 ms later on the list's message queue, not inside onResume itself.
      recyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          queryData();
        }
      }, 50);
    }

    resumeTimeMillis = System.currentTimeMillis();
    detailOpenState = 0;
    currentEntry = null;
    // Group id 0 makes FavoriteState.setPendingResultForGroup a no-op until the next detail page
    // is opened.
    FavoriteState.pendingGroupId = 0;
    FavoriteState.pendingResult = true;
    scheduleImpression();
  }

  @Override
  public void onPause() {
    super.onPause();
    reportStreamStay();
    // The expression is false, so the adapter is marked as not idle while the page is paused.
    adapter.setScrollIdle(1 == 0);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Reports the stay time since the last resume, in seconds (e.g. 2500 ms
   * gives 2.5), clamped at zero against clock changes; resumeTimeMillis is reset so each visit is
   * reported once.
   */
  private void reportStreamStay() {
    if (resumeTimeMillis > 0) {
      long stayTime = System.currentTimeMillis() - resumeTimeMillis;
      stayTime = stayTime < 0 ? 0 : stayTime;
      final StreamStay stayEvent = new StreamStay();
      stayEvent.combineEvent(getDetailSourceEvent(), getFavorEvent(true));
      stayEvent.mStayTime = stayTime / 1000.0;
      EventReporter.reportEvent(stayEvent);
      // The same stay event is reported twice: once as is and once in its v3 form.
      EventReporter.reportEvent(stayEvent.toV3(eventParamHelper));
    }
    resumeTimeMillis = 0;
  }

  @Override
  public AppLogEvent getImpressionHelper() {
    // Built once and cached; it combines the detail source and the favorite view parameters, and
    // the refresh, enter and unfavorite events reuse it as their base.
    if (pageEvent == null) {
      LogPbEvent event = new LogPbEvent();
      event.combineEvent(getDetailSourceEvent(), getFavorEvent(true));
      pageEvent = event;
    }
    return pageEvent;
  }

  public void setEditMode(boolean edit) {
    editMode = edit;
    adapter.setEditMode(edit);
    // Resetting the same adapter makes the RecyclerView rebuild every row.
    recyclerView.setAdapter(adapter); // rows are built again, with the delete box in edit mode
    // Bumping the timestamp makes the next onResume reload the list.
    appData.setNativeDelay(System.currentTimeMillis());
    // Leaving edit mode drops any selection and greys out the delete button.
    if (!edit && selectedItems != null) {
      clearSelection();
    }
  }

  public boolean isEditMode() {
    return editMode;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.favorite_article_fragment;
  }

  public void setDeleteBarVisible(boolean v) {
    ViewUtils.setVisibility(deleteButton, v ? View.VISIBLE : View.GONE);
    ViewUtils.setVisibility(deleteButtonShadow, v ? View.VISIBLE : View.GONE);
  }

  @Override
  public ArrayList<CellRef> getCellList() {
    return selectedItems;
  }

  public AppLogEvent getDetailSourceEvent() {
    // Parsed once from the detail_source argument string and then cached.
    if (sourceEvent == null) {
      SourceParamsBridge event = new SourceParamsBridge();
      event.combineJsonObject(detailSource);
      sourceEvent = event;
    }
    return sourceEvent;
  }

  /**
   * The flag picks one of two cached objects: view parameters when true, source parameters when
   * false; the source is "click_download" in the download build.
   */
  public AppLogEvent getFavorEvent(boolean view) {
    if (view) {
      if (favoriteViewEvent == null) {
        ViewParamsBridge event = new ViewParamsBridge();
        event.mView = "Favorite";
        event.mViewTab = "Me";
        favoriteViewEvent = event;
      }
      return favoriteViewEvent;
    }
    else {
      if (favoriteSourceEvent == null) {
        SourceParamsBridge event = new SourceParamsBridge();
        event.mSource = AppConfig.isDownloadVersion ? "click_download" : "Favorite";
        favoriteSourceEvent = event;
      }
      return favoriteSourceEvent;
    }
  }

  @Override
  public CategoryItem getCurrentCategoryItem() {
    if (categoryItem == null) {
      categoryItem = new CategoryItem("__favor__", getString(R.string.title_favorite));
    }
    return categoryItem;
  }

  @Override
  protected int getListType() {
    // List type 2 is also the value used for feed state, local feed lookups and the detail
    // intent's list_type.
    return 2;
  }

  protected void updateEmptyView() {
    // An empty list shows the empty view, disables the activity's edit button and reports a
    // blank-page event; a non-empty list hides the view and enables the button.
    if (itemList.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      ((FavoriteActivity) getActivity()).setEditButtonState(false);
      reportEmptyPageShow();
    }
    else {
      emptyView.setVisibility(View.GONE);
      ((FavoriteActivity) getActivity()).setEditButtonState(true);
    }
    notifyActivityEmptyState(false);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      adapter.setEditMode(false);
      appData.setNativeDelay(System.currentTimeMillis());
    }
  }

  public void reportEmptyPageShow() {
    StatEventParams.BlankPageGuideLinkShowEvent empty_page_show = new StatEventParams.BlankPageGuideLinkShowEvent();
    empty_page_show.position = "favorite_page_list";
    EventReporter.reportEvent(empty_page_show);
  }

  public void notifyActivityEmptyState(boolean force) {
    FragmentActivity activity = getActivity();
    // Updates the activity only when it is a FavoriteActivity and this fragment is visible, unless
    // force is set.
    if (activity != null
        && (activity instanceof FavoriteActivity)
        && (!isHidden() || force)) {
      ((FavoriteActivity) activity).updateEditButton(!itemList.isEmpty(), force);
    }
  }

  private void deleteSelected() {
    // Does nothing when no rows are selected.
    if (selectedItems != null && selectedItems.size() > 0) {
      // Rows leave the visible list first; each selected entry is then unrepinned and its article
      // updated.
      itemList.removeAll(selectedItems);
      notifyDataChanged();
      int len = selectedItems.size();
      long[] ids = new long[len];
      ArrayList<SpipeItem> list = new ArrayList<>();
      for (int i = 0; i < selectedItems.size(); i++) {
        CellRef entry = selectedItems.get(i);
        Article article = entry.article;
        unrepin(entry);
        if (article != null) {
          list.add(article);
          article.mUserRepin = false;
          // The repin count is clamped at zero; for example, a count of 0 becomes -1 and is then
          // set back to 0.
          article.mRepinCount--;
          if (article.mRepinCount < 0) {
            article.mRepinCount = 0;
          }
        }
        // ids follows the same order as selectedItems and is returned to the caller under
        // "ext_unfavor_id_list".
        ids[i] = entry.id;
        if (AppConfig.isDownloadVersion && article != null) {
          // In the download build, the cached video of each deleted article is also removed.
          VideoPreloader.deleteCache(article.getVideoKey());
        }
      }
      if (list.size() > 0) {
        // Batch action 5 receives only entries that have an article.
        getBatchActionManager().performBatchAction(5, list);
      }
      resultIntent.putExtra("ext_unfavor_id_list", ids);
      getActivity().setResult(Activity.RESULT_OK, resultIntent);
      clearSelection();

      if (getActivity() instanceof FavoriteActivity) {
        ((FavoriteActivity) getActivity()).setEditMode(false);
      }
      // A missing plural resource only skips the snackbar; the deletion itself has already
      // happened.
      try {
        String text = context.getResources()
          .getQuantityString(R.plurals.favor_deleted, len, len);
        Snackbar.make(rootView, text, Snackbar.LENGTH_SHORT).show();
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }
      ArticleUnfavoriteBatch event = new ArticleUnfavoriteBatch();
      event.combineEvent(getImpressionHelper());
      event.mCount = len;
      EventReporter.reportEvent(event);

      // Deleting rows shrinks the list, so the next page is fetched when more are available; the
      // expression on the next line is false.
      if (loadState.hasMore) {
        adapter.setScrollIdle(2 == 0);
        queryData();
      }

    }
  }

  private ItemActionManager batchActionManager;

  private ItemActionManager getBatchActionManager() {
    // Created lazily on the first delete and reused after that.
    if (batchActionManager == null) {
      batchActionManager = new ItemActionManager(context, appData);
    }
    return batchActionManager;
  }

  private void clearSelection() {
    // Callers must make sure selectedItems is not null; afterwards the delete button is greyed out
    // and not clickable.
    selectedItems.clear();
    selectedItems = null;
    deleteButton.setTextColor(getContext().getResources().getColor(R.color.C3_test));
    deleteButton.setClickable(false);
  }

  private void unrepin(CellRef entry) {
    if (entry == null) {
      return;
    }
    Article article = entry.article;
    // Writes to the store only when the flag was set, so a repeated call on the same article does
    // nothing.
    if (article != null && article.mUserRepin) {
      article.mUserRepin = false;
      {
        ArticleStore.getInstance().updateArticle(article);
      }
    }
  }

  @Override
  protected void onItemClick(int position, CellRef entry, View view, boolean is_comment) {
    // In edit mode a tap toggles selection instead of opening the article.
    if (editMode) {
      if (selectedItems == null) {
        selectedItems = new ArrayList<>();
      }
      boolean contains = false;
      // Membership is decided by cellKey, so a different CellRef object with the same key counts
      // as already selected.
      Iterator<CellRef> s = selectedItems.iterator();
      while (s.hasNext()) {
        if (s.next().cellKey.equals(entry.cellKey)) {
          contains = true;
          break;
        }
      }

      if (contains) {
        selectedItems.remove(entry);
      } else {
        selectedItems.add(entry);
      }
      ((CheckBox) view.findViewById(R.id.delete_check))
          .setChecked(!contains);
      // The delete button is active only while at least one row is selected.
      if (selectedItems.size() > 0) {
        deleteButton.setTextColor(getContext().getResources().getColor(R.color.C7_test));
        deleteButton.setClickable(true);
      } else {
        deleteButton.setTextColor(getContext().getResources().getColor(R.color.C3_test));
        deleteButton.setClickable(false);
      }
    }
    else {
      if (itemList.isEmpty()) {
        return;
      }
      final FragmentActivity context = getActivity();
      if (context == null) {
        return;
      }
      if (entry == null) {
        return;
      }
      // In the download build, when offline, only an entry whose cache status equals 2 opens; any
      // other status shows the no-connection dialog.
      if(AppConfig.isDownloadVersion && !NetworkUtils.isNetworkAvailable(context)){
        int cacheStatus = VideoPreloader.getCacheStatus(entry.article.getVideoKey());
        if (cacheStatus != 2) {
          VideoDownloadDialogs.createNoConnectionDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).show();
          return;
        }
      }
      // Saves the list and tapped offset as feed state for list type 2 before opening the detail
      // page.
      loadState.offset = position;
      loadState.articles = itemList;
      appData.putFeedState(loadState, 2, null);
      detailOpenState = 1;
      currentEntry = (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
      Article article = currentEntry != null ? currentEntry.article : null;
      // pendingResult starts true; if it has become false by the time onActivityResult runs, the
      // entry is removed.
      FavoriteState.pendingGroupId = article == null ? 0 : article.mGroupId;
      FavoriteState.pendingResult = true;
      openDetail(entry, context, is_comment);
    }
  }

  private void openDetail(final CellRef entry, Context context, boolean viewComments) {
    if (entry == null || context == null) {
      return;
    }
    final Intent detailIntent;
    // Large-card articles open the video detail page; everything else, including an entry without
    // an article, opens the regular detail page.
    if (entry.article != null && CellRefListUtils.isLargeCardStyle(entry.article.mDetailType)) {
      detailIntent = DetailNavigator.getInstance().createVideoIntent(context);
    }else {
      detailIntent = DetailNavigator.getInstance().createDetailIntent(context);
    }
    detailIntent.putExtra("tag", tag);
    detailIntent.putExtra("detail_source", detailSource);
    detailIntent.putExtra("list_type", 2);
    detailIntent.putExtra("view_comments", viewComments);
    detailIntent.putExtra("log_extra", entry.logExtra);
    // The page opens only from onNext on the main thread; an error or an empty completion leaves
    // it unopened.
    getFavorEvent(false).getObservable()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<JSONObject>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(JSONObject jsonObject) {
          if (jsonObject != null) {
            // The source JSON from the observable replaces the detail_source extra set above.
            detailIntent.putExtra("detail_source", jsonObject.toString());
          }
          if (entry.article != null) {
            EventParams detailBundleBuilder = new EventParams(eventParamHelper, FavoriteFragment.class);
            detailBundleBuilder.putObject("log_pb", entry.article.mLogPb);
            detailIntent.putExtras(detailBundleBuilder.attachToBundle((Bundle) null));
          }
          // Request code 110 is the one onActivityResult checks for.
          startActivityForResult(detailIntent, 110);
        }
      });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 110) {
      // Removes the opened entry only when this list opened the detail page and
      // FavoriteState.pendingResult was cleared for its group id.
      if (detailOpenState == 1 && !FavoriteState.pendingResult) {
        // remove entry
        itemList.remove(currentEntry);
        adapter.setData(itemList);
        unrepin(currentEntry);
      }
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      // Uses the saved feed state for list type 2; when the native-delay timestamp changed since
      // the last load, its last query time is kept so the next result scrolls near the matching
      // item.
      FeedLoadState localState = appData.getLocalFeedKey(2, (String)null);
      if (localState == null) {
        return;
      }
      if (appData.getNativeDelay() != lastFeedTimestamp) {
        scrollToRepinTime = localState.lastQueryTime;
      }
    }
    else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected boolean shouldRefreshOnShow() {
    return false;
  }

  @Override
  protected void queryData() {
    boolean firstloadData = false;
    // An empty list always forces a refresh, and only the very first such load is flagged as the
    // first load.
    if (itemList.isEmpty()) {
      isRefresh = true;
      if (firstLoad) {
        firstLoad = false;
        firstloadData = true;
      }
    }
    // Reads local data when offline, or when this is a load-more and the server has no more pages;
    // for example, online with isRefresh false and hasMore false gives fetchLocal true.
    boolean fetchLocal = NetworkUtils.isNetworkAvailable(context) && (isRefresh || loadState.hasMore);
    fetchLocal = !fetchLocal;
    // A load-more from local storage stops here once there are no local pages left.
    if (!isRefresh && fetchLocal && !loadState.hasLocalMore) {
      // no local cell
      refreshLayout.setRefreshing(false);
      return;
    }

    long maxBehotTime = 0;
    long maxRepinTime = 0;
    // A load-more pages backward from loadState.maxBehotTime and the repin time of the last row.
    if (!isRefresh) {
      if (!itemList.isEmpty()) {
        maxBehotTime = loadState.maxBehotTime;

        CellRef entry = itemList.get(itemList.size() - 1);
        if (entry != null) {
          maxRepinTime = entry.getUserRepinTime();
        }
      }
      // Without a cursor there is nothing older to ask for, so both remote and local paging are
      // marked finished.
      if (maxBehotTime <= 0) {
        // no old cell
        loadState.hasMore = false;
        loadState.hasLocalMore = false;
        return;
      }
    }
    requestId++;
    isLoading = true;
    emptyView.setVisibility(View.GONE);
    // A refresh or an empty list hides the footer; a load-more shows its loading state.
    if (itemList.isEmpty() || isRefresh) {
      if (footer != null) {
        footer.hideAll();
      }
    }
    else if (footer != null) {
      footer.showLoading();
    }
    if (isRefresh) {
      refreshLayout.setRefreshing(true);
    }
    reportRefreshEvent();
    // Each page asks for at most 20 items.
    ArticleQuery query = new ArticleQuery(getListType(), requestId, fetchLocal, 0L, maxBehotTime, 20,
        firstloadData, false, maxRepinTime);
    new ArticleQueryThread(context, presenter, query).start();
  }

  private void reportRefreshEvent() {
    // Refresh types 2, 5 and 6 map to labels; any other type reports nothing and is left as it is.
    String refreshBy = null;
    if (getRefreshType() == 2) {
      refreshBy = "Auto";
    } else if (getRefreshType() == 5) {
      refreshBy = "Pull Down";
    } else if (getRefreshType() == 6) {
      refreshBy = "Load More";
    }
    if (!StringUtils.isEmpty(refreshBy)) {
      AbstractEvent event;
      // Type 6 reports a load-more event; types 2 and 5 report a refresh event with their label.
      if (getRefreshType() == 6) {
        StreamLoadmore streamLoadmore = new StreamLoadmore();
        streamLoadmore.combineEvent(getImpressionHelper());
        event = streamLoadmore;
      } else {
        StreamRefresh streamRefresh = new StreamRefresh();
        streamRefresh.combineEvent(getImpressionHelper());
        streamRefresh.mStreamRefreshBy = refreshBy;
        event = streamRefresh;
      }
      EventReporter.reportEvent(event);
      StatEventParams.CategoryRefreshEvent eventV3 = (StatEventParams.CategoryRefreshEvent) event.toV3(eventParamHelper);
      EventReporter.reportEvent(eventV3);
      // report specially for old loadmore event
      if ("loadmore".equals(eventV3.mRefreshType)) {
        StatEventParams.StreamLoadmoreV1Event loadmoreV1Event = new StatEventParams.StreamLoadmoreV1Event();
        EventReporter.reportEvent(loadmoreV1Event);
      }
      // Resets the type so the same refresh is not reported again.
      setRefreshType(0);
    }
  }

  @Override
  public void onResult(boolean success, ArticleQuery result) {
    if (!isViewValid()) {
      return;
    }
    // A stale or missing result is dropped, so an older query can never overwrite a newer one.
    if (result == null || result.reqId != requestId) {
      return;
    }
    if (footer != null) {
      footer.hideAll();
    }
    isLoading = false;

    // On failure the current rows are kept; the message is shown, refreshing stops and any pending
    // scroll target is cleared.
    if (!success) {
      showNotifyMessage(getString(NetworkServiceHelper.getErrorStringResId(result.error)));
      if (isRefresh) {
        stopRefreshing();
        isRefresh = false;
      }
      notifyDataChanged();
      if (!itemList.isEmpty()) {
        scrollToNearestRepinItem();
      }
      scrollToRepinTime = -1;
      return;
    }

    boolean clearAll = false;
    boolean refetch = false;
    List<CellRef> list = result.data;
    List<CellRef> newEntries;
    // A refresh clears the list and resets the cursor, so any positive bottomTime below becomes
    // the new cursor.
    if (isRefresh) {
      loadState.maxBehotTime = 0;
      itemList.clear();
      newEntries = CellRefListUtils.mergeCellLists(itemList, list);
      isRefresh = false;
      // hasMore comes only from remote results; local reads never change it.
      if (!result.fetchLocal) {
        loadState.hasMore = result.hasMore;
      }
      if (newEntries.isEmpty()) {
        loadState.hasLocalMore = false;
      }
      // When a remote refresh was served from local data first, another refresh runs at the end if
      // the network is available.
      refetch = !result.fetchLocal && result.tryLocalFirst && result.dataFromLocal;
      stopRefreshing();
      clearAll = true;
    } else {
      if (!result.fetchLocal) {
        loadState.hasMore = result.hasMore;
      }
      newEntries = CellRefListUtils.mergeCellLists(itemList, list);
      // An empty local page ends local paging; any new rows mean more local data may exist.
      if (newEntries.isEmpty()) {
        if (result.fetchLocal) {
          loadState.hasLocalMore = false;
        }
      }else {
        loadState.hasLocalMore = true;
      }
    }
    if (!newEntries.isEmpty()) {
      itemList.addAll(newEntries);
    }
    // The cursor moves to bottomTime when that is lower than the current cursor or no cursor is
    // set; otherwise it steps back by 1, floored at 0. For example, a cursor of 1000 with
    // bottomTime 900 gives 900, and with bottomTime 0 gives 999.
    if (result.bottomTime > 0
            && (loadState.maxBehotTime <= 0 || loadState.maxBehotTime > result.bottomTime)) {
              loadState.maxBehotTime = result.bottomTime;
    } else {
      loadState.maxBehotTime = Math.max(0, loadState.maxBehotTime - 1);
    }
    notifyDataChanged();
    if (!itemList.isEmpty()) {
      // A pending repin target takes priority; otherwise a refresh scrolls back to the top.
      int scrollPosition = scrollToNearestRepinItem() ? -1 : 0;
      if (scrollPosition >= 0 && clearAll) {
        recyclerView.scrollToPosition(scrollPosition);
      }
      // The stream-enter event is reported once per fragment, on the first non-empty result.
      if (firstLoadEvent == null) {
        firstLoadEvent = new StreamEnter();
        firstLoadEvent.combineEvent(getImpressionHelper());
        EventReporter.reportEvent(firstLoadEvent);
        EventReporter.reportEvent(firstLoadEvent.toV3(eventParamHelper));
      }
    }
    scrollToRepinTime = -1;
    if (refetch && NetworkUtils.isNetworkAvailable(context)) {
      isRefresh = true;
      queryData();
    }
  }

  @Override
  public void onFeedError(int errorMsgId) {

  }

  private boolean scrollToNearestRepinItem() {
    // With no target the method returns false; otherwise it scrolls and returns true, even when no
    // row has an article.
    if (scrollToRepinTime <= 0) {
      return false;
    }
    int matchedIndex = -1;
    long deltaStored = Long.MAX_VALUE;
    for (int i = 0; i < itemList.size(); i++) {
      CellRef next = itemList.get(i);
      if (next == null || next.article == null) {
        continue;
      }
      // Picks the row whose repin time is closest to the target, and an earlier row wins a tie;
      // for example, target 500 with rows at 480 and 530 picks the first row (deltas 20 and 30).
      long delta = Math.abs(scrollToRepinTime - next.article.mUserRepinTime);
      if (deltaStored > delta) {
        matchedIndex = i;
        deltaStored = delta;
      }
    }
    // Adds the header count to convert a list index into an adapter position.
    matchedIndex += adapter.getHeaderCount();
    recyclerView.scrollToPosition(matchedIndex);
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateDownloadProgress(VideoPreloader.PreloadProgressEvent event) {
    // Only the download build tracks progress, and only events marked finished update rows.
    if (!AppConfig.isDownloadVersion || event == null) {
      return;
    }

    if (event.finished) {
      if (recyclerView == null || adapter == null) return;
      // Only rows currently on screen are checked; each adapter position is mapped back to an
      // itemList index by subtracting the header rows.
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View view = recyclerView.getChildAt(i);
        int pos = recyclerView.getChildAdapterPosition(view);
        if (pos < adapter.getHeaderCount()) continue;
        final CellRef cellref = itemList.get(pos - adapter.getHeaderCount());
        if (cellref.cellType == 0 &&
            cellref.article != null && cellref.article.mVideo != null &&
            TextUtils.equals(event.key, cellref.article.getVideoKey())) {

          FeedItemViewBase.FeedItemViewHolder holder = (FeedItemViewBase.FeedItemViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
          if (holder != null && holder.getOwner() instanceof RightImageCell) {
            ((RightImageCell) holder.getOwner()).updateDownloadProgress(event.key,
                (int) ((double) event.current / event.total * 100d));
          }
        }
      }
    }
  }

  @Override
  public void onScrollStateChangedImpl(RecyclerView recyclerView, int scrollState) {
    super.onScrollStateChangedImpl(recyclerView, scrollState);
    // The adapter is told about idle changes only when the scroll state actually changes.
    if (lastScrollState != scrollState) {
      lastScrollState = scrollState;
      adapter.setScrollIdle(lastScrollState == RecyclerView.SCROLL_STATE_IDLE);
    }

    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
      // 加载更多
      if (isLoading) {
        return;
      }

      if (itemList.isEmpty()) {
        return;
      }

      int itemCount = layoutManager.getItemCount();
      int first = LayoutManagerUtils.findFirstVisiblePosition(layoutManager);
      int visibleItem = LayoutManagerUtils.findLastVisiblePosition(layoutManager) - first + 1;
      if (loadState.hasMore) {
        // Loads more when the last visible row is within one of the end; for example, 22 items,
        // first visible 15 and last visible 20 give 15+6+1=22, which triggers a load.
        if (itemCount > 1 && itemCount <= first + visibleItem + 1) {
          setRefreshType(6);
          queryData();
        }
      }
    }
  }

  @Override
  public void onScrolledImpl(final RecyclerView recyclerView, int dX, int dY) {
    super.onScrolledImpl(recyclerView, dX, dY);
  }

  protected void onFeedReady() {
  }

  protected boolean isAutoRefreshEnabled(boolean fromUser) {
    return false;
  }
}

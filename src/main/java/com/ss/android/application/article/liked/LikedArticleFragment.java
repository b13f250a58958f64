/*
 * Shows the user's liked articles as a paged list and lets the user open them or, in edit mode,
 * select and unlike them. queryData builds an ArticleQuery from loadState and the last cell's
 * repin time and runs it on an ArticleQueryThread. onResult accepts a reply only when its reqId
 * matches requestSeq, merges the cells into itemList and moves the paging cursor. Opening an item
 * records it in openedItem and the static LikedDiggState, and onActivityResult drops it if the
 * detail screen cleared its digg. Deleting a selection unlikes the articles locally, sends one
 * batch action and returns the removed ids as the activity result.
 */
package com.ss.android.application.article.liked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents.ArticleCancelDigg;
import com.ss.android.application.app.event.AppEvents.SourceParamsBridge;
import com.ss.android.application.app.event.AppEvents.LogPbEvent;
import com.ss.android.application.app.event.AppEvents.StreamEnter;
import com.ss.android.application.app.event.AppEvents.StreamLoadmore;
import com.ss.android.application.app.event.AppEvents.StreamRefresh;
import com.ss.android.application.app.event.AppEvents.StreamStay;
import com.ss.android.application.app.event.AppEvents.ViewParamsBridge;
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
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LikedArticleFragment
        extends ArticleListFragment
        implements ArticleItemActionCallback, FeedCallback {
    /**
     * Forwarded to the detail screen as the "tag" extra; taken from the arguments and set to
     * "news" when empty.
     */
    protected String listTag;

    protected View emptyView;

    /**
     * The native-delay stamp seen at the last reload, -1 before any; onResume reloads whenever
     * appData's current stamp differs from it.
     */
    protected long lastRefreshTime = -1;
    protected boolean isRefresh = true;
    /**
     * Handed to every ArticleQueryThread; the fragment is its FeedCallback, so replies come back
     * through onResult.
     */
    protected final FeedHandler feedHandler = new FeedHandler(this);
    /**
     * Raised once per query; onResult ignores any reply whose reqId differs, so only the newest
     * request can change the list.
     */
    protected int requestSeq;
    /**
     * Lets only the first query made on an empty list set needRetry.
     */
    private boolean firstLoad = true;
    /**
     * Start of the current visible period; 0 means there is nothing to report.
     */
    private long resumeTimeMillis;
    private String detailSource;
    private Intent resultIntent = new Intent();
    private TextView deleteButton;
    private View deleteShadow;
    private boolean editMode;
    private ArrayList<CellRef> selectedItems;
    /**
     * 1 while a detail screen opened from this list is pending; onActivityResult reads it and
     * onResume skips its reload, then resets it to 0.
     */
    private int openedItemState;
    public CellRef openedItem;
    /**
     * Repin time of the item to scroll back to after the next result; values of 0 or less mean
     * none, and every result resets it to -1.
     */
    private long pendingRepinTime = -1;
    /**
     * Last scroll state handed to the adapter; starts at -1 so the first real state always gets
     * through.
     */
    private int scrollState = -1;

    /**
     * Login state at the last reload; a change seen in onResume forces a new query.
     */
    private boolean lastConfigState = false;

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        initViews(root);
        // Pull to refresh is off; queryData still shows the spinner itself during programmatic
        // refreshes.
        refreshLayout.setEnabled(false);
        emptyView = root.findViewById(R.id.empty_text_view);
        deleteButton = root.findViewById(R.id.bottom_delete);
        deleteShadow = root.findViewById(R.id.bottom_delete_shadow);
        rootView = root;
        return root;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            listTag = arguments.getString("tag");
            detailSource = arguments.getString("detail_source");
            arguments.getString("enterby");
        }
        if (StringUtils.isEmpty(listTag)) {
            listTag = "news";
        }

        // Clears the loading flag so the first onResume is free to start a query.
        isLoading = false;

        lastConfigState = SocialAccountManager.getInstance().isLoggedIn();

        setEnterFrom("click_likes_page_list", false);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                deleteSelectedItems();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();

        currentItem = null;

        // Reload only when idle and when the native-delay stamp (bumped by setEditMode and
        // onHiddenChanged) or the login state has changed, but never on return from a detail
        // screen this list opened.
        long lastUpdateTime = appData.getNativeDelay();
        if (!isLoading && ((lastRefreshTime != lastUpdateTime || lastConfigState != SocialAccountManager.getInstance().isLoggedIn()))
                && openedItemState != 1) {
            lastRefreshTime = lastUpdateTime;
            isRefresh = true;

            lastConfigState = SocialAccountManager.getInstance().isLoggedIn();

            // Refresh type 2 makes reportRefreshEvent label the query "Auto".
            setRefreshType(2);
            recyclerView.postDelayed(new Runnable() {
                @Override public void run() {
                    queryData();
                }
            }, 50);
        }

        resumeTimeMillis = System.currentTimeMillis();
        // Returning here ends any opened-item tracking; LikedDiggState goes back to no group and
        // enabled, ready for the next detail screen.
        openedItemState = 0;
        openedItem = null;
        LikedDiggState.groupId = 0;
        LikedDiggState.enabled = true;
        scheduleImpression();
    }

    @Override public void onPause() {
        super.onPause();

        reportStayTime();
        adapter.setScrollIdle(false);
    }

    private void reportStayTime() {
        // Runs only if a resume was recorded; the stamp is zeroed afterwards, so each visible
        // period is reported at most once.
        if (resumeTimeMillis > 0) {
            long stayTime = System.currentTimeMillis() - resumeTimeMillis;
            // Guards against the clock moving backwards.
            if (stayTime < 0) {
                stayTime = 0;
            }
            StreamStay event = new StreamStay();

            event.combineEvent(getSourceEvent(),
                    getPageEvent(true));

            // Converted to seconds, e.g. 2500 ms gives 2.5.
            event.mStayTime = stayTime / 1000.0;
            EventReporter.reportEvent(event);
            // The same event is sent twice: as is and in the form toV3 builds from
            // eventParamHelper.
            EventReporter.reportEvent(event.toV3(eventParamHelper));
        }
        resumeTimeMillis = 0;
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
        adapter.setEditMode(mode);
        recyclerView.setAdapter(adapter); // rows are built again, with the delete box in edit mode
        // Bumping the stamp makes the next onResume reload the list.
        appData.setNativeDelay(System.currentTimeMillis());

        // Leaving edit mode drops any selection and greys out the delete button.
        if (!mode) {
            if (selectedItems != null)
                clearSelection();
        }
    }

    public void setDeleteButtonVisible(boolean visible) {
        ViewUtils.setVisibilitySafely(deleteButton, visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(deleteShadow, visible ? View.VISIBLE : View.GONE);
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also leaves edit mode in the adapter and bumps the stamp, so the
        // list reloads when shown and resumed.
        if (hidden) {
            adapter.setEditMode(false);
            appData.setNativeDelay(System.currentTimeMillis());
        }
    }

    @Override protected void onItemClick(
            int position,
            CellRef cellRef,
            View itemView,
            boolean viewComments) {

        // In edit mode a click toggles the cell's selection instead of opening it: membership is
        // tested by cellKey, the row's check box is flipped, and the delete button is coloured and
        // clickable only while the selection is non-empty.
        if (editMode) {
            if (selectedItems == null)
                selectedItems = new ArrayList<>();
            boolean checked = false;
            for (CellRef c : selectedItems) {
                if (c.cellKey.equals(cellRef.cellKey)) {
                    checked = true;
                    break;
                }
            }
            if (checked)
                selectedItems.remove(cellRef);
            else
                selectedItems.add(cellRef);

            CheckBox cb = itemView.findViewById(R.id.delete_check);
            cb.setChecked(!checked);

            if (selectedItems.size() > 0) {
                deleteButton.setTextColor(getContext().getResources().getColor(R.color.C7_test));
                deleteButton.setClickable(true);
            } else {
                deleteButton.setTextColor(getContext().getResources().getColor(R.color.C3_test));
                deleteButton.setClickable(false);
            }

            return;
        }
        if (itemList.isEmpty()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (cellRef == null) {
            return;
        }

        // The whole list and the clicked position are stored in appData as feed state under list
        // type 9, the type this fragment queries with.
        loadState.offset = position;
        loadState.articles = itemList;
        appData.putFeedState(loadState, 9, null);

        // Marks a detail screen as pending for onActivityResult and onResume; openedItem is null
        // when the position is out of range.
        openedItemState = 1;
        openedItem =
                position >= 0 && position < itemList.size() ? itemList.get(position) : null;
        // LikedDiggState records the opened article's group id (0 when there is none), so
        // setEnabledForGroup calls for that group can turn enabled off while the detail screen is
        // open.
        LikedDiggState.groupId = openedItem == null ? 0 :
                openedItem.article == null ? 0 : openedItem.article.mGroupId;
        LikedDiggState.enabled = true;

        openDetail(cellRef, activity, viewComments);
    }

    private void openDetail(CellRef cellRef, Context context, boolean viewComments) {
        if (cellRef == null || context == null) {
            return;
        }
        final Intent intent;
        // Articles whose detail type counts as large card style open the video screen; all others
        // open the plain detail screen.
        if (cellRef.article != null && CellRefListUtils.isLargeCardStyle(
                cellRef.article.mDetailType)) {
            intent = DetailNavigator.getInstance().createVideoIntent(context);
        } else {
            intent = DetailNavigator.getInstance().createDetailIntent(context);
        }
        intent.putExtra("tag", listTag);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("list_type", 9);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("log_extra", cellRef.logExtra);

        // The screen starts only when the page event's observable emits on the main thread; its
        // JSON, when non-null, replaces the detail_source extra. Completion or error without a
        // value starts nothing.
        getPageEvent(false)
                .getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onNext(Object o) {
                        onNextJson((JSONObject) o);
                    }

                    public void onNextJson(JSONObject detailSource) {
                        if (detailSource != null) {
                            intent.putExtra("detail_source", detailSource.toString());
                        }

                        if (cellRef.article != null) {
                            EventParams eventParams =
                                    new EventParams(eventParamHelper, LikedArticleFragment.class);
                            eventParams.putString("log_pb", cellRef.article.mLogPb);
                            // log_pb reaches the detail screen as extras from an EventParams
                            // bundle.
                            Bundle extras = eventParams.attachToBundle((Bundle) null);
                            intent.putExtras(extras);
                        }
                        // Request code 110 is the one onActivityResult handles.
                        startActivityForResult(intent, 110);
                    }
                });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 110) {
            // If the opened article was unliked in the detail screen (LikedDiggState.enabled
            // became false), it is removed from the list and its local digg flag is cleared.
            if (openedItemState == 1) {
                if (!LikedDiggState.enabled) {
                    itemList.remove(openedItem);
                    adapter.setData(itemList);

                    undiggArticle(openedItem);
                }
            }

            // Only a RESULT_OK return can set a scroll target.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            final FeedLoadState feedLoadState = appData.getLocalFeedKey(8, null);
            if (feedLoadState == null) {
                return;
            }

            // When the stamp shows the list will reload, keep the feed state's last query time so
            // onResult scrolls close to that item.
            if (appData.getNativeDelay() != lastRefreshTime) {
                pendingRepinTime = feedLoadState.lastQueryTime;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override protected void queryData() {
        boolean needRetry = false;
        // An empty list always forces a full refresh, and only the very first such query asks for
        // needRetry.
        if (itemList.isEmpty()) {
            isRefresh = true;
            if (firstLoad) {
                firstLoad = false;
                needRetry = true;
            }
        }
        // Local only when offline or when a load-more has no more server pages; a local-only
        // load-more that also cannot refresh ends here.
        boolean localOnly = !NetworkUtils.isNetworkAvailable(context)
                || (!isRefresh && !loadState.hasMore);
        if (!isRefresh && localOnly && !loadState.canRefresh) {
            refreshLayout.setRefreshing(false);
            return;
        }

        long maxBehotTime = 0;
        long minUserRepinTime = 0;

        // Load-more continues from loadState.maxBehotTime and the last cell's repin time; with no
        // positive cursor paging is marked finished and nothing is queried.
        if (!isRefresh) {
            if (!itemList.isEmpty()) {
                maxBehotTime = loadState.maxBehotTime;
                final CellRef minCellRef = itemList.get(itemList.size() - 1);
                minUserRepinTime = minCellRef != null ? minCellRef.getUserRepinTime() : 0;
            }
            if (maxBehotTime <= 0) {
                loadState.hasMore = false;
                loadState.canRefresh = false;
                return;
            }
        }

        // A fresh request id makes any reply still in flight stale for onResult.
        requestSeq++;
        isLoading = true;
        emptyView.setVisibility(View.GONE);

        // The footer shows the load-more indicator only for load-more on a non-empty list.
        if (itemList.isEmpty() || isRefresh) {
            if (footer != null) {
                footer.hideAll();
            }
        } else {
            if (footer != null) {
                footer.showLoadMore();
            }
        }
        if (isRefresh) {
            refreshLayout.setRefreshing(true);
        }

        // Sent before the query; it also resets the refresh type to 0.
        reportRefreshEvent();

        // The query carries the list type, request id, local-only flag, cursor values, retry flag
        // and minimum repin time; its thread answers through feedHandler.
        ArticleQuery aq =
                new ArticleQuery(
                        getListType(),
                        requestSeq,
                        localOnly,
                        0,
                        maxBehotTime,
                        16,
                        needRetry,
                        false,
                        minUserRepinTime
                );
        new ArticleQueryThread(context, feedHandler, aq).start();
    }

    private void reportRefreshEvent() {
        String refreshBy = null;
        // Refresh types map to labels: 2 to "Auto", 5 to "Pull Down", 6 to "Load More"; any other
        // type reports nothing and keeps its value.
        int refreshType = getRefreshType();
        if (refreshType == 2) {
            refreshBy = "Auto";
        } else if (refreshType == 5) {
            refreshBy = "Pull Down";
        } else if (refreshType == 6) {
            refreshBy = "Load More";
        }
        if (StringUtils.isEmpty(refreshBy)) {
            return;
        }

        AbstractEvent event;
        // Type 6 sends StreamLoadmore; the others send StreamRefresh carrying the label.
        if (getRefreshType() == 6) {
            event = new StreamLoadmore();
            event.combineEvent(getImpressionHelper());
        } else {
            StreamRefresh streamRefreshEvent = new StreamRefresh();
            streamRefreshEvent.combineEvent(getImpressionHelper());
            streamRefreshEvent.mStreamRefreshBy = refreshBy;
            event = streamRefreshEvent;
        }

        EventReporter.reportEvent(event);
        // The v3 form is cast to CategoryRefreshEvent; when its refresh type is "loadmore", a
        // StreamLoadmoreV1Event is sent as well.
        StatEventParams.CategoryRefreshEvent v3Event =
                (StatEventParams.CategoryRefreshEvent) event.toV3(eventParamHelper);
        EventReporter.reportEvent(v3Event);

        if ("loadmore".equals(
                v3Event.mRefreshType)) {
            EventReporter.reportEvent(new StatEventParams.StreamLoadmoreV1Event());
        }

        // Reset so a later query with no refresh type set is not reported again.
        setRefreshType(0);
    }

    @Override public void onFeedError(int cmd) {
    }

    @Override public void onResult(boolean hasEffect, ArticleQuery aq) {
        if (!isNotDestroyed()) {
            return;
        }

        // Replies to older requests are dropped, since requestSeq has moved on.
        if (aq == null || aq.reqId != requestSeq) {
            return;
        }
        if (footer != null) {
            footer.hideAll();
        }

        isLoading = false;
        // On failure the error text for aq.error is shown, any refresh spinner stops, the list
        // keeps its cells, and the pending scroll target is used once and cleared.
        if (!hasEffect) {
            showNotifyMessage(getString(NetworkServiceHelper.getErrorStringResId(aq.error)));
            if (isRefresh) {
                stopRefreshing();
                isRefresh = false;
            }
            notifyDataChanged();
            if (!itemList.isEmpty()) {
                scrollToPendingItem();
            }
            pendingRepinTime = -1;
            return;
        }

        boolean tryRefreshLocal = false;
        boolean scrollToTop = false;

        final List<CellRef> newData = aq.data;
        List<CellRef> cellList;

        // A refresh clears the list and the cursor, then merges the reply against the empty list;
        // hasMore is taken only from server replies, and a reply served locally first schedules a
        // follow-up network refresh.
        if (isRefresh) {
            loadState.maxBehotTime = 0;
            itemList.clear();
            cellList = CellRefListUtils.mergeCellLists(itemList, newData);
            isRefresh = false;
            if (!aq.fetchLocal) {
                loadState.hasMore = aq.hasMore;
            }
            if (cellList.isEmpty()) {
                loadState.canRefresh = false;
            }
            if (!aq.fetchLocal && aq.tryLocalFirst && aq.dataFromLocal) {
                tryRefreshLocal = true;
            }
            stopRefreshing();
            scrollToTop = true;
        } else {
            // Load-more appends; an empty local page stops further refreshing, while any non-empty
            // page allows it again.
            if (!aq.fetchLocal) {
                loadState.hasMore = aq.hasMore;
            }
            cellList = CellRefListUtils.mergeCellLists(itemList, newData);
            if (cellList.isEmpty()) {
                if (aq.fetchLocal) {
                    loadState.canRefresh = false;
                }
            } else {
                loadState.canRefresh = true;
            }
        }
        if (!cellList.isEmpty()) {
            itemList.addAll(cellList);
        }
        // The cursor moves to bottomTime when it is positive and older than the current one (or
        // none is set); otherwise it drops by 1, floored at 0. E.g. cursor 1000 and bottomTime 900
        // give 900; bottomTime 0 gives 999.
        if (aq.bottomTime > 0
                && (loadState.maxBehotTime <= 0 || loadState.maxBehotTime > aq.bottomTime)) {
            loadState.maxBehotTime = aq.bottomTime;
        } else {
            loadState.maxBehotTime = Math.max(0, loadState.maxBehotTime - 1);
        }
        notifyDataChanged();
        if (!itemList.isEmpty()) {
            // A pending scroll target wins over scrolling to the top after a refresh.
            if (!scrollToPendingItem() && scrollToTop) {
                recyclerView.scrollToPosition(0);
            }
            // StreamEnter is sent once, on the first result that leaves the list non-empty.
            if (firstLoadEvent == null) {
                firstLoadEvent = new StreamEnter();
                firstLoadEvent.combineEvent(getImpressionHelper());
                EventReporter.reportEvent(firstLoadEvent);
                EventReporter.reportEvent(firstLoadEvent.toV3(eventParamHelper));
            }
        }
        pendingRepinTime = -1;
        // Completes the local-first refresh with a network query, but only when online.
        if (tryRefreshLocal && NetworkUtils.isNetworkAvailable(context)) {
            isRefresh = true;
            queryData();
        }
    }

    private StreamEnter firstLoadEvent;

    public void onRequestDone() {
    }

    // Scrolls to the item whose repin time is closest to the pending one.
    private boolean scrollToPendingItem() {
        // Ties keep the earliest index, since only a strictly smaller distance replaces it. The
        // index is offset by the adapter's header count: with one header, item 3 scrolls to
        // position 4. Returns true whenever a target exists.
        if (pendingRepinTime <= 0) {
            return false;
        }
        int idx = -1;
        long minDuration = Long.MAX_VALUE;
        long curDest;
        for (int i = 0; i < itemList.size(); i++) {
            CellRef item = itemList.get(i);
            if (item == null) {
                continue;
            }
            if (item.article == null) {
                continue;
            }
            curDest = Math.abs(pendingRepinTime - item.article.mUserRepinTime);
            if (minDuration > curDest) {
                idx = i;
                minDuration = curDest;
            }
        }
        idx += adapter.getHeaderCount();
        recyclerView.scrollToPosition(idx);
        return true;
    }

    /**
     * List type 9 also keys the feed state and the "list_type" extra passed to the detail screen.
     */
    @Override protected int getListType() {
        return 9;
    }

    @Override protected int getLayoutId() {
        return R.layout.likes_article_fragment;
    }

    /**
     * Prefetching is always off for this list.
     */
    protected boolean isPrefetchEnabled(boolean waitForFullTime) {
        return false;
    }

    private ViewParamsBridge pageEvent;
    private SourceParamsBridge fallbackEvent;

    private AppLogEvent listEvent;

    /**
     * Built once from the source event and the tab page event, then reused by every stream event
     * of this list.
     */
    @Override public AppLogEvent getImpressionHelper() {
        if (listEvent == null) {
            LogPbEvent event = new LogPbEvent();
            event.combineEvent(getSourceEvent(),
                    getPageEvent(true));
            listEvent = event;
        }
        return listEvent;
    }

    /**
     * Keeps pull to refresh off for this list.
     */
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /**
     * The current selection; null before any selection and after clearSelection.
     */
    @Override public ArrayList<CellRef> getCellList() {
        return selectedItems;
    }

    private SourceParamsBridge sourceEvent;

    /**
     * Built once from the detail_source argument.
     */
    public AppLogEvent getSourceEvent() {

        if (sourceEvent == null) {
            sourceEvent = new SourceParamsBridge();
            sourceEvent.combineJsonObject(detailSource);
        }
        return sourceEvent;
    }

    /**
     * true gives the view and tab parameters, false gives the source parameter used when opening a
     * detail screen; each is built once and cached.
     */
    public AppLogEvent getPageEvent(boolean isTab) {
        if (isTab) {
            if (pageEvent == null) {
                ViewParamsBridge ev = new ViewParamsBridge();
                ev.mView = "click_likes_page_list";
                ev.mViewTab = "Me";
                pageEvent = ev;
            }
            return pageEvent;
        } else {
            if (fallbackEvent == null) {
                SourceParamsBridge ev = new SourceParamsBridge();
                ev.mSource = "click_likes_page_list";
                fallbackEvent = ev;
            }
            return fallbackEvent;
        }
    }

    /**
     * An empty list shows the empty view, disables editing in the host LikedActivity and reports a
     * blank-page event; a non-empty list hides the view and enables editing.
     */
    protected void updateEmptyState() {
        if (itemList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            ((LikedActivity) getActivity()).setEditEnabled(false);
            reportEmptyPageShown();
        } else {
            emptyView.setVisibility(View.GONE);
            ((LikedActivity) getActivity()).setEditEnabled(true);
        }

        updateActivityState(false);
    }

    /**
     * Pushes whether the list has items to LikedActivity, only while this fragment is visible
     * unless force is set.
     */
    public void updateActivityState(boolean force) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LikedActivity) {
            if (!isHidden() || force) {
                ((LikedActivity) activity).updateEditState(!itemList.isEmpty(), force);
            }
        }
    }

    private void deleteSelectedItems() {
        if (selectedItems != null && selectedItems.size() > 0) {

            // Cells leave the list and the adapter is refreshed before the unlike work starts.
            itemList.removeAll(selectedItems);
            notifyDataChanged();

            int count = selectedItems.size();
            // Holds one item id per selected cell, in selection order.
            long[] digArticles = new long[count];

            ArrayList<SpipeItem> articles = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                CellRef cell = selectedItems.get(i);
                Article article = cell.article;
                if (article != null) {
                    articles.add(article);
                    // The like count goes down by one and never below 0.
                    article.mUserDigg = false;
                    --article.mDiggCount;
                    if (article.mDiggCount < 0) {
                        article.mDiggCount = 0;
                    }
                }
                undiggArticle(cell);
                // A selected cell without an article leaves its slot at 0.
                digArticles[i] = article != null ? article.mItemId : 0;
            }
            if (articles.size() > 0) {
                // All selected cells that have an article go to the server in one batch action.
                getBatchActionManager().performBatchAction(21,
                        articles);
            }
            // The removed ids become the activity's result so the caller can update its own lists.
            resultIntent.putExtra("ext_undig_id_list", digArticles);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            clearSelection();
            if (getActivity() instanceof LikedActivity) {
                LikedActivity activity = (LikedActivity) getActivity();
                activity.setSelectionMode(false);
            }

            String message;
            try {
                message =
                        context.getResources().getQuantityString(R.plurals.favor_deleted, count, count);
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            reportDeletedCount(count);
            // When more pages exist, a load-more refills the list after the removals.
            if (loadState.hasMore) {
                adapter.setScrollIdle(false);
                setRefreshType(6);
                queryData();
            }
        }
    }

    private ItemActionManager batchActionManager;

    private ItemActionManager getBatchActionManager() {
        if (batchActionManager == null) {
            batchActionManager = new ItemActionManager(context, appData);
        }
        return batchActionManager;
    }

    /**
     * Callers must make sure selectedItems is non-null; afterwards it is null again and the delete
     * button is greyed out.
     */
    private void clearSelection() {
        selectedItems.clear();
        selectedItems = null;
        deleteButton.setTextColor(getContext().getResources().getColor(R.color.C3_test));
        deleteButton.setClickable(false);
    }

    /**
     * Acts only on a liked article: clears its flag and writes it back through ArticleStore.
     */
    private void undiggArticle(CellRef cr) {
        if (cr == null) {
            return;
        }
        Article article = cr.article;
        if (article != null && article.mUserDigg) {
            article.mUserDigg = false;
            ArticleStore.getInstance().updateArticle(article);
        }
    }

    @Override public void onScrollStateChangedImpl(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedImpl(recyclerView, newState);
        // The adapter's idle flag changes only when the state really changes.
        if (this.scrollState != newState) {
            this.scrollState = newState;
            adapter.setScrollIdle(newState == RecyclerView.SCROLL_STATE_IDLE);
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (isLoading) {
                return;
            }
            if (itemList.isEmpty()) {
                return;
            }

            // Loads more when the last visible row is within one of the end. E.g. total 20, first
            // 12 and last 18 give visibleCount 7, and 20 <= 12 + 7 + 1, so a load-more starts.
            int total = layoutManager.getItemCount();
            int first = LayoutManagerUtils.getFirstVisiblePosition(layoutManager);
            int last = LayoutManagerUtils.getLastVisiblePosition(layoutManager);
            int visibleCount = last - first + 1;
            if (loadState.hasMore && total > 1 && total <= (first + visibleCount + 1)) {
                setRefreshType(6);
                queryData();
            }
        }
    }

    @Override public void onScrolledImpl(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledImpl(recyclerView, dx, dy);
    }

    private CategoryItem favoriteCategory;

    /**
     * Built once under the "__favor__" key with the favourites title.
     */
    @Override public CategoryItem getCurrentCategoryItem() {
        if (favoriteCategory == null) {
            favoriteCategory = new CategoryItem("__favor__", getString(
                    R.string.title_favorite));
        }
        return favoriteCategory;
    }

    /**
     * Sends the number of deleted likes; the v3 form is built after action_position is put into
     * eventParamHelper.
     */
    public void reportDeletedCount(int count) {
        ArticleCancelDigg articleCancelDigg = new ArticleCancelDigg();
        articleCancelDigg.count = count;
        articleCancelDigg.combineEvent(getImpressionHelper());
        EventReporter.reportEvent(articleCancelDigg);
        eventParamHelper.putString("action_position", "likes_page_list");
        EventReporter.reportEvent(articleCancelDigg.toV3(eventParamHelper));
    }

    public void reportEmptyPageShown(){
        StatEventParams.BlankPageGuideLinkShowEvent blankPageGuideLinkShowEvent =
                new StatEventParams.BlankPageGuideLinkShowEvent();
        blankPageGuideLinkShowEvent.position = "likes_page_list";
        EventReporter.reportEvent(blankPageGuideLinkShowEvent);
    }
}

/*
 * Shows the user's reading history as a paged list, lets the user select and delete entries, and
 * clears all history through a server call. queryData builds an ArticleQuery tagged with a freshly
 * incremented mPageIndex and runs it on an ArticleQueryThread. onResult drops any answer whose
 * reqId no longer matches, then either replaces or extends itemList and moves the paging cursor
 * held in loadState (maxBehotTime, hasMore, canRefresh). The mIsRefresh flag decides between
 * replacing and appending, and onResume, scroll-to-bottom and deletion all feed into queryData.
 * When the host activity turns on edit mode, item taps build mSelectedItems instead of opening a
 * detail page. Most user actions also report analytics events built from lazily cached source and
 * view event objects.
 */
package com.ss.android.application.article.history;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.event.AppEvents;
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
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.dialog.CustomDialog;
import com.ss.android.uilib.feed.LayoutManagerUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 浏览记录
 */
public class HistoryArticleFragment
        extends ArticleListFragment
        implements ArticleItemActionCallback, FeedCallback {

    /**
     * Group id of the article most recently opened from this list; it is static, so every instance
     * shares it, and onResume resets it to 0.
     */
    public static long sLastGroupId;
    /**
     * This class only ever sets this flag to true, both in onResume and when a detail page is
     * opened.
     */
    public static boolean sDetailOpened;
    /**
     * Cell at the clicked position, recorded just before a detail page opens; onResume clears it.
     */
    public CellRef clickedItem;
    /**
     * Passed as the callback to each ArticleQueryThread; it is built around this fragment, which
     * implements FeedCallback.
     */
    protected final FeedHandler mLoadCallback;
    protected String mTag;
    protected View mEmptyView;
    /**
     * Incremented before every query and sent as the query's reqId, so onResult can ignore any
     * answer except the one from the latest query.
     */
    protected int mPageIndex;
    /**
     * Value of appData.getNativeDelay() at the last load; onResume reloads when the current value
     * differs, and the initial -1 makes the first resume load.
     */
    protected long mLastReadTime = -1L;
    /**
     * True means the next result replaces itemList from the top; false means the result is
     * appended as an older page.
     */
    protected boolean mIsRefresh = true;
    /**
     * Set to 1 while a detail page opened from this list is showing, so the onResume that follows
     * its return skips the reload; onResume then sets it back to 0.
     */
    private int mOpeningDetail;
    private TextView mClearAllButton;
    private TextView mDeleteButton;
    private View mBottomLayout;
    private View mBottomShadow;
    private boolean mEditMode;
    /**
     * One intent reused as the activity result, carrying the item ids removed by
     * deleteSelectedItems.
     */
    private Intent mResultIntent;
    private CategoryItem mCategoryItem;
    private AppEvents.SourceParamsBridge mSourceEvent;
    private AppEvents.SourceParamsBridge mListEvent;
    private AppEvents.ViewParamsBridge mViewEvent;
    private AppLogEvent mPageEvent;
    /**
     * Null until the first tap in edit mode creates it; clearSelection sets it back to null, and
     * getCellList hands out the same reference.
     */
    private ArrayList<CellRef> mSelectedItems;
    /**
     * Start of the current visit in milliseconds; 0 means nothing is being timed, which keeps
     * reportStayTime from reporting twice.
     */
    private long mStayStartTime;
    private String mDetailSource;
    private AppEvents.StreamEnter mFeedShowEvent;
    /**
     * True from the moment clear-all is confirmed until the server answers; the dialog's dismiss
     * listener checks it so a confirmed clear is not also reported as a dismissal.
     */
    private boolean mClearing;
    /**
     * Lets only the first query that starts from an empty list carry firstTime = true.
     */
    private boolean mFirstEmptyCheck = true;
    /**
     * Repin time taken from the detail page's feed state, used by scrollToRepinPosition; -1 means
     * there is none, and every result resets it to -1.
     */
    private long mRepinTime = -1L;

    public HistoryArticleFragment() {
        super();
        mResultIntent = new Intent();
        // Starting at -1 makes the first real scroll state differ, so the adapter's idle flag is
        // always set on the first change.
        mScrollState = -1;
        mLoadCallback = new FeedHandler(this);
    }

    /**
     * Login state at the last load; if onResume finds it has changed, it reloads the list.
     */
    private boolean mLastSettingState = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        initViews(root);
        // Pull-to-refresh stays off here; loads are started only by onResume, scrolling to the
        // bottom and deletion.
        refreshLayout.setEnabled(false);
        mEmptyView = root.findViewById(R.id.empty_text_view);
        mBottomLayout = root.findViewById(R.id.history_bottom_layout);
        mDeleteButton = (TextView) root.findViewById(R.id.bottom_delete);
        mClearAllButton = (TextView) root.findViewById(R.id.bottom_clear_all);
        mBottomShadow = root.findViewById(R.id.bottom_delete_shadow);
        // Kept as the anchor view for the Snackbar shown after a deletion.
        rootView = root;
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.history_article_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTag = bundle.getString("tag");
            mDetailSource = bundle.getString("detail_source");
        }
        // A missing or empty "tag" argument falls back to "news"; the tag is forwarded to the
        // detail page.
        if (StringUtils.isEmpty(mTag)) {
            mTag = "news";
        }

        isLoading = false;

        mLastSettingState = SocialAccountManager.getInstance().isLoggedIn();
        setEnterFrom("click_history_page_list", false);

        // Deletes whatever is selected; the button only accepts clicks while at least one row is
        // checked.
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedItems();
            }
        });
        // Clear-all asks for confirmation first, and the alert's display and the user's choice are
        // both reported.
        mClearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.clear_read_history_title));
                builder.setMessage(getString(R.string.clear_read_history_message));
                builder.setRightButton(getString(R.string.clear_history_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                // clearAllHistory runs before dismiss, so mClearing is already
                                // true when the dismiss listener fires and no "dismiss" choice is
                                // reported for a confirmed clear.
                                clearAllHistory();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setLeftButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setCancelable(true);
                final CustomDialog dialog = builder.build();
                dialog.show();
                // The dismiss listener fires for both buttons and for back-press cancellation;
                // only the paths that did not start a clear report "dismiss".
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!mClearing) {
                            reportDeleteAlertChoice(false);
                        }
                    }
                });
                reportDeleteAlertShown();
            }
        });
    }

    protected boolean isRefreshEnabled(boolean visibleToUser) {
        return false;
    }

    protected void onViewReady() {

    }

    /**
     * Reloads only when no load is running, the native delay or the login state has changed, and
     * the fragment is not returning from a detail page it opened.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentItem = null;
        long time = appData.getNativeDelay();
        if (!isLoading && (time != mLastReadTime || mLastSettingState != SocialAccountManager.getInstance().isLoggedIn())
                && mOpeningDetail != 1) {
            mLastReadTime = time;
            mIsRefresh = true;
            mLastSettingState = SocialAccountManager.getInstance().isLoggedIn();
            // Type 2 makes reportRefreshEvent log this load as "Auto".
            setRefreshType(2);

            // Delaying the query by 50 ms on the list view lets the resume finish before loading
            // starts.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryData();
                }
            }, 50);
        }
        // Starts the stay timer and clears the detail-page tracking left over from the previous
        // visit.
        mStayStartTime = System.currentTimeMillis();
        mOpeningDetail = 0;
        clickedItem = null;
        sLastGroupId = 0;
        sDetailOpened = true;

        scheduleImpression();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time spent since onResume; the stay timer is then zeroed.
        reportStayTime();
        adapter.setScrollIdle(false);
    }

    /**
     * Reports the stay duration in seconds, clamped at zero if the clock moved backwards; for
     * example a 4500 ms stay is sent as 4.5. The event goes out in both its original and v3 forms.
     */
    private void reportStayTime() {
        if (mStayStartTime > 0) {
            long stayTime = System.currentTimeMillis() - mStayStartTime;
            if (stayTime < 0) {
                stayTime = 0;
            }
            AppEvents.StreamStay event = new AppEvents.StreamStay();
            event.combineEvent(getSourceEvent(), getViewEvent(true));
            event.mStayTime = stayTime / 1000d;
            EventReporter.reportEvent(event);
            EventReporter.reportEvent(event.toV3(eventParamHelper));
        }
        mStayStartTime = 0;
    }

    @Override
    protected int getListType() {
        // The same list type is used for the feed state stored in appData, the detail intent's
        // "list_type" extra and each ArticleQuery.
        return 8;
    }

    @Override
    protected void onItemClick(int position, CellRef cell, View v, boolean view_comments) {
        // In edit mode a tap toggles selection instead of opening the item. Membership is matched
        // by cellKey, the row's checkbox shows the new state, and the delete button is enabled
        // only while the selection is non-empty.
        if (mEditMode) {
            if (mSelectedItems == null) {
                mSelectedItems = new ArrayList<>();
            }
            boolean isAdd = true;
            for (CellRef item : mSelectedItems) {
                if (item.cellKey.equals(cell.cellKey)) {
                    isAdd = false;
                    break;
                }
            }

            if (!isAdd) {
                mSelectedItems.remove(cell);
            } else {
                mSelectedItems.add(cell);
            }

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.delete_check);
            checkBox.setChecked(isAdd);

            if (mSelectedItems.size() > 0) {
                mDeleteButton.setTextColor(getContext().getResources()
                        .getColor(R.color.C7_test));
                mDeleteButton.setClickable(true);
            } else {
                mDeleteButton.setTextColor(getContext().getResources()
                        .getColor(R.color.C3_test));
                mDeleteButton.setClickable(false);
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
        if (cell == null) {
            return;
        }
        // Saves the whole list and the tapped offset as the feed state for list type 8, so the
        // detail page can read where it was opened from.
        loadState.offset = position;
        loadState.articles = itemList;
        appData.putFeedState(loadState, 8, null);

        // Marks that a detail page is opening, so the next onResume does not reload the list.
        mOpeningDetail = 1;
        // A position outside itemList leaves clickedItem null and sLastGroupId at 0.
        clickedItem = position >= 0 && position < itemList.size() ? itemList.get
                (position) : null;
        Article article = clickedItem != null ? clickedItem.article : null;

        sLastGroupId = (article == null) ? 0 : article.mGroupId;
        sDetailOpened = true;
        openDetail(cell, activity, view_comments);
    }

    /**
     * Picks the video detail screen for articles with a large-card detail type and the normal
     * detail screen otherwise. The activity starts for request code 110 only inside onNext of the
     * view-event observable, so a completion without a value, or an error, launches nothing.
     */
    private void openDetail(CellRef cell, final Context context, final boolean view_comments) {
        if (cell == null || context == null) {
            return;
        }
        final Intent launchIntent;
        if (cell.article != null) {
            if (CellRefListUtils.isLargeCardStyle(cell.article.mDetailType)) {
                launchIntent = DetailNavigator.getInstance().createVideoIntent(context);
            } else {
                launchIntent = DetailNavigator.getInstance().createDetailIntent(context);
            }
        } else {
            launchIntent = DetailNavigator.getInstance().createDetailIntent(context);
        }
        launchIntent.putExtra("tag", mTag);
        launchIntent.putExtra("detail_source", mDetailSource);
        launchIntent.putExtra("list_type", 8);
        launchIntent.putExtra("view_comments", view_comments);
        launchIntent.putExtra("log_extra", cell.logExtra);

        getViewEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer
                <JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // A non-null JSON from the view event replaces the raw "detail_source" extra
                    // put on the intent above.
                    launchIntent.putExtra("detail_source", jsonObject.toString());
                }
                if (cell.article != null) {
                    EventParams eventParams = new EventParams(eventParamHelper,
                            HistoryArticleFragment.class);
                    eventParams.putObject("log_pb", cell.article.mLogPb);
                    launchIntent.putExtras(eventParams.attachToBundle(null));
                }
                startActivityForResult(launchIntent, 110);
            }
        });
    }

    /**
     * When a detail page opened from this list returns RESULT_OK and the native delay has changed
     * since the last load, its feed state's lastQueryTime is kept as mRepinTime, so the next
     * result scrolls to the matching item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            FeedLoadState state = appData.getLocalFeedKey(8, null);
            if (state == null) {
                return;
            }
            long time = appData.getNativeDelay();
            if (time != mLastReadTime) {
                mRepinTime = state.lastQueryTime;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void queryData() {
        boolean firstTime = false;
        // An empty list always forces a full refresh; the first time this happens the query is
        // flagged firstTime.
        if (itemList.isEmpty()) {
            mIsRefresh = true;
            if (mFirstEmptyCheck) {
                mFirstEmptyCheck = false;
                firstTime = true;
            }
        }

        // Only local data is read when there is no network, or when paging further and the server
        // has reported no more.
        final boolean onlyLocal = !NetworkUtils.isNetworkAvailable(context) || (!mIsRefresh && !loadState
                .hasMore);

        // Stops when paging has nothing left to load, either locally or from the server.
        if (!mIsRefresh && onlyLocal && !loadState.canRefresh) {
            refreshLayout.setRefreshing(false);
            return;
        }

        long maxBehotTime = 0;
        long userRepinTime = 0;
        // When paging, the cursor is loadState.maxBehotTime plus the repin time of the last cell.
        // For example, 20 rows with maxBehotTime 1000 query items older than that cursor. A cursor
        // of 0 or less means the end of the list, so paging is switched off.
        if (!mIsRefresh) {
            if (!itemList.isEmpty()) {
                maxBehotTime = loadState.maxBehotTime;

                CellRef lastCell = itemList.get(itemList.size() - 1);
                if (lastCell != null) {
                    userRepinTime = lastCell.getUserRepinTime();
                }
            }
            if (maxBehotTime <= 0) {
                loadState.hasMore = false;
                loadState.canRefresh = false;
                return;
            }
        }

        // The incremented index becomes this query's reqId, which makes any earlier in-flight
        // query stale.
        mPageIndex++;
        isLoading = true;
        mEmptyView.setVisibility(View.GONE);
        // The footer spinner shows only when appending to existing rows; a refresh uses the
        // refresh indicator instead.
        if (!itemList.isEmpty() && !mIsRefresh) {
            if (footer != null) {
                footer.showLoading();
            }
        } else {
            if (footer != null) {
                footer.hideAll();
            }
        }
        if (mIsRefresh) {
            refreshLayout.setRefreshing(true);
        }

        reportRefreshEvent();

        ArticleQuery query = new ArticleQuery(getListType(), mPageIndex,
                onlyLocal, 0, maxBehotTime, 8, firstTime,
                false, userRepinTime);
        ArticleQueryThread t = new ArticleQueryThread(context, mLoadCallback, query);
        t.start();
    }

    // Refresh types: 2 = auto, 5 = pull down, 6 = load more
    private void reportRefreshEvent() {
        String refreshMethod = null;
        if (getRefreshType() == 2) {
            refreshMethod = "Auto";
        } else if (getRefreshType() == 5) {
            refreshMethod = "Pull Down";
        } else if (getRefreshType() == 6) {
            refreshMethod = "Load More";
        }
        // Refresh types other than 2, 5 and 6 report nothing and leave the type unchanged.
        if (!StringUtils.isEmpty(refreshMethod)) {
            AbstractEvent ev = null;
            if (getRefreshType() == 6) {
                AppEvents.StreamLoadmore streamLoadmore = new AppEvents.StreamLoadmore();
                streamLoadmore.combineEvent(getImpressionHelper());
                ev = streamLoadmore;
            } else {
                AppEvents.StreamRefresh streamRefresh = new AppEvents.StreamRefresh();
                streamRefresh.combineEvent(getImpressionHelper());
                streamRefresh.mStreamRefreshBy = (refreshMethod);
                ev = streamRefresh;
            }
            EventReporter.reportEvent(ev);
            // The cast assumes the v3 form of both the refresh and the load-more events is a
            // CategoryRefreshEvent.
            StatEventParams.CategoryRefreshEvent v3Event = (StatEventParams
                    .CategoryRefreshEvent) ev.toV3
                            (eventParamHelper);
            EventReporter.reportEvent(v3Event);
            if ("loadmore".equals(v3Event.mRefreshType)) {
                EventReporter.reportEvent(new StatEventParams.StreamLoadmoreV1Event());
            }
            // Resetting the type stops the next query from repeating this report.
            setRefreshType(0);
        }
    }

    @Override
    public void onFeedError(int errorCode) {
    }

    protected boolean hasHeader() {
        return false;
    }

    /**
     * Applies a query result only if the fragment is alive and the result belongs to the latest
     * query (its reqId equals mPageIndex).
     */
    @Override
    public void onResult(boolean result, ArticleQuery query) {
        if (!isNotDestroyed()) {
            return;
        }

        if (query == null || query.reqId != mPageIndex) {
            return;
        }
        if (footer != null) {
            footer.hideAll();
        }
        isLoading = false;
        if (!result) {
            // On failure an error message is shown, the refresh indicator stops, existing rows
            // stay, and a pending repin position is still applied.
            showNotifyMessage(getString(NetworkServiceHelper.getErrorStringResId(query.error)));
            if (mIsRefresh) {
                stopRefreshing();

                mIsRefresh = false;
            }
            notifyDataChanged();
            if (!itemList.isEmpty()) {
                scrollToRepinPosition();
            }

            mRepinTime = -1;

            return;
        }

        List<CellRef> newData = query.data;
        boolean localRefresh = false;
        boolean needRefresh = false;
        List<CellRef> refreshedData = null;
        // A refresh clears the cursor and the list before merging. Only a network query updates
        // hasMore, and an empty refresh disables canRefresh.
        if (mIsRefresh) {
            loadState.maxBehotTime = 0;
            itemList.clear();
            refreshedData = CellRefListUtils.mergeCellLists(itemList, newData);
            mIsRefresh = false;
            if (!query.fetchLocal) {
                loadState.hasMore = query.hasMore;
            }

            if (refreshedData.isEmpty()) {
                loadState.canRefresh = false;
            }

            // The data came from the local cache on a query that tried local first, so a network
            // refresh follows at the end of this method.
            if (!query.fetchLocal && query.tryLocalFirst && query.dataFromLocal) {
                localRefresh = true;
            }

            stopRefreshing();
            needRefresh = true;
        } else {
            if (!query.fetchLocal) {
                loadState.hasMore = query.hasMore;
            }
            // mergeCellLists compares newData with the rows already present, and its return value
            // is what gets appended.
            refreshedData = CellRefListUtils.mergeCellLists(itemList, newData);

            if (!refreshedData.isEmpty()) {
                loadState.canRefresh = true;
            } else {
                if (query.fetchLocal) {
                    loadState.canRefresh = false;
                }
            }
        }

        if (!refreshedData.isEmpty()) {
            itemList.addAll(refreshedData);
        }

        // The cursor moves down to query.bottomTime when that value is positive and older than the
        // current cursor, or when the cursor is unset. Otherwise the cursor drops by 1, clamped at
        // 0. For example, cursor 1000 with bottomTime 900 gives 900, and bottomTime 0 gives 999.
        if (query.bottomTime > 0 && (loadState.maxBehotTime <= 0 || loadState.maxBehotTime
                > query.bottomTime)) {
            loadState.maxBehotTime = query.bottomTime;
        } else {
            loadState.maxBehotTime = Math.max(0, loadState.maxBehotTime - 1);
        }

        notifyDataChanged();
        if (!itemList.isEmpty()) {
            // After a refresh the list jumps to the top, unless a repin position from a returned
            // detail page takes priority.
            if (!scrollToRepinPosition() && needRefresh) {
                recyclerView.scrollToPosition(0);
            }

            // The stream-enter event is reported only once per fragment instance, on the first
            // non-empty result.
            if (mFeedShowEvent == null) {
                mFeedShowEvent = new AppEvents.StreamEnter();
                mFeedShowEvent.combineEvent(getImpressionHelper());
                EventReporter.reportEvent(mFeedShowEvent);
                EventReporter.reportEvent(mFeedShowEvent.toV3(eventParamHelper));
            }
        }

        mRepinTime = -1;

        // Follows a cache-served refresh with a real network refresh.
        if (localRefresh && NetworkUtils.isNetworkAvailable(context)) {
            mIsRefresh = true;
            queryData();
        }
    }

    // Scrolls to the item whose repin time is closest to the one returned from the detail page
    private boolean scrollToRepinPosition() {
        // With no repin time it returns false and does no scrolling; otherwise it always scrolls
        // and returns true.
        if (mRepinTime <= 0) {
            return false;
        }

        long minDiff = Long.MAX_VALUE;
        int index = -1;
        // Picks the article whose repin time is nearest mRepinTime, keeping the earlier row on a
        // tie. For example, target 500 with rows at 800, 480 and 300 gives distances 300, 20 and
        // 200, so row 1 is chosen.
        for (int i = 0; i < itemList.size(); i++) {
            CellRef cell = itemList.get(i);
            if (cell == null || cell.article == null) {
                continue;
            }
            final long diff = Math.abs(mRepinTime - cell.article.mUserRepinTime);
            if (minDiff > diff) {
                index = i;
                minDiff = diff;
            }
        }
        // Adapter positions include header rows, so the header count is added to the list index.
        final int position = adapter.getHeaderCount() + index;
        recyclerView.scrollToPosition(position);

        return true;
    }

    /**
     * Lazily builds and caches one event that combines the source event with the view-form event;
     * refresh, load-more and stream-enter reports all reuse it.
     */
    @Override
    public AppLogEvent getImpressionHelper() {
        if (mPageEvent == null) {
            AppEvents.LogPbEvent event = new AppEvents.LogPbEvent();
            event.combineEvent(getSourceEvent(), getViewEvent(true));
            mPageEvent = event;
        }
        return mPageEvent;
    }

    /**
     * Returns the live selection list, which is null when nothing is selected.
     */
    @Override
    public ArrayList<CellRef> getCellList() {
        return mSelectedItems;
    }

    @Override
    public CategoryItem getCurrentCategoryItem() {
        if (mCategoryItem == null) {
            mCategoryItem = new CategoryItem("__favor__", getString(R.string.title_favorite));
        }
        return mCategoryItem;
    }

    /**
     * Built once from the "detail_source" argument string and cached.
     */
    public AppLogEvent getSourceEvent() {
        if (mSourceEvent == null) {
            AppEvents.SourceParamsBridge event = new AppEvents.SourceParamsBridge();
            event.combineJsonObject(mDetailSource);
            mSourceEvent = event;
        }
        return mSourceEvent;
    }

    /**
     * Two distinct cached objects, both tagged with "click_history_page_list": a view bridge when
     * isView is true, and a source bridge otherwise, which openDetail uses.
     */
    public AppLogEvent getViewEvent(boolean isView) {
        if (isView) {
            if (mViewEvent == null) {
                AppEvents.ViewParamsBridge event = new AppEvents.ViewParamsBridge();
                event.mView = "click_history_page_list";
                mViewEvent = event;
            }
            return mViewEvent;
        }
        if (mListEvent == null) {
            AppEvents.SourceParamsBridge event = new AppEvents.SourceParamsBridge();
            event.mSource = "click_history_page_list";
            mListEvent = event;
        }
        return mListEvent;
    }

    /**
     * Shows the empty view and disables the host's edit button when there are no rows; the empty
     * page is reported each time this happens.
     */
    protected void updateEmptyState() {
        if (itemList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ((HistoryActivity) getActivity()).setEditButtonState(false);
            reportEmptyPageShown();
        } else {
            mEmptyView.setVisibility(View.GONE);
            ((HistoryActivity) getActivity()).setEditButtonState(true);
        }
        notifyHostActivity(false);
    }

    /**
     * Tells the host activity whether editing is possible; a hidden fragment sends this only when
     * invoked is true.
     */
    public void notifyHostActivity(boolean invoked) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof HistoryActivity) {
            if (!isHidden() || invoked) {
                ((HistoryActivity) activity).setEditEnabled(!itemList.isEmpty(), invoked);
            }
        }
    }

    /**
     * Besides switching the adapter, this stamps the native delay with the current time, so the
     * next onResume sees a new value and reloads. Leaving edit mode drops any selection.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;

        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter); // rows are built again, with the delete box in edit mode

        appData.setNativeDelay(System.currentTimeMillis());

        if (!editMode) {
            if (mSelectedItems != null) {
                clearSelection();
            }
        }
    }

    /**
     * Shows or hides the delete bar and its shadow together.
     */
    public void setBottomBarVisible(boolean visible) {
        ViewUtils.setVisibilitySafely(mBottomLayout, visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(mBottomShadow, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the fragment leaves the adapter's edit mode and stamps the native delay, so the
        // list reloads on the next resume.
        if (hidden) {
            adapter.setEditMode(false);
            appData.setNativeDelay(System.currentTimeMillis());
        }
    }

    /**
     * Removes the selected rows locally first, then sends batch action 31 for their articles,
     * returns their ids through the activity result, leaves edit mode, shows a count message, and
     * refills the list if the server has more.
     */
    private void deleteSelectedItems() {
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            // Removes the selected rows from the list immediately, before the batch action is
            // sent.
            itemList.removeAll(mSelectedItems);
            notifyDataChanged();

            // The count includes selected cells without an article, so the message and the report
            // count every removed row.
            int count = mSelectedItems.size();
            long[] idList = new long[count];
            // This local list shadows the itemList field for the rest of the block; it collects
            // only the articles sent to the batch action.
            ArrayList<SpipeItem> itemList = new ArrayList<>();
            for (int i = 0; i < mSelectedItems.size(); ++i) {
                Article article = mSelectedItems.get(i).article;
                // A selected cell without an article leaves its slot at 0.
                if (article == null) {
                    continue;
                }
                itemList.add(article);
                idList[i] = article.mItemId;
            }
            if (itemList.size() > 0) {
                getBatchActionManager().performBatchAction(31, itemList);
            }

            // The id array has one slot per selected cell, in selection order.
            mResultIntent.putExtra("ext_unfavor_id_list", idList);
            getActivity().setResult(Activity.RESULT_OK, mResultIntent);

            clearSelection();

            if (getActivity() instanceof HistoryActivity) {
                ((HistoryActivity) getActivity()).setEditMode(false);
            }

            // A missing plural resource only skips the Snackbar; the deletion report and the
            // refill still run.
            try {
                String message = context.getResources().getQuantityString(
                        R.plurals.favor_deleted, count, count);
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            reportDeletedCount(count);

            // Loads more rows to fill the space left by the deleted ones, when the server has
            // more.
            if (loadState.hasMore) {
                adapter.setScrollIdle(false);
                queryData();
            }
        }
    }

    private ItemActionManager batchActionManager;

    /**
     * Created on first use and reused for later deletions.
     */
    private ItemActionManager getBatchActionManager() {
        if (batchActionManager == null) {
            batchActionManager = new ItemActionManager(context, appData);
        }
        return batchActionManager;
    }

    /**
     * Posts {"type":"read","clear_all":1} to the history delete URL on a ThreadPools scheduler and
     * handles the answer on the main thread. A successful API answer empties the list and hides
     * the delete bar; an unsuccessful one shows an API error toast. The subscription is added to
     * subscriptions.
     */
    private void clearAllHistory() {
        mClearing = true;
        reportDeleteAlertChoice(true);
        subscriptions.add(Observable.create(
                new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("type", "read");
                            params.put("clear_all", 1);
                            String ret = NetApiClient.getInstance().post(BuzzApiUrls
                                    .historyDeleteUrl, params.toString());
                            JSONObject json = new JSONObject(ret);
                            boolean success = AbsApiThread.isApiSuccess(json);
                            subscriber.onNext(success);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(ThreadPools.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            itemList.clear();
                            notifyDataChanged();
                            ViewUtils.setVisibilitySafely(mBottomLayout, View.GONE);
                            ViewUtils.setVisibilitySafely(mBottomShadow, View.GONE);
                        } else {
                            ToastUtil.show(getString(R.string.ss_error_api_error),
                                    Toast.LENGTH_SHORT);
                        }
                        mClearing = false;
                    }
                }));
    }

    /**
     * Requires a non-null selection; it puts the delete button back into the same color and
     * disabled state as the empty-selection branch in onItemClick.
     */
    private void clearSelection() {
        mSelectedItems.clear();
        mSelectedItems = null;

        mDeleteButton.setTextColor(getContext().getResources().getColor(R.color.C3_test));
        mDeleteButton.setClickable(false);
    }

    private int mScrollState;

    @Override
    public void onScrollStateChangedImpl(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedImpl(recyclerView, newState);
        // The adapter is told about idle only when the state actually changes.
        if (mScrollState != newState) {
            mScrollState = newState;
            adapter.setScrollIdle(newState == RecyclerView.SCROLL_STATE_IDLE);
        }

        if (newState != RecyclerView.SCROLL_STATE_IDLE || isLoading) {
            return;
        }

        if (itemList.isEmpty()) {
            return;
        }
        final int totalItemCount = layoutManager.getItemCount();
        int firstVisiblePosition = LayoutManagerUtils
                .getFirstVisiblePosition(layoutManager);
        int lastVisiblePosition = LayoutManagerUtils.getLastVisiblePosition(layoutManager);
        // The threshold works out to lastVisiblePosition + 2, so with 20 items and the last
        // visible position at 18, 20 <= 20 starts a load-more. It runs only when the list is idle,
        // no load is running, and there are more items to fetch.
        if (loadState.hasMore && totalItemCount > 1 && totalItemCount <= firstVisiblePosition +
                lastVisiblePosition - firstVisiblePosition + 1 + 1) {
            setRefreshType(6);
            queryData();
        }
    }

    @Override
    public void onScrolledImpl(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledImpl(recyclerView, dx, dy);
    }

    /**
     * Reports how many history rows were deleted from this page.
     */
    private void reportDeletedCount(int delCount) {
        StatEventParams.DeleteHistoryEvent event = new StatEventParams.DeleteHistoryEvent();
        event.count = delCount;
        event.position = "history_page_list";
        EventReporter.reportEvent(event);
    }

    /**
     * Reports that the empty-history page was shown.
     */
    private void reportEmptyPageShown() {
        StatEventParams.BlankPageGuideLinkShowEvent event =
                new StatEventParams.BlankPageGuideLinkShowEvent();
        event.position = "history_page_list";
        EventReporter.reportEvent(event);
    }

    private void reportDeleteAlertShown() {
        StatEventParams.AlertShowEvent event = new StatEventParams.AlertShowEvent();
        event.mAlertId = "delete_history_all";
        EventReporter.reportEvent(event);
    }

    /**
     * Reports "yes" for a confirmed clear-all and "dismiss" for any other way the alert closed.
     */
    private void reportDeleteAlertChoice(boolean confirmed) {
        StatEventParams.AlertClickEvent event = new StatEventParams.AlertClickEvent();
        event.mAlertId = "delete_history_all";
        event.choose = confirmed ? "yes" : "dismiss";
        EventReporter.reportEvent(event);
    }

    /**
     * Called from outside this class; it reports a tap on the history edit icon.
     */
    public void reportEditIconClick() {
        EventReporter.reportEvent(new StatEventParams.HistoryEditIconClickEvent());
    }

}

package com.ss.android.application.article.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import android.app.Activity;
import android.widget.PopupMenu;

import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.dislike.ui.DislikeController;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.adapter.helper.ArticleImpressionReporter;
import com.ss.android.application.article.ad.preroll.PreRollAdController;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.application.article.feed.cell.ViewBinder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.feed.SwipeRefreshLayoutCustom;
import com.ss.android.uilib.feed.notifyview.NotifyViewController;
import com.ss.android.uilib.feed.state.FeedLoadStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every article-list screen (feed, favorites, history, liked, my posts, profile posts):
 * inflates getLayoutId(), holds the cells, the adapter, the pull-to-refresh layout, the footer and
 * the notify bar, and the load flags. Subclasses load their pages through ArticleQueryThread.
 */
public abstract class ArticleListFragment extends AbsFragment implements ArticleItemActionCallback {
    protected Context context;
    protected AppData appData;
    protected SocialAccountManager accountManager;
    protected DislikeDialogManager dislikeManager;

    protected View rootView;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SwipeRefreshLayoutCustom refreshLayout;
    protected View notifyView;
    protected FeedLoadStateView footer;
    /** Binds the adapter's footer view (inflated by the adapter) to the footer's states. */
    protected final ViewBinder footerBinder = view -> footer = new FeedLoadStateView(view) {
        @Override
        protected void onReload() {
            if (!isLoading) {
                setRefreshType(6);
                queryData();
            }
        }

        @Override
        protected void onWriteCommentClick() {
        }
    };
    protected ArticleListAdapter adapter;

    protected final ArrayList<CellRef> itemList = new ArrayList<>();
    protected final FeedLoadState loadState = new FeedLoadState();

    protected boolean isLoading;
    protected boolean isLoadingMore;
    protected boolean isPullingToRefresh;
    protected boolean pendingSkipCheck;
    protected boolean skipImpression;
    protected boolean waitForImageLayout;
    protected boolean inMainPage;
    protected boolean impressionReset;
    protected long lastRefreshTime;
    protected long lastReadTime;
    protected long firstNewBehotTime;
    protected long lastQueryTime;
    protected int lastImpressionPosition = -1;
    protected CellRef currentItem;
    /** The video playing inline in the list, if any. */
    protected VideoPlayer currentVideoHolder;
    /** Time spent on this list, reported each time the user leaves or comes back. */
    protected final StreamStayTracker stayTracker = new StreamStayTracker();
    /** The pre-roll ad playing over a list video, if any. */
    protected PreRollAdController preRollAd;

    private int refreshType;
    private int viewState;
    private String enterFrom;

    protected abstract int getLayoutId();

    protected abstract int getListType();

    /** Starts loading the next page. */
    protected abstract void queryData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = AppData.getInstance();
        accountManager = SocialAccountManager.getInstance();
        dislikeManager = DislikeDialogManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getPreloadedView();
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        rootView = view;
        return view;
    }

    /** Finds the list's views in the inflated layout. */
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayoutCustom) rootView.findViewById(R.id.refresh_layout);
        notifyView = rootView.findViewById(R.id.notify_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArticleListAdapter(context, getListCallback(), null, this, getListType(),
                eventParamHelper, null);
        adapter.setRecyclerView(recyclerView);
        adapter.setNotifyView(new NotifyViewController(context));
        ArrayList<CellRef> preloaded = getPreloadedItems();
        if (preloaded != null && itemList.isEmpty()) {
            itemList.addAll(preloaded);
        }
        adapter.setData(itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                onScrollStateChangedImpl(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                onScrolledImpl(rv, dx, dy);
            }
        });
        bindListExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        afterResume();
    }

    /** Runs once the page is back on screen. */
    protected void afterResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /** A list view built ahead of time, or null to inflate getLayoutId(). */
    protected View getPreloadedView() {
        return null;
    }

    /** Adds the footer and the other list extras to the adapter. */
    public void bindListExtras() {
        if (adapter != null) {
            adapter.setHeaderView(R.layout.feed_list_footer, footerBinder);
        }
    }

    protected ArticleItemActionCallback getListCallback() {
        return this;
    }

    public boolean isViewValid() {
        return isAdded() && rootView != null && !isDetached();
    }

    public boolean isPageActive() {
        return isViewValid() && isResumed() && getUserVisibleHint();
    }

    public boolean isPrimaryPage() {
        return true;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public void setEnterFrom(String enterFrom, boolean reset) {
        if (reset || this.enterFrom == null) {
            this.enterFrom = enterFrom;
        }
    }

    protected int getViewState() {
        return viewState;
    }

    /** Shows the notify bar with a state (type) and its message. */
    protected void changeState(int type, String message, int totalCount, boolean loadFromCache,
                               long cancelButtonOffset, boolean showReportButton, int reportMask) {
        viewState = type;
        showNotifyMessage(message);
    }

    protected void hideState(int state) {
        if (state == viewState) {
            viewState = 0;
            hideNotifyView();
        }
    }

    /** The user asked to retry after the state shown. */
    protected void handleRetry(int type) {
        if (!isLoading) {
            queryData();
        }
    }

    protected void showStatus(int status, boolean removeItem) {
        changeState(status, null, itemList.size(), false, 0L, false, 0);
    }

    protected void showNotifyMessage(String message) {
        if (notifyView == null) {
            return;
        }
        if (notifyView instanceof TextView) {
            ((TextView) notifyView).setText(message);
        }
        notifyView.setVisibility(View.VISIBLE);
    }

    protected void showNotifyView(int messageRes) {
        if (context != null) {
            showNotifyMessage(context.getString(messageRes));
        }
    }

    protected void hideNotifyView() {
        if (notifyView != null) {
            notifyView.setVisibility(View.GONE);
        }
    }

    protected void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /** Footer after a load: "load more" while more pages exist, nothing otherwise. */
    protected void updateFooter(boolean hasMore) {
        if (footer == null) {
            return;
        }
        if (isLoading) {
            footer.showLoading();
        } else if (hasMore) {
            footer.showLoadMore();
        } else {
            footer.hideAll();
        }
    }

    protected void notifyDataChanged() {
        if (adapter != null) {
            adapter.setData(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    /** Rebinds the list with its current items, as when its page is shown again. */
    public void refreshAdapter() {
        notifyDataChanged();
    }

    public VideoPlayer getCurrentVideoHolder() {
        return currentVideoHolder;
    }

    protected void onEmptyStateChanged(boolean empty) {
    }

    protected boolean isLastReadEnabled() {
        // Last-read positions are kept per category, for the stream only.
        return getListType() == 1;
    }

    /** Moves the list to position (the saved one when negative); smooth scrolls when asked. */
    protected void restoreListPosition(int position, boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        int target = position >= 0 ? position : loadState.offset;
        if (target < 0 || adapter == null || target >= adapter.getItemCount()) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(target);
        } else {
            recyclerView.scrollToPosition(target);
        }
    }

    /** Position in the adapter of the cell at list index; the adapter's extras stand before it. */
    protected int refreshListAt(int index) {
        if (adapter == null || index < 0 || index >= itemList.size()) {
            return index;
        }
        int position = adapter.indexOfItem(itemList.get(index));
        return position >= 0 ? position : index;
    }

    protected void insertLastReadItems(List<CellRef> list) {
    }

    protected void onItemClick(int position, CellRef cellRef, View view, boolean scrollToComment) {
    }

    protected void onAvatarClick(int position, CellRef cellRef, EventParams eventParams) {
    }

    protected void downloadArticleVideo(Article article, String domain) {
        VideoPreloader.downloadArticle(getContext(), article);
    }

    public void onFavoriteClick(CellRef cellRef) {
    }

    protected void onListLaidOut() {
    }

    protected void scheduleImpression() {
    }

    /**
     * Reports the cells from start + offset on, count of them, as seen: each position past
     * lastImpressionPosition once, counted again from the top after impressionReset.
     */
    protected void sendImpressions(int start, int offset, int count) {
        if (skipImpression) {
            return;
        }
        if (impressionReset) {
            impressionReset = false;
            lastImpressionPosition = -1;
        }
        int end = Math.min(start + offset + count, itemList.size());
        for (int i = Math.max(start + offset, 0); i < end; i++) {
            if (i > lastImpressionPosition) {
                lastImpressionPosition = i;
                ArticleImpressionReporter.reportVisibleImpressions(itemList.get(i), recyclerView, getImpressionHelper());
            }
        }
    }

    public void onScrollStateChangedImpl(RecyclerView rv, int newState) {
    }

    public void onScrolledImpl(RecyclerView rv, int dx, int dy) {
    }

    /** Cells loaded ahead of the page (for a list that starts filled), or null. */
    public ArrayList<CellRef> getPreloadedItems() {
        return null;
    }

    /** The category the list shows, or null for lists of no category. */
    protected CategoryItem getCurrentCategoryItem() {
        return null;
    }

    /** The event a detail page opened from this list reports as its source. */
    protected AppLogEvent getDetailSourceEvent() {
        return getCurrentPageEvent();
    }

    /** The page's event for impressions and the detail source; none here. */
    public AppLogEvent getCurrentPageEvent() {
        return null;
    }

    // What the cells ask of the list that shows them (ArticleItemActionCallback).

    @Override
    public boolean isVideoAllowed() {
        return isPageActive();
    }

    @Override
    public AppLogEvent getImpressionHelper() {
        return getCurrentPageEvent();
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        return itemList;
    }

    /** An ad card left the list (its onClose, on detach, while the list lays out): the cells stay as they are. */
    @Override
    public void bindAd(AdItem adItem) {
    }

    /** The ad's menu on its footer: hide (when allowed), report, and feedback. */
    @Override
    public void bindActionView(View actionView, AdItem adItem, boolean viewed, boolean isVideoDraw,
                               VideoPlayer.PlaybackProgressListener videoPlayback,
                               View.OnClickListener adSectionClickListener,
                               View.OnClickListener actionClickListener,
                               View.OnClickListener expandClickListener) {
        if (actionView == null || context == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(context, actionView);
        if (isVideoDraw) {
            menu.getMenu().add(0, 1, 0, R.string.feed_ad_menu_hide);
        }
        menu.getMenu().add(0, 2, 1, R.string.feed_ad_menu_report);
        menu.getMenu().add(0, 3, 2, R.string.feed_ad_menu_feedback);
        menu.setOnMenuItemClickListener(item -> {
            View.OnClickListener l = item.getItemId() == 1 ? adSectionClickListener
                    : item.getItemId() == 2 ? actionClickListener : expandClickListener;
            if (l != null) {
                l.onClick(actionView);
            }
            return true;
        });
        menu.show();
    }

    /** Follows the article's source. */
    @Override
    public void bindArticleActions(Article article, DetailActionItemView actions) {
        if (article == null || article.mMediaId <= 0L) {
            return;
        }
        SourceSubscription source = new SourceSubscription();
        source.setSourceId(article.mMediaId);
        SubscribeManager.getInstance().subscribe(source);
        article.mUserSubscription = 1;
    }

    /** A video row left the list (its onClose, on detach): the inline video playing its article stops. */
    @Override
    public void onArticleAction(Article article) {
        if (article != null && currentVideoHolder != null && currentVideoHolder.getArticle() == article) {
            currentVideoHolder.release(true);
            currentVideoHolder = null;
        }
    }

    /** The cell's save button (a video row's save icon or save status): its video is saved. */
    @Override
    public void onCellAction(CellRef cell) {
        downloadArticleVideo(cell.article, "list");
    }

    /** A tap on the cell opens it. */
    @Override
    public void onCellViewAction(CellRef cell, View cellView) {
        onItemClick(itemList.indexOf(cell), cell, cellView, false);
    }

    /** A tap on the cell's source opens its profile. */
    @Override
    public void onCellEventTracked(CellRef cell, View cellView, EventParams eventLabel) {
        onAvatarClick(itemList.indexOf(cell), cell, eventLabel != null ? eventLabel : eventParamHelper);
    }

    /** The comment button opens the article at its comments. */
    @Override
    public void onCellToggle(CellRef cell, View cellView, boolean isClickResumeCard) {
        onItemClick(itemList.indexOf(cell), cell, cellView, true);
    }

    /** The cell's "more" button: the not-interested dialog; the chosen reasons are sent and the cell leaves the list. */
    @Override
    public void onCellEventPositioned(CellRef cell, View cellView, int position, EventParams pos) {
        Activity activity = getActivity();
        if (cell == null || activity == null) {
            return;
        }
        dislikeManager.showArticleDialog(activity, cell, new DislikeCallback() {
            @Override
            public void onWordSelected(ConfigState word) {
            }

            @Override
            public void onWordsSelected(List<? extends ConfigState> words) {
                new DislikeController(activity, new ItemActionManager(activity, appData)).submitFeedback(cell.article, words);
                itemList.remove(cell);
                notifyDataChanged();
            }

            @Override
            public void onWordRemoved(ConfigState word) {
            }
        }, null, getCurrentPageEvent(), pos != null ? pos : eventParamHelper);
    }

    /** The status icon: the share sheet. */
    @Override
    public void onCellStatEvent(CellRef cell, View cellView, ViewType viewType) {
        showShareDialog(cell, viewType);
    }

    /** The share button: the share sheet. */
    @Override
    public void onCellStatRecorded(CellRef cell, View cellView, ViewType viewType) {
        showShareDialog(cell, viewType);
    }

    protected void showShareDialog(CellRef cell, ViewType viewType) {
        if (cell == null || cell.article == null || !(getActivity() instanceof AbsActivity)) {
            return;
        }
        AbsActivity activity = (AbsActivity) getActivity();
        new ArticleShareHelper(activity, eventParamHelper, new ItemActionManager(activity, appData), 201)
                .showShareDialog(cell.article, viewType);
    }

    /** Digg (isDigg) or bury; a second tap takes it back. Returns whether the state changed. */
    @Override
    public boolean handleCellSwipe(FeedArticleItemView itemView, CellRef cell, View cellView,
                                   View swipeHelperLastView, boolean isDigg, boolean isAnimating,
                                   int position) {
        if (cell == null || cell.article == null) {
            return false;
        }
        Article article = cell.article;
        if (isAnimating) {
            // Asks only whether a digg would show: not yet digged nor buried.
            return !article.mUserDigg && !article.mUserBury;
        }
        if (isDigg) {
            if (article.mUserBury) {
                return false;
            }
            article.mUserDigg = !article.mUserDigg;
            article.mDiggCount = Math.max(0, article.mDiggCount + (article.mUserDigg ? 1 : -1));
        } else {
            if (article.mUserDigg) {
                return false;
            }
            article.mUserBury = !article.mUserBury;
            article.mBuryCount = Math.max(0, article.mBuryCount + (article.mUserBury ? 1 : -1));
        }
        notifyDataChanged();
        return true;
    }

    /** A tap on the cover opens the article, whose page plays the video. */
    @Override
    public void bindCellView(FeedItemViewBase holder, CellRef cell, View view, View swipeHelperLastView,
                             boolean shouldIgnorable, boolean isAnimating) {
        onItemClick(itemList.indexOf(cell), cell, view, false);
    }
}

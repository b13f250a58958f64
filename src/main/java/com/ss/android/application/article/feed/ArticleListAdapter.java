/*
 * Backs a RecyclerView feed that holds a list of CellRef items behind a run of configurable header
 * slots and an optional footer, maps each adapter position to a view type, creates holders through
 * factory classes and binds cells to them. Positions are laid out as headers first (one per entry
 * in headerInfos), then data items offset by the header count, then a footer whose view is
 * inflated from headerLayoutId. Binding also registers impressions, which are gated by the enabled
 * flag and the data source's video permission, and stamps a first-impression time on each article.
 * Edit layouts are driven by adMode, which setMode sets, onRefreshState advances and binding
 * reads. New data goes through setData, which drops the update while the RecyclerView is computing
 * a layout.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.model.AppSettingListener;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.adapter.helper.ArticleImpressionReporter;
import com.ss.android.application.article.feed.adapter.helper.ArticleOpener;
import com.ss.android.application.article.feed.adapter.helper.FeedDeleteAnimator;
import com.ss.android.application.article.feed.adapter.helper.FeedItemViewTypeResolver;
import com.ss.android.application.article.feed.cell.CellState;
import com.ss.android.application.article.feed.cell.ViewBinder;
import com.ss.android.application.article.feed.holder.ViewHolderFactory;
import com.ss.android.application.article.feed.holder.callback.FeedItemCallback;
import com.ss.android.application.article.feed.card.FeedAdCard;
import com.ss.android.application.article.feed.card.FeedCardViewHolder;
import com.ss.android.application.article.feed.holder2.FeedViewHolder;
import com.ss.android.application.article.feed.holder2.FeedViewHolderFactory;
import com.ss.android.application.article.feed.holder2.OnViewBoundListener;
import com.ss.android.application.article.feed.holder2.ViewHolderConfig;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.impression.ArticleImpressionTracker;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.uilib.base.page.PageLifecycleListener;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.uilib.feed.notifyview.NotifyViewController;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registers itself as a setting-change listener in the constructor and is the callback of its own
 * MessageHandler2, so handler messages arrive in handleMessage.
 */
public class ArticleListAdapter extends ImpressionRecyclerAdapter implements RecyclerView.RecyclerListener,
        AppSettingListener, MessageHandler2.MessageCallback, PageLifecycleListener {

    /**
     * Read once when the adapter is built; changing the setting later does not affect an existing
     * adapter.
     */
    private final boolean impressionDebugEnabled =
            SettingsManager.getInstance().getImpressionDebugEnable();
    private final boolean recommendDebugEnabled =
            SettingsManager.getInstance().isRecommendDebugEnabled();
    public boolean editMode;
    /**
     * Within this class these three flags are written only by their setters, and isBusy reports
     * true when any of them is set.
     */
    public boolean loading;
    public boolean loadingMore;
    public boolean refreshing;

    //----------------------------------------------------------------------------------------------
    //-------------Types Start----------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private static int nextViewType = 0;
    /**
     * Each constant takes the next counter value during static initialisation, so VIEW_TYPE_1 is 0
     * and VIEW_TYPE_30 is 29; reordering these lines renumbers every later constant.
     */
    public static final int VIEW_TYPE_1 = nextViewType++;
    public static final int VIEW_TYPE_2 = nextViewType++;
    public static final int VIEW_TYPE_3 = nextViewType++;
    public static final int VIEW_TYPE_4 = nextViewType++;
    public static final int VIEW_TYPE_5 = nextViewType++;
    public static final int VIEW_TYPE_6 = nextViewType++;
    public static final int VIEW_TYPE_7 = nextViewType++;
    public static final int VIEW_TYPE_8 = nextViewType++;
    public static final int VIEW_TYPE_9 = nextViewType++;
    public static final int VIEW_TYPE_10 = nextViewType++;
    public static final int VIEW_TYPE_11 = nextViewType++;
    public static final int VIEW_TYPE_12 = nextViewType++;
    public static final int VIEW_TYPE_13 = nextViewType++;
    public static final int VIEW_TYPE_14 = nextViewType++;
    public static final int VIEW_TYPE_15 = nextViewType++;
    public static final int VIEW_TYPE_16 = nextViewType++;
    public static final int VIEW_TYPE_17 = nextViewType++;
    public static final int VIEW_TYPE_18 = nextViewType++;
    public static final int VIEW_TYPE_19 = nextViewType++;
    public static final int VIEW_TYPE_20 = nextViewType++;
    public static final int VIEW_TYPE_21 = nextViewType++;
    public static final int VIEW_TYPE_22 = nextViewType++;
    public static final int VIEW_TYPE_23 = nextViewType++;
    public static final int VIEW_TYPE_24 = nextViewType++;
    public static final int VIEW_TYPE_25 = nextViewType++;
    public static final int VIEW_TYPE_26 = nextViewType++;
    public static final int VIEW_TYPE_27 = nextViewType++;
    public static final int VIEW_TYPE_28 = nextViewType++;
    public static final int VIEW_TYPE_29 = nextViewType++;
    public static final int VIEW_TYPE_30 = nextViewType++;
    /**
     * Not reassigned in this class, so the footer slot is counted whenever headerViews exists.
     */
    private boolean footerEnabled = true;
    /**
     * Cleared by the first item view built in the fallback branch of createFeedViewHolder, so the
     * pre-draw tab switch is hooked only once per adapter.
     */
    private boolean firstDraw = true;
    public CategoryItem category;
    /**
     * 0 means no edit layout. setMode sets 1 or 3, and onRefreshState moves 1 to 2 and 3 to 4.
     * Modes 1 and 3 animate the slide over 300 ms while 2 and 4 apply it at once; modes 1 and 2
     * show the delete check box, and modes 3 and 4 hide the select box.
     */
    private int adMode;
    /**
     * The cell just before the first cell whose cellType is -1, as found by replaceData;
     * onHeaderClick marks it not visible.
     */
    private CellRef lastItem;
    private CellRef firstItem;
    private int headerLayoutId;
    /**
     * Holds the footer view under key 0. Its size, which is 1 once setHeaderView has run, is what
     * getItemCount and getItemViewType count as the footer slot.
     */
    private SparseArray<View> headerViews;
    private ViewBinder headerCallback;
    /**
     * Handed by reference to card holders in onBindViewHolder, so they see later values written by
     * setScrollIdle.
     */
    private AtomicBoolean scrolling = new AtomicBoolean(false);
    private int selectedPosition = -1;
    /**
     * Despite its name this is an ArticleOpener: bindItem calls openArticle for each bound
     * article, onShow resumes its preload and onDestroy releases it.
     */
    private ArticleOpener impressionTracker;
    public com.ss.android.framework.impression.ArticleImpressionTracker articleImpressionTracker;
    /**
     * Filled at the end of the constructor from the computed column size, screen width,
     * maxCellWidth and the time formatter.
     */
    public CellState feedConfig = new CellState();

    private View.OnClickListener clickListener;
    private boolean footerVisible = false;
    private boolean showFeedLangDialog = true;
    private int appSetting = 0;
    /**
     * Keys run 0..n-1 in insertion order (see addHeaderWithCallback), so a header's adapter
     * position equals its key and getHeaderCount is the map's size.
     */
    private SparseArray<ViewHolderConfig> headerInfos = new SparseArray<>();
    /**
     * Basic info related to views.
     */
    final int screenWidth;
    /**
     * Screen width minus the left and right margin dimensions of the app-ad pager.
     */
    final int contentWidth;
    /**
     * Equals the screen width when the category's selected value is "0"; otherwise it is twice the
     * screen height, or twice the width when the height is not positive. FeedItemViewTypeResolver
     * receives it with the screen width.
     */
    final int maxCellWidth;
    /**
     * A third of the screen width, scaled by the item image's height-to-width ratio; see the
     * constructor for a worked example.
     */
    public int columnHeight;
    public int columnWidth;
    /**
     * Created with this adapter as its callback, so messages sent to it are delivered to
     * handleMessage.
     */
    public MessageHandler2 viewDataHelper;
    /**
     * The holder seen by the previous onViewRecycled call, kept so that an immediate repeat for
     * the same holder is ignored.
     */
    private RecyclerView.ViewHolder lastRecycledHolder;
    /**
     * 客户端Context信息
     */
    private Context context;
    private EventParams statParams;
    /**
     * 数据相关
     */
    private final List<CellRef> items;
    protected View headerView;
    /**
     * Supplies the checked-cell list for edit mode, the video permission read by isActive and the
     * impression helper used by handleMessage; isActive and handleMessage tolerate it being null.
     */
    private final ArticleItemActionCallback dataSource;
    /**
     * 相关工具类
     */
    private com.ss.android.utils.app.TimeFormatter executor;
    /**
     * 记录的PageContext
     */
    private PageState pageContext;
    public AppData appCore;
    private DisplaySettings appSettingsStore;
    private NotifyViewController notifyView;
    private int feedType;

    public ArticleListAdapter(Context context, ArticleItemActionCallback dataSource,
            View headerView, PageState ctxt, int feedType,
            EventParams statParams, com.ss.android.framework.impression.ArticleImpressionTracker articleImpressionTracker) {
        this.articleImpressionTracker = articleImpressionTracker;
        this.context = context;
        this.statParams = statParams;
        viewDataHelper = new MessageHandler2(this);
        appCore = AppData.getInstance();
        appSettingsStore = DisplaySettings.getInstance();
        this.feedType = feedType;
        this.headerView = headerView;
        this.pageContext = ctxt;
        this.dataSource = dataSource;
        items = new ArrayList<CellRef>();
        Resources resources = this.context.getResources();
        impressionTracker = new ArticleOpener(context);
        // onAppSettingChanged unregisters on its first call, so only the first setting change
        // after construction is handled.
        appCore.addSettingChangeListener(this);
        //根据不同的图片尺寸设置单双列图片的宽高
        int imageHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
        int imageWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        // Integer math multiplies before dividing to keep precision. Example: a 1080 px screen and
        // a 300x200 item image give columnWidth 360 and columnHeight 360*200/300 = 240.
        columnWidth = screenWidth / 3;
        columnHeight = columnWidth * imageHeight / imageWidth;
        this.screenWidth = screenWidth;
        contentWidth = screenWidth - resources.getDimensionPixelOffset(
                R.dimen.feed_appad_pager_margin_left) -
                resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_right);
        if (category != null && "0".equals(category.getSelectedCategory())) {
            maxCellWidth = screenWidth;
        } else {
            maxCellWidth = ((screenHeight > 0 ?
                    screenHeight : screenWidth) * 2);
        }
        executor = TimeFormatter.DEFAULT;
        // A null tracker is allowed; otherwise it is given a reference to this adapter.
        if (this.articleImpressionTracker != null) {
            this.articleImpressionTracker.registerAdapter(this);
        }
        this.feedConfig.stateHolder = executor;
        this.feedConfig.spanCount = columnWidth;
        this.feedConfig.columnCount = columnHeight;
        this.feedConfig.endIndex = screenWidth;
        this.feedConfig.startIndex = maxCellWidth;
    }

    /**
     * In a staggered grid, FeedViewHolders (the special header types and the footer) are made to
     * span all columns instead of taking a single column.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FeedViewHolder
                && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    /**
     * Takes a data index, not an adapter position; getItemViewType subtracts the header count
     * first. An index outside items throws IndexOutOfBoundsException.
     */
    private int getFeedItemType(int position) {
        return FeedItemViewTypeResolver
                .resolveViewType(items.get(position), feedType, screenWidth, maxCellWidth);
    }

    public boolean isBusy() {
        return this.loading || this.loadingMore || this.refreshing;
    }

    /**
     * Binds an article cell, then runs its side effects in a fixed order: selection state, edit
     * layout, stay-event report, optional debug overlays, impression registration,
     * first-impression timestamp and the opener call. position here is the data index, not the
     * adapter position.
     */
    private void bindItem(FeedArticleItemView holder, int position, final CellRef data) {
        holder.bindArticle(data);
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Copies the RecyclerView's on-screen visible rectangle into the holder's touch rect;
            // this is skipped while getRecyclerView returns null.
            recyclerView.getGlobalVisibleRect(holder.mTouchRect);
        }
        holder.mRootViews.container.setSelected(position == selectedPosition);
        // The edit layout is refreshed only when an edit mode (adMode not 0) is set.
        if (holder.mRootViews.bottomBar != null && adMode != 0) {
            updateEditState(holder, data);
        }
        Article article = data.article;
        // A cell without an article is reported as an exception named after the holder class, and
        // the remaining steps are skipped; the view keeps whatever bindArticle set.
        if (article == null) {
            CrashReporter.logException(new Throwable(holder.getClass().getName()));
            return;
        }

        // A missing category becomes an empty string in both the stay event and the debug label.
        // Example: category "news" at data index 3 gives the label "news3".
        String category2 = category == null ? "" : category.getName();
        holder.reportStayEvent(data, statParams, position, category2);
        if (impressionDebugEnabled) {
            showImpressionDebug(holder.mRootViews.container, category2 + position);
        }
        if (recommendDebugEnabled) {
            showRecommendDebug(holder.mRootViews.container, data);
        }
        // Impressions are registered only while the adapter is active, so binds done while hidden
        // or while video is not allowed are not recorded.
        if (isActive()) {
            addImpression(holder.mImpressionManager);
        }
        // Only the first bind stamps the article and writes it to the store. A positive timestamp
        // is kept, so later binds never move it.
        if (article.mImpressionTimestamp <= 0) {
            article.setImpressionTimestamp(System.currentTimeMillis());
            ArticleStore store = ArticleStore
                    .getInstance();
            if (store != null) {
                store.storeArticle(article);
            }
        }
        impressionTracker
                .openArticle(article);
    }

    /**
     * Draws a small black label showing the category and index over the item when impression
     * debugging is on.
     */
    private void showImpressionDebug(ViewGroup rootView, String text) {
        if (rootView == null) {
            return;
        }
        // Removing the previously tagged label first keeps a single label per container when a
        // recycled view is bound again.
        rootView.removeView(rootView.findViewWithTag("impression_debug"));
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(8);
        textView.setText(text);
        textView.setTag("impression_debug");
        rootView.addView(textView);
    }

    /**
     * Builds an overlay from the sort_debug_info JSON object that is stored as a string inside the
     * cell's logExtra: a title line followed by one "key: value" line per entry. Any parse failure
     * is caught and printed, and because removal happens after parsing, the previous overlay stays
     * on screen.
     */
    private void showRecommendDebug(ViewGroup rootView, CellRef cellRef) {
        if (rootView == null || cellRef == null || com.bytedance.common.utility.StringUtils.isEmpty(cellRef.logExtra)
                || cellRef.article == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Title: ").append(cellRef.article.mTitle).append("\n");
        try {
            JSONObject data = new JSONObject(cellRef.logExtra);
            JSONObject debugInfo = new JSONObject(data.optString("sort_debug_info"));
            Iterator<String> keys = debugInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(key).append(": ").append(debugInfo.optString(key)).append("\n");
            }
            // Drops the trailing newline of the last line; when there are no keys it drops the
            // newline after the title.
            sb.deleteCharAt(sb.length() - 1);
            rootView.removeView(rootView.findViewWithTag("recommend_debug"));
            TextView textView = new TextView(context);
            textView.setBackgroundColor(Color.BLACK);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(10);
            textView.setText(sb.toString());
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTag("recommend_debug");
            rootView.addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * update edit layout state
     */
    private void updateEditState(FeedArticleItemView holder, CellRef data) {
        if (data == null) {
            return;
        }
        boolean needDelete = false;
        if ((adMode == 1 || adMode == 2)) {
            needDelete = true;
        }
        //click interval
        holder.setClickInterval(needDelete);
        //is checked
        if (needDelete) {
            ArrayList<CellRef> checkList = dataSource.getCellList();
            {
                boolean isChecked = false;
                if (checkList != null) {
                    // Cells match by cellKey, not by object identity; a null key on either side
                    // never counts as checked.
                    for (CellRef cell : checkList) {
                        if (cell.cellKey != null && cell.cellKey.equals(
                                data.cellKey)) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                ((CheckBox) holder.mRootViews.container.findViewById(R.id.delete_check))
                        .setChecked(isChecked);
            }
        }
        //layout position
        boolean shouldAddDeleteLayout = needDelete && items.size()
                == holder.getAdapterPosition();
        if (shouldAddDeleteLayout) {
            View view = holder.mRootViews.container.findViewById(R.id.favor_list_tmp_bottom);
            // The lookup by id keeps spacers from stacking when the same view is bound again.
            if (view == null) {
                view = new View(context);
                view.setId(R.id.favor_list_tmp_bottom);
                view.setBackgroundColor(context.getResources().getColor(R.color.ssxinmian3));
                int deleteHeight = context.getResources()
                        .getDimensionPixelOffset(R.dimen.my_favor_bottom_delete_height);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, deleteHeight);
                View anchor = holder.mRootViews.bottomBar != null ? holder.mRootViews.bottomBar
                        : holder.mRootViews.divider;
                lp.addRule(RelativeLayout.BELOW, anchor.getId());
                holder.mRootViews.container.addView(view, lp);
            }
        } else {
            View view = holder.mRootViews.container.findViewById(R.id.favor_list_tmp_bottom);
            if (view != null) {
                holder.mRootViews.container.removeView(view);
            }
        }

        final boolean needHideSelectBox = adMode == 3 || adMode == 4;

        //show select box or not

        if (needDelete) {
            ViewUtils.setVisibilitySafely(holder.mRootViews.bottomBar, View.VISIBLE);
            setItemSelected(holder, true);
        } else {
            // In modes 3 and 4 the bottom bar is used without a null check; bindItem only calls
            // this method when the bar is non-null.
            if (needHideSelectBox) {
                holder.mRootViews.bottomBar.setSelected(false);
                setItemSelected(holder, false);
            }
        }
    }

    /**
     * Modes 1 and 3, as set directly by setMode, animate over 300 ms. After onRefreshState turns
     * them into 2 and 4, the layout is applied with a duration of 0.
     */
    private void setItemSelected(FeedArticleItemView holder, boolean isSelected) {
        final int duration = (adMode == 1 || adMode == 3) ? 300 : 0;
        FeedDeleteAnimator.slideDeleteLayout(context, duration, holder, isSelected);
    }

    /**
     * 没有头部的Item数量
     */
    public int getDataCount() {
        return items.size();
    }

    /**
     * 获得指定位置的Object
     */
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * ------------------------- Video Related ------------------------
     */
    public void pauseVideo() {
        pause();
        VideoCenter.getInstance().release(false);
    }

    /**
     * ------------------------- Scroll Related ------------------------
     */
    public void setScrollIdle(boolean scrollIdle) {
        if (scrolling.get() == scrollIdle) {
            return;
        }
        scrolling.set(scrollIdle);
        if (scrollIdle) {
            return;
        }
        RecyclerView recyclerView;
        if (this.recyclerRef != null) {
            recyclerView = this.recyclerRef.get();
        } else {
            recyclerView = null;
        }
        if (recyclerView == null) {
            return;
        }
        if (this.recyclerRef != null && this.recyclerRef.get() != null) {
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            final LinearLayoutManager lm = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            int firstVisibleItem = lm.findFirstVisibleItemPosition();
            int lastVisibleItem = lm.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof FeedItemCallback
                        && ((FeedItemCallback) holder).isVisibleToUser()) {
                    ((FeedItemCallback) holder).onRecycled();
                }
            }
        }
    }


    /**
     * ------------------------- Header Related ------------------------
     */
    public void onHeaderClick(View view) {
        appCore.getCategoryTracker().recordClick(category == null ? "" : category.getSelectedCategory());
        if (lastItem != null) {
            lastItem.visible = false;
        }
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * ------------------------- Data Fetching Related ------------------------
     */
    public void setCategory(CategoryItem category) {
        this.category = category;
        this.notifyDataSetChanged();
    }

    /**
     * ------------------------- Edit Related ------------------------
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean getFooterVisible() {
        return footerVisible;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * recyclerRef must already be set, because it is dereferenced without a null check. The update
     * is silently dropped when the view is gone or is computing a layout, since
     * notifyDataSetChanged is not allowed during layout, and callers get no signal that the data
     * was ignored.
     */
    public void setData(List<CellRef> data) {
        final RecyclerView rv = this.recyclerRef.get();
        if (rv == null || rv.isComputingLayout()) {
            return;
        }
        replaceData(data);
        this.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void setDataAndRefresh(final List<CellRef> data, final boolean useAnim) {
        setData(data);
    }

    /**
     * ------------------------------------  API for  AppSettingListener ---------------------------------------------
     */

    @Override
    public void onAppSettingChanged() {
        appSetting = appSettingsStore.getFeedLanguageDialogStyle();
        showFeedLangDialog = AppLocalSettingModel.getInstance().showSettingsShowLanguageDialog.getValue() == 0;
        if (showFeedLangDialog && appSetting == 1 && context != null && BottomTabRouter
                .isMainPageContext(context)) {
            showFeedLangDialog = false;
        }
        appCore.removeSettingChangeListener(this);
    }

    /**
     * 辅助函数，返回目标的索引值加上头部数量
     */
    public int findPosition(CellRef targetItem) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).cellKey.equals(targetItem.cellKey)) {
                position = i;
                break;
            }
        }
        return position < 0 ? -1 : position + getHeaderCount();
    }

    /**
     * 辅助函数，替换数据并记录cellType为-1的条目及其前一个条目
     */
    public void replaceData(List<CellRef> data) {
        items.clear();
        items.addAll(data);

        int index;
        firstItem = null;
        for (index = 0; index < items.size(); index++) {
            CellRef ref = items.get(index);
            if (ref.cellType == -1) {
                firstItem = ref;
                break;
            }
        }
        if (firstItem != null && index > 1) {
            lastItem = items.get(index - 1);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VisibilityListener) {
            ((VisibilityListener) holder).onClose();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final int position = holder.getLayoutPosition();
        if (lastRecycledHolder != null && lastRecycledHolder.equals(holder)) {
            com.bytedance.common.utility.Logger.i("ArticleListAdapter",
                    "onViewRecycled invoke: holders equal at pos " + position);
            return;
        }
        lastRecycledHolder = holder;
        super.onViewRecycled(holder);
        if (holder instanceof VisibilityListener) {
            ((VisibilityListener) holder).onOpen();
        }
    }

    /**
     * Acts only for states 1 and 2: it moves adMode 1 to 2 and 3 to 4, so later binds apply the
     * edit layout without animation. Modes 0, 2 and 4 stay as they are.
     */
    public void onRefreshState(int state) {
        if (state == 1 || state == 2) {
            if (adMode != 0) {
                if (adMode == 1) {
                    adMode = 2;
                }
                if (adMode == 3) {
                    adMode = 4;
                }
            }
        }
    }

    /**
     * Always enters an edit mode (1 for delete, 3 otherwise) and rebinds all items; nothing in
     * this class sets adMode back to 0.
     */
    public void setMode(boolean deleteMode) {
        adMode = deleteMode ? 1 : 3;
        notifyDataSetChanged();
    }

    /**
     * Re-enables impressions and resumes the opener's preload. onHide only pauses and onInvisible
     * only clears enabled, the flag that isActive and canResumeImpression read.
     */
    public void onShow() {
        enabled = true;
        impressionTracker.resumePreload();
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void onHide() {
        super.pause();
    }

    public void onInvisible() {
        enabled = false;
    }

    @Override
    public void onDestroy() {
        impressionTracker.release();
    }

    public void setNotifyView(NotifyViewController notifyView) {
        this.notifyView = notifyView;
    }

    /**
     * isActive already requires enabled, so the early return only short-circuits the same check.
     */
    @Override
    public boolean canResumeImpression(int position, ImpressionHolder holder) {
        if (!enabled) {
            return false;
        }
        return isActive();
    }

    @Override
    public boolean isActive() {
        return enabled && (dataSource == null || dataSource.isVideoAllowed());
    }

    @Override
    public ImpressionTracker getListener() {
        if (listener == null) {
            listener = ImpressionManager.getInstance()
                    .getRecorder(context, 1,
                            category == null ? null : category.getSelectedCategory(), statParams);
            statParams.putString("category_name",
                    category == null ? null : category.getSelectedCategory());
        }
        return listener;
    }

    public void setOnHeaderClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (pageContext != null && pageContext.isNotDestroyed()) {
            int what = msg.what;
            if (msg.obj instanceof CellRef) {
                CellRef cellRef = (CellRef) msg.obj;
                if (cellRef.isPgcCell() && what == 10) {
                    AppLogEvent impressionHelper = this.dataSource != null
                            ? this.dataSource.getImpressionHelper() : null;
                    ArticleImpressionReporter.reportVisibleImpressions(cellRef, getRecyclerView(),
                            impressionHelper);
                }
            }
        }
    }

    /**
     * ------------------------------------ Header API ---------------------------------------------
     */
    public void addHeader(Integer viewType, Boolean enable) {
        addHeaderWithCallback(viewType, enable, null);
    }

    /**
     * Appends the config under the next free key, so headers take adapter positions in call order.
     * A disabled header still counts in getHeaderCount and takes a position whenever items exist.
     */
    public void addHeaderWithCallback(Integer viewType, Boolean enable, OnViewBoundListener listener) {
        ViewHolderConfig headerConfig = new ViewHolderConfig();
        headerConfig.viewType = viewType;
        headerConfig.enabled = enable;
        headerConfig.listener = listener;
        headerInfos.put(headerInfos.size(), headerConfig);
    }

    /**
     * Sets the footer layout and binder. The first call seeds key 0 with null so that
     * headerViews.size() becomes 1, which turns on the footer slot; the view itself is inflated
     * later in onCreateViewHolder.
     */
    public void setHeaderView(int headerLayoutId, ViewBinder headerCallback) {
        this.headerLayoutId = headerLayoutId;
        this.headerCallback = headerCallback;
        if (headerViews == null) {
            headerViews = new SparseArray<View>();
            headerViews.put(0, null);
        }
    }

    @Override
    public int getItemCount() {
        if (items.size() > 0) {
            return items.size() + getHeaderCount() +
                    (footerEnabled && headerViews != null ? headerViews.size() : 0);
        } else {
            int count = 0;
            for (int index = 0; index < headerInfos.size(); index++) {
                if (headerInfos.get(index).enabled) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        final int headerIndex = getHeaderCount();
        final int footerIndex = headerViews == null ? 0 : headerViews.size();
        if (headerIndex > 0 && position < headerIndex) {
            return headerInfos.get(position).viewType;
        } else if (footerEnabled && footerIndex + position == getItemCount()) {
            // 最后的位置留给底部的View
            return -2;
        } else {
            return (getMultiCardType() > 1)
                    ? getFeedItemType(position - headerIndex)
                    : 0;
        }
    }

    /**
     * Gives the same kind of result as findPosition, but matches with equals through indexOf
     * instead of comparing cellKey.
     */
    public int indexOfItem(CellRef target) {
        final int headerCount = getHeaderCount();
        int index = indexOfCell(target);
        if (index < 0) {
            return -1;
        } else {
            return headerCount + index;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isSpecialViewType(viewType)) {
            String category2 = category == null ? null : category.getListStyle();
            FeedViewHolder holder = FeedViewHolderFactory
                    .createViewHolder(parent, viewType, headerInfos, category2);
            // Type 101 hands its content view to the notify view controller, so setNotifyView must
            // be called before such a header is created.
            if (holder.viewType == 101) {
                notifyView.attachPlaceholder(holder.contentView);
            }
            holder.contentView
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        } else if (viewType == -2) {
            View convertView = headerViews.get(0);
            // The cached footer view is reused only while it has no parent. If it is still
            // attached, a new view is inflated, replaces the cache and is bound again through the
            // header binder.
            if (convertView == null || convertView.getParent() != null) {
                convertView = LayoutInflater.from(context).inflate(headerLayoutId,
                        recyclerRef.get(), false);
                headerViews.put(0, convertView);
                if (headerCallback != null) {
                    headerCallback.bindView(convertView);
                }
            }
            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FeedViewHolder(viewType, convertView, null);
        } else {
            return createFeedViewHolder(parent, viewType);
        }
    }

    /**
     * Tries the card factory first and falls back to the classic item view when it returns null.
     * In both cases the impression holder or manager is stored as the root view's tag.
     */
    private RecyclerView.ViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        FeedCardViewHolder holder = ViewHolderFactory
                .createItemViewHolder(viewType, parent, context, this, dataSource,
                        new EventParams(statParams, FeedAdCard.class));
        if (holder != null) {
            View view = holder.getItemView();
            ImpressionHolder impressionHolder = holder.getImpressionTracker();
            if (impressionHolder != null) {
                view.setTag(impressionHolder);
            }
            return holder.getViewHolder();
        } else {
            FeedItemViewBase layout = ViewHolderFactory
                    .createViewHolder(viewType, parent, this, context, dataSource, feedType);
            final View root = layout.mRootViews.container;
            root.setTag(layout.mImpressionManager);

            // Only the first fallback item view hooks a pre-draw listener. On the main page
            // context, that listener switches the bottom tab to the current category's name (empty
            // when there is none) just before the view first draws.
            if (firstDraw) {
                firstDraw = false;
                root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs only once, and returning
                        // true lets the frame draw.
                        root.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (BottomTabRouter
                                .isMainPageContext(context)) {
                            BottomTabRouter.switchTab(
                                    context, category == null ? "" : category.category);
                        }
                        return true;
                    }
                });
            }
            return layout.getViewHolder();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Runs first so that a view collapsed by an earlier failed bind gets its height back
            // before it is bound again.
            restoreItemHeight(holder);
            if (holder instanceof FeedItemViewBase.FeedItemViewHolder) {
                final int pos = position - getHeaderCount();
                final CellRef cellRef = items.get(pos);
                FeedItemViewBase itemView = ((FeedItemViewBase.FeedItemViewHolder) holder)
                        .getOwner();
                if (itemView instanceof FeedArticleItemView) {
                    bindItem((FeedArticleItemView) itemView, pos, cellRef);
                }
            } else if (holder instanceof FeedCardViewHolder.ImpressionViewHolder) {
                final int pos = position - getHeaderCount();
                final CellRef cellRef = items.get(pos);
                FeedCardViewHolder cardHolder = ((FeedCardViewHolder.ImpressionViewHolder) holder)
                        .getItem();
                cardHolder.bind(cellRef, pos, scrolling);
                cardHolder.canReportImpression(statParams);
                ImpressionHolder impressionHolder = cardHolder.getImpressionTracker();
                if (impressionHolder != null && isActive()) {
                    addImpression(impressionHolder);
                }
            }
        } catch (Exception e) {
            if (StatisticFlags.isGpFlavor()) {
                throw new IllegalFeedDataException(e);
            } else {
                // 出错的条目高度设为1，原高度记录在tag中以便复用时恢复
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // The original height is saved in a tag, and restoreItemHeight puts it back on the
                // next bind of the same view.
                holder.itemView.setTag(R.id.view_holder_original_height, params.height);
                params.height = 1;
                holder.itemView.setLayoutParams(params);
                Crashlytics.logException(new IllegalFeedDataException(e));
                com.bytedance.common.utility.Logger.e("ArticleListAdapter", "Error data received.");
            }
        }
    }

    /**
     * Clears the tag even when it is not an Integer, so a stale value is never applied again.
     */
    private void restoreItemHeight(RecyclerView.ViewHolder holder) {
        Object tag = holder.itemView.getTag(R.id.view_holder_original_height);
        if (tag != null) {
            if (tag instanceof Integer) {
                int originHeight = ((Integer) tag).intValue();
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = originHeight;
                holder.itemView.setLayoutParams(params);
            }
            holder.itemView.setTag(R.id.view_holder_original_height, null);
        }
    }

    /**
     * Returns VIEW_TYPE_5, which is 4.
     */
    private int getMultiCardType() {
        return ArticleListAdapter.VIEW_TYPE_5;
    }

    /**
     * Matches through CellRef.equals via List.indexOf and returns -1 when the cell is absent.
     */
    public int indexOfCell(CellRef cellRef) {
        if (items == null) {
            return -1;
        }
        return items.indexOf(cellRef);
    }

    /**
     * Counts every registered header, enabled or not.
     */
    public int getHeaderCount() {
        return headerInfos.size();
    }

    /**
     * An item type from the resolver that equals one of these values would be built by the header
     * factory instead of the item factories.
     */
    private boolean isSpecialViewType(int viewType) {
        return viewType == 101 || viewType == 103 || viewType == 104 || viewType == 106;
    }

    public void onAttach() {

    }

    public void onShow2() {

    }

    public void onLeave() {

    }

    public void onStopView() {

    }

    public void onResumeView() {

    }

    /**
     * ------------------------- Inner Class -------------------------
     */
    public static class IllegalFeedDataException extends RuntimeException {
        IllegalFeedDataException(Throwable e) {
            super(e);
        }
    }
}

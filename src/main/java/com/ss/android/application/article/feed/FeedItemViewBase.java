/*
 * Base for one feed cell. The constructor copies spacing from the adapter's config and inflates a
 * placeholder layout while the adapter is busy, or the real layout otherwise. It then binds the
 * root views and wraps them in a FeedItemViewHolder, which forwards open, close and action calls
 * back to this object. bindArticle stores the cell ref, records whether the category key repeated,
 * then calls updateDividerVisibility, which subclasses extend into their full bind. The
 * large-image, PGC and delete views stay empty until their inflate methods run.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.cell.ArticleCellViews;
import com.ss.android.application.article.feed.cell.CellState;
import com.ss.android.application.article.feed.cell.IconCellViews;
import com.ss.android.application.article.feed.cell.SingleViewHolder;
import com.ss.android.application.article.feed.cell.ThumbnailViews;
import com.ss.android.application.article.feed.view.FeedInfoLayoutViewVenus;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.framework.impression.CommentImpressionUtils;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.event.NamedEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.utils.app.TimeFormatter;

/**
 * feed中列表单元的抽象基类
 *
 */
public abstract class FeedItemViewBase implements ActionListener, VisibilityListener {
    protected Context mContext;

    /**
     * Feed callback used by subclasses for clicks and statistics; reportStayEvent copes with it
     * being null.
     */
    public final ArticleItemActionCallback mFeedListener;

    public CellRef mArticle;

    public RecyclerView.ViewHolder mViewHolder;

    /**
     * Index passed at construction; subclasses use it to compute the display style, and
     * onPositionChanged here doesn't update it.
     */
    public int mPosition;

    public ImpressionHolder mImpressionManager = new ImpressionHolder();

    // 各种格式base View的缓存类
    /**
     * 最外层容器，横线
     * 标题
     */
    public ThumbnailViews mRootViews = new ThumbnailViews();

    public SingleViewHolder mFooterViews = new SingleViewHolder();

    /**
     * 大图样式
     * 视频
     */
    public ArticleCellViews mLargeImageViews = new ArticleCellViews();

    /**
     * PGC投稿
     */
    public IconCellViews mPgcViews = new IconCellViews();

    public AppData mAppCore;

    public TimeFormatter mAppBackground;

    public Rect mTouchRect = new Rect();

    // 选中状态
    public boolean mSelected;

    public FeedInfoLayoutViewVenus mInfoLayout;

    /**
     * True when the current cell ref's key equals the key from the previous bind; see bindArticle.
     */
    protected boolean mIsSameCategory;

    private String mLastCategory;

    /**
     * Copied from the adapter's cell configuration in the constructor and fixed afterwards.
     */
    protected final int mSpacingLeft;
    protected final int mSpacingRight;
    protected final int mSpacingTop;
    protected final int mSpacingBottom;

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * getPlaceholderLayoutId and getLayoutResId are called from here, before subclass fields are
     * initialized, so their implementations must not rely on instance fields.
     */
    public FeedItemViewBase(ViewGroup parent, ArticleListAdapter viewWrapper, Context context, ArticleItemActionCallback callback, int index) {

        this.mContext = context;
        this.mFeedListener = callback;
        this.mPosition = index;
        CellState feedConfig = viewWrapper.feedConfig;
        // Falls back to the default formatter when the config provides none.
        mAppBackground = feedConfig.stateHolder == null ? TimeFormatter.DEFAULT : feedConfig.stateHolder;
        this.mSpacingLeft = feedConfig.spanCount;
        this.mSpacingRight = feedConfig.columnCount;
        this.mSpacingTop = feedConfig.endIndex;
        this.mSpacingBottom = feedConfig.startIndex;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (viewWrapper.isBusy()) {
            view = inflater.inflate(getPlaceholderLayoutId(), parent, false);
        } else {
            int itemId = getLayoutResId();
            // A preloaded view is reused only if it exists and has no parent. Taking it clears the
            // cache slot, so no other cell receives the same view.
            view = ViewPreloader.viewCache.get(itemId);
            if (view == null || view.getParent() != null) {
                view = inflater.inflate(itemId, parent, false);
            } else {
                ViewPreloader.viewCache.put(itemId, null);
            }
        }

        // 绑定基本的公共属性
        bindViews(view);

        // 创建ViewHolder
        mViewHolder = new FeedItemViewHolder(view, this);
    }

    /**
     * 占位显示
     */
    protected abstract int getPlaceholderLayoutId();

    /**
     * 加载正式布局前的view绑定
     */
    public void bindViews(final View view) {
        // Every layout used must contain the root container, since its long-click listener is
        // cleared without a null check.
        mRootViews.container = (ViewGroup) view.findViewById(R.id.root);
        mRootViews.divider = view.findViewById(R.id.contents_wrapper);
        mRootViews.topBar = view.findViewById(R.id.divider);
        mRootViews.titleView = (TextView) view.findViewById(butterknife.R.id.title);

        mRootViews.container.setOnLongClickListener(null);
    }

    /**
     * 加载删除模式的单选框
     */
    public void inflateDeleteStub() {
        // There is no null guard, so the delete stub must still be present; the method is meant to
        // run once per cell.
        final ViewStub deleteCheckLayoutStub = (ViewStub) mRootViews.container.findViewById(R.id.delete_stub);
        View root = deleteCheckLayoutStub.inflate();
        mRootViews.bottomBar = root.findViewById(R.id.delete_check_layout);
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void setAppCore(AppData appCore) {
        this.mAppCore = appCore;
    }

    /**
     * The divider shows when the cell ref isn't marked visible. Subclasses override this as their
     * full bind and call back here.
     */
    protected void updateDividerVisibility() {
        if (mRootViews.topBar != null) {
            mRootViews.topBar.setVisibility(mArticle.visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Null cell refs are ignored and the previous binding stays. List style 6 forces visible,
     * which hides the divider.
     */
    public void bindArticle(CellRef cellRef) {
        if (cellRef == null) {
            return;
        }
        this.mArticle = cellRef;
        if (mArticle.listStyle == 6) {
            mArticle.visible = true;
        }
        String lastCategory = cellRef.cellKey;
        // The key counts as the same category only when it is non-null and equals the last key. On
        // the first bind the last key is null, giving false; "a" then "a" gives true; a null key
        // gives false.
        this.mIsSameCategory = !(lastCategory == null || !lastCategory.equals(mLastCategory));
        mLastCategory = lastCategory;
        updateDividerVisibility();
    }

    /**
     * Requires a non-null article and event param helper. Parameters come from the impression
     * helper, the article's stat item and fields, log extras and hot comments, and are stored with
     * the impression holder under the group key. The unique key joins scene and stay type; for
     * example, scene "feed" and stayType 2 give "feed_2".
     */
    public void reportStayEvent(CellRef cellRef, EventParams eventParamHelper, int stayType, String scene) {
        Article article = cellRef.article;
        final String groupKey = article.buildKey();
        final StatisticEvents.ArticleParams articleParams = new StatisticEvents.ArticleParams();
        articleParams.combineEvent(mFeedListener == null ? null : mFeedListener.getImpressionHelper());
        articleParams.combineEvent(article.toStatItem());
        articleParams.combineEvent(new NamedEvent("Article Stay"));
        articleParams.combineJsonObject(cellRef.logExtra);

        articleParams.mLogPb = article.mLogPb;

        articleParams.mImprId = article.mImprId;

        articleParams.mArticleClass = article.mArticleClass;
        articleParams.mArticleSubClass = article.mArticleSubClass;
        articleParams.mMediaId = String.valueOf(article.mMediaId);
        articleParams.mEnterFrom = eventParamHelper.getParamScoped(String.class, "enter_from", 2);
        articleParams.mTopicId = EventParamsKt.joinTopicIds(article.mTopicList);
        articleParams.combineJsonObject(CommentImpressionUtils.buildHotCommentsJson(article));

        final String uniqueEventKey = scene + "_" + stayType;

        mImpressionManager.setData(1,
                groupKey, String.valueOf(article.mGroupId), "",
                "Item ID", article.mItemId,
                "Aggr Type", article.mAggrType,
                articleParams, uniqueEventKey);
    }

    @Override
    public void onOpen() {
        // Clears any touch delegate left on the divider view when the cell opens.
        if (mRootViews.divider != null) {
            this.mRootViews.divider.setTouchDelegate(null);
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onAction() {
    }

    protected abstract int getLayoutResId();

    public void onPositionChanged(int position) {
    }

    /**
     * Must follow inflateLargeImageLayout, which sets infoContainer and showDivider. With
     * showDivider set, the cover details are in a nested stub that is inflated here; otherwise
     * they are looked up in infoContainer itself. The footer check makes this run only once.
     */
    protected void inflateVideoCover() {
        if (mLargeImageViews.footer == null) {
            //底部标题、播放时间、播放icon等
            if (mLargeImageViews.showDivider) {
                final ViewStub bottomInfoStub = (ViewStub) mLargeImageViews.infoContainer.findViewById(R.id.video_cover_layout_stub);
                mLargeImageViews.footer = (ViewGroup) bottomInfoStub.inflate();
            } else {
                mLargeImageViews.footer = mLargeImageViews.infoContainer;
            }
            mLargeImageViews.titleText = (TextView) mLargeImageViews.footer.findViewById(R.id.video_cover_title);
            mLargeImageViews.bottomDivider = mLargeImageViews.footer.findViewById(R.id.video_cover_time_layout);
            mLargeImageViews.durationText = (TextView) mLargeImageViews.footer.findViewById(R.id.video_cover_time_txt);
            mLargeImageViews.durationIcon = (ImageView) mLargeImageViews.footer.findViewById(R.id.video_cover_time_icon);
            mLargeImageViews.viewCountText = (TextView) mLargeImageViews.footer.findViewById(R.id.video_view_count_txt);
            mLargeImageViews.statusIcon = (ImageView) mLargeImageViews.footer.findViewById(R.id.video_cover_play_icon);
            mLargeImageViews.moreButton = (ImageView) mLargeImageViews.footer.findViewById(R.id.feed_save_video_icon);
            mLargeImageViews.actionBar = mLargeImageViews.footer.findViewById(R.id.feed_save_video_progress);
        }
    }

    /**
     * Returns the holder's layout position, or -1 when no holder exists.
     */
    public int getAdapterPosition() {
        if (mViewHolder != null) {
            return mViewHolder.getLayoutPosition();
        } else {
            return -1;
        }
    }

    /**
     * Created in the owner's constructor. It forwards lifecycle calls to the owner and leads back
     * to it through getOwner.
     */
    public static class FeedItemViewHolder extends RecyclerView.ViewHolder implements ActionListener, VisibilityListener {
        private FeedItemViewBase mOwner;

        public FeedItemViewHolder(View itemView, FeedItemViewBase owner) {
            super(itemView);
            mOwner = owner;
        }

        public FeedItemViewBase getOwner() {
            return mOwner;
        }

        @Override
        public void onOpen() {
            mOwner.onOpen();
        }

        @Override
        public void onClose() {
            mOwner.onClose();
        }

        @Override
        public void onAction() {
            mOwner.onAction();
        }
    }

}

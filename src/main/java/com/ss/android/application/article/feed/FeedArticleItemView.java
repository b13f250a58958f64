/*
 * Base for article-style feed cells. Binding starts in the parent's bindArticle, which reaches
 * updateDividerVisibility here. That step skips the rebind when the same article object is
 * unchanged by its snapshot and not dirty; otherwise it finishes deferred parsing, picks the
 * display style and runs the onBeforeBind/onAfterBind hooks that subclasses fill in. Large-image
 * and PGC status views are inflated on demand from view stubs and then bound by helper methods.
 * Click listeners send taps on the container, cover and buttons to the feed callback, and onClose
 * does per-cell work unless a one-shot skip flag was set beforehand.
 */
package com.ss.android.application.article.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.alvabex.buzzvideo.R;
import com.ss.android.ad.model.IntHolder;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.app.mine.FontSizeChangeEvent;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.favor.FavoriteFragmentHelper;
import com.ss.android.application.article.feed.helper.ArticleSnapshot;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.view.FeedArticleStatusHelper;
import com.ss.android.application.article.history.HistoryTypeChecker;
import com.ss.android.application.article.liked.LikedFeatureFlags;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.article.view.DoubleClickListener;
import com.ss.android.config.AppConfig;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.DebugFlags;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;

/**
 * 文章样式的item抽象基类
 */
public abstract class FeedArticleItemView extends FeedItemViewBase {

    public static final Set<Integer> VIEW_TYPES = new ArraySet<>();

    public static boolean[] HANDLED_FLAGS = new boolean[4];

    static {
        // Five fixed view type values are added once, when the class loads; nothing in this class
        // removes them.
        VIEW_TYPES.add(19);
        VIEW_TYPES.add(20);
        VIEW_TYPES.add(21);
        VIEW_TYPES.add(22);
        VIEW_TYPES.add(23);
    }

    /**
     * Snapshot of the last bound article, created on the first full bind and updated on later
     * ones; isArticleChanged asks it whether the same article object has changed in place.
     */
    private ArticleSnapshot mArticleHelper;
    /**
     * Article object from the last full bind; it is compared by reference, so a different object
     * always forces a rebind.
     */
    private Article mPreviousArticle;

    /**
     * Handles single and double taps on the cell container, wired up in the constructor;
     * setClickInterval changes the delay this listener is given.
     */
    protected DoubleClickListener mClickListener = new DoubleClickListener() {

        @Override
        protected boolean onDoubleClick(View v) {
            // A double tap only reports a statistics event, adding the article's item id when a
            // cell ref is bound.
            StatEventParams.DoubleClickEvent event_param = new StatEventParams.DoubleClickEvent();
            EventParams params = new EventParams(mFeedListener.getEventParamHelper(), DoubleClickListener.class);
            if (mArticle != null) {
                EventParamUtils.addItemIdInfo(params, mArticle.article);
            }
            params.putString("double_click_result", "others");
            event_param.combineMapV3(EventParamUtils.doubleClickParams(params, null));
            EventReporter.reportEvent(event_param);
            return false;
        }

        @Override
        protected void onSingleClick(View v) {
            // Tapping the cover rebinds the cell's info area. The sound icon shows only when the
            // setting allows the icon and sound is off; for example, icon enabled and sound
            // disabled gives true. This path returns before the read-timestamp and detail dispatch
            // below.
            if (v == mLargeImageViews.coverImage) {
                if (AppConfig.hideSaveIconOnPlay) {
                    ViewUtils.setVisibilitySafely(mLargeImageViews.moreButton, View.GONE);
                }
                boolean showSoundIcon = DisplaySettings.getInstance().isVideoSoundIconShow()
                        && !DisplaySettings.getInstance().isVideoSoundEnable() ;

                mFeedListener.bindCellView(FeedArticleItemView.this, mArticle,
                        mLargeImageViews.infoContainer, mLargeImageViews.statusIcon, false, showSoundIcon);
                return;
            } else if (mLargeImageViews.infoContainer != null && v == mLargeImageViews.moreButton) {
                mFeedListener.onCellAction(mArticle);
                return;
            }
            // The read time is recorded only outside favorites edit mode and outside the user's
            // own posts, so taps there don't change it.
            if (!FavoriteFragmentHelper.isEditing(mFeedListener) && !mIsMyPost) {
                FeedViewBinder.updateReadTimestamp(mContext, mArticle);
            }
            // The entry position goes into the shared event parameters before onCellViewAction
            // runs, so it is already in place during that call.
            mFeedListener.getEventParamHelper().putString("detail_content_enter_position", "content");
            mFeedListener.onCellViewAction(mArticle, v);
        }

        @Override
        protected boolean shouldSkipDelay(View v) {
            return false;
        }

    };

    /**
     * Each of these throttled listeners drops repeat clicks within its 600 interval and forwards
     * to an overridable hook, so subclasses choose the action without re-wiring views.
     */
    public final View.OnClickListener mOnItemClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            onExtraClick(v);
        }
    };

    public final View.OnClickListener mOnMoreClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            // Sends a positioned cell event with offset 0 and no extra data.
            mFeedListener.onCellEventPositioned(mArticle, v, 0, null);
        }
    };

    protected final View.OnClickListener mOnActionClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            onOtherClick(v);
        }
    };

    public final View.OnClickListener mOnTitleClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            onContentClick(v);
        }
    };

    public final View.OnClickListener mOnStatusClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            // Display styles 6 and 25 report status taps under their own list type and return
            // early. For other styles the user's own posts open the post action dialog, which
            // needs an Activity context, and every other cell reports under the video list type.
            switch (mDisplayStyle) {
                case 6: {
                    mFeedListener.onCellStatEvent(mArticle, v, StatEventParams.ViewTypeRegistry.GIF_LIST);
                    return;
                }
                case 25: {
                    mFeedListener.onCellStatEvent(mArticle, v, StatEventParams.ViewTypeRegistry.HOMEPAGE_LIST);
                    return;
                }
            }
            if (mIsMyPost) {
                if (v.getContext() instanceof Activity) {
                    new MyPostActionDialog((Activity)v.getContext()).showFor(mArticle);
                }
            } else {
                mFeedListener.onCellStatEvent(mArticle, v, StatEventParams.ViewTypeRegistry.VIDEO_LIST);
            }
        }
    };

    public void setClickInterval(boolean isSpecialMode) {
        if (mClickListener != null) {
            // Special mode sets the double-click delay to 10 instead of the default 600.
            mClickListener.setDelayTime(isSpecialMode ? 10 : 600);
        }
    }

    /**
     * Here selection means "this is the user's own post". super isn't called, so the parent's
     * mSelected stays unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        //my post 为true
        mIsMyPost = selected;
    }
    protected final View.OnClickListener mOnBottomClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            onSecondaryClick(v);
        }
    };

    protected int mViewType;

    /**
     * Set through setSelected. It sends status taps to the post dialog and stops single taps from
     * updating the read timestamp.
     */
    public boolean mIsMyPost;
    /**
     * True when the bound article is a local or H5 video; onClose then notifies the feed callback
     * unless resume was skipped.
     */
    protected boolean mIsPgc;
    /**
     * Taken from mArticle on each full bind; bind helpers such as bindAuthorName and
     * bindActionCount read it without a null check.
     */
    public Article mCellArticle;

    /** Scratch flags that the old image policy (ArticleStyleHelper.resolveImagePolicy) fills. */
    public static final boolean[] sImageFlags = new boolean[4];
    /**
     * Either the cell ref's preset position when it isn't -1, or a style computed from position
     * and spacing at bind time. It decides how status clicks are routed.
     */
    public int mDisplayStyle;

    /**
     * One-shot flags read by the next onClose. Each one suppresses one step of that call and then
     * resets itself.
     */
    private boolean mSkipResumeAction = false;
    private boolean mSkipPauseAction = false;

    /**
     * 跳过resume
     */
    public void markSkipResume() {
        mSkipResumeAction = true;
    }

    /**
     * 跳过pause
     */
    public void markSkipPause() {
        mSkipPauseAction = true;
    }

    /**
     * Subclass field initializers run after the parent constructor returns, so mClickListener
     * exists by this point, and mRootViews.container was filled by the parent's bindViews. The
     * same listener receives both clicks and touches on the container.
     */
    public FeedArticleItemView(ViewGroup parent, ArticleListAdapter viewWrapper, Context context, ArticleItemActionCallback callback, int index) {
        super(parent, viewWrapper, context, callback, index);
        mRootViews.container.setOnClickListener(mClickListener);
        mClickListener.attachTouchListener(mRootViews.container);
    }

    /**
     * Full bind for article cells, reached from bindArticle. It rebinds only when isArticleChanged
     * says so or the cell is dirty; for example, the same object with an unchanged snapshot and
     * dirty false returns here. The snapshot, the previous-article reference and the dirty flag
     * are updated only at the end, after the hooks have run.
     */
    @Override
    protected void updateDividerVisibility() {
        mCellArticle = mArticle.article;
        if (mCellArticle == null) {
            return;
        }

        // 内容未变且没有标记为dirty时不需要重新绑定
        if (!isArticleChanged(mPreviousArticle, mCellArticle) && !mArticle.dirty) {
            return;
        }

        // Deferred parsing must finish before the delayed-info merge and style resolution read the
        // article.
        if (mArticle.pendingParse) {
            mArticle.resolve();
        }

        if (mCellArticle.isDelayResolve && mCellArticle.articleDelayInfo != null) {
            //进行解析延迟解析后需要继续填充的part
            mCellArticle.articleDelayInfo.bindArticle(mCellArticle);
            // Clearing both fields makes the delayed data apply only once per article.
            mCellArticle.isDelayResolve = false;
            mCellArticle.articleDelayInfo = null;
        }

        if (mArticle.position != -1) {
            mDisplayStyle = mArticle.position;
        } else {
            mDisplayStyle = ArticleStyleHelper.resolveDisplayStyle(mPosition, mArticle, mSpacingTop, mSpacingBottom);
        }
        mIsPgc = mCellArticle.isLocalOrH5Video();
        // The hooks run after the style and PGC flag are set, so they can read both, and before
        // the parent's divider update.
        onBeforeBind();
        onAfterBind();

        super.updateDividerVisibility();
        if (mArticleHelper == null) {
            mArticleHelper = new ArticleSnapshot(mCellArticle);
        } else {
            mArticleHelper.update(mCellArticle);
        }
        mPreviousArticle = mCellArticle;
        mArticle.dirty = false;
    }

    /**
     * A different object always counts as changed. The same object is checked against the
     * snapshot, and with no snapshot it counts as unchanged. On the first bind mPreviousArticle is
     * null, so any non-null article is a change.
     */
    protected boolean isArticleChanged(Article pre, Article next) {
        if (pre != next) {
            return true;
        }
        return mArticleHelper != null ? mArticleHelper.isChanged(next) : false;
    }

    /**
     * Inflates the large-image area once, guarded by infoContainer. If the id still resolves to a
     * ViewStub, the stub is inflated and showDivider is set, which later makes inflateVideoCover
     * inflate its own nested stub. Otherwise the found view is used directly as the container.
     */
    protected void inflateLargeImageLayout() {
        if (mLargeImageViews.infoContainer == null) {
            //设置大图样式
            View stub = mRootViews.container.findViewById(R.id.large_image_layout_stub);
            if (stub instanceof ViewStub) {
                mLargeImageViews.showDivider = true;
                mLargeImageViews.infoContainer = (ViewGroup) ((ViewStub) stub).inflate();
            } else {
                mLargeImageViews.infoContainer = (ViewGroup) stub;
            }
            ViewUtils.setVisibilitySafely(mLargeImageViews.infoContainer, View.VISIBLE);
            mLargeImageViews.coverImage = (SSImageView) mLargeImageViews.infoContainer.findViewById(R.id.large_image);
            mLargeImageViews.titleText = (TextView) mLargeImageViews.infoContainer.findViewById(R.id.video_cover_title);
            mLargeImageViews.bottomDivider = mLargeImageViews.infoContainer.findViewById(R.id.video_cover_time_layout);
            mLargeImageViews.durationText = (TextView) mLargeImageViews.infoContainer.findViewById(R.id.video_cover_time_txt);
            mLargeImageViews.durationIcon = (ImageView) mLargeImageViews.infoContainer.findViewById(R.id.video_cover_time_icon);
            mLargeImageViews.viewCountText = (TextView) mLargeImageViews.infoContainer.findViewById(R.id.video_view_count_txt);
            mLargeImageViews.statusIcon = (ImageView) mLargeImageViews.infoContainer.findViewById(R.id.video_cover_play_icon);
            mLargeImageViews.moreButton = (ImageView) mLargeImageViews.infoContainer.findViewById(R.id.feed_save_video_icon);
            mLargeImageViews.actionBar = mLargeImageViews.infoContainer.findViewById(R.id.feed_save_video_progress);
            mLargeImageViews.sourceText = (TextView) mLargeImageViews.infoContainer.findViewById(R.id.large_image_gallery_count_txt);
            mLargeImageViews.extraContainer = (ViewGroup) mLargeImageViews.infoContainer.findViewById(R.id.fragment_container);
        }
    }

    protected void inflatePgcStatusLayout() {
        if (mPgcViews.container == null) {
            // The found view is cast straight to ViewStub, so the stub must still be in the layout
            // on the first call.
            ViewStub statusStub = (ViewStub) mRootViews.container.findViewById(R.id.feed_info_pgc_process_layout_stub);
            mPgcViews.container = statusStub.inflate();
            mPgcViews.label = (TextView) mPgcViews.container.findViewById(R.id.pgc_status_tip);
            mPgcViews.badge = mPgcViews.container.findViewById(R.id.pgc_more_action);
            mPgcViews.iconView = (IconFontImageView) mPgcViews.container.findViewById(R.id.pgc_reject_icon);
        }
    }

    /**
     * Reads the views filled by inflatePgcStatusLayout, so that method must run first; each call
     * builds a new status helper.
     */
    public void bindPgcStatusView() {

        FeedArticleStatusHelper helper = new FeedArticleStatusHelper(mArticle, mPgcViews.label, mPgcViews.badge, mPgcViews.iconView);
        helper.updateStatus();
        helper.bindClicks();
    }
    /**
     * @param visible 是否可见
     */
    protected void dispatchVideoVisible(boolean visible) {
        if (mLargeImageViews != null) {
            mLargeImageViews.setVisible(visible);
        }
    }

    protected void loadLargeImage(int imageWidth, int imageHeight) {
        // Nothing is loaded or preloaded once the context is no longer usable.
        if (IntentHelper.isContextInvalid((Object) mContext)) {
            return;
        }
        ImageInfo largeImage = FeedViewBinder.getImageInfo(mLargeImageViews.coverImage);

        if (largeImage != null) {
            if (mLargeImageViews.titleText != null) {
                // The title gets the gradient background only when there is an image to draw under
                // it.
                mLargeImageViews.titleText.setBackgroundResource(R.drawable.black_desc_gradient);
            }
            GlideImageLoader2.loadImage(mContext, ImageSource.fromImageInfo(largeImage), mLargeImageViews.coverImage, R.color.C4_test, null, imageWidth, imageHeight, false);
            // The cover's image-info tag is cleared after a load starts; video preloading below
            // runs whether or not image info was found.
            mLargeImageViews.coverImage.setTag(R.id.tag_image_info, null);
        }
        VideoPreloader.preloadArticle(mContext, mCellArticle);
    }

    private void releasePreRollAd() {
        // After recycling, the pre-roll ad is dropped from the article only once it was played
        // (or failed), so an unplayed ad stays attached for reuse.
        if (mCellArticle != null && mCellArticle.mStreamPreRollAd != null && mCellArticle.mStreamPreRollAd instanceof PreloadAdItem) {
            PreloadAdItem preloadAdItem = (PreloadAdItem) mCellArticle.mStreamPreRollAd;
            preloadAdItem.recycle();
            preloadAdItem.notifyVideoState(new IntHolder(3));
            if (preloadAdItem.isPreloaded()) {
                mCellArticle.mStreamPreRollAd = null;
            }
        }
    }

    protected void bindAuthorName(TextView authorNameView) {
        // mCellArticle must already be bound; an empty author name hides the view.
        if (authorNameView == null || StringUtils.isEmpty(mCellArticle.mAuthorName)) {
            ViewUtils.setVisibilitySafely(authorNameView, View.GONE);
        } else {
            ViewUtils.setVisibilitySafely(authorNameView, View.VISIBLE);
            authorNameView.setText(mCellArticle.mAuthorName);
        }
    }

    public void setCompactMode(boolean compact) {}

    /**
     * 不为置顶stream直接消失，为置顶stream就显示icon和字母.
     *
     * @param view 显示图标和字母的view
     * @param text icon
     */
    public void bindTextOrHide(TextView view, final String text) {
        // Only pinned cells can show this label, and only with non-empty text; the text is set
        // even when the view ends up hidden.
        if (view == null) {
            return;
        }
        // 只有PIN STREAM才显示icon
        if (!mArticle.isPinned()) {
            ViewUtils.setVisibilitySafely(view, View.GONE);
            return;
        }
        int status = View.VISIBLE;
        if (TextUtils.isEmpty(text)) {
            status = View.GONE;
        }
        status = (status != View.GONE && TextUtils.isEmpty(text)) ? View.GONE : status;
        view.setVisibility(status);
        view.setText(text);
    }

    protected void onSecondaryClick(View v) {

    }

    protected void onContentClick(View v) {
    }

    protected void onOtherClick(View v) {
    }

    protected void onExtraClick(View v) {
    }

    /**
     * Shorthand that always shows zero counts.
     */
    protected void bindActionCount(DetailActionItemView view, long count) {
        bindActionCount(view, count, true);
    }

    /**
     * Visibility depends only on the toolbar style, where 0 shows the view, and not on the count;
     * alwaysDisplay becomes the view's show-zero setting.
     */
    protected void bindActionCount(DetailActionItemView view, long count, boolean alwaysDisplay) {
        if (view == null) {
            return;
        }
        // This reads mCellArticle, so the article must already be bound.
        ViewUtils.setVisibilitySafely(view, mCellArticle.mToolbarStyle == 0 ? View.VISIBLE : View.GONE);
        String text = ArticleUtils.formatCount(count);
        view.setShowZero(alwaysDisplay);
        view.setText(text);
    }

    public void onBeforeBind() {

    }

    protected void onAfterBind() {

    }

    public void onAccountChanged(FontSizeChangeEvent flags) {

    }

    public void bindFooterInfo(TextView view) {
        // The title is bound even when mArticle is null; the debug binding is applied only when a
        // cell ref is present.
        FeedViewBinder.bindTitle(this, view, mArticle);
        if (mArticle != null) {
            DebugFlags.bindArticleView(view, mArticle.article);
        }
    }

    /**
     * Clears the divider's touch delegate in the parent, then drops this cell's EventBus
     * registration if it has one.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each skip flag suppresses its step for exactly one close. For example, markSkipResume()
     * followed by two closes on a PGC cell: the first close skips onArticleAction and resets the
     * flag, the second calls it. The pause flag governs the pre-roll ad release in the same way.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (mSkipResumeAction) {
            mSkipResumeAction = false;
        } else {
            if (mIsPgc) {
                mFeedListener.onArticleAction(mCellArticle);
            }
        }

        if (mSkipPauseAction) {
            mSkipPauseAction = false;
        } else {
            releasePreRollAd();
        }
    }

    public int getDisplayType() {
        return mDisplayStyle;
    }

    /**
     * Unregisters from EventBus when registered, like onOpen, but doesn't call super.
     */
    @Override
    public void onAction() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onSpecialMode(boolean isSpecialMode) {
    }

    public boolean shouldShowItem(CellRef cellRef) {
        return false;
    }

    /**
     * The deleted hint appears only in favorite, history or liked-enabled contexts, and only when
     * the bound article is marked dropped; without a feed callback it is always hidden. The
     * message includes a character built from a fixed code point.
     */
    public void bindDeletedHint(TextView view) {
        boolean isFavorite = false;
        if (mFeedListener != null) {
            isFavorite = FavoriteFragmentHelper.isFavorite(mFeedListener) || HistoryTypeChecker.isHistoryFragment(mFeedListener)
                    || LikedFeatureFlags.isFavoriteEnabled(mFeedListener);
        }
        if (isFavorite && mArticle.article != null && mArticle.article.mDropped) {
            ViewUtils.setVisibilitySafely(view, View.VISIBLE);
            view.setText(mContext.getString(R.string.deleted_favor_item, new String(Character.toChars(128584))));
        } else {
            ViewUtils.setVisibilitySafely(view, View.GONE);
        }
    }

}

/*
 * Binds a feed cell with its title above a single large thumbnail, plus either a post-status panel
 * or an action and info bar. After binding, it works out the image size from the article and
 * compares it with the screen height left after the status bar, the title bar and the bottom tab.
 * Very tall images are shown cut to a fixed share of that height, scaled by a matrix once Glide
 * reports the loaded width, with an expand button. Expanding marks the article's large image as
 * expanded, so later binds show it at full height, and reports a full-post click event.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.view.FeedActionInfoLayoutView;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.util.ViewUtils;

public class ThumbnailsTitleAboveCell extends FeedArticleItemView {
    /**
     * Found by id in the root container the first time ensureInfoLayout runs. It is GONE in the
     * post mode and bound with the article and listener otherwise.
     */
    private FeedActionInfoLayoutView cellInfoLayout;
    private TextView titleAboveView;
    /**
     * Its tag holds {width, height}, the full image size, which the expand listener reads back.
     */
    private TextView expandButton;
    /**
     * Its visibility follows dispatchVideoVisible. It is tagged with the same generated id that
     * extraContainer gets as its view id.
     */
    protected ViewGroup thumbnailLayout;

    public ThumbnailsTitleAboveCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback itemActionHelper, int viewType) {
        super(parent, adapter, context, itemActionHelper, viewType);
        FeedViewBinder.applyFontStyle(mRootViews.titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
    }

    @Override
    public void onBeforeBind() {
        if (titleAboveView == null) {
            titleAboveView = mRootViews.container.findViewById(R.id.title_thumb_above);
        }
        ViewUtils.setVisibilitySafely(mRootViews.titleView, View.VISIBLE);
        ensureInfoLayout();
        // The stub must be inflated before its container is shown. In the feed branch the action
        // row is bound before the feed data.
        if (mIsMyPost) {
            inflatePgcStatusLayout();
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
            ViewUtils.setVisibilitySafely(cellInfoLayout, View.GONE);
            bindPgcStatusView();
        } else {
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.GONE);
            ViewUtils.setVisibilitySafely(cellInfoLayout, View.VISIBLE);

            cellInfoLayout.bindAction("thumbnail_action", this, false);
            cellInfoLayout.bindFeed(this, mArticle, mFeedListener);
        }
        bindFooterInfo(titleAboveView);
    }

    private void ensureInfoLayout() {
        if (cellInfoLayout == null) {
            cellInfoLayout = mRootViews.container.findViewById(R.id.cell_info_stub);
        }
    }

    /**
     * This cell always passes false as the third argument.
     */
    @Override
    protected void bindActionCount(DetailActionItemView actionView, long count) {
        bindActionCount(actionView, count, false);
    }

    @Override
    protected void onAfterBind() {
        findThumbnailViews();
        ViewUtils.setVisibilitySafely(thumbnailLayout, View.VISIBLE);

        expandButton.setOnClickListener(expandClickListener);
        thumbnailLayout.setClickable(false);
        // A new id is generated on every bind and stored in both places.
        int id = ViewUtils.generateViewId();
        thumbnailLayout.setTag(id);
        mLargeImageViews.extraContainer.setId(id);

        //计算图片实际宽度、高度
        int width = mSpacingTop - mViewType * 2;
        // For example, with mSpacingTop 1080 and mViewType 48 the width is 1080 - 96 = 984.
        // ArticleStyleHelper then computes the height from the article, that width and
        // mSpacingBottom.
        int height = ArticleStyleHelper.computeImageHeight(mCellArticle, width, mSpacingBottom);

        mLargeImageViews.coverImage.setImageDrawable(null);
        // The large image info is stored on the cover before loadThumbnail asks FeedViewBinder for
        // the cover's image info.
        mLargeImageViews.coverImage.setTag(R.id.tag_image_info, mCellArticle.mLargeImage);

        expandButton.setTag(R.id.large_image_expand, new Integer[]{width, height});

        //StatusBar + TitleBar + BottomTab
        float decorMargins = 0;
        // With decorMargins at 0 this is the status bar plus the title bar plus the bottom tab.
        // For example, 72 + 144 + 150 = 366 on a 2340 px screen leaves 1974.
        int destHeight = (int) (ViewUtils.getStatusBarHeight(mContext) + mContext.getResources().getDimension(R.dimen.title_bar_height) + decorMargins);
        destHeight += (int) (mContext.getResources().getDimension(R.dimen.bottom_tab_height) + decorMargins);
        int currentHeight = ViewUtils.getScreenHeight(mContext) - destHeight;

        //适应屏幕尺寸的最大高度(currentHeight * 6 / 7), 如果高度过高,则不显示,需要展开
        int displayHeight;
        // With 1974 left, only an image taller than 2566.2 px that has not been expanded is cut,
        // to 1974 * 6 / 7 = 1692 px. The matrix scale type lets scaleLargeImage control how the
        // image is drawn, starting from the top-left, since only a scale is set.
        if (height > currentHeight * 1.3f && !mCellArticle.mLargeImage.mIsExpanded) {
            displayHeight = currentHeight * 6 / 7;

            expandButton.setVisibility(View.VISIBLE);
            expandButton.setClickable(true);

            mLargeImageViews.coverImage.setScaleType(ImageView.ScaleType.MATRIX);
            ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, displayHeight);
        } else {
            expandButton.setVisibility(View.INVISIBLE);
            expandButton.setClickable(false);

            // Images that fit, or that were expanded, are shown at their full computed height with
            // centre cropping, and the button is hidden.
            mLargeImageViews.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, height);
            displayHeight = height;
        }

        mLargeImageViews.coverImage.setTag(R.id.large_image_expand, displayHeight);

        loadThumbnail(width, height);
    }

    /**
     * The callback scales the image by view width over the loaded width, and a failed load is
     * ignored.
     */
    private void loadThumbnail(final int widthInDp, final int heightInDp) {
        ImageInfo imageInfo = FeedViewBinder.getImageInfo(mLargeImageViews.coverImage);

        GlideImageLoader2.load(mContext, ImageSource.fromImageInfo(imageInfo), mLargeImageViews.coverImage, R.color.C4_test, new GlideImageLoader2.ImageLoadCallback() {
            @Override
            public void onLoaded(int width, int height) {
                ThumbnailsTitleAboveCell.this.scaleLargeImage(width, widthInDp, heightInDp);
            }

            @Override
            public void onFailed() {

            }
        }, widthInDp, heightInDp, false);
    }

    /**
     * Runs the lookups only once, the first time thumbnailLayout is null.
     */
    protected void findThumbnailViews() {
        if (thumbnailLayout == null) {
            thumbnailLayout = mRootViews.container.findViewById(R.id.large_thumbnail_layout);
            mLargeImageViews.coverImage = thumbnailLayout.findViewById(R.id.large_image);
            expandButton = thumbnailLayout.findViewById(R.id.large_image_expand);
            mLargeImageViews.extraContainer = thumbnailLayout.findViewById(R.id.fragment_container);
        }
    }
    @Override
    protected void dispatchVideoVisible(boolean isVisible) {
        // INVISIBLE, not GONE, keeps the thumbnail's space while it is hidden.
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        ViewUtils.setVisibilitySafely(thumbnailLayout, visibility);
    }

    /**
     * For example, a view width of 984 and a loaded width of 492 give a uniform scale of 2.0.
     * ImageView uses a matrix set this way only under the MATRIX scale type, so this has no
     * visible effect on images that are centre-cropped.
     */
    private void scaleLargeImage(int originImageWidth, int viewWidth, int viewHeight) {
        float scale = viewWidth * 1f / originImageWidth;
        if (mLargeImageViews.coverImage != null) {
            Matrix imageMatrix = mLargeImageViews.coverImage.getImageMatrix();
            imageMatrix.setScale(scale, scale);
            mLargeImageViews.coverImage.setImageMatrix(imageMatrix);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_thumbnails_title_above_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }

    /**
     * Clicks are throttled to one per 600 ms. Setting mIsExpanded makes later binds skip the cut
     * branch. The cover grows to the stored full height, although its scale type stays MATRIX
     * until the next bind.
     */
    private final View.OnClickListener expandClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            if (v == expandButton) {
                mCellArticle.mLargeImage.mIsExpanded = true;
                Integer[] sizes = (Integer[]) expandButton.getTag(R.id.large_image_expand);

                ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, sizes[1]);

                expandButton.setVisibility(View.INVISIBLE);
                expandButton.setClickable(false);

                AppEvents.ViewFullPostClick event = new AppEvents.ViewFullPostClick();
                event.combineEvent(mCellArticle.toStatItem(), mFeedListener.getImpressionHelper());
                EventReporter.reportEvent(event);
            }
        }
    };
}

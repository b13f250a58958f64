/*
 * Binds a feed cell with a title, an info bar and a row of up to three images, plus a gallery
 * label when the article carries a gallery mark. onBeforeBind finds and binds the info bar.
 * onAfterBind finds the image row, then binds the gallery label and the images, and hides the row
 * when the article has no image list. The first slot prefers the article's large image, and the
 * other two slots take list entries 1 and 2 when they exist.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class TripleImageCell extends FeedArticleItemView {

    /**
     * Hidden when the article has no image list; loadImages also skips loading whenever it is not
     * VISIBLE.
     */
    public View tripleLayout;

    /**
     * After findViews this refers to the same array as tripleImages.
     */
    public SSImageView[] imageViews;
    private SSImageView[] tripleImages = new SSImageView[3];

    private SSTextView galleryInfoText;
    private View galleryInfoLayout;

    public TripleImageCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback itemActionHelper, int viewType) {
        super(parent, adapter, context, itemActionHelper, viewType);
        mRootViews.savedRoot = mRootViews.container;
        mViewType = context.getResources().getDimensionPixelSize(R.dimen.venus_cell_horizon_padding);

        FeedViewBinder.applyFontStyle(mRootViews.titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
    }

    /**
     * findInfoLayout must run before bindFeed, which here runs on every bind and not only in a
     * feed mode.
     */
    @Override
    public void onBeforeBind() {
        findInfoLayout();
        bindFooterInfo(mRootViews.titleView);
        mInfoLayout.bindFeed(this);
    }

    protected void findInfoLayout() {
        if (mInfoLayout == null) {
            mInfoLayout = mRootViews.container.findViewById(R.id.triple_image_info_layout);
        }
    }

    private void bindGalleryInfo() {
        // A gallery with an empty mark is treated like a non-gallery: the label is hidden and its
        // text cleared.
        if (mCellArticle.isGalleryDetail() && !StringUtils.isEmpty(mArticle.galleryMark)) {
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.VISIBLE);
            galleryInfoText.setText(mArticle.galleryMark);
        } else {
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.GONE);
            galleryInfoText.setText("");
        }
    }

    /**
     * findViews runs first on every bind, because bindGalleryInfo and bindImages use the views it
     * finds.
     */
    @Override
    protected void onAfterBind() {
        findViews();
        bindGalleryInfo();
        if (mCellArticle.mImageInfoList != null && !mCellArticle.mImageInfoList.isEmpty()) {
            ViewUtils.setVisibilitySafely(tripleLayout, View.VISIBLE);
            bindImages(imageViews);
        } else {
            ViewUtils.setVisibilitySafely(tripleLayout, View.GONE);
        }
    }

    /**
     * Unlike the other cells, the lookups are not cached and repeat on each bind.
     */
    private void findViews() {
        tripleLayout = mRootViews.container.findViewById(R.id.triple_image_layout);

        imageViews = tripleImages;
        tripleImages[0] = tripleLayout.findViewById(R.id.item_image_0);
        tripleImages[1] = tripleLayout.findViewById(R.id.item_image_1);
        tripleImages[2] = tripleLayout.findViewById(R.id.item_image_2);

        galleryInfoLayout = mRootViews.container.findViewById(R.id.gallery_info_layout);
        galleryInfoText = mRootViews.container.findViewById(R.id.gallery_info);
    }

    /**
     * For example, with mLargeImage set and a list of two entries, the slots get mLargeImage,
     * entry 1 and null, so entry 0 is skipped. Without mLargeImage, a list of one entry gives
     * entry 0, null and null. Missing slots are bound with null.
     */
    private void bindImages(ImageView[] imageViews) {
        int length = mCellArticle.mImageInfoList.size();
        ImageInfo mainInfo = mCellArticle.mLargeImage == null
                ? mCellArticle.mImageInfoList.get(0)
                : mCellArticle.mLargeImage;

        ImageInfo subInfo1 = mainInfo != null && length > 1 ? mCellArticle.mImageInfoList.get(1) : null;
        ImageInfo subInfo2 = subInfo1 != null && length > 2 ? mCellArticle.mImageInfoList.get(2) : null;

        if (imageViews != null) {
            FeedViewBinder.bindImage(imageViews[0], mainInfo);
            FeedViewBinder.bindImage(imageViews[1], subInfo1);
            FeedViewBinder.bindImage(imageViews[2], subInfo2);

            loadImages(tripleLayout, this.imageViews);
        }
    }

    /**
     * Skips all loading when the row is missing or not VISIBLE. Each slot with image info is
     * loaded with the colour placeholder, and then its info tag is cleared.
     */
    private void loadImages(final View root, final SSImageView[] images) {
        if (root == null || root.getVisibility() != View.VISIBLE || images == null) {
            return;
        }

        for (final SSImageView imageView : images) {
            ImageInfo info = FeedViewBinder.getImageInfo(imageView);
            if (info != null) {
                GlideImageLoader2.load(mContext, info, imageView, R.color.C4_test);
                imageView.setTag(R.id.tag_image_info, null);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_article_triple_image_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }
}

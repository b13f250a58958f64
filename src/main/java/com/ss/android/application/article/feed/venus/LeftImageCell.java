/*
 * Binds a feed cell with a thumbnail on the left, a title and an info row. onBeforeBind looks up
 * the views once and binds the title and the info layout. onAfterBind sets the video badge, picks
 * an image and loads it into the thumbnail.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.playicon.PlayIconBinder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.view.FeedInfoLeftImageLayoutVenus;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * A cell that shows its image on the left.
 */
public class LeftImageCell extends FeedArticleItemView {

    /**
     * The first bindViews call sets this flag, so the lookups run once per cell.
     */
    private boolean viewsBound = false;
    public TextView leftTitle;
    public SSImageView leftPicView;
    public View leftVideoTimeLayout;
    public TextView leftVideoTimeText;
    public ImageView centerCoverIcon;
    public FeedInfoLeftImageLayoutVenus leftImageInfoLayout;

    public LeftImageCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback actionCallback, int cellType) {
        super(parent, adapter, context, actionCallback, cellType);
        mViewType = context.getResources().getDimensionPixelSize(R.dimen.venus_cell_horizon_padding);
    }

    @Override
    public void onBeforeBind() {
        bindViews();
        // The info layout is made visible just before the check, so it is bound whenever it was
        // found.
        ViewUtils.setVisibilitySafely(leftImageInfoLayout, View.VISIBLE);
        // Footer info is bound against leftTitle rather than the root title view, and this step is
        // skipped when leftTitle was not found.
        if (leftTitle != null) {
            bindFooterInfo(leftTitle);
        }
        if (leftImageInfoLayout != null && leftImageInfoLayout.getVisibility() == View.VISIBLE) {
            leftImageInfoLayout.bind(this);
        }
    }

    @Override
    protected void onAfterBind() {
        bindVideoBadge();
        // The middle image is preferred. When it is null, the first entry of mImageInfoList is
        // used; when that list is also null or empty, no image is bound.
        ImageInfo imgInfo = mCellArticle.mMiddleImage;
        if (imgInfo == null && mCellArticle.mImageInfoList != null && !mCellArticle.mImageInfoList.isEmpty()) {
            imgInfo = mCellArticle.mImageInfoList.get(0);
        }
        if (imgInfo != null) {
            FeedViewBinder.bindImage(leftPicView, imgInfo);
        }
        // loadCoverImage reads back the ImageInfo that FeedViewBinder holds for leftPicView and
        // loads it with Glide using the default placeholder. It then clears the tag_image_info
        // tag, so the same info is not loaded again.
        loadCoverImage();
    }


    private void bindVideoBadge() {
        // A live video hides the duration and shows play icon 7. A local or H5 video shows icon 6,
        // plus a duration when that duration is above zero. Anything else hides both. mVideo must
        // be non-null here.
        if (mCellArticle.mVideo.isLive) {
            ViewUtils.setVisibilitySafely(leftVideoTimeLayout, View.GONE);
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.VISIBLE);
            PlayIconBinder.setIcon(centerCoverIcon, 7);
        } else if (mCellArticle.isLocalOrH5Video()) {
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.VISIBLE);
            PlayIconBinder.setIcon(centerCoverIcon, 6);
            if (mCellArticle.mVideo.duration > 0.0) {
                ViewUtils.setVisibilitySafely(leftVideoTimeLayout, View.VISIBLE);
                // The duration in seconds is formatted by formatDurationSeconds. A zero or
                // negative duration hides the row and clears the text, so a recycled cell keeps no
                // old value.
                leftVideoTimeText.setText(FeedViewBinder.formatDurationSeconds(mCellArticle.mVideo.duration));
            } else {
                ViewUtils.setVisibilitySafely(leftVideoTimeLayout, View.GONE);
                leftVideoTimeText.setText("");
            }
        } else {
            ViewUtils.setVisibilitySafely(leftVideoTimeLayout, View.GONE);
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.GONE);
        }
    }

    private void bindViews() {
        if (!viewsBound) {
            viewsBound = true;

            leftTitle = (TextView) mRootViews.container.findViewById(R.id.left_title);
            leftPicView = (SSImageView) mRootViews.container.findViewById(R.id.left_pic);
            leftVideoTimeLayout = mRootViews.container.findViewById(R.id.left_video_time_layout);
            leftVideoTimeText = (TextView) mRootViews.container.findViewById(R.id.left_video_time_txt);
            centerCoverIcon = (ImageView) mRootViews.container.findViewById(R.id.center_cover_icon);

            leftImageInfoLayout = (FeedInfoLeftImageLayoutVenus) mRootViews.container.findViewById(R.id.left_image_info_layout);
        }
    }

    private void loadCoverImage() {
        ImageInfo imageInfo = FeedViewBinder.getImageInfo(leftPicView);

        if (imageInfo != null) {
            GlideImageLoader2.loadImage(mContext, imageInfo, leftPicView, R.drawable.venus_default_simple_image_placeholder);
            leftPicView.setTag(R.id.tag_image_info, null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_article_left_image_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }
}

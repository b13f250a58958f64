/*
 * Binds a feed cell that shows a large GIF cover with an action bar. onBeforeBind runs first: it
 * shows the title, binds footer info, looks up the action layout once, and then shows either the
 * post-status panel for the user's own post or the action bar. onAfterBind inflates the
 * large-image views, sets whether the cover takes clicks, sizes the cover and starts the image
 * load. shouldShowItem uses the action layout that onBeforeBind found.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.view.FeedActionInfoLayoutView;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.util.ViewUtils;

import android.text.TextUtils;
import android.view.View;

/**
 * A cell that displays a large GIF.
 */
public class GifLargeImageCell extends FeedArticleItemView {

    /**
     * This is the same view object as gifActionView, cast to FeedActionInfoLayoutView. Both fields
     * stay null until findActionInfoLayout runs.
     */
    public FeedActionInfoLayoutView actionInfoLayout;
    public View galleryInfoLayout;
    public View gifActionView;

    public GifLargeImageCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback actionCallback, int cellType) {
        super(parent, adapter, context, actionCallback, cellType);

        FeedViewBinder.applyFontStyle(mRootViews.titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
    }

    @Override
    protected void updateDividerVisibility() {
        super.updateDividerVisibility();
        if (galleryInfoLayout != null) {
            // The layout is hidden when the article's galleryMark is null or empty and shown
            // otherwise; the step is skipped while galleryInfoLayout is null.
            galleryInfoLayout.setVisibility(TextUtils.isEmpty(mArticle.galleryMark) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBeforeBind() {
        ViewUtils.setVisibilitySafely(mRootViews.titleView, View.VISIBLE);
        bindFooterInfo(mRootViews.titleView);

        findActionInfoLayout();

        // For the user's own post, the status panel is shown and the action bar hidden. In the
        // other branch, the status panel is hidden and the action bar is shown and bound.
        if (mIsMyPost) {
            inflatePgcStatusLayout();
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
            ViewUtils.setVisibilitySafely(gifActionView, View.GONE);
            bindPgcStatusView();
        } else {
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.GONE);
            ViewUtils.setVisibilitySafely(gifActionView, View.VISIBLE);
            bindActionInfo();
        }
    }

    private void findActionInfoLayout() {
        if (gifActionView == null) {
            // Looks up the action layout only while gifActionView is still null; the found view is
            // kept in gifActionView, so the lookup runs once.
            gifActionView = mRootViews.container.findViewById(R.id.cell_info_stub);
            // The cast assumes the cell_info_stub view is a FeedActionInfoLayoutView;
            // bindActionInfo and shouldShowItem reach it through actionInfoLayout.
            actionInfoLayout = (FeedActionInfoLayoutView) gifActionView;
        }
    }

    private void bindActionInfo() {
        actionInfoLayout.bindAction("gif_action", this, false);
        actionInfoLayout.bindFeed(this, mArticle, mFeedListener);
    }

    @Override
    protected void onAfterBind() {
        inflateLargeImageLayout();

        ViewUtils.setVisibilitySafely(mLargeImageViews.extraContainer, View.VISIBLE);
        mLargeImageViews.extraContainer.setClickable(false);
        // A fresh view id is generated on each bind, stored as the extra container's tag and given
        // to the cover image, so the container's tag holds its cover's id.
        int id = ViewUtils.generateViewId();
        mLargeImageViews.extraContainer.setTag(Integer.valueOf(id));
        mLargeImageViews.coverImage.setId(id);

        // The starting width is mSpacingTop minus twice mViewType; for example, 1080 and 32 give
        // 1016. Both heights below are computed from this width.
        int realMaxWidth = mSpacingTop - mViewType * 2;

        int imageHeight = ArticleStyleHelper.computeImageHeight(mCellArticle, realMaxWidth, mSpacingBottom);
        int videoHeight = ArticleStyleHelper.computeVideoHeight(mCellArticle, realMaxWidth);

        if (mIsPgc) {
            inflateVideoCover();

            // When mIsPgc is set, the width widens to the full screen and imageHeight is
            // recomputed from it, while videoHeight keeps the value computed from the narrower
            // width.
            realMaxWidth = ViewUtils.getScreenWidth(mContext);

            imageHeight = ArticleStyleHelper.computeImageHeight(mCellArticle, realMaxWidth, mSpacingBottom);
            dispatchVideoVisible(true);

            mLargeImageViews.hideAll();
            // The cover takes clicks only when FeedViewBinder reports the content as playable.
            // Otherwise the listener is removed, so a reused cell keeps no stale click handler.
            if (FeedViewBinder.isVideoPlayable(mCellArticle, mArticle)) {
                mLargeImageViews.coverImage.setOnClickListener(mClickListener);
                mLargeImageViews.coverImage.setClickable(true);
                mClickListener.attachTouchListener(mLargeImageViews.coverImage);
            } else {
                mLargeImageViews.coverImage.setOnClickListener(null);
                mLargeImageViews.coverImage.setClickable(false);
            }
        } else {
            dispatchVideoVisible(false);
        }

        ImageInfo imageInfo = mCellArticle.mLargeImage;
        // The old drawable is cleared and the new ImageInfo is tagged on the cover before
        // loadLargeImage runs, so a recycled cell drops the previous picture.
        mLargeImageViews.coverImage.setImageDrawable(null);
        mLargeImageViews.coverImage.setTag(R.id.tag_image_info, imageInfo);

        if (mIsPgc) {
            if (mCellArticle.mVideo.hasVideoSize()) {
                // With a known video size and shouldTrackStatistic true, the cover is fit-centred
                // on black, with height and then width each capped at mSpacingTop.
                if (ArticleUtils.shouldTrackStatistic()) {
                    mLargeImageViews.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mLargeImageViews.coverImage.setBackgroundColor(Color.BLACK);
                    if (videoHeight > mSpacingTop) {
                        videoHeight = mSpacingTop;
                    }
                    // The width follows the video's aspect ratio at the capped height, truncated,
                    // plus one. A 1280x720 video at height 360 gives 460800 / 720 + 1 = 641.
                    int videoWidth = (int) (mCellArticle.mVideo.width * videoHeight * 1.0f) / mCellArticle.mVideo.height + 1;
                    if (videoWidth > mSpacingTop) {
                        videoWidth = mSpacingTop;
                    }
                    ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, videoHeight);
                    loadLargeImage(videoWidth, videoHeight);
                } else {
                    // In this branch, videoHeight is used with the full-screen width, and the
                    // cover's current scale type is kept.
                    ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, videoHeight);
                    loadLargeImage(realMaxWidth, videoHeight);
                }
            } else {
                // Without a video size, this content falls back to imageHeight recomputed from the
                // screen width.
                ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, imageHeight);
                loadLargeImage(realMaxWidth, imageHeight);
            }
        } else {
            ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, imageHeight);
            loadLargeImage(realMaxWidth, imageHeight);
        }
    }

    @Override
    public boolean shouldShowItem(CellRef cellRef) {
        // The CellRef argument is ignored and the answer comes from the action layout, so
        // onBeforeBind must already have assigned actionInfoLayout.
        return actionInfoLayout.tryPlayBlast(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_gif_large_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }
}

/*
 * Binds a feed cell with a large image or video cover, a gallery badge and a one-time topic guide.
 * onBeforeBind shows either the post-status panel or the footer, looks up the cover and info views
 * once, and binds the info layout. onAfterBind then uses those views to set clickability, the
 * gallery badge and the cover size before loading the image. updateDividerVisibility and
 * onPositionChanged may show the topic guide. The guide waits for a pre-draw pass and is recorded
 * in DisplaySettings, so later checks skip it.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.view.FeedInfoLayoutViewVenus;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.feed.guide.UserGuideFloatingView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class LargeImageVideoCell extends FeedArticleItemView {

    protected ViewGroup cellContainer;
    /**
     * The first findVideoViews call sets this flag, so the view lookups run once per cell.
     */
    private boolean videoViewsFound = false;
    private TextView galleryInfoText;
    private View galleryInfoLayout;

    /**
     * This field is non-null only from the moment the guide stub is inflated until hideTopicGuide
     * clears it.
     */
    private UserGuideFloatingView topicGuideView;

    public LargeImageVideoCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback actionCallback, int cellType) {
        super(parent, adapter, context, actionCallback, cellType);
        // The horizontal padding dimension is stored in mViewType. onAfterBind subtracts it twice
        // from mSpacingTop to get the cover width.
        mViewType = context.getResources().getDimensionPixelSize(R.dimen.venus_cell_horizon_padding);

        FeedViewBinder.applyFontStyle(mRootViews.titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
    }

    @Override
    public void onBeforeBind() {
        if (mIsMyPost) {
            inflatePgcStatusLayout();
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
            ViewUtils.setVisibilitySafely(mFooterViews.itemView, View.GONE);
            bindPgcStatusView();
        } else {
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.GONE);
            ViewUtils.setVisibilitySafely(mFooterViews.itemView, View.VISIBLE);
        }
        // This call must come before mInfoLayout.bindFeed, because findVideoViews is what assigns
        // mInfoLayout.
        findVideoViews();
        ViewUtils.setVisibilitySafely(mRootViews.titleView, View.VISIBLE);
        bindFooterInfo(mRootViews.titleView);
        mInfoLayout.bindFeed(this);
    }

    private void findVideoViews() {
        if (videoViewsFound) {
            return;
        }
        videoViewsFound = true;

        cellContainer = mRootViews.container;
        // The found views are written into the shared mLargeImageViews holder, which onAfterBind
        // then sizes, tags and loads into.
        mLargeImageViews.extraContainer = (ViewGroup) cellContainer.findViewById(R.id.large_image_video_container);
        mLargeImageViews.coverImage = (SSImageView) cellContainer.findViewById(R.id.large_image);
        mLargeImageViews.titleText = (TextView) cellContainer.findViewById(R.id.video_cover_title);

        mLargeImageViews.durationText = (TextView) cellContainer.findViewById(R.id.video_cover_time_txt);
        mLargeImageViews.durationIcon = (ImageView) cellContainer.findViewById(R.id.video_cover_time_icon);
        mLargeImageViews.viewCountText = (TextView) cellContainer.findViewById(R.id.video_view_count_txt);

        mLargeImageViews.statusIcon = (ImageView) cellContainer.findViewById(R.id.video_cover_play_icon);
        mLargeImageViews.moreButton = (ImageView) cellContainer.findViewById(R.id.feed_save_video_icon);
        mLargeImageViews.actionBar = cellContainer.findViewById(R.id.feed_save_video_progress);

        mInfoLayout = (FeedInfoLayoutViewVenus) cellContainer.findViewById(R.id.large_image_info_layout);
        galleryInfoLayout = cellContainer.findViewById(R.id.large_gallery_info_layout);
        galleryInfoText = (TextView) cellContainer.findViewById(R.id.large_gallery_info);
    }

    @Override
    protected void onAfterBind() {
        mLargeImageViews.extraContainer.setVisibility(View.VISIBLE);
        mLargeImageViews.extraContainer.setClickable(false);
        int id = ViewUtils.generateViewId();
        mLargeImageViews.extraContainer.setTag(Integer.valueOf(id));

        // For example, mSpacingTop of 1080 and a padding of 24 give 1032; both heights below come
        // from this width.
        int realMaxWidth = mSpacingTop - mViewType * 2;

        int imageHeight = ArticleStyleHelper.computeImageHeight(mCellArticle, realMaxWidth, mSpacingBottom);
        int videoHeight = ArticleStyleHelper.computeVideoHeight(mCellArticle, realMaxWidth);

        // When mIsPgc is set, the video state is bound, and the cover takes clicks only if
        // FeedViewBinder reports the content as playable. Otherwise the listener is removed.
        if (mIsPgc) {
            dispatchVideoVisible(true);
            mLargeImageViews.bindVideoState(mCellArticle);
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

        // The badge needs both a gallery-detail article and a non-empty galleryMark. In the other
        // case the text is cleared, so a recycled cell does not carry the previous mark.
        if (mCellArticle.isGalleryDetail() && !StringUtils.isEmpty(mArticle.galleryMark)) {
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.VISIBLE);
            galleryInfoText.setText(mArticle.galleryMark);
        } else {
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.GONE);
            galleryInfoText.setText("");
        }

        ImageInfo imageInfo = mCellArticle.mLargeImage;
        mLargeImageViews.coverImage.setImageDrawable(null);
        mLargeImageViews.coverImage.setTag(R.id.tag_image_info, imageInfo);

        if (mIsPgc) {
            // The extra container and the cover are sized together. Only content with mIsPgc set
            // and a known video size uses videoHeight; every other case uses imageHeight, and the
            // load always gets realMaxWidth.
            if (mCellArticle.mVideo.hasVideoSize()) {
                ViewUtils.setLayoutSize(mLargeImageViews.extraContainer, -3, videoHeight);
                ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, videoHeight);
                loadLargeImage(realMaxWidth, videoHeight);
            } else {
                ViewUtils.setLayoutSize(mLargeImageViews.extraContainer, -3, imageHeight);
                ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, imageHeight);
                loadLargeImage(realMaxWidth, imageHeight);
            }
        } else {
            ViewUtils.setLayoutSize(mLargeImageViews.extraContainer, -3, imageHeight);
            ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, imageHeight);
            loadLargeImage(realMaxWidth, imageHeight);
        }
    }

    @Override
    protected void updateDividerVisibility() {
        super.updateDividerVisibility();
        // The guide is shown whenever its condition holds. In the other case, an existing guide is
        // hidden only when mIsSameCategory is false, so it stays while that flag is true.
        if (shouldShowTopicGuide()) {
            showTopicGuide();
        } else if (topicGuideView != null && !mIsSameCategory) {
            hideTopicGuide();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (shouldShowTopicGuide()) {
            showTopicGuide();
        }
    }

    private boolean shouldShowTopicGuide() {
        // This is true only while DisplaySettings has not recorded the guide as shown and the
        // bound article is non-null and playable.
        return !DisplaySettings.getInstance().isTopicEntranceFloatingWindowShown() && mArticle != null && mArticle.isPlayable();
    }

    private void showTopicGuide() {
        final Rect visibleRect = new Rect();
        // Waiting for the pre-draw pass means the container has been laid out, so its width,
        // height and visible rect are current.
        mRootViews.container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so each showTopicGuide call checks visibility
                // on a single draw.
                mRootViews.container.getViewTreeObserver().removeOnPreDrawListener(this);
                // getLocalVisibleRect returns false when no part of the container is on screen.
                // With a 1080x600 container, a visible rect ending at right 1080 and bottom 600
                // passes; a rect cut off at bottom 450 does not.
                if (mRootViews.container.getLocalVisibleRect(visibleRect)) {
                    // the cell's right and bottom edges must be visible
                    if (visibleRect.right == mRootViews.container.getWidth() && visibleRect.bottom == mRootViews.container.getHeight()) {
                        // This is checked again because listeners queued by earlier calls can
                        // reach this point. Once one of them marks the guide shown, the rest
                        // return true and let the draw proceed.
                        if (DisplaySettings.getInstance().isTopicEntranceFloatingWindowShown()) {
                            return true;
                        }
                        // The flag is recorded before inflation, so the guide is not attempted
                        // again even if the stub lookup yields null.
                        DisplaySettings.getInstance().markTopicEntranceFloatingWindowShown();
                        ViewStub viewStub = (ViewStub) mRootViews.container.findViewById(R.id.feed_topic_guide_stub);
                        // After inflation, a ViewStub removes itself from the hierarchy, so a
                        // later lookup returns null and the guide is not inflated twice.
                        if (viewStub != null) {
                            topicGuideView = (UserGuideFloatingView) viewStub.inflate();
                            UserGuideFloatingView.GuideOption guideOption = new UserGuideFloatingView.GuideOption();
                            guideOption.arrowPosition = 1;
                            guideOption.arrowAlign = 1;
                            // The arrow sits 40dp from its edge, and the guide text is the topic
                            // entrance tip string.
                            guideOption.arrowMargin = (int) ViewUtils.dpToPx(mRootViews.container.getContext(), 40);
                            guideOption.text = mRootViews.container.getContext().getResources().getString(R.string.topic_feed_entrance_tip);
                            topicGuideView.setOption(guideOption);
                            // show is posted to a later turn of the main loop. It checks for null
                            // because hideTopicGuide may clear the field first.
                            topicGuideView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (topicGuideView != null) {
                                        topicGuideView.show();
                                    }
                                }
                            });
                        }
                    }
                }
                // Returning false cancels this draw pass. This is also the result when the cell is
                // not fully visible; only the already-shown case returns true.
                return false;
            }
        });
    }

    private void hideTopicGuide() {
        if (topicGuideView != null) {
            topicGuideView.hide();
            // Clearing the field makes a still-pending posted show do nothing.
            topicGuideView = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_article_large_image_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }
}

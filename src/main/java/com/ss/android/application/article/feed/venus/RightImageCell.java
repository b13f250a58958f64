/*
 * Binds a feed cell that shows a title, an info bar and a cover image on the right. onBeforeBind
 * looks up the views once, then picks one of three modes: the post upload-status panel, the
 * save-status panel for saved local or H5 videos in the favourites list, or the normal info bar.
 * onAfterBind sets the media badges, binds and loads the cover, and registers a pre-draw listener.
 * That listener centres a one-line title and cuts a title line when the title would crowd the
 * cover. Save progress is pushed in later through updateDownloadProgress, matched by item id, and
 * drives the same status views that showDownloadStatus set up.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.playicon.PlayIconBinder;
import com.ss.android.application.app.mine.FontSizeChangeEvent;
import com.ss.android.application.article.favor.FavoriteFragmentHelper;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.myposts.view.MyDownloadProcessStatusView;
import com.ss.android.application.article.myposts.view.MyPostProcessStatusView;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.config.AppConfig;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * Right pic article cell view holder.
 */
public class RightImageCell extends FeedArticleItemView {

    //文章标题
    public TextView titleView;
    //图片
    public SSImageView coverImage;
    //视频时长布局
    public View videoTimeLayout;
    //视频时长
    public TextView videoTimeText;
    //视频标志
    public ImageView centerCoverIcon;
    //多图标签
    public TextView galleryInfoText;
    /**
     * Holds galleryInfoText and is shown only for gallery articles whose galleryMark is not empty.
     */
    public View galleryInfoLayout;
    /**
     * Shown in the post mode when the article is a local post, or a post that cannot play yet; it
     * is hidden in every other mode.
     */
    public MyPostProcessStatusView uploadStatusView;
    /**
     * Shown by showDownloadStatus unless the cache status is 2. Its progress is then driven by
     * updateDownloadProgress and its taps go to downloadClickListener.
     */
    public MyDownloadProcessStatusView downloadStatusView;

    /**
     * Inflated from the second stub by inflatePgcStatusLayout and null until then. It is GONE
     * right after inflation and stays GONE in the post and feed modes.
     */
    public View belowStatusLayout;
    public TextView belowStatusTip;
    public IconFontImageView belowRejectIcon;
    public View belowMoreAction;

    /**
     * Guards initViews so the findViewById lookups and the font styling run only once for this
     * holder.
     */
    private boolean viewsBound = false;
    /**
     * 4 for the small font and 3 otherwise, set by updateMaxTitleLines. The pre-draw listener uses
     * one less than this value when the title crowds the cover.
     */
    private int maxTitleLines = 4;

    public RightImageCell(ViewGroup parent, ArticleListAdapter adapter, Context context,
                          ArticleItemActionCallback itemActionHelper, int viewType) {
        super(parent, adapter, context, itemActionHelper, viewType);
        mViewType = context.getResources().getDimensionPixelSize(R.dimen.venus_cell_horizon_padding);
    }

    /**
     * initViews must run first, because the branches below and bindFeed use the views it finds.
     * The post mode wins over the save-status mode, and the save-status mode needs every listed
     * condition to hold.
     */
    @Override
    public void onBeforeBind() {
        initViews();

        if (mIsMyPost) {
            showPgcStatus();
            //My profile页面
        } else if (AppConfig.venusEnabled && mCellArticle.isLocalOrH5Video()
                && !mCellArticle.mEnableVideoShareDownload
                && FavoriteFragmentHelper.isFavorite(mFeedListener)) {
            showDownloadStatus();
        } else {//隐藏下载状态栏
            // A cell bound earlier in a status mode keeps those status views inflated, so the feed
            // mode hides them again and shows the info bar.
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(belowStatusLayout, View.GONE);
            ViewUtils.setVisibilitySafely(uploadStatusView, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(downloadStatusView, View.INVISIBLE);
            //Feed Stream页面
            ViewUtils.setVisibilitySafely(mInfoLayout, View.VISIBLE);
        }

        //标题,source, comment
        if (titleView != null) {
            bindFooterInfo(titleView);
        }
        // Only the feed branch leaves the info bar VISIBLE, because both status modes set it
        // INVISIBLE, so only feed cells bind it.
        if (mInfoLayout != null && mInfoLayout.getVisibility() == View.VISIBLE) {
            mInfoLayout.bindFeed(this);
        }
    }

    /**
     * Badges are set first. The cover then takes mMiddleImage, or the first entry of
     * mImageInfoList when that is null. For example, with mMiddleImage null and a list [a, b], a
     * is bound. When neither exists, nothing new is bound before loadLargeImage.
     */
    @Override
    protected void onAfterBind() {
        //gif、video、多图标签
        updateMediaInfo();

        ImageInfo imageInfo = mCellArticle.mMiddleImage;
        if (imageInfo == null && mCellArticle.mImageInfoList != null && !mCellArticle.mImageInfoList.isEmpty()) {
            imageInfo = mCellArticle.mImageInfoList.get(0);
        }
        if (imageInfo != null) {
            FeedViewBinder.bindImage(coverImage, imageInfo);
        }

        //加载右侧大图
        loadLargeImage();

        if (titleView != null) {
            // Removing before adding keeps a single registration when the cell is bound again
            // before the listener has removed itself.
            titleView.getViewTreeObserver().removeOnPreDrawListener(titleLayoutListener);
            titleView.getViewTreeObserver().addOnPreDrawListener(titleLayoutListener);
        }
    }

    /**
     * MyPost页面专用
     */
    private void showPgcStatus() {
        // The status stubs are inflated lazily here, so mPgcViews.container and
        // belowStatusLayout may be null before this call.
        inflatePgcStatusLayout();
        //显示PGC上传状态
        ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
        // In the post mode the status shows in the top container, so the layout below the image is
        // kept GONE.
        ViewUtils.setVisibilitySafely(belowStatusLayout, View.GONE);
        // For example, isLocalPgc false, isPgc true and isPgcCanPlay false gives VISIBLE; a
        // playable post that is not local gives INVISIBLE.
        ViewUtils.setVisibilitySafely(uploadStatusView,
                mCellArticle.isLocalPgc || (mCellArticle.isPgc && !mCellArticle.isPgcCanPlay) ? View.VISIBLE : View.INVISIBLE);
        //隐藏下载相关控件
        ViewUtils.setVisibilitySafely(downloadStatusView, View.INVISIBLE);
        // INVISIBLE, not GONE, keeps the info bar's space while the status container is shown in
        // its place.
        ViewUtils.setVisibilitySafely(mInfoLayout, View.INVISIBLE);
    }

    /**
     * The stubs must be inflated first, because the lines below dereference mPgcViews.label and
     * belowStatusTip directly. Cache status 2 hides the save controls and the label. Status 0
     * shows the save button with no tip. Any other status shows the continue-saving text in both
     * the top label and the tip below the image.
     */
    private void showDownloadStatus() {
        inflatePgcStatusLayout();
        ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
        //右下角可能显示下载状态提示，此时隐藏信息栏
        ViewUtils.setVisibilitySafely(mInfoLayout, View.INVISIBLE);
        // The preloader is queried with the item id as a string, the same key format that
        // updateDownloadProgress compares against.
        int cacheStatus = VideoPreloader.getCacheStatus(String.valueOf(mCellArticle.mItemId));

        // The same blue is set again by updateDownloadProgress, so the colour stays the same while
        // progress text replaces this text.
        mPgcViews.label.setTextColor(0xFF3897F0);
        belowStatusTip.setTextColor(0xFF3897F0);
        ViewUtils.setVisibilitySafely(mPgcViews.badge, View.INVISIBLE);
        ViewUtils.setVisibilitySafely(belowMoreAction, View.GONE);

        if (cacheStatus == 2) {
            ViewUtils.setVisibilitySafely(downloadStatusView, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(uploadStatusView, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(mPgcViews.label, View.INVISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(downloadStatusView, View.VISIBLE);
            // The view is reset on every bind in this branch, before any progress that
            // updateDownloadProgress pushes for the new item.
            downloadStatusView.reset();
            downloadStatusView.setOnClickListener(downloadClickListener);
            ViewUtils.setVisibilitySafely(uploadStatusView, View.INVISIBLE);

            if (cacheStatus == 0) {
                ViewUtils.setVisibilitySafely(mPgcViews.label, View.INVISIBLE);
                ViewUtils.setVisibilitySafely(belowStatusTip, View.GONE);
            } else {
                ViewUtils.setVisibilitySafely(mPgcViews.label, View.VISIBLE);
                mPgcViews.label.setText("Stopped, Continue Saving");

                ViewUtils.setVisibilitySafely(belowStatusTip, View.VISIBLE);
                belowStatusTip.setText("Stopped, Continue Saving");
            }
        }
    }

    /**
     * Update the views which indicate gif, video or multi-image content on the cover.
     */
    private void updateMediaInfo() {
        // The four cases are checked in order and only the first match applies. The first flag
        // shows play icon variant 7 with no duration. A local or H5 video shows variant 6 with a
        // duration. A gallery shows its mark. Anything else hides all three badges.
        if (mCellArticle.hasVideoFlagA()) {
            ViewUtils.setVisibilitySafely(videoTimeLayout, View.GONE);
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.GONE);
            PlayIconBinder.setIcon(centerCoverIcon, 7);
        } else if (mCellArticle.isLocalOrH5Video()) {
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.GONE);
            PlayIconBinder.setIcon(centerCoverIcon, 6);

            // For example, a duration of 0 hides the time layout and clears its text, so a
            // recycled cell keeps no stale duration. Any positive number of seconds is formatted
            // by FeedViewBinder.
            if (mCellArticle.mVideo.duration > 0) {
                ViewUtils.setVisibilitySafely(videoTimeLayout, View.VISIBLE);
                videoTimeText.setText(FeedViewBinder.formatDurationSeconds(mCellArticle.mVideo.duration));
            } else {
                ViewUtils.setVisibilitySafely(videoTimeLayout, View.GONE);
                videoTimeText.setText("");
            }
        } else if (mCellArticle.isGalleryDetail() && !StringUtils.isEmpty(mArticle.galleryMark)) {
            ViewUtils.setVisibilitySafely(videoTimeLayout, View.GONE);
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.GONE);
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.VISIBLE);
            galleryInfoText.setText(mArticle.galleryMark);
        } else {
            ViewUtils.setVisibilitySafely(videoTimeLayout, View.GONE);
            ViewUtils.setVisibilitySafely(centerCoverIcon, View.GONE);
            ViewUtils.setVisibilitySafely(galleryInfoLayout, View.GONE);
        }
    }

    /**
     * All lookups search mRootViews.container, and findViewById gives null for an id that is
     * missing from the layout, which is why later code checks titleView for null. mInfoLayout is
     * the superclass's field and is filled here.
     */
    private void initViews() {
        if (!viewsBound) {
            viewsBound = true;
            titleView = mRootViews.container.findViewById(R.id.right_title);
            coverImage = mRootViews.container.findViewById(R.id.right_pic);
            videoTimeLayout = mRootViews.container.findViewById(R.id.right_video_time_layout);
            videoTimeText = mRootViews.container.findViewById(R.id.right_video_time_txt);
            centerCoverIcon = mRootViews.container.findViewById(R.id.center_cover_icon);
            uploadStatusView = mRootViews.container.findViewById(R.id.pgc_upload_status_layout);
            downloadStatusView = mRootViews.container.findViewById(R.id.pgc_download_status_layout);
            galleryInfoLayout = mRootViews.container.findViewById(R.id.right_gallery_info_layout);
            galleryInfoText = mRootViews.container.findViewById(R.id.right_gallery_info);
            mInfoLayout = mRootViews.container.findViewById(R.id.right_image_info_layout);

            FeedViewBinder.applyFontStyle(titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
        }
    }

    /**
     * ViewStub.inflate can run only once, because the stub is replaced in the hierarchy, so each
     * null check keeps the stub from being looked up and inflated a second time. Both inflated
     * layouts use the same child ids, so each child is looked up inside its own inflated root.
     */
    @Override
    protected void inflatePgcStatusLayout() {
        if (mPgcViews.container == null) {
            ViewStub statusLayoutStub = mRootViews.container.findViewById(R.id.feed_info_pgc_process_layout_stub);
            mPgcViews.container = statusLayoutStub.inflate();
            mPgcViews.label = mPgcViews.container.findViewById(R.id.pgc_status_tip);
            mPgcViews.badge = mPgcViews.container.findViewById(R.id.pgc_more_action);
            mPgcViews.iconView = mPgcViews.container.findViewById(R.id.pgc_reject_icon);
        }

        if (belowStatusLayout == null) {
            ViewStub belowStatusLayoutStub = mRootViews.container.findViewById(R.id.feed_info_pgc_process_layout_stub_below_img);
            belowStatusLayout = belowStatusLayoutStub.inflate();
            belowStatusTip = belowStatusLayout.findViewById(R.id.pgc_status_tip);
            belowMoreAction = belowStatusLayout.findViewById(R.id.pgc_more_action);
            belowRejectIcon = belowStatusLayout.findViewById(R.id.pgc_reject_icon);
            belowStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads only when FeedViewBinder reports image info for the cover, using the simple-image
     * drawable as the placeholder. The cover's tag_image_info entry is cleared after the load
     * starts.
     */
    private void loadLargeImage() {
        ImageInfo info = FeedViewBinder.getImageInfo(coverImage);
        if (info != null) {
            GlideImageLoader2.load(mContext, info, coverImage, R.drawable.venus_default_simple_image_placeholder);
            coverImage.setTag(R.id.tag_image_info, null);
        }
    }

    /**
     * When the event reports a change, the title's line limit is set before bindFooterInfo rebinds
     * the title.
     */
    @Override
    public void onAccountChanged(FontSizeChangeEvent flags) {
        if (flags.isChanged()) {
            updateMaxTitleLines();
            bindFooterInfo(titleView);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_article_right_image_venus;
    }

    /**
     * The same placeholder layout is returned by the other two cells in this package.
     */
    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_right_image_new_venus;
    }

    /**
     * Attached to downloadStatusView only in showDownloadStatus. The cell action is sent with
     * mArticle.
     */
    protected View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A started save (progress above 0) ignores taps, and the cell's save action is sent
            // only when a listener exists.
            if (downloadStatusView == null || downloadStatusView.getProgress() > 0) {
                return;
            }
            if (mFeedListener != null) {
                mFeedListener.onCellAction(mArticle);
            }
        }
    };

    /**
     * Runs on the pass before the next draw after onAfterBind. If a view is missing it returns
     * true and stays registered. Otherwise it removes itself, so it runs once per bind.
     */
    private ViewTreeObserver.OnPreDrawListener titleLayoutListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (titleView == null || mInfoLayout == null || coverImage == null) {
                return true;
            }
            titleView.getViewTreeObserver().removeOnPreDrawListener(this);
            boolean complete = true;

            //如果标题仅1行,文字垂直居中
            float top = 0;
            if (titleView.getLineCount() == 1) {
                // This applies only to a one-line title. For example, a cover of 300 px, a title
                // of 60 px, an info bar of 40 px and 8 dp of 24 px give (300 - 60 - 40 - 24) / 2 =
                // 88. That value becomes both the title's top margin and the info bar's bottom
                // margin. With two or more lines both margins go back to 0.
                top = (coverImage.getHeight() - titleView.getHeight() - mInfoLayout.getHeight() - ViewUtils.dpToPx(titleView.getContext(), 8)) / 2;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // The params are written only when they differ, so a pass with no change leaves
            // complete true.
            if (layoutParams.topMargin != (int) top) {
                layoutParams.topMargin = (int) top;
                titleView.setLayoutParams(layoutParams);
                complete = false;
            }

            layoutParams = (RelativeLayout.LayoutParams) mInfoLayout.getLayoutParams();
            if (layoutParams.bottomMargin != (int) top) {
                layoutParams.bottomMargin = (int) top;
                mInfoLayout.setLayoutParams(layoutParams);
                complete = false;
            }

            //使标题及其下部的间距不小于5dp
            int minSpace = (int) ViewUtils.dpToPx(mContext, 5);
            // For example, with a 300 px cover, a 40 px info bar and a 15 px gap, a 240 px title
            // (295) passes, but a 250 px title (305) is cut to maxTitleLines - 1. Because the
            // limit comes from the field and not from the current limit, repeated passes never cut
            // more than one line.
            if ((int) (titleView.getHeight() + mInfoLayout.getHeight() + minSpace) > coverImage.getHeight()) {
                titleView.setMaxLines(maxTitleLines - 1);
                complete = false;
            }

            // Returning false cancels this draw, so the new margins or line limit are measured
            // before the cell first appears.
            return complete;
        }
    };

    /**
     * A font size of 0 allows 4 title lines; any other value allows 3.
     */
    private void updateMaxTitleLines() {
        boolean isSmallFont = AppData.getInstance().getFontSize() == 0;
        if (isSmallFont) {
            maxTitleLines = 4;
        } else {
            maxTitleLines = 3;
        }
        titleView.setMaxLines(maxTitleLines);
    }

    /**
     * Updates for other items are ignored. Progress from 0 to 99 shows the save view with "Saving
     * N%" (42 gives "Saving 42%"). Exactly 100 hides the save view and both texts. Any other value
     * changes nothing. The labels are null-checked because the stubs may not be inflated yet.
     */
    public void updateDownloadProgress(String itemId, int progress) {
        if (!TextUtils.equals(itemId, String.valueOf(mCellArticle.mItemId))) {
            return;
        }
        if (progress >= 0 && progress < 100) {
            ViewUtils.setVisibilitySafely(downloadStatusView, View.VISIBLE);
            downloadStatusView.setProgress(progress);
            String tips = "Saving " + progress + "%";
            if (mPgcViews.label != null) {
                mPgcViews.label.setText(tips);
                mPgcViews.label.setTextColor(0xFF3897F0);
            }
            if (belowStatusTip != null) {
                belowStatusTip.setText(tips);
                belowStatusTip.setTextColor(0xFF3897F0);
            }
        } else if (progress == 100) {
            ViewUtils.setVisibilitySafely(downloadStatusView, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(mPgcViews.label, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(belowStatusTip, View.INVISIBLE);
        }
    }

}

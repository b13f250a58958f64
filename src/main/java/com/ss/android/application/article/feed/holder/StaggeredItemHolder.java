/*
 * Binds a cell of the two-column waterfall feed. All work happens in onAfterBind: it looks up
 * child views on the first bind, then sets view count, title, author row and both play icons from
 * AppConfig flags and display settings. It also sizes the cell to half the screen width with a
 * height from ArticleStyleHelper, and loads the large image at exactly that size.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedDisplaySettings;
import com.ss.android.config.AppConfig;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 两列瀑布流样式的 ViewHolder
 */
public class StaggeredItemHolder extends FeedArticleItemView {
    public SSImageView largeImage;
    public SSImageView authorAvatar;
    public TextView authorName;
    public TextView viewCountText;
    public ViewGroup authorLayout;
    public ImageView playIcon;
    public TextView videoTitle;
    public ImageView centerPlayIcon;

    public StaggeredItemHolder(ViewGroup container, ArticleListAdapter adapter, Context context,
                               ArticleItemActionCallback callback, int displayStyle) {
        super(container, adapter, context, callback, displayStyle);
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    protected void onAfterBind() {
        // This must come first, because every view used below is found here on the first bind.
        findViews();

        // The count text is formatted only when the waterfall setting allows it; the visibility is
        // settled below.
        if (!DisplaySettings.getInstance().waterfallShowViewCount.getValue()) {
            ViewUtils.setVisibilitySafely(viewCountText, View.GONE);
        } else {
            String viewCountStr = mContext.getResources().getString(R.string.view_count);
            String formattedPlayCount = ArticleUtils.formatCount(mContext, mCellArticle
                    .mViewCount);
            viewCountText.setText(String.format(viewCountStr, formattedPlayCount));
        }

        // Later lines override earlier ones: the hidden setting decides visibility last, together
        // with the waterfall and showViewCount choices.
        ViewUtils.setVisibilitySafely(viewCountText, AppConfig.showViewCount ? View.VISIBLE : View.GONE);
        if (FeedDisplaySettings.getInstance(mContext).isDoubleListVideoViewCountHidden()) {
            viewCountText.setVisibility(View.GONE);
        } else {
            // For example, showViewCount true, waterfallShowViewCount true and the hidden setting
            // false gives VISIBLE. Turning the hidden setting on gives GONE whatever the other two
            // are.
            viewCountText.setVisibility(AppConfig.showViewCount
                    && DisplaySettings.getInstance().waterfallShowViewCount.getValue() ? View.VISIBLE : View.GONE);
        }

        if (AppConfig.showVideoTitle) {
            ViewUtils.setVisibilitySafely(videoTitle, View.VISIBLE);
            bindFooterInfo(videoTitle);
        } else {
            ViewUtils.setVisibilitySafely(videoTitle, View.GONE);
        }

        if (AppConfig.showAuthor) {
            ViewUtils.setVisibilitySafely(authorLayout, View.VISIBLE);

            // The avatar load is skipped when the cell has no avatar info.
            if (mCellArticle.mAuthorAvatar != null) {
                GlideImageLoader2.loadAvatar(mContext, mCellArticle.mAuthorAvatar, authorAvatar);
            }

            // A null author name shows as empty text.
            authorName.setText(mCellArticle.mAuthorName);
        } else {
            ViewUtils.setVisibilitySafely(authorLayout, View.GONE);
        }

        ViewUtils.setVisibilitySafely(centerPlayIcon, AppConfig.showCenterPlayIcon ? View.VISIBLE : View.GONE);

        ViewUtils.setVisibilitySafely(playIcon, (AppConfig.showPlayIcon ? View.VISIBLE : View.GONE));

        // compute image width and height
        int cellWidth = ViewUtils.getScreenWidth(mContext) / 2;
        int imageHeight = ArticleStyleHelper.computeImageHeight(mCellArticle, cellWidth, Integer
                .MAX_VALUE);
        // The container takes this size before the image loads, so the staggered grid lays out at
        // its final height.
        ViewUtils.setLayoutSize(mRootViews.container, cellWidth, imageHeight);

        ImageInfo largeImageInfo = mCellArticle.mLargeImage;
        // The tag is written even when null, so it always reflects the current article rather than
        // one from an earlier bind.
        largeImage.setTag(R.id.tag_image_info, largeImageInfo);
        if (largeImageInfo != null) {
            // The image is loaded at the cell's computed width and height, with the list-page
            // placeholder drawable shown meanwhile.
            GlideImageLoader2.loadImage(mContext, ImageSource.fromImageInfo(largeImageInfo), largeImage,
                    R.drawable.simple_image_holder_listpage, null, cellWidth, imageHeight, false);
        }
    }

    /**
     * 首次绑定时查找子视图
     */
    protected void findViews() {
        // largeImage marks whether the lookups have happened, so all eight views are found
        // together once per holder.
        if (largeImage == null) {
            largeImage = (SSImageView) mRootViews.container.findViewById(R.id.large_image);
            authorAvatar = (SSImageView) mRootViews.container.findViewById(R.id.author_avatar);
            authorName = (TextView) mRootViews.container.findViewById(R.id.author_name);
            viewCountText = (TextView) mRootViews.container.findViewById(R.id.view_count);
            authorLayout = (ViewGroup) mRootViews.container.findViewById(R.id
                    .author_layout);
            playIcon = (ImageView) mRootViews.container.findViewById(R.id.video_play_icon);
            videoTitle = (TextView) mRootViews.container.findViewById(R.id.video_title);
            centerPlayIcon = (ImageView) mRootViews.container.findViewById(R.id.video_center_play_icon);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_staggered_new;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        // The placeholder uses a different layout from the live cell.
        return R.layout.feed_item_staggered;
    }
}

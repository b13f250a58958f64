/*
 * Binds one article's data to the sub-views of a video feed cell. bindArticle does the normal
 * video layout: title, play icon, view count and divider, then either a formatted duration or a
 * duration icon, and, when AppConfig.showDownloadButton is set, a download button in place of the
 * action bar. bindVideoState switches between a GIF look, where only the status icon stays and
 * shows the GIF icon, and a video look close to bindArticle's. hideAll forces the GIF look, and
 * setVisible shows or hides the same views together. The class never assigns its own fields, so
 * callers must fill them in before any bind call.
 */
package com.ss.android.application.article.feed.cell;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.playicon.PlayIconBinder;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.helper.FeedDisplaySettings;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.article.view.DoubleClickListener;
import com.ss.android.config.AppConfig;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class ArticleCellViews {
    public SSImageView coverImage;
    public ImageView statusIcon;
    public TextView durationText;
    public ImageView durationIcon;
    public TextView titleText;
    public View bottomDivider;
    public boolean showDivider;
    public View actionBar;
    public ImageView moreButton;
    public TextView sourceText;
    public TextView viewCountText;
    public ViewGroup footer;
    public ViewGroup extraContainer;
    public ViewGroup infoContainer;

    /**
     * Visibility is set before content on each view, because bindViewCount can only hide the count
     * and never shows it again.
     */
    public void bindArticle(CellRef cellRef, DoubleClickListener downloadClickListener) {
        Article article = cellRef.article;
        // general bindings
        ViewUtils.setVisibilitySafely(titleText, View.VISIBLE);
        ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
        PlayIconBinder.setPlayIcon(statusIcon);
        ViewUtils.setVisibilitySafely(viewCountText, View.VISIBLE);
        bindViewCount(viewCountText, article);
        bindTitle(cellRef);
        ViewUtils.setVisibilitySafely(bottomDivider, View.VISIBLE);
        // A positive duration shows the formatted text and hides the icon. A duration of 0 or less
        // shows the icon and hides the text, so exactly one of the two ends up visible.
        if (article.mVideo.duration > 0) {
            ViewUtils.setVisibilitySafely(durationIcon, View.GONE);
            ViewUtils.setVisibilitySafely(durationText, View.VISIBLE);
            ViewUtils.setTextOrGone(durationText, FeedViewBinder.formatDurationSeconds(
                    article.mVideo.duration));
        } else {
            ViewUtils.setVisibilitySafely(durationIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(durationText, View.GONE);
        }
        if (AppConfig.showDownloadButton) {
            // The flag is true only when the preloader's cache status for this video's key equals
            // 2.
            final boolean isDownloaded = VideoPreloader.getCacheStatus(article.getVideoKey()) == 2;
            // In download mode the action bar is replaced by moreButton.
            ViewUtils.setVisibilitySafely(actionBar, View.GONE);
            ViewUtils.setVisibilitySafely(moreButton, View.VISIBLE);
            PlayIconBinder.setDownloadOrCompleteIcon(moreButton, isDownloaded);
            // When isDownloaded is true the listener is cleared, so tapping the finished icon does
            // nothing. Otherwise a tap reaches the caller's download listener.
            moreButton.setOnClickListener(isDownloaded ? null : downloadClickListener);
        }
    }

    /**
     * The title is hidden in both branches, unlike bindArticle, which shows it.
     */
    public void bindVideoState(Article article) {
        if (article.mVideo.isGif() || article.mVideo.isGifEncrypt()) {
            ViewUtils.setVisibilitySafely(titleText, View.GONE);
            ViewUtils.setVisibilitySafely(bottomDivider, View.GONE);
            ViewUtils.setVisibilitySafely(durationIcon, View.GONE);
            ViewUtils.setVisibilitySafely(durationText, View.GONE);
            ViewUtils.setVisibilitySafely(viewCountText, View.GONE);
            ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
            PlayIconBinder.setGifIcon(statusIcon);
        } else {
            ViewUtils.setVisibilitySafely(titleText, View.GONE);
            ViewUtils.setVisibilitySafely(bottomDivider, View.VISIBLE);
            // These two lines are provisional: the duration check below hides one of them again.
            ViewUtils.setVisibilitySafely(durationText, View.VISIBLE);
            ViewUtils.setVisibilitySafely(durationIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(viewCountText, View.VISIBLE);
            bindViewCount(viewCountText, article);
            PlayIconBinder.setPlayIcon(statusIcon);

            // This overrides the visibility set above. For example, a duration of 0 leaves
            // durationIcon visible and durationText gone.
            if (article.mVideo.duration > 0) {
                ViewUtils.setVisibilitySafely(durationIcon, View.GONE);
                ViewUtils.setVisibilitySafely(durationText, View.VISIBLE);
                ViewUtils.setTextOrGone(durationText, FeedViewBinder.formatDurationSeconds(
                        article.mVideo.duration));
            } else {
                ViewUtils.setVisibilitySafely(durationIcon, View.VISIBLE);
                ViewUtils.setVisibilitySafely(durationText, View.GONE);
            }
        }
    }

    /**
     * This has the same effect as the GIF branch of bindVideoState, whatever the media type.
     */
    public void hideAll() {
        ViewUtils.setVisibilitySafely(titleText, View.GONE);
        ViewUtils.setVisibilitySafely(bottomDivider, View.GONE);
        ViewUtils.setVisibilitySafely(durationIcon, View.GONE);
        ViewUtils.setVisibilitySafely(durationText, View.GONE);
        ViewUtils.setVisibilitySafely(viewCountText, View.GONE);
        ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
        PlayIconBinder.setGifIcon(statusIcon);
    }

    /**
     * INVISIBLE is used rather than GONE, so the views keep their layout space and the cell does
     * not resize when toggled. moreButton, actionBar and the cover are not touched.
     */
    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        ViewUtils.setVisibilitySafely(statusIcon, visibility);
        ViewUtils.setVisibilitySafely(titleText, visibility);
        ViewUtils.setVisibilitySafely(bottomDivider, visibility);
        ViewUtils.setVisibilitySafely(durationText, visibility);
        ViewUtils.setVisibilitySafely(durationIcon, visibility);
        ViewUtils.setVisibilitySafely(statusIcon, visibility);
        ViewUtils.setVisibilitySafely(viewCountText, visibility);
    }

    /**
     * The formatted count is put into the view_count template, then the feed display setting can
     * hide the view. It never sets VISIBLE itself, so the caller must show the view first.
     */
    private void bindViewCount(TextView view, Article article) {
        if (view == null) {
            return;
        }
        view.setText(String.format(view.getContext().getString(R.string.view_count),
                ArticleUtils.formatCount(view.getContext(), article.mViewCount)));
        if (FeedDisplaySettings.getInstance(view.getContext()).isFeedVideoViewCountHidden()) {
            view.setVisibility(View.GONE);
        }
    }

    private void bindTitle(CellRef cellRef) {
        if (titleText == null) {
            return;
        }
        // This clears any background left from a previous binding while keeping the view's
        // padding.
        ViewUtils.setBackgroundResourceKeepPadding(titleText, 0);
        if (AppData.getInstance().isVideoListTitleRobot()) {
            // The "sans-serif-medium" family exists from API 21 onward, so older devices fall back
            // to a bold default face.
            if (Build.VERSION.SDK_INT >= 21) {
                titleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                // for devices whose sdk < 21
                titleText.setTypeface(null, Typeface.BOLD);
            }
        } else {
            titleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        FeedViewBinder.bindTitle(null, titleText, cellRef);
    }
}

/*
 * Shows one video article in the double-list feed and forwards its taps to the activity. The
 * constructor looks up every child view once, routes the clickable ones through one listener that
 * reports the view and adapter position, and hands the digg, count and bury views to a
 * DiggBuryController that shares one ItemActionManager. bind() then fills those views from a
 * CellRef, switches between the bury and save-video controls and starts preloading the video;
 * updateDiggState, isActionPending and updateCommentCount later act on the article stored by the
 * last bind. onClose releases the shared video player when it holds this holder's article.
 */
package com.ss.android.application.article.detail.livevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class DoubleListItemViewHolder extends RecyclerView.ViewHolder implements VisibilityListener {

    Context context;
    private DoubleListVideoActivity.ItemActionListener itemListener;
    private AppData appCore;

    private int screenWidth;

    ViewGroup rootView;

    public ViewGroup videoContainer;
    public Article article;
    private SSImageView coverImage;
    public ImageView downloadIcon;
    public View downloadProgress;

    private SSImageView authorAvatar;
    private TextView authorName;

    private View titleBar;
    private TextView titleView;

    private TextView viewsCountText;

    public TextView digCountText;
    private IconFontImageView repostIcon;
    private View backView;
    private View moreView;
    private View diggLayout;

    public View diggImage;
    public View buryImage;

    private TextView commentCountText;
    private View bottomPanel;
    private CircularProgressView progressBar;
    private View errorLayout;
    public View loadingView;

    private ItemActionManager batchActionHelper;
    private DiggBuryController articleActions;

    public DoubleListItemViewHolder(Context context, View itemView,
                                    DoubleListVideoActivity.ItemActionListener appData) {
        super(itemView);
        this.context = context;
        this.itemListener = appData;
        this.appCore = AppData.getInstance();

        // Screen width is read once here; the cover and video container are always sized to this
        // full width, with the height from getCoverHeight.
        this.screenWidth = ViewUtils.getScreenWidth(this.context);

        rootView = (ViewGroup) itemView.findViewById(R.id.root_view);
        videoContainer = (ViewGroup) rootView.findViewById(R.id.video_container);

        coverImage = (SSImageView) itemView.findViewById(R.id.video_cover);

        downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        downloadIcon.setOnClickListener(clickListener);

        downloadProgress = itemView.findViewById(R.id.download_progress);

        authorAvatar = (SSImageView) rootView.findViewById(R.id.author_avatar);
        authorName = (TextView) rootView.findViewById(R.id.author_name);

        titleBar = rootView.findViewById(R.id.title_bar);
        titleView = (TextView) rootView.findViewById(R.id.title);

        viewsCountText = (TextView) rootView.findViewById(R.id.views_count_txt);
        digCountText = (TextView) rootView.findViewById(R.id.dig_count);
        repostIcon = (IconFontImageView) rootView.findViewById(R.id.action_repost);

        backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener(clickListener);

        moreView = rootView.findViewById(R.id.more);
        moreView.setOnClickListener(clickListener);

        diggLayout = rootView.findViewById(R.id.digg_layout);
        diggLayout.setOnClickListener(clickListener);

        diggImage = rootView.findViewById(R.id.digg_img);

        buryImage = rootView.findViewById(R.id.bury_img);
        buryImage.setOnClickListener(clickListener);

        commentCountText = (TextView) rootView.findViewById(R.id.action_view_badge);

        repostIcon.setOnClickListener(clickListener);
        repostIcon.setImageDrawable(IconDrawables.createShareIcon(this.context, R.color.c0, 18));

        rootView.findViewById(R.id.write_comment_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.action_view_container).setOnClickListener(clickListener);

        bottomPanel = rootView.findViewById(R.id.bottom_panel);

        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        errorLayout = rootView.findViewById(R.id.error_layout);
        loadingView = rootView.findViewById(R.id.ss_loading);

        batchActionHelper = new ItemActionManager(this.context, appCore);
        articleActions = new DiggBuryController(this.context);
        // The digg image, count text and bury image are handed to the controller once per holder;
        // setArticle in bind then points it at each newly bound article.
        articleActions.bindViews(diggImage, digCountText, buryImage, null, rootView, 0);
        articleActions.setBatchActionHelper(batchActionHelper);
    }

    public void bind(CellRef cell, boolean showDownloadIcon) {
        // A cell without an article leaves the holder showing whatever it was last bound to.
        if (cell == null || cell.article == null) {
            return;
        }
        // article has to be set before the two size calls below, because getCoverHeight reads its
        // video dimensions.
        article = cell.article;

        ViewUtils.setLayoutSize(coverImage, screenWidth, getCoverHeight());
        ViewUtils.setLayoutSize(videoContainer, screenWidth, getCoverHeight());

        GlideImageLoader2.loadImage(context, ImageInfo.getUrlFromImageInfo(article.mLargeImage, false), coverImage, 0,
                null, 0, 0, false);

        authorName.setText(article.mAuthorName);
        GlideImageLoader2.loadAvatar(context,
                ImageInfo.getUrlFromImageInfo(article.mAuthorAvatar, false), authorAvatar, R.drawable.ic_user_avatar_default);

        if (!StringUtils.isEmpty(article.mTitle)) {
            ViewUtils.setVisibilitySafely(titleView, View.VISIBLE);
            titleView.setText(article.mTitle);
        } else {
            ViewUtils.setVisibilitySafely(titleView, View.GONE);
        }

        String viewCount = context.getString(R.string.view_count);
        String strViewCount = ArticleUtils.formatCount(context, article.mViewCount);
        viewsCountText.setText(String.format(viewCount, strViewCount));

        diggImage.setSelected(article.mUserDigg);
        digCountText.setSelected(article.mUserDigg);

        digCountText.setText(ArticleUtils.formatCount(context, article.mDiggCount));
        // INVISIBLE rather than GONE keeps the count's space, so a zero count does not shift the
        // rest of the row.
        ViewUtils.setVisibilitySafely(digCountText, article.mDiggCount > 0 ? View.VISIBLE : View.INVISIBLE);

        buryImage.setSelected(article.mUserBury);

        updateCommentCount();

        // Listeners are set for clickable avatars and cleared otherwise, so a recycled holder follows
        // the current article.
        if (article.mLiveVideoAvatarClickable) {
            authorAvatar.setOnClickListener(clickListener);
            authorName.setOnClickListener(clickListener);
        } else {
            authorAvatar.setOnClickListener(null);
            authorAvatar.setClickable(false);
            authorName.setOnClickListener(null);
            authorName.setClickable(false);
        }

        articleActions.setArticle(article);

        // show save icon
        if (!showDownloadIcon) {
            // Without the save option the bury button shows and both download views hide; with it
            // the bury button is replaced by the download icon, whose drawable depends on the
            // preload cache status of the video key, and the progress view starts hidden on each
            // bind.
            ViewUtils.setVisibilitySafely(buryImage, View.VISIBLE);
            ViewUtils.setVisibilitySafely(downloadIcon, View.GONE);
            ViewUtils.setVisibilitySafely(downloadProgress, View.GONE);
        } else {
            ViewUtils.setVisibilitySafely(buryImage, View.GONE);
            ViewUtils.setVisibilitySafely(downloadProgress, View.GONE);

            int cacheStatus = VideoPreloader.getCacheStatus(cell.article.getVideoKey());
            // status 2 means the video is already saved
            boolean isDownloaded = cacheStatus == 2;
            ViewUtils.setVisibilitySafely(downloadIcon, View.VISIBLE);
            downloadIcon.setImageDrawable(isDownloaded ?
                    IconDrawableBuilder.build(context, R.style.FontIcon_DoubleList_SaveVideoDownloaded) :
                    IconDrawableBuilder.build(context, R.style.FontIcon_DoubleList_SaveVideo));
        }

        // 视频预加载
        VideoPreloader.preloadArticle(context, article);
    }

    /**
     * Runs the controller's digg action, then recomputes the count's visibility from
     * article.mDiggCount, hiding it when there is no article or the count is zero or below; the
     * controller's result is returned unchanged.
     */
    public boolean updateDiggState(boolean animation) {
        if (articleActions == null) {
            return false;
        }
        boolean result = articleActions.digg(true, animation);
        int visibility = (article == null || article.mDiggCount <= 0) ? View.INVISIBLE : View.VISIBLE;
        ViewUtils.setVisibilitySafely(digCountText, visibility);
        return result;
    }

    public boolean isActionPending() {
        // Returns whatever bury(false) on the controller returns, or false when there is no
        // controller.
        return articleActions != null && articleActions.bury(false);
    }

    /**
     * Keeps the video's aspect ratio at full screen width, e.g. width 1080 with a 640x360 video
     * gives 1080*360/640 = 607 after integer division; with no article or a zero width or height
     * it falls back to 16:9, here 1080*9/16 = 607.
     */
    private int getCoverHeight() {
        return article != null && article.mVideo.width != 0 && article.mVideo.height != 0
                ? screenWidth * article.mVideo.height / article.mVideo.width
                : screenWidth * 9 / 16;
    }

    public void updateCommentCount() {
        // A count of zero or below, or no bound article, hides the badge entirely.
        if (article != null && article.mCommentCount > 0) {
            ViewUtils.setVisibilitySafely(commentCountText, View.VISIBLE);
            commentCountText.setText(ArticleUtils.formatCount(context, article.mCommentCount));
        } else {
            ViewUtils.setVisibilitySafely(commentCountText, View.GONE);
        }
    }

    /**
     * The adapter calls this when the holder is recycled; nothing is done here.
     */
    @Override
    public void onOpen() {

    }

    /**
     * The adapter calls this when the view is detached from the window. Only a player holding this
     * article, matched by mItemId, is released, so detaching one holder does not stop a video
     * bound to another.
     */
    @Override
    public void onClose() {
        // release video
        if (article != null && VideoCenter.getInstance().getArticle() != null
                && article.mItemId == VideoCenter.getInstance().getArticle().mItemId) {
            VideoCenter.getInstance().release(true);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All clickable views share this listener; the activity tells them apart by the view
            // passed in, together with getAdapterPosition, which is -1 (NO_POSITION) if the holder
            // is no longer in the adapter.
            if (itemListener != null) {
                itemListener.onItemAction(v, getAdapterPosition());
            }
        }
    };
}

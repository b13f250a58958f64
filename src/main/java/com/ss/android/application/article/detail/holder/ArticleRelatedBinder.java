/*
 * Fills one related-article row on a detail page. bindViews must run first to capture the two
 * ViewStubs. bind then rejects null items and items whose group id is not positive. For an
 * accepted item it stores the item and position, inflates only the stub that matches its kind
 * (video or plain), writes the text and finally shows or hides the thumbnail. The thumbnail comes
 * from the static getDisplayImage, which any caller can use for an Article.
 */
package com.ss.android.application.article.detail.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.ArticleRelated;
import com.ss.android.application.article.feed.view.FeedInfoLayoutViewVenus;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class ArticleRelatedBinder {
    public static final String TAG = "com.ss.android.application.article.detail.e.f";

    /**
     * Stays -1 until bind accepts an item; a rejected bind leaves the previous position and item
     * in place.
     */
    public int position = -1;
    public ArticleRelated relatedArticle;
    private FeedInfoLayoutViewVenus relatedArticleInfo;

    private ViewStub titleLayoutStub;
    private ViewStub videoLayoutStub;
    private TextView titleView;
    private SSImageView rightImage;
    private TextView videoTitle;
    private TextView videoViewCount;
    private TextView videoDuration;
    private SSImageView videoRightImage;
    private TextView videoSource;
    public Context context;
    public SocialAccountManager appCore;
    public AppData appCoreFacade;
    public final Resources resources;

    /**
     * Caches the context, its resources and the two app-wide singletons for use by the bind steps.
     */
    public ArticleRelatedBinder(Context context, int themedResId, int titleColor, int titleColorNight, int fontSize) {
        this.context = context;
        this.appCore = SocialAccountManager.getInstance();
        this.appCoreFacade = AppData.getInstance();
        resources = context.getResources();
    }

    public void bindViews(View rootView) {
        titleLayoutStub = rootView.findViewById(R.id.title_layout_stub);
        videoLayoutStub = rootView.findViewById(R.id.video_layout_stub);
    }

    public void bind(int position, ArticleRelated relatedArticle) {

        // Example: mGroupId 0 returns here, so no stub is inflated and no view is touched.
        if (relatedArticle == null || relatedArticle.mGroupId <= 0) {
            return;
        }

        this.relatedArticle = relatedArticle;
        this.position = position;

        // Inflation must come first, because fillText and loadImage read the view fields it
        // assigns and skip any that are still null.
        inflateViews();
        fillText();
        loadImage();
    }

    private void inflateViews() {
        // Only the matching branch assigns its view fields; the other branch's fields stay null,
        // and the later null checks rely on that.
        if (isVideoArticle()) {
            View rootView = videoLayoutStub.inflate();
            videoSource = rootView.findViewById(R.id.video_source);
            videoTitle = rootView.findViewById(R.id.video_title);
            videoViewCount = rootView.findViewById(R.id.video_view_count);
            videoDuration = rootView.findViewById(R.id.video_duration);
            videoRightImage = rootView.findViewById(R.id.video_right_image);
        } else {
            View rootView = titleLayoutStub.inflate();
            titleView = rootView.findViewById(R.id.title);
            rightImage = rootView.findViewById(R.id.right_image);
            relatedArticleInfo = rootView.findViewById(R.id.related_article_info);
        }
    }

    private void fillText() {
        if (relatedArticle == null) {
            return;
        }

        if (isVideoArticle()) {
            if (videoTitle != null) {
                videoTitle.setText(relatedArticle.mTitle);
            }
            if (videoViewCount != null && context != null) {
                String viewCount = ArticleUtils.formatCount(context, relatedArticle.mViewCount);
                videoViewCount.setText(viewCount);
            }
            if (videoDuration != null) {
                // The video duration is converted to a timer-style string by secondsToTimer.
                String duration = StringUtils.secondsToTimer(relatedArticle.mVideo.duration);
                videoDuration.setText(duration);
            }
            if (videoSource != null) {
                if (!TextUtils.isEmpty(relatedArticle.mSource)) {
                    videoSource.setVisibility(View.VISIBLE);
                    videoSource.setText(relatedArticle.mSource);
                } else {
                    // INVISIBLE rather than GONE keeps the source's space in the row when there is
                    // no source text.
                    videoSource.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (titleView != null) {
                titleView.setText(relatedArticle.mTitle);
                // The title is enabled only while mReadTimestamp is zero or negative, so an item
                // with a read time shows the disabled state of any state-based style.
                titleView.setEnabled(relatedArticle.mReadTimestamp <= 0);
            }
            if (relatedArticleInfo != null) {
                relatedArticleInfo.bindArticle(relatedArticle);
            }
        }
    }

    private void loadImage() {
        if (relatedArticle == null) {
            return;
        }

        // The relatedArticle is passed where an Article is expected; a null result hides the image
        // view of whichever layout was inflated.
        ImageInfo imageInfo = getDisplayImage(relatedArticle);

        if (isVideoArticle()) { // video
            if (imageInfo == null) {
                ViewUtils.setVisibilitySafely(videoRightImage, View.GONE);
            } else {
                ViewUtils.setVisibilitySafely(videoRightImage, View.VISIBLE);
                GlideImageLoader2.loadImage(context, getDisplayImage(relatedArticle), videoRightImage);
            }
        } else {
            if (imageInfo == null) {
                ViewUtils.setVisibilitySafely(rightImage, View.GONE);
            } else {
                ViewUtils.setVisibilitySafely(rightImage, View.VISIBLE);
                GlideImageLoader2.loadImage(context, getDisplayImage(relatedArticle), rightImage);
            }
        }
    }

    private boolean isVideoArticle() {
        return relatedArticle != null && relatedArticle.hasVideo();
    }


    /**
     * Picks the first available image in priority order: large, then middle, then the first
     * non-null list entry. Example: large null, middle null, list [null, B] returns B. Returns
     * null for a null article, a null list, an empty list or a list holding only nulls.
     */
    public static ImageInfo getDisplayImage(Article article){
        if(article == null){
            return null;
        }
        if(article.mLargeImage != null){
            return article.mLargeImage;
        }
        if(article.mMiddleImage != null){
            return article.mMiddleImage;
        }
        if(article.mImageInfoList == null){
            return null;
        }
        for(int i=0; i< article.mImageInfoList.size(); i++){
            ImageInfo img = article.mImageInfoList.get(i);
            if(img != null){
                return img;
            }
        }
        return null;
    }
}

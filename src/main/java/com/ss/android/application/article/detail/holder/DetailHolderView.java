package com.ss.android.application.article.detail.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ArticleDetailInfo;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.uilib.base.SimpleDetailActionItemView;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * The GIF detail's list headers: the GIF with its title and author, the action bar, and the
 * related articles, ads and comment heading below it.
 */
public class DetailHolderView {
    final Activity activity;
    public Article article;
    public DetailState info;
    public final TextView titleView;
    public final FrameLayout videoContainer;
    public final SSImageView coverImage;
    public final View videoOverlay;
    public final TextView authorView;
    public final TextView followButton;
    public final CircularProgressView followProgress;
    public final View actionLayout;
    public final SimpleDetailActionItemView diggView;
    public final SimpleDetailActionItemView buryView;
    public final View repinView;
    public final View firstCommentView;
    public final View commentListTop;
    public final ViewGroup relatedContainer;
    public final ViewGroup topAdContainer;
    public final ViewGroup bottomAdContainer;
    CommonAdView topAdView;
    CommonAdView bottomAdView;
    View rootView;
    private View.OnClickListener relatedListener;
    /**
     * Held weakly, so the holder does not keep the page alive. Once the page is gone, loadAd loads
     * nothing.
     */
    private WeakReference<EventReporter> pageRef = new WeakReference<>(null);

    public DetailHolderView(Activity activity, LayoutInflater inflater, View gifHeader, View actionHeader,
                            View secondHeader, int imageWidth, int imageHeight, int adWidth, int contentWidth,
                            int adImageWidth) {
        this.activity = activity;
        titleView = gifHeader.findViewById(R.id.title);
        videoContainer = gifHeader.findViewById(R.id.video_container);
        coverImage = gifHeader.findViewById(R.id.cover_image);
        videoOverlay = gifHeader.findViewById(R.id.video_overlay);
        authorView = gifHeader.findViewById(R.id.author);
        followButton = gifHeader.findViewById(R.id.follow_btn);
        followProgress = gifHeader.findViewById(R.id.follow_progress);
        actionLayout = actionHeader;
        // The action bar's layout must be inflated and attached here before the digg, bury and
        // favor views below can be found in it.
        inflater.inflate(R.layout.detail_info_natant_view_layout_480,
                (ViewGroup) actionHeader.findViewById(R.id.like_share_layout_container), true);
        diggView = actionHeader.findViewById(R.id.detail_dig_view);
        buryView = actionHeader.findViewById(R.id.detail_bury_view);
        repinView = actionHeader.findViewById(R.id.detail_favor_view);
        relatedContainer = secondHeader.findViewById(R.id.related_container);
        topAdContainer = secondHeader.findViewById(R.id.top_ad_container);
        bottomAdContainer = secondHeader.findViewById(R.id.bottom_ad_container);
        firstCommentView = secondHeader.findViewById(R.id.first_comment);
        commentListTop = secondHeader.findViewById(R.id.comment_list_top);
        // The cover height follows the content width at the image's aspect ratio. For example,
        // content 1080 and image 480×270 give 1080 × 270 / 480 = 607. Zero sizes keep the layout's
        // height and avoid dividing by zero.
        if (coverImage != null && imageWidth > 0 && imageHeight > 0) {
            coverImage.getLayoutParams().height = contentWidth * imageHeight / imageWidth;
        }
    }

    /** Keeps the fragment's root the headers sit in. */
    public void bindRoot(View root) {
        rootView = root;
    }

    public void bindArticle(Article article) {
        this.article = article;
        // A null article is stored, but the views keep showing the previous one.
        if (article == null) {
            return;
        }
        titleView.setText(article.mTitle);
        diggView.setSelected(article.mUserDigg);
        diggView.setText(String.valueOf(article.mDiggCount));
        repinView.setSelected(article.mUserRepin);
    }

    public void bindInfo(DetailState info, View.OnClickListener relatedListener, EventReporter page) {
        this.info = info;
        this.relatedListener = relatedListener;
        pageRef = new WeakReference<>(page);
    }

    /** One title row per related article, tagged with its binder for the click listener. */
    public void bindRelated() {
        // Old rows are removed even when there is no info, so the section empties.
        relatedContainer.removeAllViews();
        if (info == null) {
            return;
        }
        // Counts only the rows made, so positions run 0..n−1 past skipped items, and the section
        // shows only if at least one row was made.
        int position = 0;
        for (ArticleDetailInfo item : info.relatedArticles) {
            if (!item.hasRelated()) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(item.related.mTitle);
            ArticleRelatedBinder binder = new ArticleRelatedBinder(activity, 0, 0, 0, 0);
            binder.position = position++;
            binder.relatedArticle = item.related;
            row.setTag(binder);
            row.setOnClickListener(relatedListener);
            relatedContainer.addView(row);
        }
        ViewUtils.setVisibilitySafely(relatedContainer, position > 0 ? View.VISIBLE : View.GONE);
    }

    public void bindSource(SourceSubscription source) {
        boolean shown = source != null;
        ViewUtils.setVisibilitySafely(authorView, shown ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(followButton, shown ? View.VISIBLE : View.GONE);
        if (shown) {
            authorView.setText(source.getSourceName());
            // Without info, the button shows not followed.
            setFollowed(info != null && info.subscribed);
        }
    }

    public void setFollowed(boolean followed) {
        // Hides the progress on every call, so a follow result both stops the spinner and sets the
        // button.
        followProgress.setVisibility(View.GONE);
        followButton.setSelected(followed);
        followButton.setText(followed ? R.string.subscribe_following : R.string.subscribe_follow);
    }

    /** Shows the "be the first to comment" row when the article has no comments. */
    public void setCommentEmpty(boolean empty) {
        ViewUtils.setVisibilitySafely(firstCommentView, empty ? View.VISIBLE : View.GONE);
    }

    public void setActionBarVisibility(int visibility) {
        ViewUtils.setVisibilitySafely(actionLayout, visibility);
    }

    public void setCommentVisibility(int visibility) {
        ViewUtils.setVisibilitySafely(commentListTop, visibility);
    }

    public void loadTopAd() {
        topAdView = loadAd(topAdView, topAdContainer, info == null ? null : info.topAdData);
    }

    public void loadBottomAd() {
        bottomAdView = loadAd(bottomAdView, bottomAdContainer, info == null ? null : info.bottomAdData);
    }

    private CommonAdView loadAd(CommonAdView adView, ViewGroup container,
                                com.ss.android.application.article.ad.model2.AdItem data) {
        EventReporter page = pageRef.get();
        // Each slot loads once, since an existing view is kept. Without data or a page, nothing is
        // loaded and a later call can try again.
        if (adView != null || data == null || page == null) {
            return adView;
        }
        adView = new CommonAdView(activity);
        // A failed bind adds nothing and returns null, so the slot stays empty and can be tried
        // again.
        if (!adView.bindAd(data, page)) {
            return null;
        }
        container.addView(adView);
        return adView;
    }

    public void onTopAdVisible() {
        if (topAdView != null) {
            topAdView.trySendShowEvent();
        }
    }

    public void onBottomAdVisible() {
        if (bottomAdView != null) {
            bottomAdView.trySendShowEvent();
        }
    }

    public void release() {
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        // Cleared so that a later loadTopAd or loadBottomAd builds new views.
        topAdView = null;
        bottomAdView = null;
    }
}

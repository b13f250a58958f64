/*
 * Compound row that shows a feed article's relative publish time, its view count and a share
 * button. bind takes the article from a FeedArticleItemView, fills both text views and gives the
 * share button the item's status click listener. The TimeFormatter is built on the first bind and
 * then reused, so the locale it captures stays fixed for this view.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class FeedInfoLeftImageLayoutVenus extends LinearLayout {
    private View rootView;
    private TimeFormatter timeFormatter;

    private FeedArticleItemView feedItem;
    private Article article;
    public TextView publishTimeView;
    public TextView viewCountView;
    public ImageView shareButton;
    private VectorDrawableCompat tagDrawable;
    private Context context;

    public FeedInfoLeftImageLayoutVenus(Context context) {
        this(context, null);
    }

    public FeedInfoLeftImageLayoutVenus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedInfoLeftImageLayoutVenus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so the TimeFormatter is built from the constructor's context rather than from
        // getContext().
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this view, so rootView
        // is this layout itself.
        rootView = inflate(getContext(), R.layout.feed_info_left_image_layout_venus, this);
        publishTimeView = rootView.findViewById(R.id.publish_time);
        viewCountView = rootView.findViewById(R.id.view_count);
        shareButton = rootView.findViewById(R.id.share_btn);
        // Loaded once and reused as the left compound drawable on every bind.
        tagDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_feed_tag_view, null);
    }

    public void bind(FeedArticleItemView feedArticleItemView) {
        // With no article, nothing is rebound, and the previous texts and share listener stay in
        // place.
        if(feedArticleItemView.mCellArticle == null) return;
        feedItem = feedArticleItemView;
        article = feedArticleItemView.mCellArticle;
        bindTexts();
        shareButton.setOnClickListener(feedItem.mOnStatusClickListener);
    }

    private void bindTexts() {
        bindPublishTime(publishTimeView);
        bindViewCount(viewCountView);
    }

    private void bindViewCount(TextView viewCountView) {
        viewCountView.setCompoundDrawablesWithIntrinsicBounds(tagDrawable, null, null, null);
        setViewCountText(article, viewCountView);
        // GIF-left articles hide the count entirely, although its text and drawable have already
        // been set.
        if(article.isGifLeft()){
            ViewUtils.setVisibilitySafely(viewCountView, GONE);
        } else {
            ViewUtils.setVisibilitySafely(viewCountView, VISIBLE);
        }
    }

    private void bindPublishTime(TextView publishTimeView) {
        // The formatter is built only on the first call. At that point the locale context is
        // initialized and the app's current locale is captured, so a later locale change does not
        // reach this instance.
        if (timeFormatter == null) {
            LocaleHelper.initLocaleContext(context);
            this.timeFormatter = new TimeFormatter(context, AppData.getInstance().getCurrentLocale());
        }
        final String timeText = timeFormatter.formatTimeAgo(getContext(), article.mDisplayTime);
        // An empty time string hides the view instead of leaving an empty gap.
        if (!TextUtils.isEmpty(timeText)) {
            // Drawables are cleared each time so the time text always shows without an icon.
            publishTimeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            publishTimeView.setText(timeText);
            ViewUtils.setVisibilitySafely(publishTimeView, VISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(publishTimeView, GONE);
        }
    }

    private void setViewCountText(Article article, TextView viewCountView) {
        if (viewCountView != null) {
            final String viewCountText = ArticleUtils.formatCount(getContext(), article.mViewCount);
            viewCountView.setText(viewCountText);
        }
    }
}

/*
 * Renders a video's description block on a detail page: title, view count, expandable description,
 * an optional activity link and a flow of keyword chips. bind fills the fixed parts and wires the
 * fold icon and title to a throttled toggle. Each accepted tap flips isExpanded and calls
 * setExpanded, which shows or hides the description, view count and keywords and rotates the fold
 * icon. Keyword chips are built on the first expand, and setKeywordInfo rebuilds them at once only
 * after that. Click and show events go through an EventReporter held weakly, so reporting is
 * skipped once the reporter has been collected.
 */
package com.ss.android.application.article.detail.holder;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.DetailItemList;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.HorizontalFlowLayout;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

public class VideoDescriptionHolder {
    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public TextView viewCountView;
    public TextView activityLinkView;
    public ImageView foldImage;
    public HorizontalFlowLayout keywordsLayout;
    private Context context;
    private final WeakReference<EventReporter> presenterRef;

    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;

    private DetailItemList keywordInfo;
    private boolean keywordsShown;

    public VideoDescriptionHolder(Context context, View contentView, EventReporter eventReporter) {
        this.context = context;
        this.rootView = contentView;
        // The weak reference keeps this holder from keeping the reporter reachable.
        this.presenterRef = new WeakReference<>(eventReporter);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        this.titleView = contentView.findViewById(R.id.video_title);
        this.contentView = contentView.findViewById(R.id.video_content);
        this.viewCountView = contentView.findViewById(R.id.video_view_count);
        this.foldImage = contentView.findViewById(R.id.fold_img);
        this.keywordsLayout = contentView.findViewById(R.id.relevant_keywords_for_video);
        this.activityLinkView = contentView.findViewById(R.id.activity_link);
    }

    public void bind(final Article article) {

        // With no article or no video, the whole block is hidden and nothing else is bound.
        if (article == null || !article.hasVideo()) {
            this.rootView.setVisibility(View.GONE);
            return;
        } else {
            this.rootView.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(article.mVideo.title)) {
            titleView.setText(article.mVideo.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The view_count template receives the count formatted by formatCount.
        String viewCountTemplate = context.getString(R.string.view_count);
        String viewCount = ArticleUtils.formatCount(context, article.mViewCount);
        viewCountView.setText(String.format(viewCountTemplate, viewCount));

        // The description text is set here, but its visibility is left to setExpanded.
        if (article.mVideo != null) {
            foldImage.setVisibility(View.VISIBLE);
            foldImage.setOnClickListener(toggleClickListener);
            titleView.setOnClickListener(toggleClickListener);
            contentView.setText(article.mVideo.description);
        }

        // The link is shown only when both the link and its text are non-empty; otherwise the view
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(article.mActivityLink) && !TextUtils.isEmpty(article.mActivityText)) {
            ViewUtils.setVisibilitySafely(activityLinkView, View.VISIBLE);
            // setFlags replaces the paint's whole flag set, so anti-aliasing is turned back on
            // right after the underline is set.
            activityLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            activityLinkView.getPaint().setAntiAlias(true);
            activityLinkView.setText(article.mActivityText);
            activityLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link through the router first, then reports the click if the
                    // reporter is still alive.
                    UrlRouter.getInstance().openUrl(context, article.mActivityLink, (EventParams) null);

                    EventReporter eventReporter = (presenterRef != null) ? presenterRef.get() : null;
                    if (eventReporter != null) {
                        eventReporter.reportEvent(new AppEvents.ActivityLinkClick(), null, null);
                    }
                }
            });
        }

    }

    public void setExpanded(boolean expand) {
        if (expand) {
            // An empty description stays hidden even when expanded.
            if (!TextUtils.isEmpty(this.contentView.getText()))
                this.contentView.setVisibility(View.VISIBLE);
            ViewUtils.setVisibilitySafely(this.viewCountView, View.VISIBLE);

            // Chips are built lazily on the first expand.
            if (!keywordsShown) {
                fillKeywords();
            }

            // The keyword layout is shown only when there is at least one item.
            if (keywordInfo != null && keywordInfo.items != null && keywordInfo.items.size() > 0)
                ViewUtils.setVisibilitySafely(this.keywordsLayout, View.VISIBLE);

            if (expandAnimation == null) {
                // Rotates from 0 to -180 degrees around the icon's centre over 200 ms; fillAfter
                // keeps the final angle so the icon stays flipped. The animation is created once
                // and reused.
                expandAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                expandAnimation.setDuration(200);
                expandAnimation.setFillAfter(true);
            }

            this.foldImage.startAnimation(expandAnimation);

            // Expanded titles have no line limit; collapsing restores the two-line cap.
            titleView.setMaxLines(Integer.MAX_VALUE);

        } else {
            this.contentView.setVisibility(View.GONE);
            ViewUtils.setVisibilitySafely(this.viewCountView, View.GONE);
            titleView.setMaxLines(2);

            ViewUtils.setVisibilitySafely(this.keywordsLayout, View.GONE);

            if (collapseAnimation == null) {
                // This is the reverse rotation, from -180 back to 0, also created once and kept.
                collapseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                collapseAnimation.setDuration(200);
                collapseAnimation.setFillAfter(true);
            }
            this.foldImage.startAnimation(collapseAnimation);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Starts false, so the first tap expands.
     */
    private boolean isExpanded;
    /**
     * Taps go through ThrottledClickListener with 400 as its throttle argument, and only
     * onSafeClick toggles.
     */
    private View.OnClickListener toggleClickListener = new ThrottledClickListener(400) {
        @Override
        public void onSafeClick(View view) {
            isExpanded = !isExpanded;
            setExpanded(isExpanded);
        }
    };

    /**
     * Before the first expand the info is only stored; once chips have been shown, they are
     * rebuilt immediately.
     */
    public void setKeywordInfo(DetailItemList keywordInfo) {
        this.keywordInfo = keywordInfo;
        if (keywordsShown) {
            fillKeywords();
        }
    }


    private void fillKeywords() {
        // When there are no items the layout is hidden and keywordsShown stays false, so a later
        // expand tries again.
        if (keywordInfo == null || keywordInfo.items == null || keywordInfo.items.size() <= 0) {
            ViewUtils.setVisibilitySafely(keywordsLayout, View.GONE);
            return;
        }
        // Clearing first keeps a rebuild from duplicating chips.
        keywordsLayout.removeAllViews();
        // The flow layout's line limit comes from keywordInfo.count.
        keywordsLayout.setMaxLine(keywordInfo.count);
        for (final DetailItemList.ListItem item : keywordInfo.items) {
            final TextView entityText = new TextView(context, null, R.style.ActionFeed);
            entityText.setText(item.key);
            entityText.setBackgroundResource(R.drawable.bg_article_keyword);
            // Each chip gets 12 dp of horizontal padding and 10 dp of vertical padding, converted
            // to pixels.
            entityText.setPadding(
                    (int) ViewUtils.dpToPx(context, 12),
                    (int) ViewUtils.dpToPx(context, 10),
                    (int) ViewUtils.dpToPx(context, 12),
                    (int) ViewUtils.dpToPx(context, 10)
            );
            entityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A chip opens its item's value through the router, then reports an entity
                    // click.
                    UrlRouter.getInstance().openUrl(context, item.value, (EventParams) null);

                    EventReporter eventReporter = (presenterRef != null) ? presenterRef.get() : null;
                    if (eventReporter != null) {
                        eventReporter.reportEvent(new AppEvents.ArticleEntityClick(), null, null);
                    }
                }
            });
            keywordsLayout.addView(entityText);
        }
        // Set only after the chips are built, so a later setKeywordInfo rebuilds them right away.
        keywordsShown = true;

        EventReporter eventReporter = (presenterRef != null) ? presenterRef.get() : null;
        if (eventReporter != null) {
            AppEvents.ArticleEntityShow event = new AppEvents.ArticleEntityShow();
            // The show event carries the number of chips added; for example, three items give a
            // count of 3.
            event.mEntitiesCount = keywordsLayout.getChildCount();
            eventReporter.reportEvent(event, null, null);
        }
    }

}

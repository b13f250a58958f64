/*
 * One bottom tab that inflates bottom_tab_custom_view_venus into itself. It exposes the icon,
 * label, two badge texts, badge dot and refresh progress views as public fields for the tab layout
 * and its holders. The shorter constructors chain to the three-argument one, so every creation
 * path runs initViews.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class FeedTabItemView extends RelativeLayout {

    public SSImageView iconView;
    public SSTextView textView;
    public SSTextView badgeView;
    public SSTextView buzzShareBadgeView;
    public SSImageView badgeDotView;
    public ViewGroup refreshingContainer;
    public ProgressBar refreshingProgressBar;
    public ProgressBar refreshingProgressBarHighlight;

    public ViewGroup rootView;

    public FeedTabItemView(Context context) {
        this(context, null);
    }

    public FeedTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors arrive here with a null AttributeSet and defStyle 0.
     */
    public FeedTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The cast holds because inflating with a root returns that root, which is this view.
        rootView = (ViewGroup) inflate(getContext(), R.layout.bottom_tab_custom_view_venus, this);
        iconView = (SSImageView) rootView.findViewById(R.id.bottom_tab_icon);
        textView = (SSTextView) rootView.findViewById(R.id.bottom_tab_text);
        badgeView = (SSTextView) rootView.findViewById(R.id.bottom_tab_badge);
        buzzShareBadgeView = (SSTextView) rootView.findViewById(R.id.bottom_tab_badge_for_buzz_share);
        badgeDotView = (SSImageView) rootView.findViewById(R.id.bottom_tab_badge_dot);
        refreshingContainer = (ViewGroup) rootView.findViewById(R.id.refreshing_viewstub);
        refreshingProgressBar = (ProgressBar) rootView.findViewById(R.id.refreshing_progress_bar);
        refreshingProgressBarHighlight = (ProgressBar) rootView.findViewById(R.id.refreshing_progress_bar_highlight);
    }
}

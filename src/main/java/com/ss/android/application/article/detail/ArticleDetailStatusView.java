/*
 * Status panel for the article detail page that switches between a loading spinner and a retry
 * prompt. initViews inflates the no-connection layout into this vertical layout and fills the
 * progress, remind-text and retry fields; showLoading and showRetry each make the panel visible
 * and then show one state while hiding the other.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.detail.widget.DetailStatusView;
import com.ss.android.uilib.util.ViewUtils;

public class ArticleDetailStatusView extends DetailStatusView {
    private TextView remindText;

    public ArticleDetailStatusView(Context context) {
        this(context, null);
    }

    public ArticleDetailStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleDetailStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        inflate(getContext(), R.layout.detail_no_connect_page, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.remindText = (TextView) findViewById(R.id.remind_text);
        this.retryView = (TextView) findViewById(R.id.retry);
        // The panel itself is the retry listener; since this class defines no onClick, the
        // handling comes from DetailStatusView.
        this.retryView.setOnClickListener(this);
    }

    @Override
    public void showLoading() {
        // Visibility is only set when it differs, so repeated calls make no change.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewUtils.setVisibilitySafely(this.remindText, View.GONE);
        ViewUtils.setVisibilitySafely(this.retryView, View.GONE);
        ViewUtils.setVisibilitySafely(this.progressBar, View.VISIBLE);
    }

    @Override
    public void showRetry() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // The retry state shows the message and retry button and hides the spinner, the inverse of
        // showLoading.
        ViewUtils.setVisibilitySafely(this.remindText, View.VISIBLE);
        ViewUtils.setVisibilitySafely(this.retryView, View.VISIBLE);
        ViewUtils.setVisibilitySafely(this.progressBar, View.GONE);
    }
}

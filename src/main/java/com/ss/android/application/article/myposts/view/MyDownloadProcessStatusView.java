/*
 * Compound view that shows a download's state either as a percent label with a progress bar or,
 * after reset, as a status icon alone. setProgress and reset switch which children are visible and
 * store the last shown value in progress.
 */
package com.ss.android.application.article.myposts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

public class MyDownloadProcessStatusView extends LinearLayout {

    private View contentView;
    private TextView statusText;
    private ProgressBar progressBar;
    private ImageView statusIcon;

    private int progress;

    public MyDownloadProcessStatusView(Context context) {
        this(context, null);
    }

    public MyDownloadProcessStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as root attaches the layout, so the returned contentView is this view
        // itself rather than the inflated child.
        contentView = inflate(getContext(), R.layout.my_download_process_status_layout, this);
        statusText = (TextView) contentView.findViewById(R.id.download_status_text);
        progressBar = (ProgressBar) contentView.findViewById(R.id.download_status_progress);
        statusIcon = (ImageView) contentView.findViewById(R.id.download_status_icon);
    }

    public void setProgress(int progress) {
        // Negative values are ignored and leave the current display. Larger values go into the
        // label as given, so 150 shows "150%".
        if (progress < 0) {
            return;
        }

        ViewUtils.setVisibilitySafely(contentView, View.VISIBLE);
        ViewUtils.setVisibilitySafely(statusIcon, View.GONE);
        ViewUtils.setVisibilitySafely(statusText, View.VISIBLE);
        ViewUtils.setVisibilitySafely(progressBar, View.VISIBLE);
        statusText.setText(progress + "%");
        progressBar.setProgress(progress);

        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public void reset() {
        ViewUtils.setVisibilitySafely(contentView, View.VISIBLE);
        ViewUtils.setVisibilitySafely(statusText, View.GONE);
        ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift between
        // the reset and progress states.
        ViewUtils.setVisibilitySafely(progressBar, View.INVISIBLE);

        progress = 0;
    }
}

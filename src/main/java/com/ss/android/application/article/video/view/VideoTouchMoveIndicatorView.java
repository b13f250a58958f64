/*
 * Vertical indicator holding a single progress bar, which setProcess updates.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvabex.buzzvideo.R;

public class VideoTouchMoveIndicatorView extends LinearLayout {
    private View rootView;
    private ProgressBar progressBar;

    public VideoTouchMoveIndicatorView(Context context) {
        this(context, null);
    }

    public VideoTouchMoveIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // The inflated children are added directly to this vertical LinearLayout.
        rootView = inflate(getContext(), R.layout.video_touch_move_indicator_view, this);
        progressBar = rootView.findViewById(R.id.indicator_progressbar);
    }

    /**
     * The value reaches the bar unchanged, and ProgressBar clamps it to its own range.
     */
    public void setProcess(int process) {
        progressBar.setProgress(process);
    }
}

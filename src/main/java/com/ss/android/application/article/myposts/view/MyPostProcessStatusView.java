/*
 * Compound view for a post's upload status that inflates a layout into itself and keeps references
 * to its status text and progress bar.
 */
package com.ss.android.application.article.myposts.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;

public class MyPostProcessStatusView extends LinearLayout {

    private View contentView;
    private TextView statusText;
    private ProgressBar progressBar;

    public MyPostProcessStatusView(Context context) {
        this(context, null);
    }

    public MyPostProcessStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        contentView = inflate(getContext(), R.layout.my_post_process_status_layout, this);
        statusText = (TextView) contentView.findViewById(R.id.pgc_upload_status_text);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pgc_upload_progressbar);
    }

    /**
     * Looks up the drawable through the progress bar's own context, so theme-dependent resources
     * resolve as they would for that bar, then replaces the bar's progress drawable.
     */
    private void setProgressBarDrawable(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(progressBar.getContext(), drawableRes);
        progressBar.setProgressDrawable(drawable);
    }
}

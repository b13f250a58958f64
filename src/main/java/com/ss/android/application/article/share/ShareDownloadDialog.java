/*
 * Shows a share dialog with a progress bar and a hint text while a video download runs. The
 * builder carries the hint into the dialog, initViews writes it to the view, and the owner then
 * drives the bar through setProgressMax and setProgress.
 */
package com.ss.android.application.article.share;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.share.base.ShareDialog;

public class ShareDownloadDialog extends ShareDialog {

    private ProgressBar progressBar;
    private TextView hintView;
    private String hintText;

    protected ShareDownloadDialog(Builder builder) {
        super(builder);
        // The hint is only copied here; it reaches the view in initViews, so it must be set on the
        // builder before build.
        this.hintText = builder.hintText;
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.share_video_download_progress);
        hintView = (TextView) findViewById(R.id.download_hint);
        hintView.setText(hintText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_download_progress_layout;
    }

    /**
     * Both progress setters use the bar looked up in initViews, so they work only after the views
     * are initialised.
     */
    public void setProgressMax(int maxProgress) {
        progressBar.setMax(maxProgress);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public static class Builder extends ShareDialog.Builder {

        private String hintText;

        /**
         * Delegates to create, so either call returns a ShareDownloadDialog.
         */
        @Override
        public ShareDialog build() {
            return create();
        }

        public Builder setHintText(String text) {
            hintText = text;
            return this;
        }

        public ShareDownloadDialog create() {
            return new ShareDownloadDialog(this);
        }
    }
}

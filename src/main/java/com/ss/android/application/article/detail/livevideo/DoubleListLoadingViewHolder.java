/*
 * Footer row of the double-list feed that shows either a loading spinner or an error layout.
 */
package com.ss.android.application.article.detail.livevideo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

public class DoubleListLoadingViewHolder extends RecyclerView.ViewHolder {
    private DoubleListVideoActivity.ItemActionListener listener;
    private View loadingView;
    private View errorView;

    public DoubleListLoadingViewHolder(View itemView, DoubleListVideoActivity.ItemActionListener
            listener) {
        super(itemView);
        this.listener = listener;

        loadingView = itemView.findViewById(R.id.ss_loading);
        errorView = itemView.findViewById(R.id.error_layout);
    }

    /**
     * Exactly one of the two views is shown: the spinner while more items can still load, the
     * error layout once hasMore is false.
     */
    public void showState(boolean hasMore) {
        ViewUtils.setVisibilitySafely(loadingView, hasMore ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(errorView, !hasMore ? View.VISIBLE : View.GONE);
    }
}

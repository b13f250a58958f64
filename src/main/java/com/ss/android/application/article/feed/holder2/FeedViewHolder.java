/*
 * RecyclerView holder that records its view type and item view, and calls the optional listener
 * once, synchronously, from the constructor.
 */
package com.ss.android.application.article.feed.holder2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    public int viewType;
    public View contentView;

    public FeedViewHolder(int viewType, View itemView, OnViewBoundListener listener) {
        super(itemView);
        this.viewType = viewType;
        this.contentView = itemView;

        if (listener != null) {
            listener.onViewBound(contentView);
        }
    }
}

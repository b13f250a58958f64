/*
 * Generic base for the feedback list rows: subclasses set context and listener in their
 * constructors, bind(item) paints a row, and bindClick installs a handler that reads the item
 * field, which only setItem fills.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.framework.statistic.event.ConfigState;

public abstract class BaseFeedbackViewHolder<T extends ConfigState> extends RecyclerView.ViewHolder {

    protected Context context;
    protected T item;
    protected ItemEventListener listener;

    public BaseFeedbackViewHolder(View itemView) {
        super(itemView);
    }

    public void setItem(T item) {
        this.item = item;
    }

    public abstract void bindClick();

    public abstract void bind(T item);
}

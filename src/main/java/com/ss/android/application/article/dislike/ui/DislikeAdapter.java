/*
 * Displays ConfigState options in a RecyclerView, creating each view holder through
 * FeedbackViewHolderFactory with the item's level as the view type. The adapter passes itself to
 * every holder as the ItemEventListener. It forwards each holder event unchanged to the single
 * ItemActionListener set with setListener. Selection lives in each item's flag, and
 * getSelectedItems reads it; instances come only from the Builder.
 */
package com.ss.android.application.article.dislike.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.dislike.viewholder.BaseFeedbackViewHolder;
import com.ss.android.application.article.dislike.viewholder.FeedbackViewHolderFactory;
import com.ss.android.framework.statistic.event.ConfigState;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: adapter
 */
public class DislikeAdapter<El extends ConfigState> extends RecyclerView.Adapter
        implements ItemEventListener {
    /**
     * The adapter's own copy of the builder's list, so later changes to the caller's list do not
     * change what is shown.
     */
    private List<El> items = new ArrayList<>();
    private ItemActionListener listener;
    private int layoutType = 2;

    private Context context;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseFeedbackViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private DislikeAdapter(Context context, List<El> list, int layoutType) {
        super();
        this.context = context;
        items.addAll(list);
        this.layoutType = layoutType;
    }

    /**
     * When no listener is set, item events are dropped.
     */
    @Override public void onItemClick(ConfigState item, int position) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    @Override public void onItemCountChanged(ConfigState item, int position, int count) {
        if (listener != null) {
            listener.onItemCountChanged(item, position, count);
        }
    }

    @Override
    public void onItemRangeChanged(ConfigState item, int positionStart, int count) {
        if (listener != null) {
            listener.onItemRangeChanged(item, positionStart, count);
        }
    }

    @Override public void onItemRemoved(ConfigState item, int position) {
        if (listener != null) {
            listener.onItemRemoved(item, position);
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new list on each call from the items whose flag is set, in display order. When
     * nothing is selected, the list is empty, not null.
     */
    public List<El> getSelectedItems() {
        List<El> selected = new ArrayList<>();
        for (El word : items) {
            if (word.getFlag()) {
                selected.add(word);
            }
        }
        return selected;
    }

    public interface ItemActionListener<El extends ConfigState> {
        void onItemClick(El item, int pos);
        void onItemRemoved(El item, int pos);

        void onItemCountChanged(El item, int pos, int count);

        void onItemRangeChanged(El item, int posStart, int count);
    }

    public BaseFeedbackViewHolder createHolder(ViewGroup parent, int viewType) {
        return FeedbackViewHolderFactory.create(context, viewType, parent, this);
    }

    public void bindHolder(BaseFeedbackViewHolder holder, int position) {
        El item = items.get(position);
        holder.setItem(item);
        holder.bind(item);
        holder.bindClick();
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public int getItemViewType(int position) {
        // The item's level picks the holder type in the factory; for example,
        // DislikeWord.parseJson sets level 5.
        return items.get(position).getLevel();
    }

    public static class Builder<T extends ConfigState> {
        private List<T> items = new ArrayList<>();
        private int layoutType = 2;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Items accumulate across calls, so adding the same list twice shows each item twice.
         */
        public Builder addItems(List<T> items) {
            this.items.addAll(items);
            return this;
        }

        public Builder setLayoutType(int layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public DislikeAdapter build() {
            return new DislikeAdapter<>(context, items, layoutType);
        }
    }
}

package com.ss.android.application.article.local.indexableview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.local.indexableview.a.DataObservable;
import com.ss.android.application.article.local.indexableview.a.DataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an IndexableLayout and how its rows look: a title row a section and a content row
 * an item. The layout groups the items; setItems tells it to build its rows again.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {
    public interface OnContentClickListener<T> {
        void onContentClick(View sourceView, int sectionIndex, int contentIndex, T entity);
    }

    private final DataObservable observable = new DataObservable();
    /**
     * getItems hands out this list itself. Changing it directly does not rebuild the layout;
     * setItems does.
     */
    private final List<T> items = new ArrayList<>();
    private OnContentClickListener<T> contentClickListener;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexCharacter);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Replaces the items with a copy (null gives none), then tells each registered layout to
     * rebuild.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        observable.onChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnContentClickListener(OnContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    OnContentClickListener<T> getOnContentClickListener() {
        return contentClickListener;
    }

    /**
     * Called by IndexableLayout.setAdapter, which first unregisters from the adapter it had
     * before.
     */
    void registerDataObserver(DataObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataObserver(DataObserver observer) {
        observable.unregisterObserver(observer);
    }
}

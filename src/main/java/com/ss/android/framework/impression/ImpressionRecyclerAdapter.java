/*
 * Makes a RecyclerView adapter an impression source. Rows are read from the tags of the list's
 * current child views, and rows that leave through recycling are paused on the tracker and
 * cleared. resume and pause forward to the tracker for the whole list, and paused keeps a pause
 * from being sent twice. The tracker is fetched lazily through getListener, and the list is held
 * weakly through setRecyclerView.
 */
package com.ss.android.framework.impression;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.feed.FeedItemViewBase;
import com.ss.android.application.article.feed.card.FeedCardViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ImpressionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.RecyclerListener, ImpressionSource{

    /**
     * Weak so the adapter does not keep the list alive; getRecyclerView returns null once the
     * reference is cleared or collected.
     */
    protected WeakReference<RecyclerView> recyclerRef;
    protected ImpressionTracker listener;
    protected boolean enabled = true;
    /**
     * Starts true, so pause does nothing until a resume or an added impression.
     */
    protected boolean paused = true;



    public void setRecyclerView(RecyclerView recyclerView) {
        // Passing null drops the reference.
        recyclerRef = recyclerView != null ? new WeakReference<RecyclerView>(recyclerView) : null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerRef != null ? recyclerRef.get() : null;
    }

    @Override
    public boolean canResumeImpression(int recorderId, ImpressionHolder holder) {
        // Every holder may resume while enabled; the recorder id and the holder are not checked.
        return enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public List<ImpressionHolder> getImpressions() {
        // Returns null without a list; only current children whose tag is an ImpressionHolder are
        // included.
        RecyclerView list = this.getRecyclerView();
        if (list == null) {
            return null;
        }

        List<ImpressionHolder> items = new ArrayList<>();
        final int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = list.getChildAt(i);
            Object tag = child.getTag();
            ImpressionHolder item = tag instanceof ImpressionHolder ? (ImpressionHolder) tag : null;
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public ImpressionTracker getListener() {
        return listener;
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedItemViewBase.FeedItemViewHolder) {
            FeedItemViewBase.FeedItemViewHolder vh = (FeedItemViewBase.FeedItemViewHolder) holder;
            if (vh.getOwner().mImpressionManager != null) {
                ImpressionHolder impression = vh.getOwner().mImpressionManager;
                removeImpression(impression);
                impression.reset();
            }
        }
        if (holder instanceof FeedCardViewHolder.ImpressionViewHolder) {
            FeedCardViewHolder.ImpressionViewHolder vh = (FeedCardViewHolder.ImpressionViewHolder) holder;
            ImpressionHolder impression = vh.getItem().getImpressionTracker();
            if (impression != null) {
                removeImpression(impression);
                impression.reset();
            }
        }
    }

    /**
     * Only calls super; here impressions follow recycling, not window attach or detach.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    private void ensureListener() {
        // The base getListener returns this same field, so only a subclass override supplies a
        // tracker.
        if (listener == null) {
            listener = this.getListener();
        }
    }
    public void addImpression(ImpressionHolder impression) {
        ensureListener();

        if (listener != null && impression != null) {
            listener.resumeImpression(impression);
            // One added impression marks the adapter active, so a later pause is forwarded.
            paused = false;
        }
    }

    public void removeImpression(ImpressionHolder impression) {
        ensureListener();

        if (listener != null && impression != null) {
            listener.pauseImpression(impression);
        }
    }

    public void resume() {
        // Logs even when no tracker exists.
        Logger.debug("Impression", "resumeAllImpression ");
        ensureListener();
        if (listener != null) {
            listener.resumeAllImpressions(this);
            paused = false;
        }
    }

    public void pause() {
        Logger.debug("Impression", "pauseAllImpression");
        // A repeated pause returns early and sends nothing.
        if (paused) {
            return;
        }
        ensureListener();
        if (listener != null) {
            listener.pauseAllImpressions(this);
            paused = true;
        }
    }

}

/*
 * Lets a pager adapter act as an impression source. Single pages are resumed or paused on the
 * tracker as they are added or destroyed, and resume and pause do the same for the whole pager.
 * The tracker is fetched lazily through getListener, and holders are read from the tags of the
 * pager's current child views. destroyItem also keeps a weak reference to the container so that
 * removeContainerViews can clear it later.
 */
package com.ss.android.framework.impression;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.application.article.feed.card.FeedCardViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ImpressionPagerAdapter extends PagerAdapter implements ImpressionSource {
    private boolean enabled = true;
    /**
     * Starts true, so a pause before any resume or add does nothing; adding one impression or
     * resuming clears it.
     */
    private boolean paused = true;
    private ViewPager pager;
    protected ImpressionTracker listener;
    private WeakReference<ViewGroup> containerRef;

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * A subclass supplies the tracker by overriding getListener; the base getListener returns this
     * same field, so without an override it stays null and every call below is skipped.
     */
    private void ensureListener() {
        if (listener == null) {
            listener = this.getListener();
        }
    }

    public void addImpression(ImpressionHolder impression) {
        ensureListener();

        if (listener != null && impression != null) {
            listener.resumeImpression(impression);
            // Resuming even one page counts as active, so a later pause is forwarded.
            paused = false;
        }
    }

    public void removeImpression(ImpressionHolder impression) {
        ensureListener();

        if (listener != null && impression != null) {
            // Does not set paused, so a later pause still reaches the tracker.
            listener.pauseImpression(impression);
        }
    }
    public void resume() {
        ensureListener();
        if (listener != null) {
            listener.resumeAllImpressions(this);
            paused = false;
        }
    }

    public void pause() {
        if (paused) {
            return;
        }
        ensureListener();
        if (listener != null) {
            listener.pauseAllImpressions(this);
            paused = true;
        }
    }

    @Override
    public boolean canResumeImpression(int recorderId, ImpressionHolder holder) {
        return enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public List<ImpressionHolder> getImpressions() {
        // Returns null when no pager is set; otherwise it collects only children whose tag is an
        // ImpressionHolder, in child order.
        ViewPager pager = this.getPager();
        if (pager == null) {
            return null;
        }

        List<ImpressionHolder> items = new ArrayList<ImpressionHolder>();
        final int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            Object tag = pager.getChildAt(i).getTag();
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
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only FeedCardViewHolder.ImpressionViewHolder pages have their impression paused; other
        // page objects pass through.
        if (object instanceof FeedCardViewHolder.ImpressionViewHolder) {
            FeedCardViewHolder.ImpressionViewHolder holder = (FeedCardViewHolder.ImpressionViewHolder) object;
            ImpressionHolder impression = holder.getItem().getImpressionTracker();
            if (impression != null) {
                removeImpression(impression);
            }
        }
        // Keeps the first container seen; because the reference is weak, it does not hold the
        // container in memory.
        if (containerRef == null) {
            //缓存一个container
            containerRef = new WeakReference<>(container);
        }

    }

    public void removeContainerViews() {
        // Does nothing if no page has been destroyed yet or the container has been collected.
        if (containerRef != null) {
            ViewGroup container = containerRef.get();
            if (container != null) {
                container.removeAllViews();
            }
        }
    }
}

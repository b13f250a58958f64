/*
 * RecyclerView that paints a skeleton placeholder over itself while it has no data, and can run a
 * timed linear vertical scroll over a fixed distance. An adapter observer recomputes the empty
 * state when the data changes, and an optional delegate takes precedence over the adapter's item
 * count. onDraw paints the skeleton only when the feature is enabled and the list is empty. The
 * scroll uses a ScrollerCompat that computeScroll polls each frame, applying the change since the
 * last frame through scrollBy.
 */
package com.ss.android.uilib.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.widget.ScrollerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.ss.android.uilib.feed.SkeletonDrawable;

public class ArticleRecycleViewBase extends RecyclerView {

    protected boolean showEmpty;
    private boolean emptyDrawableEnabled;
    private int lastScrollY;
    private SkeletonDrawable emptyDrawable;
    private ScrollerCompat scroller;
    EmptyDrawableDelegate emptyDrawableDelegate;
    /**
     * Registered on whichever adapter is current. A recount runs on whole-data changes, inserts
     * and removals, the notifications here that can change the item count.
     */
    private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int posStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int posStart, int itemCount) {
            updateEmptyState();
        }
    };

    public ArticleRecycleViewBase(Context context) {
        this(context, null);
        initView();
    }

    public ArticleRecycleViewBase(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public ArticleRecycleViewBase(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = ScrollerCompat.create(context, new LinearInterpolator());
        initView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter first keeps it from updating this view after it has
        // been replaced.
        Adapter old = getAdapter();
        if (null != old) {
            old.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (null != adapter) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        // Recomputed at once, so a null or empty new adapter shows the skeleton without waiting
        // for a notification, unless a delegate decides otherwise.
        updateEmptyState();
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
        // The skeleton covers the whole view and is resized on every layout.
        emptyDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void startVerticalScroll(int dy, int duration) {
        // Scroller positions run from 0 to dy, so lastScrollY starts at 0 to match. For example,
        // with dy = 300, frames that report 120 and then 200 scroll by 120 and then by 80.
        lastScrollY = 0;
        scroller.startScroll(0, 0,
                0, dy,
                duration);
        invalidate();
    }

    private void initView() {
        emptyDrawable = new SkeletonDrawable();
        setDrawingCacheEnabled(true);

        final int CACHE_SIZE = 1 << 20;
        setDrawingCacheQuality(CACHE_SIZE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (emptyDrawableEnabled && showEmpty) {
            emptyDrawable.draw(canvas);
        }
    }

    public void setEmptyDrawableEnabled(boolean emptyDrawableEnabled) {
        this.emptyDrawableEnabled = emptyDrawableEnabled;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Each step is posted rather than applied inside computeScroll. Each posted step
        // invalidates the view, which leads to the next computeScroll until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            final int currentY = scroller.getCurrY();
            post(new Runnable() {
                @Override
                public void run() {
                    scrollBy(0, currentY - lastScrollY);
                    lastScrollY = currentY;
                    invalidate();
                }
            });
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        Logger.debug("ArticleRecycleViewBase", "request layout");
    }

    public void updateEmptyState() {
        // The view is invalidated only when the flag flips, so an unchanged state causes no
        // redraw.
        final boolean originEmpty = showEmpty;

        if (null != emptyDrawableDelegate) {
            // The delegate takes precedence: hiding or a count above 0 means no skeleton, and only
            // a delegate that does not hide and reports 0 data shows it. Without a delegate, a
            // missing adapter or 0 items shows the skeleton.
            if (emptyDrawableDelegate.shouldHideEmpty()) {
                showEmpty = false;
            } else if (emptyDrawableDelegate.getDataCount() > 0) {
                showEmpty = false;
            } else {
                showEmpty = true;
            }
        } else if (null != getAdapter() && getAdapter().getItemCount() > 0) {
            showEmpty = false;
        } else {
            showEmpty = true;
        }

        if (originEmpty != showEmpty) {
            invalidate();
        }
    }

    public void setEmptyDrawableDelegate(EmptyDrawableDelegate delegate) {
        this.emptyDrawableDelegate = delegate;
    }

    /**
     * Lets the owner decide emptiness from its own data instead of the adapter count, and turn the
     * skeleton off entirely.
     */
    public interface EmptyDrawableDelegate {

        boolean shouldHideEmpty();

        int getDataCount();

    }

}

/*
 * CoordinatorLayout that passes each nested pre-scroll to one optional listener, after the normal
 * handling has run. Its other nested scroll and fling overrides only forward to the parent class.
 * Each call to setSSCoordinatorScrollListener replaces the listener, and passing null stops
 * notifications.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SSCoordinatorLayout extends CoordinatorLayout {
    public SSCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SSCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSCoordinatorLayout(Context context) {
        super(context);
    }

    /**
     * Receives the full dx and dy offered to each nested pre-scroll, not the remainder left after
     * behaviors consume part of it.
     */
    public interface ScrollListener {
        void onScrolled(int dx, int dy);
    }
    private ScrollListener scrollListener;

    public void setSSCoordinatorScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // super runs first, so child behaviors have already filled consumed before the listener is
        // called with the unmodified dx and dy.
        super.onNestedPreScroll(target, dx, dy, consumed);

        if (scrollListener != null) {
            scrollListener.onScrolled(dx, dy);
        }
    }

    /**
     * This and the remaining overrides add nothing to the parent's behavior.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return super.dispatchNestedPreFling(velocityX, velocityY);
    }
}

/*
 * SwipeRefreshLayout whose pull-to-refresh decision and an extra pull signal are driven by two
 * callbacks supplied by the owner. The list callback says whether the content is at its top. The
 * status callback is fired while a nested pull past that top exceeds 36 dp. totalScrollY is the
 * shared state: it is summed in onNestedScroll and reset in onStopNestedScroll for each gesture.
 */
package com.ss.android.uilib.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ss.android.uilib.util.ViewUtils;

public class SwipeRefreshLayoutCustom extends SwipeRefreshLayout {

    public interface ListContentCallback {
        boolean isScrolledToTop();
    }

    public interface SwipeStatusCallback {
        void onSwipeStatusCallback();
    }

    private ListContentCallback mListContentCallback;
    private SwipeStatusCallback swipeStatusCallback;

    public SwipeRefreshLayoutCustom(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a list callback this returns false, so the child is treated as being at its top
        // and the refresh gesture can start.
        return super.canChildScrollUp()
                && mListContentCallback != null
                && !mListContentCallback.isScrolledToTop();

    }

    public void setListContentCallback(ListContentCallback listContentCallback) {
        this.mListContentCallback = listContentCallback;
    }

    public void setSwipeStatusCallback(SwipeStatusCallback callback) {
        swipeStatusCallback = callback;
    }

    private int totalScrollY = 0;

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Unconsumed dy is negative when the child cannot scroll further up, so a downward pull
        // drives the sum below zero.
        totalScrollY += dyUnconsumed;
        if (swipeStatusCallback != null
                && mListContentCallback != null
                && mListContentCallback.isScrolledToTop()
                && -totalScrollY >= ViewUtils.dpToPx(getContext(), 36)) {
            swipeStatusCallback.onSwipeStatusCallback();
        }
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Reset so each new gesture measures its pull from zero.
        totalScrollY = 0;
        super.onStopNestedScroll(target);
    }
}

/*
 * Lets the list keep horizontal drags while passing vertical drags and edge overscroll to its
 * parent. On a down, the parent is barred from intercepting. On each move, mostly vertical travel
 * from the down point frees the parent. Horizontal travel keeps the bar, except when the list is
 * fully at its first item and moving right or at its last item and moving left, which frees the
 * parent. Without an adapter or a LinearLayoutManager, every move frees the parent.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideRecyclerView extends RecyclerView {
    private static final String TAG = SlideRecyclerView.class.getSimpleName();
    private int startX;
    private int startY;
    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Moves are measured from this point for the whole gesture.
                startX = (int) event.getX();
                startY = (int) event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                int endX = (int) (event.getX() - startX);
                int endY = (int) (event.getY() - startY);
                // A move of 10 px across and 30 px down counts as vertical, so the parent may take
                // it.
                if (Math.abs(endX) < Math.abs(endY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (getLayoutManager() == null || getAdapter() == null
                            || !(getLayoutManager() instanceof LinearLayoutManager)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        int firstCompletelyVisibleItemPosition =
                                ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition =
                                ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        // Holds the last adapter index, not the item count; with 5 items it is 4.
                        int adapterCount = getAdapter().getItemCount() - 1;
                        // When neither edge is fully visible, no branch runs and the bar set on
                        // the down remains.
                        if (firstCompletelyVisibleItemPosition == 0) {
                            if (endX > 0) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (lastCompletelyVisibleItemPosition == adapterCount) {
                            if (endX < 0) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The event always continues to normal RecyclerView dispatch after the parent flag is set.
        return super.dispatchTouchEvent(event);
    }
}

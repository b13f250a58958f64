/*
 * Callbacks SwipeView fires on drag start, page selection, offset change, swipe-out and settling.
 */
package com.ss.android.application.app.notify.lockscreen;

public interface SwipeListener {
    public void onDragStart();

    public void onSwipedOut();

    public void onPageSelected(int position);

    public void onOffsetChanged(float offset);

    public void onSettled();

}

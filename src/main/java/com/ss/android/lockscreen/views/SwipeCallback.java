package com.ss.android.lockscreen.views;

/**
 * SwipeCallback interface for different kinds of swipe notification.
 */
public interface SwipeCallback {

    void onSwipeStart();

    /**
     * Scroll as a fraction of content width, negative when scrolled left.
     */
    void onSwipeOffset(float offset);

    void onPageSelected(int page);

    void onSettled();

    void onPageLeft();
}

/*
 * Receives upward-drag events from SwipeView: onVerticalMove while the drag runs,
 * onVerticalRelease when the finger lifts or the gesture ends. There, the first release argument
 * is true when the release speed exceeds 600 pixels per second.
 */
package com.ss.android.application.app.notify.lockscreen;

public interface SwipeVerticalListener {

    /**
     * 拖动松手的回调
     *
     * @param verticalDistance 垂直方向上的距离
     */
    void onVerticalRelease(
            final boolean isScrolledUp,
            final boolean isScrollBack,
            final float verticalDistance,
            final boolean isRefresh);

    /**
     * 拖动进行中的回调
     *
     * @param verticalDistance 垂直方向上的距离
     */
    void onVerticalMove(
            final boolean isScrolledUp, final int verticalDistance, final boolean isRefresh);

}

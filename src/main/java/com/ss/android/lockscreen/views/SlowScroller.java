/*
 * Scroller that stretches every scroll by half again: a scroll started without a duration uses
 * defaultDuration of 1000 ms, which becomes 1500 ms.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SlowScroller extends Scroller {
    public int defaultDuration = 1000;

    public SlowScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, defaultDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The compound assignment truncates back to int, so 333 becomes 499.
        duration *= 1.5;
        super.startScroll(startX, startY, dx, dy, duration);
    }
}

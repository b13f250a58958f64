/*
 * Calls onRepeatedEdgeScroll when the user keeps dragging past the first page of a ViewPager, at
 * most once per 2000 ms.
 */
package com.ss.android.uilib.base;

import androidx.viewpager.widget.ViewPager;

public class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    protected long lastTriggerTime = 0;
    protected long lastScrollTime = 0;
    protected boolean scrolledAtEdge = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The first scroll event at page 0 with zero offset sets scrolledAtEdge. A second such
        // event within 800 ms of the previous one fires the hook. An event at any other position
        // or offset clears the flag.
        if (position != 0 || positionOffsetPixels > 0) {
            scrolledAtEdge = false;
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - lastScrollTime > 800) {
            scrolledAtEdge = false;
        }
        lastScrollTime = now;
        if (scrolledAtEdge) {
            if (now - lastTriggerTime > 2000) {
                lastTriggerTime = now;
                onRepeatedEdgeScroll();
            }
        } else {
            scrolledAtEdge = true;
        }
    }

    protected void onRepeatedEdgeScroll() {
    }
}

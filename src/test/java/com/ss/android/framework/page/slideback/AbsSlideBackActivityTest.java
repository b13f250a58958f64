package com.ss.android.framework.page.slideback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.uilib.base.page.slideback.SlideFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A screen over another one (here the favourites screen, twice) closes when the user drags it from its left edge to the right. */
@RunWith(RobolectricTestRunner.class)
public class AbsSlideBackActivityTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void draggingFromTheLeftEdgeClosesThePage() {
        Intent intent = new Intent().putExtra("detail_source", "{}");
        // The first activity stays underneath, so the page being dragged has one below it, and the
        // last check proves only the top one finishes.
        FavoriteActivity below = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        SlideFrameLayout slide = (SlideFrameLayout) content.getChildAt(0);
        assertTrue(slide.isSlideable());

        long t = SystemClock.uptimeMillis();
        int y = slide.getHeight() / 2;
        // The down event lands 2 px from the left edge, which is where a slide back starts.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Moves go in 20 px steps, 10 ms apart, until 40 px past the width. A width of 320 gives
        // moves at 20, 40, … 360.
        for (int x = 20; x <= slide.getWidth() + 40; x += 20) {
            t += 10;
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Work the slide posts to the main looper runs before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(page.isFinishing());
        assertFalse(below.isFinishing());
    }
}

package com.ss.android.uilib.base.page.slideback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ss.android.uilib.base.page.LifecycleCallbackRegistry;
import com.ss.android.uilib.base.page.PageLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A page slid fully away finishes; the first page has nothing to slide back to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideBackTest {

    /**
     * This page implements only what SlideBackHelper needs: a lifecycle registry, the activity,
     * and the finish hook.
     */
    public static class Page extends Activity implements SlideBackable, LifecycleCallbackRegistry {
        final List<PageLifecycleListener> listeners = new ArrayList<>();
        SlideBackHelper helper;
        int finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            helper = new SlideBackHelper(this);
            // The page's content is wrapped, so the slide layout sits around it.
            setContentView(helper.wrap(new View(this)));
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Iterates over a copy, so a listener may remove itself in onStart without breaking
            // the loop.
            for (PageLifecycleListener l : new ArrayList<>(listeners)) {
                l.onStart();
            }
        }

        @Override
        public void addLifecycleCallback(PageLifecycleListener l) {
            listeners.add(l);
        }

        @Override
        public void removeLifecycleCallback(PageLifecycleListener l) {
            listeners.remove(l);
        }

        @Override
        public Activity getActivity() {
            return this;
        }

        @Override
        public void finishSlide() {
            // The count lets the test check that a full slide finishes the page exactly once.
            finished++;
            finish();
        }
    }

    @Test
    public void slidingThePageFullyAwayFinishesItOnce() {
        // The stack must be registered before the pages are created, so that it records both and
        // in order.
        ActivityStack.register(RuntimeEnvironment.getApplication());
        Page first = Robolectric.buildActivity(Page.class).setup().get();
        Page second = Robolectric.buildActivity(Page.class).setup().get();

        // The first page has nothing behind it to slide back to, so it is not slideable.
        assertFalse(first.helper.getSlideLayout().isSlideable());
        assertTrue(second.helper.getSlideLayout().isSlideable());
        assertSame(first, ActivityStack.getPreviousActivity(second));

        // 1f is a full slide. Idling runs the finish that follows it.
        second.helper.updatePreview(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.finished);
        assertTrue(second.isFinishing());
        // Only the slid page finishes; the page behind it stays.
        assertEquals(0, first.finished);
    }
}

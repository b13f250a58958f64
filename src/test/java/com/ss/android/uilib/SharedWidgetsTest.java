package com.ss.android.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.dialog.SafeDialog;
import com.ss.android.uilib.util.AnimatorUtils;
import com.ss.android.utils.app.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The shared click throttle, the crash-safe dialog that closes with its page, the reused view animators and the spinner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedWidgetsTest {

    @Test
    public void throttledClickIgnoresARepeatWithinTheIntervalOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        activity.setContentView(button);
        final int[] clicks = {0};
        button.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View v) {
                clicks[0]++;
            }
        });

        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void safeDialogClosesWithItsPageAndNeverShowsOnAFinishingOne() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity page = controller.get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SafeDialog dialog = new SafeDialog(page, 0);
        SafeDialog otherDialog = new SafeDialog(other, 0);
        dialog.show();
        otherDialog.show();
        assertTrue(dialog.isShowing());

        DialogUtils.dismissAll(page);
        assertFalse(dialog.isShowing());
        assertTrue(otherDialog.isShowing());

        other.finish();
        SafeDialog late = new SafeDialog(other, 0);
        late.show();
        assertFalse(late.isShowing());
    }

    @Test
    public void aReusedAnimatorNoLongerCallsTheListenerOfItsLastCaller() {
        View view = new View(Robolectric.setupActivity(Activity.class));
        final int[] ends = {0};
        Animator first = AnimatorUtils.animateAlpha(view, 0f, 1f);
        first.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends[0]++;
            }
        });
        first.start();
        first.end();

        Animator second = AnimatorUtils.animateAlpha(view, 1f, 0f);
        second.start();
        second.end();
        assertEquals(1, ends[0]);
    }

    @Test
    public void aSpinnerShownOffTheWindowStopsAfterOneCycle() {
        ShadowChoreographer.setPaused(true); // frames run as the clock moves
        final int[] draws = {0};
        CircularProgressView spinner = new CircularProgressView(Robolectric.setupActivity(Activity.class)) {
            @Override
            public void invalidate() {
                draws[0]++;
                super.invalidate();
            }
        };
        spinner.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        int afterOneCycle = 0;
        for (int frame = 0; frame < 600; frame++) { // one cycle takes 4 s
            if (frame == 300) {
                afterOneCycle = draws[0];
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(afterOneCycle > 100);
        assertEquals(afterOneCycle, draws[0]);
    }
}

package com.ss.android.utils.inputmethod;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main page's onDestroy lets go of the views the input method manager still holds of it. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodLeakFixerTest {

    @Test
    public void destroyingTheMainPageClearsItsViewsFromTheInputMethodManager() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityController<BottomTabMainActivity> controller = Robolectric.buildActivity(BottomTabMainActivity.class, intent).setup();
        // Runs the work the page queued during setup before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        BottomTabMainActivity activity = controller.get();
        // a view of the page made on the activity itself (its preloaded frame is made on the application)
        View root = ownView(activity.getWindow().getDecorView(), activity);
        assertNotNull(root);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // the manager's fields (SDK 35) that keep the last served views of a window
        Field served = InputMethodManager.class.getDeclaredField("mServedView");
        Field next = InputMethodManager.class.getDeclaredField("mNextServedView");
        served.setAccessible(true);
        next.setAccessible(true);
        // Both fields point at a view of this activity, as after the page had focus; onDestroy
        // must null them.
        served.set(imm, root);
        next.set(imm, root);

        activity.finish();
        // Pause and stop come first, so destroy arrives in the order the platform uses.
        controller.pause().stop().destroy();

        assertNull(served.get(imm));
        assertNull(next.get(imm));
    }

    private static View ownView(View view, Context activity) {
        // Identity compare: a view made on the application, or on a context wrapping the activity,
        // is passed over.
        if (view.getContext() == activity) {
            return view;
        }
        // Depth-first in child order; the first match wins, and null means no view below this one
        // was made on the activity.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ownView(((ViewGroup) view).getChildAt(i), activity);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

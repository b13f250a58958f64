package com.ss.android.uilib.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Text toasts, icon toasts, and toasts asked for off the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilTest {

    @Test
    public void showsTextIconAndBackgroundToasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every show call below comes after init, which is handed the application.
        ToastUtil.init(app);

        ToastUtil.showText("saved", Toast.LENGTH_SHORT);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        ToastUtil.showWithIcon(app.getResources().getDrawable(android.R.drawable.star_on), android.R.string.ok, 0);
        TextView iconView = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(app.getString(android.R.string.ok), iconView.getText().toString());
        // Index 1 of the compound drawables is the top one, so the icon sits above the text.
        assertNotNull(iconView.getCompoundDrawables()[1]);

        Thread worker = new Thread(() -> ToastUtil.show("from worker", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        // The toast asked for on the worker shows only after the main looper runs what was queued
        // on it; join alone is not enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
    }
}

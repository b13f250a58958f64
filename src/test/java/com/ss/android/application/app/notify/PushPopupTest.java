package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A push marked as a floating window, arriving while the screen is off, pops up over the lock screen; its tap opens the link. */
@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the string exactly.
     * contentEquals lets a styled CharSequence match too. A null view yields false.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void floatingPushPopsUpAndItsTapOpensTheArticle() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is off, which is the condition under which a floating-window push pops up
        // instead of only posting a notification.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // floating_window_mode 1 in extra marks this push for the window.
        new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":2001,\"group_id\":2001,\"title\":\"Storm warning\","
                + "\"content\":\"Heavy rain tonight\",\"open_url\":\"sslocal://detail?group_id=2001\",\"pass_through\":1,"
                + "\"extra\":{\"floating_window_mode\":1}}", 0, "{}");
        shadowOf(Looper.getMainLooper()).idle();

        // The handler starts the popup activity rather than drawing it. The intent is then driven
        // through a real activity lifecycle.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertNotNull(popup);
        assertEquals(NotifyPopupWindowActivity.class.getName(), popup.getComponent().getClassName());
        NotifyPopupWindowActivity window = Robolectric.buildActivity(NotifyPopupWindowActivity.class, popup).setup().get();
        // Idled so work the activity queued on the main looper during setup has run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        assertTrue(shows(shown.findViewById(R.id.float_view).getRootView(), "Storm warning"));

        shown.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started intents are consumed in order. The popup's was already taken above, so this one
        // is what the button started.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("2001", open.getData().getQueryParameter("group_id"));
    }
}

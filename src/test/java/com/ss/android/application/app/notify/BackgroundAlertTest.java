package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.framework.page.ForegroundMonitor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A pass-through push that arrives while the app is in the background is offered in an alert over the last screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAlertTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void backgroundPushShowsAnAlertWhoseButtonOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Pausing and stopping the only screen puts the app in the background while keeping a last
        // screen for the alert to show over.
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}"))
                .setup().pause().stop();
        // Five seconds of looper time let delayed background tracking run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(LocalApi.until(() -> ForegroundMonitor.getInstance().isBackground()));
        // Empties the start queue so the check below sees only the start caused by the alert's
        // button.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }

        // pass_through 1 with the app in the background is the case offered in an alert.
        new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":3001,\"group_id\":3001,\"title\":\"Match report\","
                + "\"content\":\"Full time\",\"open_url\":\"sslocal://detail?group_id=3001\",\"pass_through\":1}", 0, "{}");
        assertTrue(LocalApi.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        // The opened link keeps the push's group_id, 3001.
        assertEquals("3001", open.getData().getQueryParameter("group_id"));
        // The start is marked as coming from a notification.
        assertTrue(open.getBooleanExtra("from_notification", false));
    }
}

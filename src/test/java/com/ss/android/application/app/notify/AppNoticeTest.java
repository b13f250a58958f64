package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.application.LocalApi;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local alarm notice: the alarm broadcast shows a notification, whose tap opens the notice's link. */
@RunWith(RobolectricTestRunner.class)
public class AppNoticeTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void alarmShowsTheNoticeAndItsTapOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver reads these extras: content becomes the notification text and action_url
        // the link its tap opens.
        Intent alarm = new Intent(app, AppNoticeReceiver.class).setData(Uri.parse("appscheme://app.example/alarm/7"))
                .putExtra("rule_id", 7L).putExtra("action_url", "https://notice.example/offer")
                .putExtra("title", "Notice").putExtra("content", "Something new");
        app.sendBroadcast(alarm);
        // The broadcast is delivered through the main looper, so it must run before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification, so one alarm does not post twice.
        assertEquals(1, shown.size());
        assertEquals("Something new", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the content PendingIntent stands in for the tap; idling records the start it
        // causes.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the notice's tap opens its link", opened);
        assertEquals("https://notice.example/offer", opened.getDataString());
    }
}

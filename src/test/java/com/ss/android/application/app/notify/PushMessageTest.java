package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** A push message handed in by the push SDK's registered handler becomes a system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Builds a payload whose id, group_id and open_url all carry the same id, so a repeat of the
     * same id is the same message. Content may be empty, which tests the drop rule.
     */
    private static String push(long id, String content) {
        return "{\"id\":" + id + ",\"group_id\":" + id + ",\"title\":\"Headline\",\"content\":\"" + content
                + "\",\"open_url\":\"sslocal://detail?group_id=" + id + "\",\"pass_through\":1,\"extra\":{}}";
    }

    /**
     * Hands the payload in as the push SDK would, then idles the main looper so work queued there
     * has run. Returns every posted notification, not only the new one.
     */
    private static List<Notification> deliver(long id, String content) {
        Application app = RuntimeEnvironment.getApplication();
        new MessageHandleImpl().handleReceivedMessage(app, 1, push(id, content), 0, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(NotifyPopupManager.getInstance().getNotificationManager()).getAllNotifications();
    }

    @Test
    public void pushBecomesNotificationThatOpensTheArticleOnce() {
        // the user is in the app (in the background a push may come as an alert instead)
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        List<Notification> shown = deliver(1001, "Body text");
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Headline", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The tap target is read back from the PendingIntent: a VIEW of the open_url, marked
        // from_notification.
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        Intent open = pi.getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("1001", open.getData().getQueryParameter("group_id"));
        assertTrue(open.getBooleanExtra("from_notification", false));

        // the same message again within 12 hours, and one with no text, are dropped
        NotifyPopupManager.getInstance().getNotificationManager().cancelAll();
        // cancelAll above empties the list, so 0 means the repeat was never posted, not that the
        // first is still counted.
        assertEquals(0, deliver(1001, "Body text").size());
        assertEquals(0, deliver(1002, "").size());
    }
}

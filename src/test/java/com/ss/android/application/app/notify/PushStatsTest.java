package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.favor.FavoriteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** A push's arrival and the tap on its notification are reported (push_receive, push_click). */
@RunWith(RobolectricTestRunner.class)
public class PushStatsTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Keeps only AppLog messages that start with the event name and a space, so a longer event
     * name sharing the prefix does not match.
     */
    static List<String> logged(String event) {
        return ShadowLog.getLogsForTag("AppLog").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(event + " ")).collect(Collectors.toList());
    }

    @Test
    public void arrivalAndNotificationTapAreReported() throws Exception {
        LocalApi.startInitDone();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        // id 4001 and group_id 4002 differ so the checks can tell which field each event reports:
        // the receive event carries both, the click the group.
        new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":4001,\"group_id\":4002,\"title\":\"Headline\","
                + "\"content\":\"Body\",\"open_url\":\"sslocal://detail?group_id=4002\",\"pass_through\":1,\"extra\":{}}", 0, "{}");
        // Reporting is not immediate, so the test waits for the event instead of reading the log
        // at once.
        assertTrue(LocalApi.until(() -> !logged("push_receive").isEmpty()));
        List<String> received = logged("push_receive");
        // Exactly one, so a doubled arrival report fails here.
        assertEquals(received.toString(), 1, received.size());
        assertTrue(received.get(0), received.get(0).contains("4001") && received.get(0).contains("4002"));

        List<Notification> shown = shadowOf(NotifyPopupManager.getInstance().getNotificationManager()).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The saved tap intent is launched into the deep-link entry, as the user's tap would be.
        Robolectric.buildActivity(AdsAppActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocalApi.until(() -> !logged("push_click").isEmpty()));
        List<String> clicks = logged("push_click");
        assertEquals(clicks.toString(), 1, clicks.size());
        assertTrue(clicks.get(0), clicks.get(0).contains("4002"));
    }
}

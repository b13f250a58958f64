package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.LocalApi;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** The permanent notification: switched on by the server's settings, it shows a feed article, and a tap opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class) // the settings land in MMKV stores
public class PermanentNotifyTest {

    @BeforeClass
    public static void api() throws Exception {
        // The feed is read from a path relative to the working directory; the asserted group_id
        // 7001 must come from this file.
        LocalApi.server().serve("/api/830/stream",
                new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        // Both flags are 1; AppData reports the permanent notification on only after these
        // settings arrive.
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":"
                + "{\"allow_permanent_notify\":1,\"permanent_notify_enable\":1}}}");
    }

    @Test
    public void settingsTurnItOnAndItsTapOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the settings come with the first resume of a screen
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        assertTrue(LocalApi.until(() -> AppData.getInstance().isPermanentNotifyOn()));
        // what AppData's start (initCoreComponents) does once the setting is on
        PermanentNotifyManager.getInstance(app).startRotation();
        ShadowNotificationManager shade = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is looked up by tag "ss_permanent_notify" and id 0.
        assertTrue(LocalApi.until(() -> shade.getNotification("ss_permanent_notify", 0) != null));
        Notification shown = shade.getNotification("ss_permanent_notify", 0);
        // Ongoing means the user cannot swipe it away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Reads the PendingIntent's intent without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(7001L, tap.getLongExtra("group_id", 0));

        // Only create runs: the relay forwards to the article and finishes right there.
        PermanentNotifyActivity relay = Robolectric.buildActivity(PermanentNotifyActivity.class, tap).create().get();
        Intent opened = shadowOf(relay).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(7001L, opened.getLongExtra("group_id", 0));
        assertTrue(relay.isFinishing());
    }
}

package com.ss.android.application.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alvabex.feature.fantasy.feature.push.LocalPushService;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** The game's reminder list comes with the app's server settings and is scheduled by the game's reminder service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class FantasyReminderSettingsTest {

    @Test
    public void reminderListOfTheSettingsSchedulesTheNextReminder() throws Exception {
        ApiStubServer server = ApiStandIn.get();
        // One hour ahead (now + 3,600,000 ms), so the reminder is still in the future when it is
        // scheduled.
        long showTime = System.currentTimeMillis() + 3_600_000L;
        // The served answer holds one reminder under app.fantasy_pop_items.
        server.serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":{\"fantasy_pop_items\":"
                + "[{\"id\":3,\"title\":\"Live at nine\",\"activity_id\":42,\"show_time\":" + showTime + "}]},\"default\":{}}}");
        Application app = RuntimeEnvironment.getApplication();

        // One 30 s deadline covers both waits below.
        long end = System.currentTimeMillis() + 30000;
        // The start's async init loads the saved settings first (it sets the leak watcher after).
        while (System.currentTimeMillis() < end && BaseApplication.getInstance().refWatcher == null) {
            Thread.sleep(20);
        }
        // This is requested only after the saved settings are loaded, so those cannot come after
        // the served answer.
        AppData.getInstance().requestSettings();
        Intent handedOn = null;
        // Each pass idles the main looper and takes one started service. Starts of other services
        // are skipped, and the loop sleeps only when nothing new was started.
        while (handedOn == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(20);
            } else if (started.getComponent() != null
                    && LocalPushService.class.getName().equals(started.getComponent().getClassName())) {
                handedOn = started;
            }
        }
        assertNotNull("the reminder list was not handed to LocalPushService", handedOn);
        // Robolectric does not run the service by itself, so it is run with the intent that was
        // handed on.
        Robolectric.buildService(LocalPushService.class, handedOn).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm fires exactly at the reminder's show_time.
        assertEquals(showTime, alarm.getTriggerAtMs());
    }
}

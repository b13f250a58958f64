package com.alvabex.feature.fantasy.feature.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alvabex.feature.fantasy.depend.TestHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Game reminder pops: the service schedules the next due item, the receiver shows it once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestHost.uninstall();
    }

    private static FantasyPushMessage item(long showTime, int userType) {
        return new FantasyPushMessage(1L, 1, "Live now", "reward", "$100", showTime, 0L, 7L, showTime, 0, userType, "{}");
    }

    private ServiceController<LocalPushService> startWithSettings(FantasyPushMessage... items) throws Exception {
        JSONArray array = new JSONArray();
        for (FantasyPushMessage m : items) {
            array.put(new org.json.JSONObject(m.message));
        }
        Intent intent = new Intent(app, LocalPushService.class)
                .setAction("com.alvabex.fantasy.action.ON_GET_SETTINGS")
                .putExtra("com.alvabex.fantasy.arg.POPITEMS", array.toString());
        return Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void nearestFutureItemIsBroadcastWhenDue() throws Exception {
        long now = System.currentTimeMillis();
        startWithSettings(item(now + 3_600_000L, 0), item(now - 1000L, 0), item(now + 60_000L, 0));

        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("com.alvabex.fantasy.action.LOCAL_POP", broadcasts.get(0).getAction());
        FantasyPushMessage sent = FantasyPushMessage.parse(broadcasts.get(0).getStringExtra("com.alvabex.fantasy.arg.MSG"));
        assertEquals(now + 60_000L, sent.getShowTime());
    }

    @Test
    public void laterItemIsLeftToTheAlarm() throws Exception {
        long now = System.currentTimeMillis();
        startWithSettings(item(now + 3_600_000L, 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(now + 3_600_000L, alarm.getTriggerAtMs());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aSecondStartKeepsTheEarlierItemsAlarm() throws Exception {
        long now = System.currentTimeMillis();
        ServiceController<LocalPushService> service = startWithSettings(item(now + 3_600_000L, 0), item(now + 7_200_000L, 0));

        service.startCommand(0, 2); // the settings come again while the first alarm waits

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(now + 3_600_000L, alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void receiverShowsAnItemOnceAndSkipsLateAndFilteredOnes() {
        List<FantasyPushMessage> shown = TestHost.install(app).pops;
        long now = System.currentTimeMillis();
        FantasyPushMessage due = item(now - 1000L, 0);
        FantasyPushMessage late = item(now - 11 * 60 * 1000L, 0);
        FantasyPushMessage userTypeOne = item(now - 2000L, 1);

        LocalPushReceiver receiver = new LocalPushReceiver();
        for (FantasyPushMessage m : new FantasyPushMessage[] {due, due, late, userTypeOne}) {
            receiver.onReceive(app, new Intent("com.alvabex.fantasy.action.LOCAL_POP")
                    .putExtra("com.alvabex.fantasy.arg.MSG", m.message));
        }

        assertEquals(1, shown.size());
        assertEquals(due.getShowTime(), shown.get(0).getShowTime());
        // each pop restarts the service so the next item is scheduled
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(LocalPushService.class.getName(), restart.getComponent().getClassName());
    }
}

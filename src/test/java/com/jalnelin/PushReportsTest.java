package com.jalnelin;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.notify.push.PushModelPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiStubServer;

/** What the push side reports: the token upload (after the push SDK's first send) and the app-active event of a wake-up. */
@RunWith(RobolectricTestRunner.class)
public class PushReportsTest {
    /**
     * The token upload path, answered with success for every test in this class.
     */
    static final String TOKEN_PATH = "/cloudpush/update_token/";

    /** The events logged so far that start with event and hold part (the app-log stand-in logs each one). */
    private static List<String> logged(String event, String part) {
        // Rescans every AppLog entry on each call, so it returns all matches logged so far, not
        // just the new ones.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith(event) && item.msg.contains(part)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /**
     * Unlike a failing wait, this returns whatever matched at the deadline, possibly nothing. The
     * caller's size check reports the timeout.
     */
    private static List<String> awaitLogged(String event, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (logged(event, part).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return logged(event, part);
    }

    @BeforeClass
    public static void startApi() {
        LocalApi.server().serve(TOKEN_PATH, "{\"message\":\"success\"}");
    }

    @Test
    public void afterTheSdksFirstSendTurningTokenSendingOnUploadsTheToken() throws Exception {
        LocalApi.startInitDone();
        // the push SDK's first send, once the start's device register gave the ids, has been answered
        List<ApiStubServer.Received> sends = LocalApi.await(TOKEN_PATH, 1);
        // The first send must have finished before sending is switched off, so that the next
        // upload can only come from enableSendToken.
        assertTrue(LocalApi.until(() -> !AppLocalSettingModel.getInstance().isFirstGcmTokenSend.get()));
        // Switching it off first makes the call below a change from off to on.
        PushModelPrefs.getInstance().enableSendToken.set(false);

        GcmTokenUtils.enableSendToken(true);

        List<String> reports = awaitLogged("push_register {", "\"triggered_by\":\"foreground\"");
        assertEquals(reports.toString(), 1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"is_success\":1"));
        assertTrue(PushModelPrefs.getInstance().lastTokenRegisterSuccess.get());
        sends = LocalApi.server().received(TOKEN_PATH);
        // Two uploads in all, the SDK's and this one, with the same token body.
        assertEquals(2, sends.size());
        assertEquals(sends.get(0).body, sends.get(1).body);
        assertTrue(sends.get(1).body, sends.get(1).body.startsWith("token="));
    }

    @Test
    public void alarmWakeUpSendsOneAppActiveEventPerInterval() throws Exception {
        LocalApi.startInitDone();
        // A last send time of 0 puts the interval as long past, so this wake sends an event.
        JobModel.getInstance().mLastActiveEventSendTime.set(0L);
        Intent wake = new Intent(RuntimeEnvironment.getApplication(), AlarmJobService.class);
        Robolectric.buildService(AlarmJobService.class, wake).create().startCommand(0, 1);

        // the start's own launch event may be among them
        String fromAlarm = "\"wake_up_source\":\"from_alarm_manager\"";
        List<String> events = awaitLogged("app_current_active {", fromAlarm);
        assertEquals(events.toString(), 1, events.size());
        assertTrue(JobModel.getInstance().mLastActiveEventSendTime.get() > 0);

        // A second wake within the interval. Idling lets it run, and the count must stay at 1.
        Robolectric.buildService(AlarmJobService.class, wake).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Not awaited, since the count is expected to stay the same.
        assertEquals(1, logged("app_current_active {", fromAlarm).size());
    }

    @Test
    public void screenOnTimesAreKeptAndSentWithTheNextActiveEvent() throws Exception {
        LocalApi.startInitDone();
        // ReceiverManager is a singleton that keeps the Application it was made with
        java.lang.reflect.Field instance = com.ss.android.application.app.notify.strategy.ReceiverManager.class
                .getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.ss.android.application.app.notify.strategy.ReceiverManager.getInstance().register();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        long end = System.currentTimeMillis() + 30000;
        // The screen-on receiver stores the times on its own schedule, so this polls until they
        // appear.
        while (PushModelPrefs.getInstance().userLightUpTimes.get().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String upTimes = PushModelPrefs.getInstance().userLightUpTimes.get();
        // The times are kept as JSON array text.
        assertTrue(upTimes, upTimes.startsWith("["));

        JobModel.getInstance().mLastActiveEventSendTime.set(0L);
        Robolectric.buildService(AlarmJobService.class).create().startCommand(0, 1);

        // The event carries the array as a string value, so its quotes appear escaped with
        // backslashes.
        List<String> light = awaitLogged("user_screen_light {", "\"light_up_time\":\"" + upTimes.replace("\"", "\\\"") + "\"");
        assertEquals(light.toString(), 1, light.size());
        // the send clears the kept times after it has logged the event, on its own thread
        end = System.currentTimeMillis() + 30000;
        while (!PushModelPrefs.getInstance().userLightUpTimes.get().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // An empty string, not null, after the send has cleared the times.
        assertEquals("", PushModelPrefs.getInstance().userLightUpTimes.get());
    }
}

package com.jalnelin.alarm.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The start's delayed init reports the user's next alarm clock (user_alarm), again only when it changes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockReportTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Only the user_alarm lines from the AppLog tag.
     */
    static List<String> reports() {
        return ShadowLog.getLogsForTag("AppLog").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("user_alarm ")).collect(Collectors.toList());
    }

    static void setAlarmClock(Application app, long at) {
        // The same PendingIntent serves as both the alarm's show intent and its operation.
        PendingIntent show = PendingIntent.getActivity(app, 0, new Intent("clock.SHOW"), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .setAlarmClock(new AlarmManager.AlarmClockInfo(at, show), show);
    }

    @Test
    public void startReportsTheNextAlarmClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long at = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(7);
        setAlarmClock(app, at);
        // a screen in the foreground, then DelayedInitAction runs 7 s after the start
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        // 8 s of main-looper time, past the 7 s delay of DelayedInitAction.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(LocalApi.until(() -> !reports().isEmpty()));

        List<String> sent = reports();
        assertEquals(sent.toString(), 1, sent.size());
        // alarm_time is in whole seconds: 25_200_500 ms is sent as 25200.
        assertTrue(sent.get(0), sent.get(0).contains("\"alarm_time\":" + TimeUnit.MILLISECONDS.toSeconds(at)));
        // JSON output may escape "/" in a zone id such as "Europe/Paris" as "\/", so that escape
        // is undone before matching.
        assertTrue(sent.get(0), sent.get(0).replace("\\/", "/").contains("\"tz_name\":\"" + TimeZone.getDefault().getID() + "\""));
    }

    @Test
    public void sameAlarmIsNotReportedTwiceAndNoAlarmReportsNothing() throws Exception {
        LocalApi.startInitDone();
        Application app = RuntimeEnvironment.getApplication();
        // With no alarm clock set, nothing is reported.
        AlarmPushConfig.getInstance().uploadAlarmTriggerTime(app);
        assertEquals(0, reports().size());

        long at = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(9);
        setAlarmClock(app, at);
        AlarmPushConfig.getInstance().uploadAlarmTriggerTime(app);
        // The same alarm a second time must not add a report.
        AlarmPushConfig.getInstance().uploadAlarmTriggerTime(app);
        assertTrue(LocalApi.until(() -> reports().size() == 1));

        setAlarmClock(app, at + TimeUnit.MINUTES.toMillis(30));
        AlarmPushConfig.getInstance().uploadAlarmTriggerTime(app);
        // Waits for at least two reports, then requires exactly two, so an extra report still
        // fails.
        assertTrue(LocalApi.until(() -> reports().size() >= 2));
        assertEquals(reports().toString(), 2, reports().size());
    }
}

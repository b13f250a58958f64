package com.ss.android.framework.statistic.event;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** An event reported anywhere in the app reaches the app-log SDK once, with its params, through the start's event wiring. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void reportedEventReachesTheAppLogOnceWithItsParams() throws Exception {
        // Sets up the start's event wiring; without it reportEvent has no path to the app-log SDK.
        LocalApi.startInitDone();
        NamedV3Event event = new NamedV3Event("share_click");
        event.combineJsonObjectV3(new org.json.JSONObject().put("position", "detail"));

        EventReporter.reportEvent(event);

        List<String> logged = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, idling the main looper every 10 ms, until a line starting with the
        // event name appears in the AppLog tag.
        while (logged.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("share_click")) {
                    logged.add(item.msg);
                }
            }
        }
        // Exactly one line: the event is not logged twice.
        assertEquals(logged.toString(), 1, logged.size());
        // The JSON params combined into the event appear in the logged line.
        assertTrue(logged.get(0), logged.get(0).contains("\"position\":\"detail\""));
    }
}

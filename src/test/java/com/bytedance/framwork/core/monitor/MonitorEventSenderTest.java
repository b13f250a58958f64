package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Monitor events reach the monitor's receiver as one JSON record each, under their log type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorEventSenderTest {

    private final List<String> types = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();

    @After
    public void clearReceiver() {
        // The receiver is static, so it is cleared to keep later tests from writing into these
        // lists.
        MonitorEventSender.setReceiver(null);
    }

    @Test
    public void eventsAndRequestStatusesBecomeRecords() throws Exception {
        MonitorEventSender.setReceiver(new MonitorEventSender.Receiver() {
            @Override
            public void addLog(String logType, String log) {
                types.add(logType);
                try {
                    records.add(new JSONObject(log));
                } catch (Exception e) {
                    // A log that is not JSON fails the test at once.
                    throw new AssertionError(e);
                }
            }
        });

        JSONObject category = new JSONObject().put("scene", "feed");
        MonitorEventSender.sendEvent("app_stats", category, null);
        MonitorEventSender.reportError(120L, 1000L, "http://h/img.png", "", null, 404, null);

        // Index 0 is the sendEvent record and index 1 the reportError record.
        assertEquals("service_monitor", types.get(0));
        assertEquals("app_stats", records.get(0).getString("service"));
        assertEquals("feed", records.get(0).getJSONObject("category").getString("scene"));
        assertEquals("api_error", types.get(1));
        assertEquals(404, records.get(1).getInt("status"));
        assertEquals("http://h/img.png", records.get(1).getString("uri"));
    }
}

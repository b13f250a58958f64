package com.bytedance.article.common.fps;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The GIF detail page's frame-rate sampling: one 200 ms window of frames becomes a detail_fps event. */
@RunWith(RobolectricTestRunner.class)
public class FpsMonitorTest {

    @Test
    public void aSampledWindowIsReportedAsOneFpsEvent() throws Exception {
        LocalApi.startInitDone();
        Application app = RuntimeEnvironment.getApplication();
        // At most 1000 / 16 = 62.5 frames a second, and the reported value is asserted to lie
        // between 55 and 60.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        com.ss.android.application.app.core.perf.frame.fps.FpsMonitor monitor =
                new com.ss.android.application.app.core.perf.frame.fps.FpsMonitor("detail_gif");

        monitor.start(app);
        // Advancing 500 ms covers the 200 ms window plus time for the report to be posted.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // Events are logged under the AppLog tag, with the JSON fields after the first '{'.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("detail_fps")) {
                    events.add(item.msg);
                }
            }
        }
        // The loop stops after the first pass that finds any match, so this size check sees every
        // detail_fps line logged up to then.
        assertEquals(events.toString(), 1, events.size());
        double fps = new JSONObject(events.get(0).substring(events.get(0).indexOf('{'))).getDouble("fps");
        assertTrue(String.valueOf(fps), fps >= 55 && fps <= 60);
    }
}

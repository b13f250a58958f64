package com.bytedance.article.common.debuglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.bytedance.framwork.core.monitor.MonitorManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/**
 * Debug-log upload, asked for by the monitor server's debug_settings: the pending debug_log files go to the
 * monitor's report url in batches of lines, then are deleted; without the server's flag, or on a mobile network
 * when the server asks for Wi-Fi only, nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugLogUploaderTest {
    static final String SETTINGS = "/monitor/appmonitor/v2/settings";
    static final String COLLECT = "/monitor/collect/";
    private final ApiStubServer server = new ApiStubServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pendingLinesGoInBatchesWhenTheServerAsksAndTheFileIsDeleted() throws Exception {
        String base = server.start();
        // The report host points back at this stub's collect path, so the batches arrive here and
        // can be counted.
        server.serve(SETTINGS, "{\"message\":\"success\",\"data\":{\"report_host_new\":[\"" + base + COLLECT + "\"]}}");
        server.serve(COLLECT, "{\"message\":\"success\"}");
        Application app = RuntimeEnvironment.getApplication();
        MonitorManager.setSettingUrls(Collections.singletonList(base + SETTINGS));
        MonitorManager.init(app, new JSONObject().put("aid", "1211").put("device_id", "d-42"), provider());
        long end = System.currentTimeMillis() + 30000;
        // init completes asynchronously. This polls up to 30 s and idles the main looper so posted
        // steps can run.
        while (MonitorManager.getInstance() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        File log = new File(app.getFilesDir(), "debug_log.1");
        try (FileWriter out = new FileWriter(log)) {
            // These 150 JSON lines plus one non-JSON line make the 151 lines that the final count
            // of requests depends on.
            for (int i = 0; i < 150; i++) {
                out.write("{\"n\":" + i + "}\n");
            }
            out.write("not json\n");
        }
        // A copy-on-write list because finishUpload is called from the upload's thread while the
        // test thread reads.
        List<String> finished = new CopyOnWriteArrayList<>();
        DebugLogSourceRegistry.registerSource("debug_log", new DebugLogSource() {
            @Override
            public List<String> getPendingFiles() {
                return Collections.singletonList(log.getPath());
            }

            @Override
            public void beginUpload(String fileName) {
            }

            @Override
            public void finishUpload(String fileName, boolean status) {
                finished.add(fileName + " " + status);
            }
        });
        DebugLogUploader uploader = new DebugLogUploader(app);
        // Counting from here leaves out any collect requests made during init.
        int before = server.received(COLLECT).size();

        // Flag 0: nothing is sent, even though Wi-Fi is not required.
        uploader.upload(new JSONObject("{\"should_submit_debugreal\":0,\"wifi_only\":false}"));
        uploader.upload(new JSONObject("{\"should_submit_debugreal\":1}")); // Wi-Fi only, the device is on mobile
        // The upload type names only "file", not this source's "debug_log", so the source is
        // skipped.
        uploader.upload(new JSONObject("{\"should_submit_debugreal\":1,\"wifi_only\":false,\"upload_type\":[\"file\"]}"));
        // Only this call meets every condition, so it is the one upload expected.
        uploader.upload(new JSONObject("{\"should_submit_debugreal\":1,\"wifi_only\":false,\"upload_type\":[\"debug_log\"]}"));

        end = System.currentTimeMillis() + 30000;
        // This wait never idles the main looper, so the upload and its finishUpload have to
        // complete off the main thread.
        while (finished.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Exactly one successful finish shows that the three earlier calls sent nothing.
        assertEquals(Collections.singletonList(log.getPath() + " true"), finished);
        assertFalse(log.exists());
        assertEquals(2, server.received(COLLECT).size() - before); // 151 lines: a batch of 101, then the rest
    }

    /**
     * A minimal provider: time 0, no common params and no session id.
     */
    private static MonitorManager.ConfigProvider provider() {
        return new MonitorManager.ConfigProvider() {
            @Override
            public long getCurrentTime() {
                return 0;
            }

            @Override
            public Map<String, String> getCommonParams() {
                return new HashMap<>();
            }

            @Override
            public String getSessionId() {
                return null;
            }
        };
    }
}

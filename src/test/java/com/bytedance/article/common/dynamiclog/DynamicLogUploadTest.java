package com.bytedance.article.common.dynamiclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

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
 * The monitor server asks for the dynamic log back in its answer to a log batch (file_settings
 * dynamic_file_back): the rolled dynamic-log files go to the server's file_upload_url and are deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicLogUploadTest {
    static final String SETTINGS = "/monitor/appmonitor/v2/settings";
    static final String COLLECT = "/monitor/collect/";
    private final ApiStubServer server = new ApiStubServer();
    private HttpServer fileServer;

    @After
    public void stop() {
        server.stop();
        if (fileServer != null) {
            fileServer.stop(0);
        }
    }

    @Test
    public void aLoggedEntryReachesTheFileUploadUrlWhenTheServerAsksForTheDynamicLog() throws Exception {
        List<String> uploads = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port, which the file URL below reads back.
        fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fileServer.createContext("/", exchange -> {
            // Upload bodies arrive gzipped. Path, query and unzipped body are kept in one string
            // so a single entry can be checked for all of them.
            uploads.add(exchange.getRequestURI() + "\n" + gunzip(exchange.getRequestBody()));
            // A length of -1 tells HttpServer that the answer has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        fileServer.start();
        String fileUrl = "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/monitor/file_upload";

        String base = server.start();
        server.serve(SETTINGS, new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("report_host_new", new org.json.JSONArray().put(base + COLLECT))
                .put("file_upload_url", fileUrl)
                .put("once_max_count", 1)
                .put("local_monitor_min_free_disk", 0) // the test machine's data folder shows no free space
                .put("allow_log_type", new JSONObject().put("service_monitor", 1))).toString());
        // The collect answer carries configs as a JSON string in data. Its file_settings with
        // dynamic_file_back is the request for the rolled files.
        String configs = new JSONObject().put("configs", new JSONObject().put("file_settings", new JSONObject()
                .put("type", "dynamic_file_back").put("dynamic_file_back", true))).toString();
        server.serve(COLLECT, new JSONObject().put("message", "success").put("data", configs).toString());

        File dir = new File(Environment.getExternalStorageDirectory(), "dynamiclog");
        dir.mkdirs();
        // A rolled file is the log name plus a suffix. Its name is expected back as file_name in
        // the upload query.
        File rolled = new File(dir, DynamicLogStore.fileName + ".1");
        try (FileWriter out = new FileWriter(rolled)) {
            out.write("1700000000000 - main: feed refreshed - 4\n");
        }

        Application app = RuntimeEnvironment.getApplication();
        MonitorManager.setSettingUrls(Collections.singletonList(base + SETTINGS));
        MonitorManager.init(app, new JSONObject().put("aid", "1211"), provider());
        long end = System.currentTimeMillis() + 30000;
        // Waits until init is done and the settings are applied. Without the file upload URL, the
        // upload has no target.
        while ((MonitorManager.getInstance() == null || MonitorManager.getInstance().getFileUploadUrl() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // This event fills the batch whose collect answer carries the file request.
        MonitorEventSender.sendEvent("feed", new JSONObject().put("status", 1));
        MonitorManager.onForegroundChanged(true); // the app comes to the front: the waiting logs go

        end = System.currentTimeMillis() + 30000;
        while (uploads.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(uploads.toString(), 1, uploads.size());
        // The file name travels in the query, and the unzipped body holds the file's lines.
        assertTrue(uploads.get(0), uploads.get(0).startsWith("/monitor/file_upload?file_name=" + rolled.getName() + "\n"));
        assertTrue(uploads.get(0), uploads.get(0).contains("main: feed refreshed"));
        // the file goes once the upload is answered
        end = System.currentTimeMillis() + 30000;
        // The deletion happens on another thread after the answer, so this polls without idling
        // the looper.
        while (rolled.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(rolled.exists());
    }

    /**
     * Reads the whole gzip stream and returns it as UTF-8 text.
     */
    private static String gunzip(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream gz = new GZIPInputStream(in)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gz.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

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

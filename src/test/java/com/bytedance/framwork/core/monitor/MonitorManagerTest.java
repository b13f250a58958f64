package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiStubServer;

/** The monitor SDK's start (MonitorInitializer at app start): its settings come from the settings URL and are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorManagerTest {
    static final String SETTINGS = "/monitor/appmonitor/v2/settings";
    private final ApiStubServer server = new ApiStubServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initFetchesTheSettingsWithTheAppParamsAndKeepsThem() throws Exception {
        String base = server.start();
        server.serve(SETTINGS, "{\"message\":\"success\",\"data\":{\"fetch_setting_interval\":1800,"
                + "\"report_host_new\":[\"mon.example.org\"],\"allow_log_type\":{\"fps\":1}}}");
        Application app = RuntimeEnvironment.getApplication();
        MonitorManager.setSettingUrls(Collections.singletonList(base + SETTINGS));
        JSONObject header = new JSONObject().put("aid", "1211").put("device_id", "d-42").put("channel", "gp");

        // An empty header makes init return false. A later init with a full header still succeeds,
        // so the rejected call blocks nothing.
        assertFalse(MonitorManager.init(app, new JSONObject(), provider()));
        assertTrue(MonitorManager.init(app, header, provider()));

        List<ApiStubServer.Received> requests = awaitRequests(SETTINGS);
        // The header's fields are sent as query parameters of the settings request.
        Uri sent = Uri.parse(requests.get(0).pathAndQuery);
        assertEquals("1211", sent.getQueryParameter("aid"));
        assertEquals("d-42", sent.getQueryParameter("device_id"));
        // The settings request asks for an unencrypted answer.
        assertEquals("close", sent.getQueryParameter("encrypt"));
        // The fetched settings are saved in the monitor_config preferences under
        // monitor_net_config.
        String saved = awaitSavedConfig(app);
        assertEquals(1800, new JSONObject(saved).getInt("fetch_setting_interval"));
        // allow_log_type {"fps":1} is what makes fps an allowed log type.
        assertTrue(MonitorManager.getInstance().isLogTypeAllowed("fps"));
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

    /**
     * Polls up to 30 s, idling the main looper so posted work runs, then fails with the path named
     * if no request came.
     */
    private List<ApiStubServer.Received> awaitRequests(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (server.received(path).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no request to " + path, server.received(path).isEmpty());
        return server.received(path);
    }

    /**
     * Polls the saved settings for up to 30 s without idling the main looper, so the save has to
     * happen without it.
     */
    private static String awaitSavedConfig(Context context) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        String saved = null;
        while (saved == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            saved = context.getSharedPreferences("monitor_config", Context.MODE_PRIVATE).getString("monitor_net_config", null);
        }
        assertNotNull(saved);
        return saved;
    }
}

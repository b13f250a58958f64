package com.ss.android.framework.statistic;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.applog.AppLogSettings;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.config.ApiStandIn;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.setting.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/** API requests are sampled by the server's url rules (settings' http_event_config) and logged as http_log events. */
@RunWith(RobolectricTestRunner.class)
public class ApiSampleReporterTest {
    /**
     * The path contains "/sample/", the rule's url_pattern, so requests to it match;
     * "/api/830/other" does not.
     */
    static final String PATH = "/api/830/sample/ok";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One stub server serves the whole class and is stopped after the last test.
        server = ApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test. The rule samples every successful API request (log_sample_ratio 1)
     * and no failed one (failure_sample_ratio 0).
     */
    @Before
    public void rules() throws Exception {
        // the server's settings, as AppData applies them
        AppLogSettings.getInstance().applyGlobalConfig(AppConfig.parseFromJson(new JSONObject(
                "{\"http_event_config\":{\"url_rules\":[{\"endpoint\":\"API\",\"url_pattern\":\"/sample/\","
                        + "\"log_sample_ratio\":1,\"failure_sample_ratio\":0}]}}")));
    }

    @Test
    public void aRequestMatchingARuleIsLoggedAsAnHttpEvent() throws Exception {
        LocalApi.startInitDone();
        server.serve(PATH, "{\"message\":\"success\",\"data\":{}}");

        NetApiClient.getInstance().get(ApiEndpoints.buildAppUrl(PATH), false);

        List<String> logged = new ArrayList<>();
        // Polls for up to 30 s. Every 10 ms it idles the main looper so posted log work runs, and
        // it stops at the first pass that finds an http_log line.
        long end = System.currentTimeMillis() + 30000;
        while (logged.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.contains("http_log")) {
                    logged.add(item.msg);
                }
            }
        }
        // One pass collects every matching line at that moment, so a size of 1 means the request
        // was logged once, not twice.
        assertEquals(logged.toString(), 1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains("sample"));
    }

    @Test
    public void rulesMatchByEndpointUrlAndTheRatioOfTheOutcome() {
        ApiSampleReporter reporter = ApiSampleReporter.getInstance();
        String url = ApiEndpoints.buildAppUrl(PATH);
        assertEquals("API", reporter.matchSampleRule("API", true, url).mEndPoint);
        // The boolean is the request's outcome. A failure is sampled at ratio 0, so no rule
        // matches.
        assertNull(reporter.matchSampleRule("API", false, url)); // failure ratio 0
        assertNull(reporter.matchSampleRule("LOG", true, url));
        assertNull(reporter.matchSampleRule("API", true, ApiEndpoints.buildAppUrl("/api/830/other")));
        // From here on, failures match the rule despite its failure ratio of 0.
        SettingsManager.getInstance().setAlwaysSendHttpSample(true);
        assertEquals("API", reporter.matchSampleRule("API", false, url).mEndPoint);
    }
}

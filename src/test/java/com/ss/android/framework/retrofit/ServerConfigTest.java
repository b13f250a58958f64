package com.ss.android.framework.retrofit;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.applog.AppLogSettings;
import com.ss.android.framework.config.ApiStandIn;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Net/log server config: the app's settings fetch brings the server's net_sdk_type and log settings, AppData saves
 * them into "net_model" and "app_log_v3_model", and the next API request carries the server's ab_version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class ServerConfigTest {
    /**
     * A single stub server serves every test of the class. It is started once and keeps what it
     * received.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void fetchedSettingsAreSavedAndSentWithTheNextRequest() throws Exception {
        server.serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":{\"net_sdk_type\":0,"
                + "\"ab_version\":\"ab-42\",\"uninstall_survey_url\":\"http://127.0.0.1/survey\"}}}");

        // The settings fetch runs in the background, so the result is polled for.
        AppData.getInstance().requestSettings();

        // The loop polls for up to 30 s, every 20 ms, and drains the main looper in case the
        // saving is posted there.
        long end = System.currentTimeMillis() + 30000;
        while (!"ab-42".equals(AppLogSettings.getInstance().appLogAbVersion.getValue()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is asserted again after the loop, so a timeout fails here and does not pass
        // silently.
        assertEquals("ab-42", AppLogSettings.getInstance().appLogAbVersion.getValue());
        assertEquals("http://127.0.0.1/survey", AppLogSettings.getInstance().uninstallSurveyUrl.getValue());
        assertEquals(0, (int) NetModelPref.getInstance().netSdkType.getValue());
        // Common params for later requests now carry the server's ab_version.
        assertEquals("ab-42", BaseApiClient.getCommonParams().get("ab_version"));
    }
}

package com.ss.android.framework.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.config.ApiStandIn;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/**
 * Debug switches: the "always get app settings" switch lets the main page's settings check fetch again at once,
 * where the check otherwise waits two minutes after the last request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class DebugSwitchTest {
    static final String PATH = "/api/830/service/settings";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.start();
        // An empty "app" object is enough, since only the request count is checked.
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"app\":{}}}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void forcedSettingsFetchSkipsTheWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppData.getInstance().requestSettings();
        // This first fetch sets the last request time that the two-minute wait counts from.
        awaitRequests(1);
        // The sleep lets the first fetch settle, so a late request is not counted in before.
        Thread.sleep(500);
        int before = server.received(PATH).size();

        AppData.getInstance().checkFetchSettings(app);
        // A fetch started by the check would show up within this fixed wait.
        Thread.sleep(300);
        assertEquals("within two minutes of the last request nothing is fetched", before, server.received(PATH).size());

        SettingsManager.getInstance().setAlwaysGetAppSettings(true);
        AppData.getInstance().checkFetchSettings(app);
        // With the switch on, the same check fetches again at once, giving exactly one more
        // request.
        assertEquals(before + 1, awaitRequests(before + 1));
    }

    /**
     * This polls up to 30 s, every 10 ms. It returns the count it saw, which is below count on a
     * timeout, so the caller's assert fails.
     */
    private static int awaitRequests(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (server.received(PATH).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return server.received(PATH).size();
    }
}

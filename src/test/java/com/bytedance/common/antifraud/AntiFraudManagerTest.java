package com.bytedance.common.antifraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.config.ApiStandIn;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** Device info upload started at app start (SecurityInitAction): once the device has an id, collected and posted once a day. */
@RunWith(RobolectricTestRunner.class)
public class AntiFraudManagerTest {
    static final String PATH = "/rc/device_info/v1/collection/";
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
    public void deviceInfoIsPostedOnceADayAfterTheDeviceHasAnId() throws Exception {
        server.serve(PATH, "{\"errno\":0,\"data\":{\"fingerprint\":\"fp-1\"}}");
        Application app = RuntimeEnvironment.getApplication();
        // Until the log SDK has registered the device, nothing is sent.
        awaitRequests(300);
        assertTrue(server.received(PATH).isEmpty());

        AppLog.getInstance(app).onIdsUpdated("session", "device-42");
        AntifraudManager.getInstance().subscribeToLogin();

        List<ApiStubServer.Received> sent = awaitRequests(10000);
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        assertFalse(sent.get(0).body.isEmpty());
        assertEquals("a", Uri.parse(sent.get(0).pathAndQuery).getQueryParameter("tt_data"));

        long end = System.currentTimeMillis() + 5000;
        while (!"fp-1".equals(AntiFraudConfig.getInstance(app).getDeviceFingerprint()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("fp-1", AntiFraudConfig.getInstance(app).getDeviceFingerprint());

        // Within 24 hours a second start sends nothing more.
        AntifraudManager.getInstance().subscribeToLogin();
        awaitRequests(500);
        assertEquals(1, server.received(PATH).size());
    }

    private static List<ApiStubServer.Received> awaitRequests(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (server.received(PATH).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (millis < 1000) {
            Thread.sleep(millis);
        }
        return server.received(PATH);
    }
}

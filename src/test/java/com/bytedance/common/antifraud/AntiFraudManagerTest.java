package com.bytedance.common.antifraud;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.config.ApiStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/**
 * Device-info upload, started by the main page (AntifraudManager.subscribeToLogin): the payload cipher is
 * the native one, which this build has not (TTEncryptUtils stand-in), so each of the three attempts ends in
 * the code's own failure branch: an upload_anti_fraud_error event, nothing sent, no upload time kept.
 */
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
    public void uploadWithoutTheCipherReportsThreeFailuresAndSendsNothing() throws Exception {
        LocalApi.startInitDone();
        server.serve(PATH, "{\"errno\":0,\"data\":{\"fingerprint\":\"fp-1\"}}");
        Application app = RuntimeEnvironment.getApplication();
        AppLog.getInstance(app).onIdsUpdated("session", "device-42");

        AntifraudManager.getInstance().subscribeToLogin();

        List<String> errors = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (errors.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            errors.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("upload_anti_fraud_error")) {
                    errors.add(item.msg);
                }
            }
        }
        assertEquals(errors.toString(), 3, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("encrypt failed"));
        assertTrue(server.received(PATH).isEmpty());
        assertEquals(0L, AntiFraudConfig.getInstance(app).getLastRequestTime());
    }
}

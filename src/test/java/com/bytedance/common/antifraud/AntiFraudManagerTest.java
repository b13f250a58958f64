package com.bytedance.common.antifraud;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.config.ApiStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/**
 * Device-info upload, started by the main page (AntifraudManager.subscribeToLogin): the device info, gzipped and
 * through the payload cipher (the stand-in's transform: each byte XOR 0x5A), is posted to the upload URL marked
 * tt_data=a; the answer's fingerprint and the upload time are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiFraudManagerTest {
    static final String PATH = "/rc/device_info/v1/collection/";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One stub server is shared by the whole class and stopped once after all tests.
        server = ApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void uploadPostsTheCipheredDeviceInfoAndKeepsTheAnswersFingerprint() throws Exception {
        LocalApi.startInitDone();
        server.serve(PATH, "{\"errno\":0,\"data\":{\"fingerprint\":\"fp-1\"}}");
        Application app = RuntimeEnvironment.getApplication();
        // Sets the device id that the payload's did is compared with below.
        AppLog.getInstance(app).onIdsUpdated("session", "device-42");

        AntifraudManager.getInstance().subscribeToLogin();

        // The last request time turns positive only once the upload's answer has been stored, so
        // this waits for the whole exchange.
        assertTrue(LocalApi.until(() -> AntiFraudConfig.getInstance(app).getLastRequestTime() > 0));
        assertEquals("fp-1", AntifraudManager.getInstance().getToken());
        List<ApiStubServer.Received> sent = server.received(PATH);
        // One subscribe must post exactly once.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).pathAndQuery, sent.get(0).pathAndQuery.endsWith("?tt_data=a"));
        assertEquals("POST", sent.get(0).method);
        JSONObject payload = new JSONObject(unzip(sent.get(0).bytes));
        assertEquals(AppLog.getDeviceId(), payload.getString("did"));
        assertEquals(1211, payload.getInt("aid"));
        assertTrue(payload.getJSONObject("device_info").length() > 0);
    }

    /** The stand-in cipher's bytes back (XOR 0x5A again), then gunzipped. */
    private static String unzip(byte[] sent) throws Exception {
        // XOR with the same byte undoes itself. For example, the gzip magic byte 0x1F is sent as
        // 0x45, and 0x45 ^ 0x5A gives 0x1F back.
        byte[] zipped = new byte[sent.length];
        for (int i = 0; i < sent.length; i++) {
            zipped[i] = (byte) (sent[i] ^ 0x5A);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }
}

package com.ss.android.deviceregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.applog.DeviceRegisterListener;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** The device's ids: the start registers the device at the register server and AppLog holds the ids it gave. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class DeviceRegisterTest {
    /**
     * One shared instance for all tests in the class, taken from ApiStandIn.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.get();
    }

    @After
    public void restore() {
        // Puts back the register URL and listener that aFailedRegisterRequestReportsTheStoredIds
        // swaps out, so later tests see the start's settings.
        DeviceRegisterManager.setRegisterUrl(AppApiUrls.deviceRegisterUrl);
        DeviceRegisterManager.setListener(DeviceRegisterListener.INSTANCE);
    }

    @Test
    public void theStartRegistersTheDeviceAndAppLogHoldsTheGivenIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wait up to 30 s for the start's register to store an install id. Idling the main looper
        // on each pass runs whatever is posted to it.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && TextUtils.isEmpty(AppLog.getInstallId())) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<ApiStubServer.Received> requests = server.received(ApiStubServer.DEVICE_REGISTER_PATH);
        assertFalse("no register request", requests.isEmpty());
        // The first register request's JSON body has a header object carrying the open udid and
        // aid.
        JSONObject header = new JSONObject(requests.get(0).body).getJSONObject("header");
        assertEquals(DeviceRegisterManager.getInstance(app).getOpenUdid(false), header.getString("openudid"));
        assertEquals("1211", header.getString("aid"));
        // the server answers a known open udid with the ids it gave it
        JSONObject given = new JSONObject(post(AppApiUrls.deviceRegisterUrl, requests.get(0).body));
        assertEquals(given.getString("device_id"), AppLog.getDeviceId());
        assertEquals(given.getString("install_id"), AppLog.getInstallId());
        assertEquals(AppLog.getDeviceId(), DeviceRegisterManager.getDeviceId());
    }

    @Test
    public void aFailedRegisterRequestReportsTheStoredIds() throws Exception {
        RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        // Wait for the start's register to give a device id, so the failing request below has
        // stored ids to report.
        while (System.currentTimeMillis() < end && TextUtils.isEmpty(DeviceRegisterManager.getDeviceId())) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The listener may be told on another thread. The latch waits for it and makes the flag's
        // write visible here.
        AtomicBoolean ready = new AtomicBoolean();
        CountDownLatch told = new CountDownLatch(1);
        DeviceRegisterManager.setListener(new DeviceRegisterManager.Listener() {
            @Override
            public void onDeviceRegistered(String deviceId, String installId) {
            }

            @Override
            public void onRegisterStateChanged(boolean isNewUser, boolean isFirstTimeLaunch) {
            }

            @Override
            public void onDeviceIdReady(boolean registered) {
                // the start's own register may still report; only a report after the failing request counts
                if (!server.received(ApiStubServer.DEVICE_REGISTER_PATH + "missing/").isEmpty()) {
                    ready.set(registered);
                    told.countDown();
                }
            }
        });
        // a register URL the server does not know: the request fails
        DeviceRegisterManager.setRegisterUrl(AppApiUrls.deviceRegisterUrl + "missing/");
        DeviceRegisterManager.refresh("test");

        assertTrue("listener not told", told.await(30, TimeUnit.SECONDS));
        // Reported as ready even though the request failed, because the stored ids count.
        assertTrue(ready.get());
        assertFalse(server.received(ApiStubServer.DEVICE_REGISTER_PATH + "missing/").isEmpty());
        // The stored id survives the failed request unchanged in AppLog.
        assertEquals(DeviceRegisterManager.getDeviceId(), AppLog.getDeviceId());
    }

    /**
     * POSTs the body and returns the whole answer as one string. The "\\A" delimiter makes the
     * Scanner read to the end, and an empty answer throws NoSuchElementException.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }
}

package com.ss.android.framework.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ss.android.framework.config.ApiStandIn;

import stubserver.ApiStubServer;

/** The user's settings are posted to the settings path; the answer comes back to the handler. */
@RunWith(RobolectricTestRunner.class)
public class SettingUploadThreadTest {
    static final String PATH = "/api/830/service/settings";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final List<Message> messages = new ArrayList<>();
    /**
     * Messages arrive only when the main looper is drained.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original message after handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Test
    public void userSettingsArePostedAndTheSuccessReported() throws Exception {
        server.serve(PATH, "{\"message\":\"success\"}");
        Application app = RuntimeEnvironment.getApplication();

        // run() is called directly, so the upload happens on the test thread and is finished when
        // it returns.
        new SettingUploadThread(app, handler, "{\"notify\":0}", true).run();
        shadowOf(Looper.getMainLooper()).idle();

        ApiStubServer.Received sent = server.received(PATH).get(0);
        assertEquals("POST", sent.method);
        // The settings string is posted as the "user" object of the JSON body.
        assertEquals(0, new JSONObject(sent.body).getJSONObject("user").getInt("notify"));
        // 10005 reports success and carries the uploaded string unchanged as obj.
        assertEquals(10005, messages.get(0).what);
        assertEquals("{\"notify\":0}", messages.get(0).obj);
    }

    @Test
    public void emptySettingsOrAnErrorAnswerReportAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty settings string reports failure 10006 with arg1 18. An error answer from the
        // server gives arg1 17.
        new SettingUploadThread(app, handler, "", true).run();
        server.serve(PATH, "{\"message\":\"error\"}");
        // The count is taken after the empty run, so only the error run's requests are measured.
        int before = server.received(PATH).size();
        new SettingUploadThread(app, handler, "{\"notify\":1}", true).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10006, messages.get(0).what);
        assertEquals(18, messages.get(0).arg1);
        assertEquals(10006, messages.get(1).what);
        assertEquals(17, messages.get(1).arg1);
        // An error answer is not retried.
        assertEquals(before + 1, server.received(PATH).size());
        // Each run reports exactly once.
        assertTrue(messages.size() == 2);
    }
}

package com.ss.android.framework.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ss.android.framework.config.ApiStandIn;

import stubserver.ApiStubServer;

/** Server settings: fetched from the settings path of the API stand-in and parsed, or null on an error answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFetchThreadTest {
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

    /**
     * The calls are counted to show the callback fires exactly once, even when the result is null.
     */
    static class Result implements SettingsFetchThread.SettingsCallback {
        int calls;
        SettingsFetchThread.SettingsData data;

        @Override
        public void onSettingsLoaded(SettingsFetchThread.SettingsData settingsData) {
            calls++;
            data = settingsData;
        }
    }

    @Test
    public void settingsAreFetchedWithTheDefaultsAndParsed() {
        // The data carries app and default settings, the server time, the user id and the login
        // flag, all parsed into SettingsData.
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"app\":{\"video_autoplay\":1},"
                + "\"default\":{\"feed_refresh\":30},\"server_time\":1700000000,\"user_id\":\"42\",\"user_is_login\":1}}");
        Application app = RuntimeEnvironment.getApplication();
        Result result = new Result();

        // run() is called directly, so the callback has fired by the time it returns.
        new SettingsFetchThread(app, result, true).run();

        assertEquals(1, result.calls);
        assertNotNull(result.data);
        assertEquals(1, result.data.appSettings.optInt("video_autoplay"));
        assertEquals(30, result.data.defaultSettings.optInt("feed_refresh"));
        assertEquals(Long.valueOf(1700000000L), result.data.serverTime);
        assertEquals("42", result.data.userId);
        assertEquals(Integer.valueOf(1), result.data.userIsLogin);
        List<ApiStubServer.Received> requests = server.received(PATH);
        // The last request is used because the server is shared by the class's tests and keeps
        // earlier requests.
        Uri sent = Uri.parse(requests.get(requests.size() - 1).pathAndQuery);
        // A true third argument asks for both groups: app=1 and default=1.
        assertEquals("1", sent.getQueryParameter("app"));
        assertEquals("1", sent.getQueryParameter("default"));
    }

    @Test
    public void errorAnswerOrMissingDataGivesOneNullCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // A message other than "success" gives null even when data is present.
        server.serve(PATH, "{\"message\":\"error\",\"data\":{\"app\":{}}}");
        Result error = new Result();
        new SettingsFetchThread(app, error, false).run();
        assertEquals(1, error.calls);
        assertNull(error.data);

        // "success" without data also gives null.
        server.serve(PATH, "{\"message\":\"success\"}");
        Result noData = new Result();
        new SettingsFetchThread(app, noData, false).run();
        assertEquals(1, noData.calls);
        assertNull(noData.data);
        List<ApiStubServer.Received> requests = server.received(PATH);
        // With false, no default parameter is sent.
        assertTrue(requests.get(requests.size() - 1).pathAndQuery, Uri.parse(requests.get(requests.size() - 1).pathAndQuery).getQueryParameter("default") == null);
    }
}

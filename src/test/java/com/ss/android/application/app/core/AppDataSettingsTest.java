package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;
import com.ss.android.framework.sharedpref.ShadowMMKV;

/** The app's settings hub: server settings fetched from the API stand-in, applied and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class AppDataSettingsTest {
    static final String PATH = "/api/830/service/settings";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server is shared by every test class that uses ApiStandIn.
        server = ApiStandIn.get();
    }

    @Test
    public void fetchedServerSettingsAreAppliedAndSaved() throws Exception {
        // Only app keys are given, and default is empty.
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"app\":{\"max_notify_count\":7,\"notify_fresh_period\":45},"
                + "\"default\":{}}}");
        Application app = RuntimeEnvironment.getApplication();
        AppData appData = AppData.getInstance();

        // One 30 s deadline covers both waits below.
        long end = System.currentTimeMillis() + 30000;
        // The start's async init loads the saved settings first (it sets the leak watcher after).
        while (System.currentTimeMillis() < end && BaseApplication.getInstance().refWatcher == null) {
            Thread.sleep(20);
        }
        appData.requestSettings();
        // the fetch thread applies the settings, then saves them
        while (System.currentTimeMillis() < end && (appData.getMaxNotifyCount() != 7
                || app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getInt("max_notify_count", 0) != 7)) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs any main-thread work the fetch posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(server.received(PATH).isEmpty());
        assertEquals(7, appData.getMaxNotifyCount());
        assertEquals(45, appData.getNotifyFreshPeriod());
        assertEquals(7, app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getInt("max_notify_count", 0));
    }
}

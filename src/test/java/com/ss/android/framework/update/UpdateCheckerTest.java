package com.ss.android.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ss.android.framework.config.ApiStandIn;

import stubserver.ApiStubServer;

/** The main page's update check: the app-update answer of the API stand-in reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    static final String PATH = "/api/830/service/app_update";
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
     * Records the check's answer: found for an offered update, none for no update.
     */
    static class Listener implements UpdateChecker.AutoUpdateListener {
        UpdateChecker.UpdateInfo found;
        boolean none;

        @Override
        public void onAutoUpdateFound(UpdateChecker.UpdateInfo info, boolean forceUpdate) {
            found = info;
        }

        @Override
        public void onAutoNoUpdate() {
            none = true;
        }
    }

    /**
     * Waits up to 30 s, idling the main looper every 10 ms, for either answer. It returns quietly
     * on timeout and leaves the failure to the assertions.
     */
    private static void await(Listener listener) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (listener.found == null && !listener.none && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newVersionOnTheServerReachesTheListenerOnce() throws Exception {
        // force_update is false, so the check offers an optional update.
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"update\":{\"id\":\"831\",\"url\":\"market://details\","
                + "\"title\":\"New version\",\"message\":\"Get it\",\"force_update\":false}}}");
        Listener first = new Listener();
        UpdateChecker.getInstance().checkAutoUpdate(first);
        await(first);

        assertNotNull(first.found);
        assertEquals("831", first.found.updateId);
        assertEquals("New version", first.found.title);
        assertEquals("market://details", first.found.url);
        List<ApiStubServer.Received> requests = server.received(PATH);
        // The update check is a GET.
        assertEquals("GET", requests.get(0).method);

        // The same update within 12 hours is not offered again.
        Listener second = new Listener();
        // Same instance and same served answer as the first check, so this check reports no
        // update.
        UpdateChecker.getInstance().checkAutoUpdate(second);
        await(second);
        assertTrue(second.none);
        assertFalse(second.found != null);
    }
}

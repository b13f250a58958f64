package com.ss.android.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.List;

import stubserver.ApiStubServer;

/**
 * One API stand-in on 127.0.0.1 for the tests of these areas, started once before the application
 * (from @BeforeClass), as the app reads its base URL once (ApiEndpoints).
 */
public final class LocalApi {
    private static ApiStubServer server;

    private LocalApi() {
    }

    /**
     * Synchronized so every caller shares one server. A stopped server is replaced on the next
     * call, and a failed start is rethrown as IllegalStateException.
     */
    public static synchronized ApiStubServer server() {
        if (server == null || !server.isRunning()) {
            server = new ApiStubServer();
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Waits (running the main looper) until count requests to path arrived. */
    public static List<ApiStubServer.Received> await(String path, int count) throws InterruptedException {
        // The deadline is 30 s. On timeout the assertion below fails instead of returning a short
        // list.
        long end = System.currentTimeMillis() + 30000;
        List<ApiStubServer.Received> requests = server().received(path);
        while (requests.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper lets the main-thread work that sends the request run while
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
            requests = server().received(path);
        }
        assertTrue("no request to " + path, requests.size() >= count);
        return requests;
    }

    /**
     * Waits for the start's must-done init (InitTask, on a background thread): it loads AppData and turns the
     * log SDK on (AppLogManager.init), which drops the events that come before.
     */
    public static void startInitDone() {
        com.ss.android.application.app.core.BaseApplication app = com.ss.android.application.app.core.BaseApplication.getInstance();
        // A null waitInit leaves nothing to wait for.
        if (app.waitInit != null) {
            app.waitInit.awaitAll();
        }
    }

    /** Runs the main looper until the condition holds or 30 s pass. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so that one met at the deadline still counts. Callers
        // assert on the result.
        return condition.getAsBoolean();
    }
}

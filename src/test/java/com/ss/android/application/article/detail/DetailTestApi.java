package com.ss.android.application.article.detail;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.ApiStubServer;

/**
 * The API stand-in of the detail and video tests: an ApiStubServer on the port the build names in
 * app.api.base_url, started on first use and again when another test class's stand-in took the port.
 */
public final class DetailTestApi {
    /**
     * Shared by every test class that uses this helper, and replaced whenever it stops running.
     */
    private static ApiStubServer server;

    /** Robolectric's runner (the build sets the app's API base URL for the whole run). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private DetailTestApi() {
    }

    /**
     * Synchronized so two first callers cannot start two servers on the one port. The start's
     * IOException is rethrown unchecked because serve and received declare none.
     */
    private static synchronized ApiStubServer server() {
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

    /** From now on, requests to path get json. */
    public static void serve(String path, String json) {
        server().serve(path, json);
    }

    /** How many requests the stand-in received for path. */
    public static int received(String path) {
        return server().received(path).size();
    }

    /** Runs the main looper until the condition holds (the app's loaders answer from their own threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the paused main looper 20 ms and sleeps 20 ms of real time so loader
        // threads can post their answers. It gives up after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more so a condition met on the last round still passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}

package com.ss.android.application.article.detail;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

import stubserver.ApiStubServer;

/** The API stand-in the detail and video tests share (one per test JVM, as the app reads its base URL once). */
public final class DetailTestApi {
    private static ApiStubServer server;

    private DetailTestApi() {
    }

    public static synchronized ApiStubServer server() {
        if (server == null) {
            server = new ApiStubServer();
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's loaders answer from their own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}

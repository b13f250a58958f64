package com.ss.android.application.article.detail;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The API stand-in of the detail and video tests, on 127.0.0.1. The app reads its base URL
 * (app.api.base_url) once, while the application starts, so the runner sets it before any
 * sandbox exists; the server's state lives in JDK objects kept in the system properties, which
 * every sandbox of the test JVM shares.
 */
public final class DetailTestApi {
    private static final String BASE_URL = "app.api.base_url";
    private static final String RESPONSES = "detail.test.api.responses";
    private static final String RECEIVED = "detail.test.api.received";

    /** Robolectric's runner, with the app's API base URL pointed at this machine first. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            if (System.getProperty(BASE_URL) == null) {
                try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    System.setProperty(BASE_URL, "http://127.0.0.1:" + socket.getLocalPort());
                } catch (IOException e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    private DetailTestApi() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> responses() {
        Map<String, String> responses = (Map<String, String>) System.getProperties().get(RESPONSES);
        if (responses == null) {
            responses = new ConcurrentHashMap<>();
            List<String> received = Collections.synchronizedList(new ArrayList<>());
            start(responses, received);
            System.getProperties().put(RESPONSES, responses);
            System.getProperties().put(RECEIVED, received);
        }
        return responses;
    }

    private static void start(Map<String, String> responses, List<String> received) {
        int port = Integer.parseInt(System.getProperty(BASE_URL).replaceAll(".*:", ""));
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                received.add(path);
                String json = responses.get(path);
                byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in can't listen on " + System.getProperty(BASE_URL), e);
        }
    }

    /** From now on, requests to path get json. */
    public static void serve(String path, String json) {
        responses().put(path, json);
    }

    /** How many requests the stand-in received for path. */
    @SuppressWarnings("unchecked")
    public static int received(String path) {
        responses();
        List<String> received = (List<String>) System.getProperties().get(RECEIVED);
        synchronized (received) {
            return Collections.frequency(received, path);
        }
    }

    /** Runs the main looper until the condition holds (the app's loaders answer from their own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}

package com.ss.android.framework.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests of the app's own OkHttp/Retrofit path (net SDK type other than 1): NetApiClient's calls
 * get the common query params and the caller's headers, and a server error comes
 * back as an HttpResponseException.
 */
@RunWith(RobolectricTestRunner.class)
public class NetApiClientOkHttpTest {
    private HttpServer server;
    private String base;
    /**
     * Copy-on-write lists are used because the HttpServer handler fills them on its own thread
     * while the test thread reads them.
     */
    private final List<HttpExchange> exchanges = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    /**
     * The server's app settings choose OkHttp (net_sdk_type 0); the choice is read once at a process
     * start, so the cached type is cleared as a new start would find it.
     */
    @Before
    public void start() throws Exception {
        chooseNetSdk(0);
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchanges.add(exchange);
            InputStream in = exchange.getRequestBody();
            // A gzipped request body is decoded, so bodies always hold plain text to compare.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            bodies.add(read(in));
            byte[] answer = "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A path ending in /fail answers 500 and any other path answers 200, with the same
            // JSON body either way.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/fail") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // Type 1 is restored after each test, so later tests do not run with OkHttp chosen.
        chooseNetSdk(1);
    }

    private static void chooseNetSdk(int type) throws Exception {
        // Saving the config stores the type. The cached value in the static netSdkTypeHolder is
        // then set to null, so the next getNetSdkType reads the stored type the way a new process
        // start would.
        NetModelPref.getInstance().saveConfig(AppConfig.parseFromJson(new JSONObject().put("net_sdk_type", type)));
        Field holder = NetModelPref.class.getDeclaredField("netSdkTypeHolder");
        holder.setAccessible(true);
        Field value = MultiProcessSharedPrefModel.Lazy.class.getDeclaredField("value");
        value.setAccessible(true);
        value.set(holder.get(null), null);
        // This guards the reflection: if the field names change, the test stops here.
        assertEquals(type, NetModelPref.getNetSdkType());
    }

    @Test
    public void aPostGoesOutWithTheCommonParamsAndTheCallersHeader() throws Exception {
        String answer = NetApiClient.getInstance().postWithHeaderMap(base + "/api/830/okhttp/post", "{\"a\":1}",
                Collections.singletonMap("X-Caller", "feed"));

        assertEquals("{\"message\":\"success\"}", answer);
        // Exactly one exchange is allowed, so no retry or extra request went out.
        assertEquals(1, exchanges.size());
        HttpExchange exchange = exchanges.get(0);
        assertEquals("POST", exchange.getRequestMethod());
        Uri sent = Uri.parse(exchange.getRequestURI().toString());
        assertEquals("/api/830/okhttp/post", sent.getPath());
        // aid, device_platform and channel come from the common params, not from the caller's URL.
        assertEquals("1211", sent.getQueryParameter("aid"));
        assertEquals("android", sent.getQueryParameter("device_platform"));
        assertEquals("gp", sent.getQueryParameter("channel"));
        assertEquals("feed", exchange.getRequestHeaders().getFirst("X-Caller"));
        assertEquals("{\"a\":1}", bodies.get(0));
    }

    @Test
    public void paramsInTheUrlStayUnlessEmptyRetryCountIsDroppedAndAServerErrorThrows() throws Exception {
        NetApiClient.getInstance().getWithQueries(base + "/api/830/okhttp/get?aid=7&channel=&retry_count=2",
                Collections.singletonMap("q", "x"));
        Uri sent = Uri.parse(exchanges.get(0).getRequestURI().toString());
        assertEquals("GET", exchanges.get(0).getRequestMethod());
        // The URL's aid=7 is kept and not duplicated. The empty channel is replaced by the common
        // "gp", and retry_count is removed.
        assertEquals(Collections.singletonList("7"), sent.getQueryParameters("aid"));
        assertEquals(Collections.singletonList("gp"), sent.getQueryParameters("channel"));
        assertEquals("x", sent.getQueryParameter("q"));
        assertFalse(sent.getQueryParameterNames().contains("retry_count"));

        try {
            NetApiClient.getInstance().postWithHeaderMap(base + "/api/830/okhttp/fail", "{}", null);
            fail("a 500 answer must throw");
        } catch (HttpResponseException e) {
            assertEquals(500, e.getStatusCode());
        }
        // Only "at least one more request" is required, since the client may repeat a failed call.
        assertTrue(exchanges.size() >= 2);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reading goes on until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

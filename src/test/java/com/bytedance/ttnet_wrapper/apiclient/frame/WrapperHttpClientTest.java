package com.bytedance.ttnet_wrapper.apiclient.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttnet_wrapper.apiclient.ApiClientImpl;
import com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/** The TTNet HTTP client as TTNetModuleIniter builds it, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WrapperHttpClientTest {

    /**
     * Written by the test thread and read by the server's handler thread, so the 503 set by a test
     * reaches the reply.
     */
    private HttpServer server;
    private String base;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        // The real port is read back for base once the server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // The handler drains the whole request body before it replies, so the POST body can be
            // recorded in seen.
            while ((n = in.read(chunk)) != -1) {
                body.write(chunk, 0, n);
            }
            // Each request becomes one line, "METHOD uri ua=... type=... body=...". The tests
            // match its start and end, so this order is part of what they check.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " ua="
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " type="
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " body="
                    + body.toString("UTF-8"));
            byte[] reply = ("reply to " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served", "yes");
            // The reply length is fixed from the bytes, and the status comes from the field, so a
            // test can make the same path fail.
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    private WrapperHttpClient newClient() {
        ApiClientImpl factory = new ApiClientImpl();
        List<com.bytedance.retrofit2.intercept.Interceptor> api = new ArrayList<>();
        // Every request gets a fixed User-Agent, so the recorded line can be matched against
        // "ua=test-agent".
        api.add(new UserAgentInterceptor() {
            @Override
            protected com.bytedance.retrofit2.client.Request prepareRequest(com.bytedance.retrofit2.client.Request request) {
                List<Header> headers = new ArrayList<>(request.getHeaders());
                headers.add(new Header("User-Agent", "test-agent"));
                return request.newBuilder().headers(headers).build();
            }
        });
        factory.setInterceptors(api, new ArrayList<com.bytedance.retrofit2.intercept.Interceptor>());
        return new WrapperHttpClient(factory);
    }

    @Test
    public void getSendsUrlQueryParamsAndHeadersAndReturnsBodyAndResponseHeaders() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("count", "20");
        List<Header> headers = new ArrayList<>();
        headers.add(new Header("X-Token", "t1"));
        List<Headers> responseHeaders = new ArrayList<>();

        String body = newClient().request(base + "/api/feed?category=news", params, headers, responseHeaders);

        assertEquals("reply to /api/feed", body);
        assertEquals(1, seen.size());
        String request = seen.get(0);
        // The params map is expected in the query ahead of the query already in the URL, as
        // "count=20&category=news".
        assertTrue(request, request.startsWith("GET /api/feed?count=20&category=news ua=test-agent"));
        // The client adds the response's headers to the list it is given, so the server's X-Served
        // header shows up at index 0.
        assertEquals("yes", responseHeaders.get(0).get("X-Served"));
    }

    @Test
    public void postBodySendsTheJsonObject() throws Exception {
        String body = newClient().postBody(base + "/api/post", "{\"a\":1}", null, new ArrayList<Header>());

        assertEquals("reply to /api/post", body);
        String request = seen.get(0);
        assertTrue(request, request.startsWith("POST /api/post ua=test-agent type=application/json"));
        assertTrue(request, request.endsWith("body={\"a\":1}"));
    }

    @Test
    public void statusOtherThanSuccessThrowsWithTheCode() throws Exception {
        status = 503;
        try {
            newClient().request(base + "/api/down", null, new ArrayList<Header>(), null);
            fail();
        } catch (HttpResponseException e) {
            assertEquals(503, e.getStatusCode());
            // The exception message must carry the response body as well as the status code.
            assertTrue(e.getMessage(), e.getMessage().contains("reply to /api/down"));
        }
    }
}

// Stand-in for the app's HTTP API server: serves the JSON it is given for a path, registers devices at /service/2/device_register/ and takes the log SDK's events at /api/830/service/app_event, on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each request whose path was given JSON with that JSON (any method, any query) and every
 * other path with 404. Keeps the requests it received, in order. Its base URL goes into the
 * "app.api.base_url" system property that the app's URL builders read.
 */
public class ApiStubServer {

    public static final String BASE_URL_PROPERTY = "app.api.base_url";
    private static final String LOCAL = "http://127.0.0.1:";

    /** One received request: method, path with query, and body (as text and as sent). */
    public static class Received {
        public final String method;
        public final String pathAndQuery;
        public final String body;
        public final byte[] bytes;

        Received(String method, String pathAndQuery, byte[] bytes) {
            this.method = method;
            this.pathAndQuery = pathAndQuery;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
        }

        public String path() {
            int q = pathAndQuery.indexOf('?');
            return q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        }
    }

    private final Map<String, String> responses = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;
    private boolean ownsProperty;
    private static ApiStubServer running;

    /** The device register server: a new device id and install id per new open udid, the same ones for a known one. */
    public static final String DEVICE_REGISTER_PATH = "/service/2/device_register/";
    private static final Pattern OPEN_UDID = Pattern.compile("\"openudid\"\\s*:\\s*\"([^\"]+)\"");
    /** The log server: takes the events the log SDK posts and answers that they were taken. */
    public static final String APP_LOG_PATH = "/api/830/service/app_event";
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    /**
     * Starts on the port of 127.0.0.1 that app.api.base_url names (the build sets one for the test
     * run), else on a free port, and then points the app's API at it.
     */
    public String start() throws IOException {
        String given = System.getProperty(BASE_URL_PROPERTY, "");
        return start(given.startsWith(LOCAL) ? Integer.parseInt(given.substring(LOCAL.length())) : 0);
    }

    /**
     * Starts on the given port of 127.0.0.1 (0: a free one) and points the app's API at it. A
     * stand-in of this run that still listens is stopped first: one listens at a time.
     */
    public String start(int port) throws IOException {
        synchronized (ApiStubServer.class) {
            if (running != null) {
                running.stop();
            }
            running = this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        ownsProperty = port == 0;
        String baseUrl = LOCAL + server.getAddress().getPort();
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public boolean isRunning() {
        return server != null;
    }

    public void stop() {
        synchronized (ApiStubServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (ownsProperty) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** From now on, requests to path get json. */
    public void serve(String path, String json) {
        responses.put(path, json);
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received for path, in order. */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        for (Received r : received()) {
            if (r.path().equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                readAll(exchange.getRequestBody()));
        String body = request.body;
        synchronized (received) {
            received.add(request);
        }
        String json = responses.get(request.path());
        if (json == null && DEVICE_REGISTER_PATH.equals(request.path())) {
            json = registerDevice(body);
        }
        if (json == null && APP_LOG_PATH.equals(request.path())) {
            json = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}";
        }
        byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The ids of the open udid in the register request's body (new ones for a new udid); null without one. */
    private String registerDevice(String body) {
        Matcher udid = OPEN_UDID.matcher(body);
        if (!udid.find()) {
            return null;
        }
        boolean[] isNew = {false};
        String ids = devices.computeIfAbsent(udid.group(1), key -> {
            isNew[0] = true;
            return "\"device_id\":" + lastId.incrementAndGet() + ",\"install_id\":" + lastId.incrementAndGet();
        });
        return "{" + ids + ",\"new_user\":" + isNew[0] + "}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

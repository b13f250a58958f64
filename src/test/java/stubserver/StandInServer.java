package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One API stand-in on 127.0.0.1 for the whole JVM. The app's URL builders read app.api.base_url once,
 * while the application starts, so the runner starts the server before any sandbox exists; its
 * state is kept in JDK objects under a system property, shared by the runner's and the sandbox's
 * class loaders. Answers a path it was given JSON for, and 404 otherwise; keeps each request line.
 */
public final class StandInServer {
    private static final String KEY = "stubserver.standin";

    /** Starts the stand-in before the sandbox (and the application) exists. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            try {
                state();
            } catch (IOException e) {
                throw new InitializationError(e);
            }
        }
    }

    private StandInServer() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object[] state() throws IOException {
        Object[] state = (Object[]) System.getProperties().get(KEY);
        if (state == null) {
            final Map<String, String> responses = new ConcurrentHashMap<>();
            final List<String> received = Collections.synchronizedList(new ArrayList<String>());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                received.add(path + (query != null ? "?" + query : "") + (body.size() > 0 ? " " + body.toString("UTF-8") : ""));
                String json = responses.get(path);
                byte[] out = (json != null ? json : "{}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(json != null ? 200 : 404, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
            state = new Object[]{responses, received, "http://127.0.0.1:" + server.getAddress().getPort()};
            System.getProperties().put(KEY, state);
        }
        System.setProperty(ApiStubServer.BASE_URL_PROPERTY, (String) state[2]);
        return state;
    }

    /** From now on, requests to path get json. */
    @SuppressWarnings("unchecked")
    public static void serve(String path, String json) throws IOException {
        ((Map<String, String>) state()[0]).put(path, json);
    }

    /** The requests received for path, in order: path, query and body. */
    @SuppressWarnings("unchecked")
    public static List<String> received(String path) throws IOException {
        List<String> all = (List<String>) state()[1];
        List<String> out = new ArrayList<>();
        synchronized (all) {
            for (String line : all) {
                if (line.equals(path) || line.startsWith(path + "?") || line.startsWith(path + " ")) {
                    out.add(line);
                }
            }
        }
        return out;
    }
}

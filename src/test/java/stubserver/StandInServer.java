package stubserver;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The API stand-in of these tests: an ApiStubServer on the port the build names in app.api.base_url,
 * started on first use and again when another test class's stand-in has taken the port.
 */
public final class StandInServer {
    private static ApiStubServer server;

    /** The tests' runner (the stand-in no longer needs to start before the sandbox). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private StandInServer() {
    }

    /**
     * Every public call goes through here, under the class lock. A missing or stopped server is
     * replaced by a new, started one.
     */
    private static synchronized ApiStubServer server() throws IOException {
        if (server == null || !server.isRunning()) {
            server = new ApiStubServer();
            server.start();
        }
        return server;
    }

    /** From now on, requests to path get json. */
    public static void serve(String path, String json) throws IOException {
        server().serve(path, json);
    }

    /** The requests received for path, in order: path, query and body. */
    public static List<String> received(String path) throws IOException {
        List<String> out = new ArrayList<>();
        for (ApiStubServer.Received r : server().received(path)) {
            // This gives the path and query, then a space and the body when there is one. Example:
            // "/feed?n=2" with body "{}" gives "/feed?n=2 {}". An empty body adds nothing, not
            // even the space.
            out.add(r.pathAndQuery + (r.body.isEmpty() ? "" : " " + r.body));
        }
        return out;
    }
}

package stubserver;

import com.ss.android.framework.config.ApiEndpoints;

import java.io.IOException;

/**
 * The API stand-in shared by the tests of one Robolectric sandbox: the app's URL constants take the
 * server's address once, when their classes load, so every later test there must answer on it.
 */
public final class SharedApiServer {
    private static ApiStubServer server;

    private SharedApiServer() {
    }

    /**
     * This is synchronized, so two threads never both create and start a server here.
     */
    public static synchronized ApiStubServer get() throws IOException {
        if (server == null || !server.isRunning()) {
            server = new ApiStubServer();
            String base = server.start();
            String bound = ApiEndpoints.API_HOST;
            if (!bound.equals(base) && bound.startsWith("http://127.0.0.1:")) {
                server.stop();
                server.start(Integer.parseInt(bound.substring("http://127.0.0.1:".length())));
            }
        }
        return server;
    }
}

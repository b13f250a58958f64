package stubserver;

import java.io.IOException;

/**
 * One API stand-in per Robolectric sandbox: the app's URL builders read its address once, when they are first
 * loaded, so test classes of one sandbox share it instead of each starting its own.
 */
public final class ApiStandIn {
    private static ApiStubServer server;

    private ApiStandIn() {
    }

    /**
     * This is synchronized, so tests on other threads never start two servers. A missing or
     * stopped server is replaced by a new, started one.
     */
    public static synchronized ApiStubServer get() throws IOException {
        if (server == null || !server.isRunning()) {
            server = new ApiStubServer();
            server.start();
        }
        return server;
    }
}

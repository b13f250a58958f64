package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Before any test of a test JVM runs, points the app's API (app.api.base_url) at a free port of
 * 127.0.0.1, where each test's ApiStubServer then listens: the app's URL constants read the
 * property once, when their classes load. Registered as surefire's listener in pom.xml.
 */
public class ApiBaseUrlListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws IOException {
        // A value already set, such as one given with -D, is kept, and no port is picked.
        if (System.getProperty(ApiStubServer.BASE_URL_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty(ApiStubServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
    }
}

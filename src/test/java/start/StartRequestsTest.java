package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.common.applog.AppLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/**
 * What the program's start sends (launcher to the main page, against the API stand-in): the feed and settings
 * requests carry the ids the device register gave (the network SDK hands each URL to the app's formatter), a feed
 * row's impression reaches the log path when the main page pauses, the anti-fraud upload posts, the push SDK's first
 * token send goes out with the ids, and no request goes to another host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRequestsTest {
    static final String DEVICE_INFO_PATH = "/rc/device_info/v1/collection/";
    static final String TOKEN_PATH = "/cloudpush/update_token/";
    /**
     * A concurrent set, as select is called from whatever thread opens a connection.
     */
    static final Set<String> otherHosts = ConcurrentHashMap.newKeySet();
    static ProxySelector systemSelector;

    /** Every HTTP connection of the run asks the proxy selector first: it notes the hosts that are not this machine. */
    @BeforeClass
    public static void start() throws IOException {
        // Kept so that restore can put the selector back after the class.
        systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the loopback names count as this machine; any other URI is noted but still
                // connects.
                if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
                    otherHosts.add(uri.toString());
                }
                // Every connection goes direct, with no proxy.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Served before any test starts the app, so the first requests already find answers.
        LocalApi.server().serve(StartProgram.FEED_PATH,
                new String(Files.readAllBytes(Paths.get(StartProgram.FEED_JSON)), StandardCharsets.UTF_8));
        LocalApi.server().serve(DEVICE_INFO_PATH, "{\"errno\":0,\"data\":{\"fingerprint\":\"fp-start\"}}");
        LocalApi.server().serve(TOKEN_PATH, "{\"message\":\"success\"}");
    }

    @AfterClass
    public static void restore() {
        ProxySelector.setDefault(systemSelector);
    }

    @Test
    public void theStartsRequestsCarryTheRegisteredIdsAndStayOnThisMachine() throws Exception {
        Activity main = StartProgram.openScreens();
        assertFalse(StartProgram.feedItems(main).isEmpty());
        // The ids exist only once the device register has answered, so wait for the install id.
        assertTrue("no device register answer", LocalApi.until(() -> AppLog.getInstallId() != null));
        String deviceId = AppLog.getDeviceId();
        String installId = AppLog.getInstallId();
        ApiStubServer api = LocalApi.server();
        // Early feed requests sent without the ids are skipped; this waits for one that carries
        // both.
        assertTrue(LocalApi.until(() -> withIds(api.received("/api/830/stream"), deviceId, installId) != null));
        // No wait here: a settings request with the ids is expected to have gone out by the time
        // the feed's has.
        assertNotNull(withIds(api.received("/api/830/service/settings"), deviceId, installId));

        // the rows the main page shows for 2 s, then it pauses: the log SDK sends, with the feed's impressions
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Pausing the main page is what makes the log SDK send its queued events.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(LocalApi.until(() -> {
            for (ApiStubServer.Received r : api.received(ApiStubServer.APP_LOG_PATH)) {
                // Matches the exact JSON text, with no space after the colon.
                if (r.body.contains("\"event\":\"group_impression\"")) {
                    return true;
                }
            }
            return false;
        }));

        // the main page's anti-fraud upload posts and its answer's fingerprint is kept
        assertTrue(LocalApi.until(() -> "fp-start".equals(AntifraudManager.getInstance().getToken())));
        assertEquals("a", Uri.parse(api.received(DEVICE_INFO_PATH).get(0).pathAndQuery).getQueryParameter("tt_data"));
        // the push SDK's first token send, with the registered ids, answers the app
        assertTrue(LocalApi.until(() -> !AppLocalSettingModel.getInstance().isFirstGcmTokenSend.get()));
        Uri tokenSend = Uri.parse(api.received(TOKEN_PATH).get(0).pathAndQuery);
        assertEquals(deviceId, tokenSend.getQueryParameter("device_id"));
        assertEquals(installId, tokenSend.getQueryParameter("install_id"));

        // Covers every connection since the selector was set in start, not just this test's.
        assertEquals(Collections.emptySet(), otherHosts);
    }

    /** The first request that carries both ids. */
    private static ApiStubServer.Received withIds(List<ApiStubServer.Received> requests, String deviceId, String installId) {
        for (ApiStubServer.Received r : requests) {
            Uri uri = Uri.parse(r.pathAndQuery);
            // The feed and settings requests carry the install id as "iid"; the token send uses
            // "install_id".
            if (deviceId.equals(uri.getQueryParameter("device_id")) && installId.equals(uri.getQueryParameter("iid"))) {
                return r;
            }
        }
        return null;
    }
}

package cn.bralaro.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.bralaro.core.server.service.HttpServerService;
import cn.bralaro.core.server.share.ServerPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The share's file server hands the app's own package file to a peer, on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServerServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<HttpServerService> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // setPort(0) holds for the whole process, so it is undone for later tests.
        ServerPort.resetPort();
    }

    @Test
    public void servesTheAppsPackageFileAndItsListButNothingElse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = tmp.newFile("base.apk");
        // 100,000 bytes, more than one 8192-byte read; the pattern makes a cut or shifted copy
        // fail the compare.
        byte[] content = new byte[100_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        Files.write(apk.toPath(), content);
        // The package's sourceDir points at the temp file, so this is the file the server offers
        // as the app.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.sourceDir = apk.getAbsolutePath();

        // Port 0 lets the system pick a free port; getListeningPort gives the one taken.
        ServerPort.setPort(0);
        controller = Robolectric.buildService(HttpServerService.class,
                new Intent().putExtra(HttpServerService.EXTRA_HOST, "127.0.0.1")).create().startCommand(0, 1);
        String base = "http://127.0.0.1:" + controller.get().getListeningPort();

        JSONArray list = new JSONArray(new String(get(base + "/list", 200), "UTF-8"));
        assertEquals(apk.getAbsolutePath(), list.getJSONObject(0).getString("file_path"));
        assertEquals("app", list.getJSONObject(0).getString("category"));

        // "/" is what the QR code names: a browser is sent on to the package file
        assertArrayEquals(content, get(base + "/", 200));

        File other = tmp.newFile("secret.txt");
        get(base + other.getAbsolutePath(), 404);
        assertTrue(other.exists());
    }

    private static byte[] get(String url, int expectedCode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            assertEquals(expectedCode, c.getResponseCode());
            // HttpURLConnection throws from getInputStream on 4xx and 5xx, so those bodies come
            // from getErrorStream.
            InputStream in = expectedCode < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read gives -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}

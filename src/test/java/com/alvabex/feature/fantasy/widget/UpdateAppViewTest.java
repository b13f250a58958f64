package com.alvabex.feature.fantasy.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.TestHost;
import com.alvabex.feature.fantasy.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The update card downloads the package from the configured address, or says where to update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateAppViewTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        FantasyConfig.getInstance().updateApkUrl.set("");
        TestHost.uninstall();
    }

    @Test
    public void anInvalidAddressEndsTheDownloadWithNoFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Message> ends = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DownloadTask.MSG_END) {
                    ends.add(Message.obtain(msg));
                }
            }
        };

        new DownloadTask(activity, "not a web address", handler).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ends.size());
        assertNull(ends.get(0).obj);
    }

    @Test
    public void updateDownloadsThePackageOrHintsWithoutAnAddress() throws Exception {
        final byte[] apk = {1, 2, 3, 4, 5};
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.install(activity);
        UpdateAppView view = new UpdateAppView(activity);
        activity.setContentView(view);

        view.findViewById(R.id.update).performClick();
        assertEquals(activity.getString(R.string.fantasy_update_hint), ShadowToast.getTextOfLatestToast());

        FantasyConfig.getInstance().updateApkUrl.set("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        view.findViewById(R.id.update).performClick();
        File file = new File(activity.getCacheDir(), "fantasy_update.apk");
        long end = System.currentTimeMillis() + 30000;
        while (!(file.exists() && file.length() == apk.length) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}

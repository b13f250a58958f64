package com.ss.android.application.app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.application.app.image.listener.ImageResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each image download's outcome reaches the download listener set in ImageConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageDownloadReportTest {
    /**
     * Filled by the listener that listen() installs.
     */
    private final List<HttpLoadEvent> received = new ArrayList<>();

    @After
    public void tearDown() {
        // The listener sits in the ImageConfig singleton, so it is cleared after each test instead
        // of reaching this test's list later.
        ImageConfig.getInstance().setDownloadListener(null);
    }

    private void listen() {
        ImageConfig.getInstance().setDownloadListener(new ImageResultListener() {
            @Override
            public void onImageResult(Context context, HttpLoadEvent event) {
                received.add(event);
            }
        });
    }

    @Test
    public void failedDownloadOfLastUrlIsReportedWithItsUrlParts() throws Exception {
        listen();
        Context context = RuntimeEnvironment.getApplication();

        // A failure with size 0, 120 ms latency, URL index 2 and last URL 1; the URL is split into
        // host and path.
        ImageCacheTracker.logHttpEvent(context, "IMG", false, "https://img.test/p/a.jpg", 0, 120,
                new IOException("reset"), 2, 1);

        assertEquals(1, received.size());
        HttpLoadEvent event = received.get(0);
        assertFalse(event.isSuccess());
        assertEquals("img.test", event.host);
        assertEquals("/p/a.jpg", event.path);
        JSONObject json = event.toJson();
        assertNotNull(json);
        assertEquals(2, json.getInt("URL Index"));
        assertEquals(1, json.getInt("Last URL"));
        assertEquals("IOException", json.getString("HTTP Failure Type"));
        // Failure reports carry no latency even though 120 ms was passed.
        assertFalse(json.has("HTTP Latency"));
    }

    @Test
    public void successCarriesLatencyInSecondsAndSize() throws Exception {
        listen();

        // The overload without the URL index arguments.
        ImageCacheTracker.logHttpEvent(RuntimeEnvironment.getApplication(), "IMG", true,
                "https://img.test/b.png", 2048, 1500, null);

        JSONObject json = received.get(0).toJson();
        assertTrue(received.get(0).isSuccess());
        // 1500 ms is reported in seconds as 1.5.
        assertEquals(1.5D, json.getDouble("HTTP Latency"), 0.0001D);
        assertEquals(2048L, json.getLong("Content Length"));
    }
}

package com.ralvotix.proxyserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A preloaded video start is answered from the disk, the rest from the source (a server on this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 50_000 bytes filled with i * 7 (wrapping at 256), so bytes from a wrong offset fail
     * assertArrayEquals.
     */
    private final byte[] video = new byte[50_000];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private NanoHTTPD source;

    @After
    public void tearDown() {
        ProxyServer.getInstance().stop();
        if (source != null) {
            source.stop();
        }
    }

    @Test
    public void preloadedStartComesFromTheCacheAndTheRestFromTheSource() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7);
        }
        source = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // NanoHTTPD gives header names in lower case.
                String range = session.getHeaders().get("range");
                ranges.add(String.valueOf(range));
                // substring(6) skips "bytes=". "bytes=10000-" gives from 10000 and to 49999, a
                // body of 40_000 bytes.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                String end = range == null ? "" : range.substring(range.indexOf('-') + 1);
                int to = end.isEmpty() ? video.length - 1 : Integer.parseInt(end);
                InputStream body = new ByteArrayInputStream(video, from, to - from + 1);
                // No Range header means 200 with the whole file. Otherwise the reply is 206 with a
                // Content-Range header.
                if (range == null) {
                    return newFixedLengthResponse(Response.Status.OK, "video/mp4", body, video.length);
                }
                Response r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp4", body, to - from + 1);
                r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
                return r;
            }
        };
        source.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        String url = "http://127.0.0.1:" + source.getListeningPort() + "/v.mp4";

        final CountDownLatch preloaded = new CountDownLatch(1);
        // The cache and context are set before the listener and before the proxy starts.
        ProxyManager.init(new PreloadCache(tmp.newFolder("preload")), RuntimeEnvironment.getApplication());
        ProxyManager.setListener(new ListenerAdapter() {
            @Override
            public void onPreloadResult(Boolean success, String u, Throwable throwable) {
                // Only a success releases the latch, so a failed preload makes the await return
                // false after 30 s.
                if (Boolean.TRUE.equals(success)) {
                    preloaded.countDown();
                }
            }
        });
        ProxyServer.getInstance().start();

        // Preloads the first 10_000 bytes under key v1.
        Preloader.getInstance().preload(10_000, "v1", url);
        assertTrue(preloaded.await(30, TimeUnit.SECONDS));
        assertEquals(10_000, Preloader.getInstance().getCachedSize(true, false, "v1"));
        // The total, 50_000, comes from the source's reply, not from the cache.
        assertEquals(video.length, Preloader.getInstance().getTotalSize(true, false, "v1"));

        HttpURLConnection c = (HttpURLConnection) new URL(ProxyServer.getInstance().getProxyUrl("v1", url)).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        assertArrayEquals(video, out.toByteArray());
        // The proxy served bytes 0 to 9_999 from disk, so its last request to the source starts at
        // 10000 and is open-ended.
        assertEquals("bytes=10000-", ranges.get(ranges.size() - 1));
    }

    /**
     * Does nothing for every callback, so a test overrides only the one it needs.
     */
    private static class ListenerAdapter implements ProxyListener {
        @Override public void onPreloadResult(Boolean success, String url, Throwable throwable) {}
        @Override public void onMessage(String key, String message) {}
        @Override public void onRequestFinished(boolean preload, IOException e, int code, long started, long ended,
                                                String localIp, String remoteIp, String originUrl, String finalUrl) {}
        @Override public void onRead(boolean debug, String key, int code, long value) {}
        @Override public void onCacheInfo(boolean debug, String msg, boolean isHit, int threadCount, int cur, int end,
                                          int fileLength, String realUrl) {}
        @Override public void on416(JSONObject jsonObject) {}
        @Override public void onDownloadUpdate(boolean needCache, String key, int length, int totalLength) {}
        @Override public void onProgress(boolean needCache, String key, int current, int total) {}
    }
}

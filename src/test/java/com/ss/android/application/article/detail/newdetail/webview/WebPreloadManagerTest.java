package com.ss.android.application.article.detail.newdetail.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Web article pre-connect (ArticleOpener, setting "detail web preload" = 1): one request per origin before the page is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebPreloadManagerTest {
    @Test
    public void prefetchWarmsEachOriginOnceAndMinusOneTurnsItOff() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getListeningPort.
        NanoHTTPD site = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                asked.add(session.getUri());
                return newFixedLengthResponse("<html>article</html>");
            }
        };
        // The daemon flag keeps the server thread from holding the JVM open after the test.
        site.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            String origin = "http://127.0.0.1:" + site.getListeningPort();
            WebPreloadManager manager = WebPreloadManager.Companion.getOrCreate(1);
            manager.preload(origin + "/a/1");
            // Same origin as /a/1, so no second request is expected; "not a url" must be ignored
            // without throwing.
            manager.preload(origin + "/a/2");
            manager.preload("not a url");
            long end = System.currentTimeMillis() + 30000;
            while (asked.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Once the first request has arrived, wait 200 ms more so any extra request would be
            // recorded before counting.
            Thread.sleep(200);
            assertEquals(1, asked.size());
            assertEquals("/a/1", asked.get(0));
            // The same setting returns the same instance, while -1 yields no manager at all, which
            // turns preloading off.
            assertSame(manager, WebPreloadManager.Companion.getOrCreate(1));
            assertNull(WebPreloadManager.Companion.getOrCreate(-1));
        } finally {
            site.stop();
        }
    }
}

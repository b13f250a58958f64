package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ss.android.application.article.feed.prefetch.FeedPrefetcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.article.category.CategoryManager;

import stubserver.ApiStubServer;

/** One feed page through ArticleQueryThread and FeedHandler, as the feed lists load it; the stream's answers and errors. */
@RunWith(RobolectricTestRunner.class)
public class ArticleQueryThreadTest {
    static final String STREAM = "/api/830/stream";

    private final ApiStubServer server = new ApiStubServer();
    private Boolean result;
    private ArticleQuery answered;
    private int errorStatus;

    private final FeedCallback callback = new FeedCallback() {
        @Override
        public void onResult(boolean ok, ArticleQuery query) {
            result = ok;
            answered = query;
        }

        @Override
        public void onFeedError(int statusCode) {
            errorStatus = statusCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String feedJson() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8);
    }

    private void load(ArticleQuery query) throws InterruptedException {
        new ArticleQueryThread(RuntimeEnvironment.getApplication(), new FeedHandler(callback), query).start();
        long end = System.currentTimeMillis() + 30000;
        while (result == null && errorStatus == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void streamPageReachesTheFeedCallback() throws Exception {
        server.serve(STREAM, feedJson());
        load(new ArticleQuery(7, "news_sports", false, 0L, 0L, 20, false, false, null, null, null));

        assertEquals(Boolean.TRUE, result);
        assertEquals(3, answered.data.size());
        assertEquals("City council opens the new river park", answered.data.get(0).article.mTitle);
        assertEquals("3 new stories", answered.tip);
        assertFalse(answered.hasMore);
        assertEquals(1765500300L, answered.topTime);
        assertEquals(1765500100L, answered.bottomTime);
        // the app's start may ask for its own channel first
        Uri sent = server.received(STREAM).stream().map(request -> Uri.parse(request.pathAndQuery))
                .filter(uri -> "news_sports".equals(uri.getQueryParameter("category"))).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals("20", sent.getQueryParameter("count"));
    }

    @Test
    public void serverErrorsAnswerFailure() throws Exception {
        server.serve(STREAM, "{\"message\":\"error\",\"error_message\":\"busy\"}");
        load(new ArticleQuery(8, "news_sports", false, 0L, 0L, 20, false, false, null, null, null));
        assertEquals(Boolean.FALSE, result);
        assertEquals(17, answered.error);
        assertEquals("busy", answered.errorMessage);

        result = null;
        server.serve(STREAM, "not json");
        load(new ArticleQuery(9, "news_sports", false, 0L, 0L, 20, false, false, null, null, null));
        assertEquals(Boolean.FALSE, result);
    }

    /** A 403 from the stream is told to the list on its own (onFeedError), not as a plain failure. */
    @Test
    public void forbiddenStreamIsReportedAsStatus() throws Exception {
        server.stop();
        HttpServer forbidding = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(System.getProperty(ApiStubServer.BASE_URL_PROPERTY)).getPort()), 0);
        forbidding.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        forbidding.start();
        try {
            load(new ArticleQuery(10, "news_sports", false, 0L, 0L, 20, false, false, null, null, null));
        } finally {
            forbidding.stop(0);
            server.start();
        }
        assertEquals(403, errorStatus);
        assertEquals(null, result);
    }

    /** The cold-start prefetch asks for 5 video items and hands them to the feed's first query. */
    @Test
    public void prefetchedPageServesTheFirstQuery() throws Exception {
        server.serve(STREAM, feedJson());
        // the app's own start prefetches too (its init, and the category list's local load on its
        // own thread): let both start and answer before this one starts
        java.lang.reflect.Field localLoaded = CategoryManager.class.getDeclaredField("localLoaded");
        localLoaded.setAccessible(true);
        long loadEnd = System.currentTimeMillis() + 30000;
        while (!localLoaded.getBoolean(CategoryManager.getInstance()) && System.currentTimeMillis() < loadEnd) {
            Thread.sleep(20);
        }
        // each start prefetch reports to FeedPrefetcher when its thread ends, even after a newer one
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof ArticleQueryThread && t.isAlive())) {
            Thread.sleep(20);
        }
        // a cold start: no app config saved yet (the app's own start may have saved one by now)
        java.lang.reflect.Field saved = AppInitConfig.class.getDeclaredField("hasSavedConfig");
        saved.setAccessible(true);
        saved.set(AppInitConfig.getInstance(), false);
        FeedPrefetcher.startRequest("video");
        ArticleQuery first = new ArticleQuery(1, 11, "13", "general", false, 0L, 0L, 20, false, false, null, null, null, "", "Video");
        first.usePrefetch = true;
        assertTrue(ArticleQueryThread.applyPrefetched(first));
        assertEquals(3, first.data.size());
        Uri sent = null;
        for (ApiStubServer.Received r : server.received(STREAM)) {
            if ("13".equals(Uri.parse(r.pathAndQuery).getQueryParameter("category"))) {
                sent = Uri.parse(r.pathAndQuery);
            }
        }
        assertNotNull(sent);
        assertEquals("5", sent.getQueryParameter("count"));
        assertNotNull(first.tip);
    }
}

package com.ss.android.application.article.video.leech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.video.LeechException;

import fi.iki.elonen.NanoHTTPD;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The playable URL of a third-party video, read from its page by the server's rule (LeechUrlResolver over VideoUrlExtractor). */
@RunWith(RobolectricTestRunner.class)
public class LeechUrlResolverTest {
    private NanoHTTPD pages;
    private String base;

    @Before
    public void setUp() throws Exception {
        // /watch holds the stream URL percent-encoded twice ("%253A" becomes "%3A", then ":").
        // /page holds JSON-escaped slashes and an HTML "&amp;". Any other path gets an empty 404.
        pages = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                switch (session.getUri()) {
                    case "/watch":
                        return newFixedLengthResponse("<script>var cfg={\"stream\":\"http%253A%252F%252Fcdn.example%252Fv.mp4\"};</script>");
                    case "/page":
                        return newFixedLengthResponse("<div data=\"x\"></div><video src=\"http:\\/\\/cdn.example\\/l.mp4?a=1&amp;b=2\"></video>");
                    default:
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
            }
        };
        pages.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        base = "http://127.0.0.1:" + pages.getListeningPort();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    private static Article article(String json) throws Exception {
        CellRef cell = new CellRef(0, "video", "video", 0L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject(json)));
        return cell.article;
    }

    /** What the resolver hands its subscriber on the main thread: the URL, or the error. */
    private static Object resolve(Article article) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // compareAndSet keeps only the first outcome, so a later callback cannot overwrite it.
        LeechUrlResolver.leechUrl(article).subscribe(url -> result.compareAndSet(null, String.valueOf(url)),
                error -> result.compareAndSet(null, error));
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, running the main looper so the result can arrive. Returns null if
        // nothing came.
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void pageRuleGivesTheDecodedStreamUrl() throws Exception {
        // The rule's group 1 is the twice-encoded value, and it must come back fully decoded.
        Article watch = article("{\"group_id\":1,\"item_id\":1,\"url\":\"" + base + "/watch\",\"video\":{\"id\":\"y1\","
                + "\"type\":\"youtube_leech\",\"extra\":{\"rule\":\"\\\"stream\\\":\\\"([^\\\"]+)\\\"\"}}}");
        assertEquals("http://cdn.example/v.mp4", resolve(watch));

        // the server's rules are tried in order; the first that matches is unescaped as its operations say (3 JSON, 1 HTML)
        Article page = article("{\"group_id\":2,\"item_id\":2,\"video\":{\"id\":\"l1\",\"type\":\"leech\",\"referer_vars\":{"
                + "\"url\":\"" + base + "/page\",\"rules\":[{\"pattern\":\"<source src=\\\"([^\\\"]+)\\\"\"},"
                + "{\"pattern\":\"video src=\\\"([^\\\"]+)\\\"\",\"operations\":[3,1]}]}}}");
        assertEquals("http://cdn.example/l.mp4?a=1&b=2", resolve(page));
    }

    @Test
    public void missingPagesAndRulesThatMatchNothingFail() throws Exception {
        Article mismatch = article("{\"group_id\":3,\"item_id\":3,\"url\":\"" + base + "/watch\",\"video\":{\"id\":\"y2\","
                + "\"type\":\"youtube_leech\",\"extra\":{\"rule\":\"\\\"hls\\\":\\\"([^\\\"]+)\\\"\"}}}");
        Object failed = resolve(mismatch);
        assertTrue(String.valueOf(failed), failed instanceof LeechException);
        // The page loads but has no "hls" key. The message must be exactly this text.
        assertEquals("Pattern Mismatch", ((LeechException) failed).getMessage());

        Article gone = article("{\"group_id\":4,\"item_id\":4,\"video\":{\"id\":\"l2\",\"type\":\"leech\",\"referer_vars\":{"
                + "\"url\":\"" + base + "/missing\",\"rules\":[{\"pattern\":\"src=\\\"([^\\\"]+)\\\"\"}]}}}");
        // /missing answers 404. Only the exception type is checked here.
        assertTrue(resolve(gone) instanceof LeechException);
    }
}

package com.ss.android.application.article.detail.newdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.feed.CategoryActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** The feed's native article preload: a shown row of a transcode article fetches its page before it is opened. */
@RunWith(RobolectricTestRunner.class)
public class NativePreloadTest {
    private final ApiStubServer server = new ApiStubServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server.start().replaceAll("/+$", "");
    }

    @After
    public void tearDown() {
        server.stop();
        // The display settings object is shared through getInstance, so the preload flags are
        // cleared to keep them from reaching later tests.
        DisplaySettings.getInstance().applySettings(new Gson().fromJson("{\"native_escape_config\":{}}", AppConfig.class));
    }

    @Test
    public void shownFeedRowPreloadsItsArticlePageOnce() throws Exception {
        String page = base + "/news/9101.html";
        server.serve("/news/9101.html", "<html><body><p>Harbour opens</p></body></html>");
        // the server's settings turn native transcoding and its preload on
        DisplaySettings.getInstance().applySettings(new Gson().fromJson(
                "{\"native_escape_config\":{\"enable_preload\":true,\"enable_transcode\":true}}", AppConfig.class));
        // article_type 0 with an article_url and an app_transcode_rule makes this a transcode
        // article whose page can be preloaded.
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":0,\"group_id\":9101,"
                + "\"item_id\":9101,\"aggr_type\":1,\"behot_time\":1765500300,\"title\":\"Harbour opens\",\"article_type\":0,"
                + "\"article_url\":\"" + page + "\",\"app_transcode_rule\":{\"content\":\"//div[@id='main']\"},\"log_pb\":\"{}\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_preload").putExtra("channel_name", "Preload");
        Robolectric.buildActivity(CategoryActivity.class, intent).setup();

        // Poll link cache 16 for up to 30 s: the sleep lets the background fetch run and idleFor
        // advances the main looper's delayed tasks.
        long end = System.currentTimeMillis() + 30000;
        while (AppData.getInstance().getLinkCache(16).get(page) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The failure message shows what the cache holds, or "null".
        assertTrue(String.valueOf(AppData.getInstance().getLinkCache(16).get(page)),
                AppData.getInstance().getLinkCache(16).get(page).contains("Harbour opens"));
        // A further 500 ms gives any repeated preload of the same row time to reach the server
        // before requests are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, server.received("/news/9101.html").size());
    }

    @Test
    public void eachShownRowPreloadsItsOwnPage() throws Exception {
        String first = base + "/news/9201.html";
        String second = base + "/news/9202.html";
        server.serve("/news/9201.html", "<html><body><p>Bridge reopens</p></body></html>");
        server.serve("/news/9202.html", "<html><body><p>Market moves</p></body></html>");
        DisplaySettings.getInstance().applySettings(new Gson().fromJson(
                "{\"native_escape_config\":{\"enable_preload\":true,\"enable_transcode\":true}}", AppConfig.class));
        // two transcode rows bound one after the other: the feed's one helper preloads both
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[" + row(9201, first) + "," + row(9202, second) + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_preload2").putExtra("channel_name", "Preload");
        Robolectric.buildActivity(CategoryActivity.class, intent).setup();

        long end = System.currentTimeMillis() + 30000;
        while ((AppData.getInstance().getLinkCache(16).get(first) == null || AppData.getInstance().getLinkCache(16).get(second) == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Each page is fetched exactly once, so preloading the second row neither drops nor
        // repeats the first.
        assertEquals(1, server.received("/news/9201.html").size());
        assertEquals(1, server.received("/news/9202.html").size());
    }

    private static String row(long id, String page) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"Row " + id + "\",\"article_type\":0,\"article_url\":\"" + page + "\","
                + "\"app_transcode_rule\":{\"content\":\"//div[@id='main']\"},\"log_pb\":\"{}\"}";
    }
}

package com.ss.android.application.article.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.video.preload.AdPreloader;
import com.ss.android.application.article.video.preload.PageCache;
import com.ss.android.application.article.video.preload.VideoPreloader;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** Video preloading through the local proxy: a feed row warms the start of its video, the download service saves all of it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloadTest {
    /**
     * All zero bytes. Only the lengths matter: every variant path serves these 30,000 bytes.
     */
    private final byte[] video = new byte[30_000];
    /**
     * Server threads add to this while the test thread reads it. JUnit makes a new instance per
     * test, so each test sees only its own requests.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private NanoHTTPD source;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; getListeningPort reports which one.
        source = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String range = session.getHeaders().get("range");
                asked.add(session.getUri());
                // Parses only "bytes=FROM-END" and "bytes=FROM-". The 6 skips "bytes=". For
                // example, "bytes=0-3999" gives 0..3999 (4000 bytes), and "bytes=4000-" gives
                // 4000..29999.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                String end = range == null ? "" : range.substring(range.indexOf('-') + 1);
                int to = end.isEmpty() ? video.length - 1 : Math.min(video.length - 1, Integer.parseInt(end));
                // Without a Range header the reply is 200 with the whole body. With one, it is 206
                // with, for example, "bytes 0-3999/30000".
                Response r = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                        "video/mp4", new ByteArrayInputStream(video, from, to - from + 1), to - from + 1);
                if (range != null) {
                    r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
                }
                return r;
            }
        };
        // The server runs as a daemon so its threads cannot keep the test JVM alive.
        source.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the code under test a connected Wi-Fi network to find.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        source.stop();
    }

    /** A native encrypted video in three variants, as the feed's JSON gives it. */
    private Article article(String id) throws Exception {
        // Each variant sits at its own path on the local source, for example "/vp1-720.mp4".
        String base = "http://127.0.0.1:" + source.getListeningPort() + "/" + id;
        String json = "{\"group_id\":71,\"item_id\":71,\"aggr_type\":1,\"title\":\"Clip\",\"video\":{\"id\":\"" + id
                + "\",\"type\":\"native_encrypt\",\"site\":\"s\",\"duration\":5,\"url_list\":["
                + "{\"text\":\"360p\",\"bit_rate\":300,\"urls\":[\"" + base + "-360.mp4\"],\"preload_size\":{\"1\":4000}},"
                + "{\"text\":\"480p\",\"bit_rate\":500,\"urls\":[\"" + base + "-480.mp4\"],\"preload_size\":{\"1\":4000}},"
                + "{\"text\":\"720p\",\"bit_rate\":900,\"urls\":[\"" + base + "-720.mp4\"],\"preload_size\":{\"1\":4000}}]}}";
        CellRef cell = new CellRef(0, "video", "video", 0L);
        // If extraction fails, the cell holds no article, so this is checked before use.
        assertTrue(CellRef.extractArticle(cell, new JSONObject(json)));
        return cell.article;
    }

    /**
     * Polls for up to 30 s, running the main looper's posted work every 20 ms. The final assert
     * turns a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }

    @Test
    public void feedRowPreloadsTheStartOfTheVariantForTheDefaultResolution() throws Exception {
        // the start's InitTask configures the bitrate choice (default resolution 720p); the feed comes after it
        BaseApplication app = BaseApplication.getInstance();
        // waitInit can be null. Awaiting it makes the default resolution set before the preload
        // picks a variant.
        if (app.waitInit != null) {
            app.waitInit.awaitAll();
        }
        Article article = article("vp1");
        VideoPreloader.preloadArticle(RuntimeEnvironment.getApplication(), article);

        await(() -> PageCache.getInstance().getEntry(article.getVideoKey()) != null
                && VideoPreloader.getCacheStatus(PageCache.getInstance().buildCacheKey(article,
                        PageCache.getInstance().getEntry(article.getVideoKey()).source)) == 1);
        // The entry's source reports the chosen variant's text, here "720p".
        assertEquals("720p", PageCache.getInstance().getEntry(article.getVideoKey()).source.getUrl());
        assertTrue(asked.contains("/vp1-720.mp4"));
        // Exactly one distinct path was fetched, so the 360p and 480p variants were never asked
        // for.
        assertEquals(1, asked.stream().distinct().count());
    }

    @Test
    public void downloadServiceSavesTheWholeVideo() throws Exception {
        Article article = article("vp2");
        // Built through Robolectric so the service's onCreate runs before it is used.
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        service.onArticleChanged(article);

        await(() -> VideoPreloader.getCacheStatus(article.getVideoKey(), true) == 2);
        // Every request was for this article's variants.
        assertTrue(asked.stream().allMatch(p -> p.startsWith("/vp2-")));
    }

    @Test
    public void adVideoUrlIsAskedByItsIdAndItsStartWarmed() throws Exception {
        ApiStubServer api = SharedApiServer.get();
        // The play-info reply points main_url at the local source.
        api.serve("/video/openapi/v1/", "{\"data\":{\"video_list\":{\"video_1\":{\"main_url\":\"http://127.0.0.1:"
                + source.getListeningPort() + "/ad-av1.mp4\"}}}}");
        JSONObject cell = new JSONObject("{\"ad_id\":62,\"placement_id\":\"detail\",\"ad_data\":{\"id\":62,\"type\":\"web\","
                + "\"title\":\"Ad video\",\"web_url\":\"http://shop.example/p\",\"video_info\":{\"video_id\":\"av1\",\"video_signature\":\"sig\"}}}");
        CellRef ref = new CellRef(5, "all", "all", 0L);
        CellRef.parseByType(ref, cell);
        AdItem ad = ref.adData;
        // the ad slot binds the ad the app's ad manager hands it (CommonAdView.bindAd)
        com.ss.android.ad.AdSettings.PreloadedAd request = new com.ss.android.ad.AdSettings.PreloadedAd();
        ad.bindAdData(com.ss.android.application.article.ad.model.AdManager.getInstance().fetchAd(ad, request), request, "detail");
        AdPreloader.preloadAd(RuntimeEnvironment.getApplication(), ad);

        await(() -> VideoPreloader.getCacheStatus("ad_av1") > 0);
        assertTrue(asked.contains("/ad-av1.mp4"));
        // The play-info request must carry the ad's video_id from its video_info.
        ApiStubServer.Received playInfo = api.received("/video/openapi/v1/").get(0);
        assertEquals("av1", android.net.Uri.parse(playInfo.pathAndQuery).getQueryParameter("video_id"));
    }

    @Test
    public void playInfoWithoutAUrlGivesNothingOrAnError() throws Exception {
        ApiStubServer api = SharedApiServer.get();
        com.ss.android.ad.core.Ad.VideoInfo info = new com.ss.android.ad.core.Ad.VideoInfo();
        info.mId = "av2";
        info.mSignature = "sig";
        java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();

        // A reply without video_list delivers a null URL rather than an error.
        api.serve("/video/openapi/v1/", "{\"data\":{}}");
        VideoUrlFetcher.fetchVideoUrl(info).subscribe(url -> got.set("url:" + url), e -> got.set(e));
        await(() -> got.get() != null);
        assertEquals("url:null", got.get());

        // Cleared so that the next wait sees only the second call's outcome.
        got.set(null);
        // An empty video_list delivers an error, and the video info's localPath stays null.
        api.serve("/video/openapi/v1/", "{\"data\":{\"video_list\":{}}}");
        VideoUrlFetcher.fetchVideoUrl(info).subscribe(url -> got.set("url:" + url), e -> got.set(e));
        await(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Throwable);
        assertEquals(null, info.localPath);
    }
}

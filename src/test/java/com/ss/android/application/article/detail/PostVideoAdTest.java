package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.FrameLayout;

import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.ad.postpatch.AdOverlayPresenter;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.ad.view.compound.CountdownVideoAdView;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** The post-video ad of the video detail page: asked of the app's ad server once playback passes its share, then shown over the player. */
@RunWith(RobolectricTestRunner.class)
public class PostVideoAdTest {
    static final String PATH = "/api/ad/post_patch/topbuzz/v1/";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SharedApiServer.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void adIsRequestedPastTheShareAndShownOverThePlayer() throws Exception {
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"ad_item\":[{\"ad_id\":31,\"placement_id\":\"post_video\","
                + "\"ad_data\":{\"id\":31,\"type\":\"web\",\"web_url\":\"http://shop.example/p\",\"title\":\"After the video\","
                + "\"display_timeout\":5000}}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout player = new FrameLayout(activity);
        activity.setContentView(player);
        VideoDetailFragment page = new VideoDetailFragment();
        page.article = new Article(1001L, 1002L, 0);
        page.article.mEnablePostPathAd = true;
        AdOverlayPresenter overlay = new AdOverlayPresenter(activity);

        overlay.onProgress(player, page.adListener, 10000, 60000, page.article);
        assertTrue(server.received(PATH).isEmpty());
        overlay.onProgress(player, page.adListener, 55000, 60000, page.article);
        await(() -> page.article.mVideo.primaryStream != null);

        assertEquals(1, server.received(PATH).size());
        Uri sent = Uri.parse(server.received(PATH).get(0).pathAndQuery);
        assertEquals("1001", sent.getQueryParameter("group_id"));
        assertEquals("1002", sent.getQueryParameter("item_id"));
        assertNotNull(page.adListener.getAd());

        overlay.show(player, page.adListener, new EventParams(PostVideoAdTest.class));
        assertTrue(player.getChildAt(player.getChildCount() - 1) instanceof CountdownVideoAdView);
        overlay.onProgress(player, page.adListener, 58000, 60000, page.article);
        assertEquals(1, server.received(PATH).size());
    }

    @Test
    public void noRequestForShortVideosOrWhenTheArticleDisallowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout player = new FrameLayout(activity);
        VideoDetailFragment page = new VideoDetailFragment();
        page.article = new Article(2001L, 2002L, 0);
        AdOverlayPresenter overlay = new AdOverlayPresenter(activity);
        int before = server.received(PATH).size();
        overlay.onProgress(player, page.adListener, 55000, 60000, page.article);
        page.article.mEnablePostPathAd = true;
        overlay.onProgress(player, page.adListener, 4000, 5000, page.article);
        assertEquals(before, server.received(PATH).size());
        assertNull(page.article.mVideo.primaryStream);
    }

    @Test
    public void pausingAndResumingThePagePausesAndResumesTheAdVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout player = new FrameLayout(activity);
        activity.setContentView(player);
        VideoDetailFragment page = new VideoDetailFragment();
        page.article = new Article(3001L, 3002L, 0);
        page.article.mEnablePostPathAd = true;
        EmbeddedAdItem ad = new EmbeddedAdItem();
        ad.parseAd(null, new JSONObject("{\"ad_id\":32,\"placement_id\":\"post_video\",\"ad_data\":{\"id\":32,"
                + "\"type\":\"web\",\"web_url\":\"http://shop.example/p\",\"title\":\"After\",\"display_timeout\":5000}}"), true, true);
        page.adListener.setAd(ad);
        AdOverlayPresenter overlay = new AdOverlayPresenter(activity);
        overlay.show(player, page.adListener, new EventParams(PostVideoAdTest.class));
        List<String> calls = new ArrayList<>();
        Field controller = CommonAdView.class.getDeclaredField("videoController");
        controller.setAccessible(true);
        controller.set(player.getChildAt(player.getChildCount() - 1), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoPlayer.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));

        overlay.onPause();
        overlay.onResume();
        assertEquals(Arrays.asList("onPause", "onResume"), calls);
    }
}

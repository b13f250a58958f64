package com.ss.android.application.article.adsymphony;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.adsymphony.manager.AdSymphonyManager;
import com.ss.android.application.article.adsymphony.util.InterstitialAdHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** Interstitial from a detail page back to the feed: the ad is asked of the app's ad server on entering, and leaving counts the return and shows it (the mediation stand-in has no fill). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    static final String PATH = "/api/ad/v1/interstitial/";
    /**
     * The server is shared by every test class, so each test compares request counts with a count
     * it read first.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SharedApiServer.get();
    }

    /**
     * Polls for up to 30 seconds, running pending main-looper tasks every 20 ms. On timeout it
     * returns without failing, so the caller's next assertion is what fails.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void detailToFeedAsksForTheAdAndCountsTheReturn() throws Exception {
        AdConfigPrefModel prefs = AdConfigPrefModel.getInstance();
        // Only scene 1 is configured, so the request made on entering must name
        // interstitial_scene=1.
        prefs.fillFromAppConfig(AppConfig.parseFromJson(new JSONObject(
                "{\"ad_data\":{\"interstitial_ad_config\":[{\"scene_id\":1,\"display_start\":1,\"display_interval\":2}]}}")));
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"items\":[{\"common_data\":{\"ad_id\":\"77\","
                + "\"fill_strategy\":{},\"placement_type\":[\"interstitial\"],\"log_extra\":{\"rit\":1}}}]}}");
        AdSymphonyManager.getInstance().initSdk();
        InterstitialAdHelper helper = InterstitialAdHelper.getInstance();
        // The counter lives in the shared prefs singleton and carries over between tests, so the
        // check uses the difference.
        int before = prefs.detailToFeedTimes.getValue();
        int asked = server.received(PATH).size();

        helper.onDetailEnter();
        await(() -> server.received(PATH).size() > asked);
        assertEquals("1", Uri.parse(server.received(PATH).get(asked).pathAndQuery).getQueryParameter("interstitial_scene"));
        // Gives the request started on entering a moment to finish before leaving.
        Thread.sleep(200);

        helper.onDetailLeave();
        // Leaving counts exactly one return even though no ad is shown.
        assertEquals(before + 1, prefs.detailToFeedTimes.getValue().intValue());
    }

    @Test
    public void comingBackToTheAppAsksForTheAdAndLeavingCountsIt() throws Exception {
        AdConfigPrefModel prefs = AdConfigPrefModel.getInstance();
        prefs.fillFromAppConfig(AppConfig.parseFromJson(new JSONObject(
                "{\"ad_data\":{\"interstitial_ad_config\":[{\"scene_id\":3,\"display_start\":1,\"display_interval\":1}]}}")));
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"items\":[{\"common_data\":{\"ad_id\":\"78\","
                + "\"fill_strategy\":{},\"placement_type\":[\"interstitial\"],\"log_extra\":{\"rit\":1}}}]}}");
        AdSymphonyManager.getInstance().initSdk();
        // as BottomTabMainActivity does when the main page opens
        InterstitialAdHelper.getInstance().registerBackstageListener();
        int asked = server.received(PATH).size();
        int left = prefs.enterBackgroundTimes.getValue();

        // Any activity coming up counts as a return to the app and asks for the scene 3 ad.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        await(() -> server.received(PATH).size() > asked);
        List<ApiStubServer.Received> got = server.received(PATH);
        // Reads the last request, because requests may reach the shared server before this one.
        assertEquals("3", Uri.parse(got.get(got.size() - 1).pathAndQuery).getQueryParameter("interstitial_scene"));
        Thread.sleep(200);

        page.pause().stop();
        // Runs a minute of main-looper time, so any delayed work queued by stop has run before the
        // counter is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(left + 1, prefs.enterBackgroundTimes.getValue().intValue());
    }
}

package com.ss.android.application.article.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/** The detail page's ad slot: the app's own (in-house) ad is shown, its show and click reach the tracking URLs and the click opens the landing page; no ad, no view. */
@RunWith(RobolectricTestRunner.class)
public class CommonAdViewTest {
    static final ApiStubServer server = new ApiStubServer();
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The app's ad manager is one per process; each test starts the app anew, so it starts anew too. */
    @Before
    public void freshAdManager() throws Exception {
        Field instance = AdManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static final EventReporter reporter = new EventReporter() {
        @Override
        public void reportEvent(AbstractEvent event, Article article, Map<String, Object> extra) {
        }

        @Override
        public EventParams getEventParamHelper() {
            return new EventParams(CommonAdViewTest.class);
        }
    };

    static AdItem ad(JSONObject adData) throws Exception {
        JSONObject cell = new JSONObject().put("ad_id", 61).put("placement_id", "detail");
        if (adData != null) {
            cell.put("ad_data", adData);
        }
        CellRef ref = new CellRef(5, "all", "all", 0L);
        CellRef.parseByType(ref, cell);
        return ref.adData;
    }

    @Test
    public void inhouseAdIsShownTrackedAndOpensItsPage() throws Exception {
        JSONObject data = new JSONObject().put("id", 61).put("type", "web").put("ad_substyle", 1)
                .put("title", "Running shoes").put("source", "Shoe Shop").put("web_url", "http://shop.example/landing")
                .put("track_url_list", new JSONArray().put(base + "/t/show"))
                .put("click_track_url_list", new JSONArray().put(base + "/t/click"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdView slot = new CommonAdView(activity);
        activity.setContentView(slot);

        assertTrue(slot.bindAd(ad(data), reporter));
        assertEquals(1, slot.getChildCount());
        slot.trySendShowEvent();
        await(() -> !server.received("/t/show").isEmpty());
        assertEquals(1, server.received("/t/show").size());

        slot.findViewById(R.id.ad_title).performClick();
        await(() -> !server.received("/t/click").isEmpty());
        assertEquals(1, server.received("/t/click").size());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://shop.example/landing", opened.getDataString());
    }

    Intent clickThrough(String dspLink) throws Exception {
        JSONObject data = new JSONObject().put("id", 62).put("type", "web").put("is_dsp", true).put("ad_substyle", 1)
                .put("title", "Game").put("web_url", dspLink);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdView slot = new CommonAdView(activity);
        activity.setContentView(slot);
        assertTrue(slot.bindAd(ad(data), reporter));
        slot.findViewById(R.id.ad_title).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dspAdLinksOpenTheStoreOrElseTheInAppBrowser() throws Exception {
        Intent market = clickThrough("market://details?id=com.example.game");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        Intent web = clickThrough("https://dsp.example/landing");
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://dsp.example/landing", web.getDataString());
    }

    @Test
    public void adShowEventCarriesTheImageAndTheButtonText() throws Exception {
        JSONObject data = new JSONObject().put("id", 64).put("type", "web").put("ad_substyle", 1)
                .put("title", "Shoes").put("button_text", "Shop now")
                .put("image_list", new JSONArray().put(new JSONObject().put("url", "http://img.example/64.jpg")));
        AdItem item = ad(data);
        assertTrue(new CommonAdView(Robolectric.buildActivity(Activity.class).setup().get()).bindAd(item, reporter));
        JSONObject event = new AdEvents.AdShowEvent(item).getObservable().toBlocking().single();
        assertEquals("http://img.example/64.jpg", event.getString("image_url"));
        assertEquals("Shop now", event.getString("call_to_action"));
    }

    @Test
    public void noAdLeavesTheSlotEmpty() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdView slot = new CommonAdView(activity);
        assertFalse(slot.bindAd(ad(null), reporter));
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void landingPageGetsTheAdsActivityLogScript() throws Exception {
        AdConfigPrefModel.getInstance().jsActlogUrl.setValue("actlog.example/{{ad_id}}.js");
        JSONObject data = new JSONObject().put("id", 63).put("type", "web").put("ad_substyle", 1)
                .put("title", "Landing").put("web_url", "http://shop.example/landing63");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdView slot = new CommonAdView(activity);
        activity.setContentView(slot);
        assertTrue(slot.bindAd(ad(data), reporter));
        slot.findViewById(R.id.ad_title).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        BrowserActivity landing = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        WebView page = landing.findViewById(R.id.ss_webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://shop.example/landing63");
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.contains("'https://actlog.example/63.js'"));

        // a page opened without an ad gets no script
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).setData(opened.getData());
        WebView other = Robolectric.buildActivity(BrowserActivity.class, plain).setup().get().findViewById(R.id.ss_webview);
        shadowOf(other).getWebViewClient().onPageFinished(other, "http://shop.example/landing63");
        assertEquals(null, shadowOf(other).getLastEvaluatedJavascript());
    }
}

package com.ss.android.application.app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.uilib.feed.guide.UserGuideFloatingView;

import java.awt.image.BufferedImage;
import java.time.Duration;
import javax.imageio.ImageIO;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tips the main page shows over its bottom tabs, each by its own rule, and hides again. */
@RunWith(RobolectricTestRunner.class)
public class TabTipsTest {

    private com.sun.net.httpserver.HttpServer images;

    private final ArrayList<String> startTabs = CategoryManager.getInstance().tabs;

    @After
    public void giveBackTheStartTabs() {
        CategoryManager.getInstance().tabs = startTabs;
        if (images != null) {
            // A delay of 0 stops the image server at once.
            images.stop(0);
        }
    }

    private BottomTabMainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Depth-first search that checks the view itself first; returns the first match or null when
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The bottom tab whose cell itemType matches the category; fails the test instead of returning
     * null.
     */
    private static FeedTabItemHolder tab(BottomTabMainActivity activity, int category) {
        FeedTabLayout tabs = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i).getCellState().itemType == category) {
                return tabs.getTab(i);
            }
        }
        throw new AssertionError("no tab of category " + category);
    }

    @Test
    public void couponTipShowsOnceTheUnvisitedTabWasShownMoreThanFiveTimesAndGoesWhenTheTabIsTapped() {
        ArrayList<String> tabs = new ArrayList<>(startTabs);
        tabs.add("coupon");
        CategoryManager.getInstance().tabs = tabs;
        // The tip waits for more than five shows of the unvisited coupon tab; five are counted
        // here before the page opens.
        for (int i = 0; i < 5; i++) {
            DisplaySettings.getInstance().incrementCouponTabShowCount();
        }
        BottomTabMainActivity activity = open();
        View root = activity.findViewById(R.id.root_view);
        // Not yet shown: the tip comes from the page's deferred init.
        assertNull(find(root, UserGuideFloatingView.class));

        waitFor(Duration.ofSeconds(6)); // the main page's deferred init
        UserGuideFloatingView tip = find(root, UserGuideFloatingView.class);
        assertNotNull(tip);
        // The flag is already set once the tip shows, before the tab itself is tapped.
        assertTrue(DisplaySettings.getInstance().isSelectedCouponTab());

        tab(activity, 12).getItemView().performClick();
        // Two seconds cover the tip's removal after the tap.
        waitFor(Duration.ofSeconds(2));
        assertNull(find(root, UserGuideFloatingView.class));
    }

    @Test
    public void storiesTipShowsWhenTheServerAsksForItOnceItsImagesAreLoadedAndGoesAfterItsDuration() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 PNG served for every path on a port the system picks (port 0), so all three
        // story URLs load.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        images = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        String base = "\"http://127.0.0.1:" + images.getAddress().getPort() + "/story";
        String urls = base + "0.png\"," + base + "1.png\"," + base + "2.png\"";
        // total_times 3, shown from launch, a 3 s duration and three images to preload.
        DisplaySettings.getInstance().applySettings(AppConfig.parseFromJson(new JSONObject(
                "{\"stories_tab_float_window\":{\"enable\":true,\"content\":\"New stories\",\"total_times\":3,"
                        + "\"show_at_launch_time\":0,\"duration\":3,\"frequency\":60,\"image_urls\":[" + urls + "]}}")));
        BottomTabMainActivity activity = open();
        View root = activity.findViewById(R.id.root_view);
        // preloadReady is private, so it is read by reflection to wait up to 30 s for the images.
        java.lang.reflect.Field preloaded = BottomTabMainActivity.class.getDeclaredField("preloadReady");
        preloaded.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        while (!preloaded.getBoolean(activity) && System.currentTimeMillis() < end) { // the three images load
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Loaded images alone do not show the tip; it waits for the deferred init.
        assertNull(root.findViewById(R.id.stories_preview_gif));

        waitFor(Duration.ofSeconds(5)); // the main page's deferred init
        View tip = (View) root.findViewById(R.id.stories_preview_gif).getParent();
        assertEquals("New stories", ((android.widget.TextView) tip.findViewById(R.id.text)).getText().toString());
        // The first of the three allowed shows is counted.
        assertEquals(1, DisplaySettings.getInstance().getStoriesFloatWindowShownTime());

        waitFor(Duration.ofSeconds(4)); // its duration, then the fade
        assertNull(root.findViewById(R.id.stories_preview_gif));
    }

    /**
     * MMKV storage is shadowed for this test.
     */
    @Test
    @Config(shadows = com.ss.android.framework.sharedpref.ShadowMMKV.class)
    public void refreshTipShowsOverTheHomeTabOnceTheFeedLoadedMoreTheSetTimesAndGoesAfterItsDuration() throws Exception {
        stubserver.ApiStubServer server = stubserver.ApiStandIn.get();
        // The tip needs 2 load-mores and stays 3 s.
        server.serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":{\"bottom_tab_refresh_tip\":"
                + "{\"enable\":true,\"load_more_times\":2,\"duration\":3}},\"default\":{}}}");
        com.ss.android.application.app.core.AppData appData = com.ss.android.application.app.core.AppData.getInstance();
        long end = System.currentTimeMillis() + 30000;
        // the start's async init loads the saved settings first (it sets the leak watcher after)
        while (System.currentTimeMillis() < end && com.ss.android.application.app.core.BaseApplication.getInstance().refWatcher == null) {
            Thread.sleep(20);
        }
        // Fetched only after the start's load of saved settings has finished, so that load comes
        // first.
        appData.requestSettings();
        // Passes once the fetched threshold of 2 has reached AppData.
        while (System.currentTimeMillis() < end && !appData.shouldShowBottomTabRefreshTip(2)) {
            Thread.sleep(20);
        }
        BottomTabMainActivity activity = open();
        View root = activity.findViewById(R.id.root_view);
        String text = activity.getString(R.string.bottom_tab_refresh_tip_text);

        org.greenrobot.eventbus.EventBus.getDefault().post(new com.ss.android.application.app.event.AppEvents.StreamLoadmore());
        shadowOf(Looper.getMainLooper()).idle();
        // One load-more is below the set two.
        assertEquals(0, tipsWith(root, text));
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.ss.android.application.app.event.AppEvents.StreamLoadmore());
        shadowOf(Looper.getMainLooper()).idle();
        // The second reaches it, and exactly one view carries the tip text.
        assertEquals(1, tipsWith(root, text));

        waitFor(Duration.ofSeconds(4)); // its duration, then the slide out
        assertEquals(0, tipsWith(root, text));
    }

    /**
     * Counts views showing the text, so 0 or 1 tells whether the tip is on screen.
     */
    private static int tipsWith(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }
}

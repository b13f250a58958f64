package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.detail.module.ToolbarHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.ApiStubServer;

/** Card cells of a channel's feed (dual video, discovery, breaking news, people to follow): each shows its items, a tap opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String item(long id, String title) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"" + title + "\",\"source\":\"Desk\",\"list_style\":1,\"log_extra\":\"le" + id + "\",\"log_pb\":\"{}\","
                + "\"video\":{\"id\":\"v" + id + "\",\"type\":\"native\",\"duration\":3},"
                + "\"large_image\":{\"url\":\"https://example.org/" + id + ".jpg\",\"width\":300,\"height\":200}}";
    }

    /** Opens a channel page whose stream is the one card; taps the text of one of its items; returns the next screen. */
    private Intent tapInCard(String category, String card, String tapped) throws Exception {
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[" + card + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", category).putExtra("channel_name", category);
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        View row = FeedRowsTest.awaitRow(page, tapped);
        View view = textView(row, tapped);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent next = FeedRowsTest.awaitStarted(page);
        assertNotNull("nothing opened on a tap on " + tapped, next);
        return next;
    }

    @Test
    public void dualVideoCardOpensTheVideoList() throws Exception {
        Intent next = tapInCard("video_dual", "{\"cell_type\":11,\"id\":1101,\"title\":\"Two clips\",\"items\":["
                + item(1102, "Left clip") + "," + item(1103, "Right clip") + "]}", "Right clip");
        assertEquals(ToolbarHelper.thirdClass.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("double_list_from_feed_click_index", -1));
    }

    @Test
    public void discoveryCardOpensTheTappedItem() throws Exception {
        Intent next = tapInCard("news_discovery", "{\"cell_type\":21,\"id\":2101,\"title\":\"Discover\",\"items\":["
                + item(2102, "First find") + "," + item(2103, "Second find") + "]}", "Second find");
        assertEquals(ToolbarHelper.secondClass.getName(), next.getComponent().getClassName());
        assertEquals("le2103", next.getStringExtra("log_extra"));
    }

    @Test
    public void breakingNewsCardOpensTheTappedStory() throws Exception {
        // the carousel's indicator animates for ever: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        Intent next = tapInCard("news_breaking", "{\"cell_type\":30,\"id\":3001,\"title\":\"Breaking\",\"items\":["
                + item(3002, "Storm reaches the coast") + "," + item(3003, "Roads closed in the north") + "]}", "Storm reaches the coast");
        assertEquals(ToolbarHelper.secondClass.getName(), next.getComponent().getClassName());
        assertEquals("le3002", next.getStringExtra("log_extra"));
    }

    @Test
    public void followCardFollowsTheSuggestedUser() throws Exception {
        server.serve("/api/830/action/push", "{\"message\":\"success\",\"data\":{}}");
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":50,\"id\":5001,"
                + "\"title\":\"People to follow\",\"items\":[{\"media_id\":5002,\"user_id\":5003,\"name\":\"River Watch\","
                + "\"description\":\"Local news\",\"is_followed\":0}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_follow").putExtra("channel_name", "Follow");
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        View row = FeedRowsTest.awaitRow(page, "River Watch");
        row.findViewById(R.id.recommend_subscription_follow).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (server.received("/api/830/action/push").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String body = server.received("/api/830/action/push").get(0).body;
        assertTrue(body, body.contains("5002"));
    }

    @Test
    public void bannerCardShowsItsItemsAndOpensTheTappedOnesLink() throws Exception {
        ShadowChoreographer.setPaused(true);
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":70,\"id\":7001,"
                + "\"title\":\"Banner\",\"items\":[" + item(7002, "Spring sale").replace("\"list_style\"", "\"open_url\":\"https://example.org/sale\",\"list_style\"")
                + "," + item(7003, "New season").replace("\"list_style\"", "\"open_url\":\"https://example.org/season\",\"list_style\"") + "]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_banner").putExtra("channel_name", "Banner");
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ViewPager pager = null;
        long end = System.currentTimeMillis() + 30000;
        while ((pager == null || pager.getChildCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager = page.findViewById(R.id.bd_banner_viewpager);
        }
        assertNotNull("no banner in the feed", pager);
        assertTrue("the banner shows no item", pager.getAdapter() != null && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent next = FeedRowsTest.awaitStarted(page);
        assertNotNull("nothing opened on a tap on the banner", next);
        assertTrue(next.toUri(0), next.toUri(0).contains("example.org/sale"));
    }

    @Test
    public void bannerCardShowsAnItemWhoseCoverWidthIsUnknown() throws Exception {
        ShadowChoreographer.setPaused(true);
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":70,\"id\":7101,"
                + "\"title\":\"Banner\",\"items\":[" + item(7102, "No size").replace("\"width\":300", "\"uri\":\"7102\",\"width\":0") + "]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_banner").putExtra("channel_name", "Banner");
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ViewPager pager = null;
        long end = System.currentTimeMillis() + 30000;
        while ((pager == null || pager.getChildCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager = page.findViewById(R.id.bd_banner_viewpager);
        }
        assertTrue("the banner shows no item", pager != null && pager.getChildCount() > 0);
    }

    private static View textView(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

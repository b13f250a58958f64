package com.ss.android.application.app.mainpage;

import static com.ss.android.application.app.mainpage.FollowingTabTest.openFollowingTab;
import static com.ss.android.application.app.mainpage.FollowingTabTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.CategoryManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** Picking a source in the following tab's category list (its own class: SubscribeManager keeps the follows in statics). */
@RunWith(RobolectricTestRunner.class)
public class FollowFromTabTest {
    /**
     * Read when the test instance is built, before the test changes the tabs, and restored after
     * each test because the manager is shared by the process.
     */
    private final ArrayList<String> startTabs = CategoryManager.getInstance().tabs;

    @After
    public void tearDown() {
        CategoryManager.getInstance().tabs = startTabs;
    }

    @Test
    public void followingASourceAndStartingToReadShowsItInTheTab() throws Exception {
        ApiStubServer server = ApiStandIn.get();
        // With no follows yet, the tab shows the category list with the source to follow.
        server.serve(FollowingTabTest.SUBSCRIBED, "{\"message\":\"success\",\"data\":{\"user_subscription_list\":[]}}");
        server.serve(FollowingTabTest.CATEGORIES, "{\"message\":\"success\",\"data\":{\"top\":[{\"id\":7,\"name\":\"Birds\","
                + "\"source\":[{\"source_id\":42,\"source_name\":\"Jane Roe\"}]}]}}");
        // The follow is sent to this endpoint.
        server.serve("/api/830/action/push", "{\"message\":\"success\",\"data\":{}}");
        // Only general and subscribe, so the following tab exists.
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList("general", "subscribe"));
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));

        View source = (View) FollowingTabTest.textView(tab.getView(), "Jane Roe").getParent();
        source.findViewById(R.id.subscribe_source_follow_status).performClick();
        View startReading = tab.getView().findViewById(R.id.subscribe_list_start_reading);
        long end = System.currentTimeMillis() + 30000;
        while (!startReading.isShown() && System.currentTimeMillis() < end) { // the follow is sent off the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The follow request's body carries the source id 42.
        assertTrue(server.received("/api/830/action/push").get(0).body.contains("42"));
        startReading.performClick();
        // Gives the tab one second to switch to its feed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The feed child tagged tag_article_list must list the followed source.
        Fragment feed = tab.getChildFragmentManager().findFragmentByTag("tag_article_list");
        assertTrue(feed != null && waitFor(feed, "Jane Roe"));
    }
}

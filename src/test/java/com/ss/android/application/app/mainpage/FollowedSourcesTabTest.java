package com.ss.android.application.app.mainpage;

import static com.ss.android.application.app.mainpage.FollowingTabTest.openFollowingTab;
import static com.ss.android.application.app.mainpage.FollowingTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStandIn;

/** The following tab of a user who follows a source (its own class: SubscribeManager keeps the follows in statics). */
@RunWith(RobolectricTestRunner.class)
public class FollowedSourcesTabTest {
    private ArrayList<String> startTabs;

    @Before
    public void setUp() throws Exception {
        // Every test starts with one followed source, 42, and looks for its tile.
        ApiStandIn.get().serve(FollowingTabTest.SUBSCRIBED, "{\"message\":\"success\",\"data\":{\"user_subscription_list\":"
                + "[{\"source_id\":42,\"source_name\":\"Jane Roe\",\"icon_url\":\"\"}]}}");
        // Saved before the change so tearDown can restore it; the manager is shared by the
        // process.
        startTabs = CategoryManager.getInstance().tabs;
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList("general", "subscribe"));
    }

    @After
    public void tearDown() {
        CategoryManager.getInstance().tabs = startTabs;
    }

    @Test
    public void theFollowedSourceShowsInTheTab() throws Exception {
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));
    }

    @Test
    public void tappingTheFollowedSourceOpensItsProfile() throws Exception {
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle
        ((View) FollowingTabTest.textView(tab.getView(), "Jane Roe").getParent()).performClick(); // the source's tile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the throttle's reset run while the tile is attached
        // Taken from the activity hosting the tab.
        Intent profile = FollowingTabTest.nextStarted(tab);
        assertNotNull(profile);
        assertEquals(NativeProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The tile opens the source's profile with the source id as user_id.
        assertEquals(42L, profile.getLongExtra("user_id", 0));
    }

    @Test
    public void theTopRightButtonOpensTheSourceCategories() throws Exception {
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle
        tab.getView().findViewById(R.id.top_right_btn).performClick();
        // Covers the throttle's reset after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubscribeCategoryListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAddTileOpensTheListOfFollowedSources() throws Exception {
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) FollowingTabTest.textView(tab.getView(), tab.getString(R.string.feed_subscribe_follow_add)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubscribeSourceListActivity.class.getName(), next.getComponent().getClassName());

        // Starts the list page for real to check that it shows the followed source from the same
        // stub.
        SubscribeSourceListActivity list = Robolectric.buildActivity(SubscribeSourceListActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // The list loads off the main thread, so this polls for up to 30 s, idling between tries.
        while (!FollowingTabTest.shows(list.getWindow().getDecorView(), "Jane Roe") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(FollowingTabTest.shows(list.getWindow().getDecorView(), "Jane Roe"));
    }
}

package com.ss.android.application.app.mainpage;

import static com.ss.android.application.app.mainpage.FollowingTabTest.openFollowingTab;
import static com.ss.android.application.app.mainpage.FollowingTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStandIn;

/** The following tab of a user who follows a source (its own class: SubscribeManager keeps the follows in statics). */
@RunWith(RobolectricTestRunner.class)
public class FollowedSourcesTabTest {
    private ArrayList<String> startTabs;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.get().serve(FollowingTabTest.SUBSCRIBED, "{\"message\":\"success\",\"data\":{\"user_subscription_list\":"
                + "[{\"source_id\":42,\"source_name\":\"Jane Roe\",\"icon_url\":\"\"}]}}");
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
        android.view.View row = (android.view.View) FollowingTabTest.textView(tab.getView(), "Jane Roe").getParent();
        row.findViewById(R.id.subscribed_source).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the throttle's reset run while the row is attached
        Intent profile = null;
        long end = System.currentTimeMillis() + 10000;
        while (profile == null && System.currentTimeMillis() < end) { // the click's stat params are built off the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            profile = shadowOf(tab.getActivity()).getNextStartedActivity();
        }
        assertNotNull(profile);
        assertEquals(NativeProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(42L, profile.getLongExtra("user_id", 0));
    }

    @Test
    public void theTopRightButtonOpensTheSourceCategories() throws Exception {
        Fragment tab = openFollowingTab();
        assertTrue(waitFor(tab, "Jane Roe"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle
        tab.getView().findViewById(R.id.top_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubscribeCategoryListActivity.class.getName(), next.getComponent().getClassName());
    }
}

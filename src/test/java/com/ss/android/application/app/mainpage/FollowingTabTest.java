package com.ss.android.application.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.subscribe.SubscribeManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** The following tab when nothing is followed: the category list for picking sources, whose sources open their profiles. */
@RunWith(RobolectricTestRunner.class)
public class FollowingTabTest {
    /**
     * The subscription endpoints the following tab calls, as paths on the stub server.
     */
    static final String SUBSCRIBED = "/api/830/subscription/subscribed_list";
    static final String CATEGORIES = "/api/830/subscription/media_category";

    private ArrayList<String> startTabs;
    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiStandIn.get();
        // The category manager is a singleton shared by every test in the run. Its tab list is
        // saved here and restored in tearDown, so the list set below does not leak into later
        // tests.
        startTabs = CategoryManager.getInstance().tabs;
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList("general", "subscribe"));
    }

    @After
    public void tearDown() {
        CategoryManager.getInstance().tabs = startTabs;
    }

    /**
     * Opens the main page and taps the following tab. The app's start asks for the follows before a test's stand-in
     * serves them, and the tab's own ask is skipped while that one is in flight, so that one is let end first.
     */
    static Fragment openFollowingTab() throws InterruptedException {
        // Waits at most 30 seconds. If the refresh is still running at the deadline, the tab opens
        // anyway, and the tab's own request may then be skipped.
        long end = System.currentTimeMillis() + 30000;
        while (SubscribeManager.getInstance().isRefreshing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper lets the refresh post its result and clear its in-flight
            // state.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FeedTabLayout tabs = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            FeedTabItemHolder holder = tabs.getTab(i);
            // The following tab is found by its cell type. The same cell's label is the tag its
            // fragment is added under.
            if (holder.getCellState().itemType == 2) {
                holder.getItemView().performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity.getSupportFragmentManager().findFragmentByTag(holder.getCellState().label);
            }
        }
        // Fails here rather than returning null, so a missing tab is not mistaken for an empty
        // page.
        throw new AssertionError("no following tab");
    }

    static boolean shows(View view, String text) {
        return textView(view, text) != null;
    }

    /** The shown text view of the tree that reads text, or null. */
    static TextView textView(View view, String text) {
        // contentEquals also matches styled text. isShown skips matching views that are hidden or
        // inside a hidden parent.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the page shows text (the requests run off the main thread). */
    static boolean waitFor(Fragment page, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getView is null until the fragment has created its view.
            if (page.getView() != null && shows(page.getView(), text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity the tab's activity starts (a source's click builds its stat params off the main thread). */
    static Intent nextStarted(Fragment tab) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // getNextStartedActivity consumes the intent it returns, so each loop pass looks at the
        // next start.
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(tab.getActivity()).getNextStartedActivity();
        }
        return next;
    }

    private Fragment openWithCategories() throws Exception {
        // An empty subscription list is what makes the tab show the category list rather than
        // followed sources.
        server.serve(SUBSCRIBED, "{\"message\":\"success\",\"data\":{\"user_subscription_list\":[]}}");
        // One top category with one source, plus a collapsed group. The test expects all three
        // names ("Birds", "Jane Roe", "Rivers") to appear.
        server.serve(CATEGORIES, "{\"message\":\"success\",\"data\":{\"top\":[{\"id\":7,\"name\":\"Birds\",\"has_more\":true,"
                + "\"source\":[{\"source_id\":42,\"source_name\":\"Jane Roe\"}]}],"
                + "\"collapse\":[{\"title\":\"More topics\",\"category\":[{\"id\":8,\"name\":\"Rivers\"}]}]}}");
        return openFollowingTab();
    }

    @Test
    public void withNothingFollowedTheTabListsTheServersCategories() throws Exception {
        Fragment tab = openWithCategories();
        assertTrue(tab instanceof SubscribeTabFragment);
        assertTrue(waitFor(tab, "Birds"));
        assertTrue(shows(tab.getView(), "Jane Roe"));
        assertTrue(shows(tab.getView(), "Rivers"));
        assertFalse(server.received(CATEGORIES).isEmpty());
    }

    @Test
    public void tappingASourceInTheCategoryListOpensItsProfile() throws Exception {
        Fragment tab = openWithCategories();
        assertTrue(waitFor(tab, "Jane Roe"));
        // Moves the clock past the throttle so the click below is not dropped as too soon after
        // opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle
        ((View) textView(tab.getView(), "Jane Roe").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent profile = nextStarted(tab);
        assertNotNull(profile);
        assertEquals(NativeProfileActivity.class.getName(), profile.getComponent().getClassName());
        // 42 is the source_id served in openWithCategories.
        assertEquals(42L, profile.getLongExtra("user_id", 0));
    }
}

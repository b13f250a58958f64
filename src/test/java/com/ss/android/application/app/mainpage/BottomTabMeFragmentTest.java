package com.ss.android.application.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;
import com.ss.android.application.social.account.business.view.SSOActivity;
import com.ss.android.feedback.FeedBackActivity;
import com.ss.android.framework.threadpool.ThreadPools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The me tab, as the main page creates it for its category 3 tab. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.ss.android.framework.sharedpref.ShadowMMKV.class)
public class BottomTabMeFragmentTest {

    /**
     * Runs once per class. The banner image comes from the same local server as the API
     * (app.api.base_url).
     */
    @BeforeClass
    public static void api() throws Exception {
        // The server's settings: the follow row, the history strip and the banner are theirs to turn on.
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":{"
                + "\"follow_in_metab\":0,\"thumbnail_show_style\":2,\"me_tab_banner_settings\":{\"show_banner\":true,"
                + "\"image_url\":\"" + System.getProperty("app.api.base_url") + "/banner.png\",\"link_url\":\"sslocal://webview?url=https%3A%2F%2Fexample.org%2Fpromo\"}}}}");
        // History answers with the shared feed fixture; the strip test expects three items from
        // it.
        LocalApi.server().serve("/api/830/history", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        // User 7 is who signIn logs in as; show_my_posts lets the dashboard row appear.
        LocalApi.server().serve("/api/830/auth/get_user_info", "{\"message\":\"success\",\"data\":{\"name\":\"Bo\",\"user_id\":7,\"show_my_posts\":1}}");
    }

    /**
     * The app fetches its settings as it does every hour, and takes the server's: once its start has
     * loaded the saved ones (InitTask, and AsyncInitAction on the background pool), which would undo them.
     */
    private static void serverSettings() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        // A null waitInit leaves no start tasks to wait for.
        if (app.waitInit != null) {
            app.waitInit.awaitAll();
        }
        ThreadPoolExecutor background = (ThreadPoolExecutor) ThreadPools.BACKGROUND_EXECUTOR;
        // An idle pool with an empty queue means AsyncInitAction has finished.
        assertTrue(LocalApi.until(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        AppData.getInstance().requestSettings();
        // Waits on the two values this server sets, which shows the fetch has been applied.
        assertTrue(LocalApi.until(() -> AppData.getInstance().getFollowInMetab() == 0 && AppData.getInstance().getThumbnailShowStyle() == 2));
    }

    private static void signIn() throws Exception {
        // Refreshes the account from get_user_info and waits until it counts as logged in.
        SocialAccountManager.getInstance().refreshAccount(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(LocalApi.until(() -> SocialAccountManager.getInstance().isLoggedIn()));
    }

    /**
     * The fragment is hosted in a bare FragmentActivity. Laying the list out at 1080x4000 makes it
     * bind enough rows for every row the tests look for.
     */
    private FragmentActivity showMeTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BottomTabMeFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.recycler_view);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return activity;
    }

    /**
     * Depth-first search for a TextView with exactly this text, then a climb to the nearest
     * ancestor with a click listener, since the label is usually a child of the clickable row.
     * Returns null if nothing matches.
     */
    private static View clickableRowWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableRowWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent click(FragmentActivity activity, int label) {
        View row = clickableRowWithText(activity.findViewById(R.id.recycler_view), activity.getString(label));
        assertNotNull(activity.getString(label), row);
        return tap(activity, row);
    }

    /** A tap, then the time the rows' shared click throttle (400 ms) takes to let the next tap through. */
    private static Intent tap(FragmentActivity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A tap on a view whose page opens once the tap's stat params are built off the main thread. */
    private static Intent tapAndWait(FragmentActivity activity, View view) throws Exception {
        // If the tap has started nothing yet, this waits using peek, which leaves the intent
        // queued, and then takes it.
        Intent started = tap(activity, view);
        if (started == null) {
            assertTrue(LocalApi.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void theMeTabShowsNoDebugRow() {
        FragmentActivity activity = showMeTab();
        MePageAdapter rows = (MePageAdapter) ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // The settings row proves the list was built, so -1 for the debug row is not just an empty
        // list.
        assertTrue(rows.indexOfItem(MePageAdapter.settingsItem) >= 0);
        assertEquals(-1, rows.indexOfItem(MePageAdapter.debugItem));
    }

    @Test
    public void historyRowOpensTheHistoryScreen() {
        FragmentActivity activity = showMeTab();
        Intent intent = click(activity, R.string.bottom_tab_me_history);
        assertEquals("com.ss.android.application.article.history.HistoryActivity", intent.getComponent().getClassName());
        assertEquals("click_history_icon", intent.getStringExtra("enterby"));
    }

    @Test
    public void savedRowOpensTheFavorites() throws Exception {
        FragmentActivity activity = showMeTab();
        Intent intent = click(activity, R.string.bottom_tab_me_saved_stories);
        assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
        // detail_source is a JSON string whose Source names the me tab.
        assertEquals("Me", new JSONObject(intent.getStringExtra("detail_source")).getString("Source"));
    }

    @Test
    public void likedRowOpensTheLikes() {
        Intent intent = click(showMeTab(), R.string.bottom_tab_me_liked);
        assertEquals(LikedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("click_likes_icon", intent.getStringExtra("enterby"));
    }

    @Test
    public void notificationsRowOpensTheInbox() {
        Intent intent = click(showMeTab(), R.string.bottom_tab_me_notifications);
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void feedbackRowOpensTheFeedbackPage() {
        Intent intent = click(showMeTab(), R.string.bottom_tab_me_feedback);
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("me_tab", intent.getStringExtra("enter_feedback_position"));
    }

    @Test
    public void followRowTheServerTurnsOnOpensTheFollowedSources() throws Exception {
        // The follow row depends on the server's settings, so they are fetched before the tab
        // opens.
        serverSettings();
        Intent intent = click(showMeTab(), R.string.bottom_tab_follow_title);
        assertEquals(SubscribeSourceListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_following", false));
    }

    @Test
    public void signedOutAccountRowStartsThePlatformsLogin() throws Exception {
        SocialAccountManager.getInstance().refresh(); // signed out, whichever test signed in before
        FragmentActivity activity = showMeTab();
        ViewGroup platforms = activity.findViewById(R.id.platform_icon_layout);
        // While signed out, the platform icons show; each icon's tag names its platform.
        assertTrue(platforms.isShown());
        View first = platforms.getChildAt(0);
        Intent login = tapAndWait(activity, first);
        assertEquals(SSOActivity.class.getName(), login.getComponent().getClassName());
        // The login is started for the platform in the tapped icon's tag.
        assertEquals(first.getTag(), login.getStringExtra("platform"));
    }

    @Test
    public void signedInAccountRowOpensTheOwnProfileAndTheDashboardRowMyPosts() throws Exception {
        signIn();
        FragmentActivity activity = showMeTab();
        View account = activity.findViewById(R.id.logged_in_layout);
        assertEquals(View.VISIBLE, account.getVisibility());
        Intent profile = tap(activity, account);
        assertEquals(NativeProfileActivity.class.getName(), profile.getComponent().getClassName());
        // 7 is the user_id that get_user_info returns.
        assertEquals(7L, profile.getLongExtra("user_id", 0));

        Intent posts = click(activity, R.string.bottom_tab_me_my_dashboard);
        assertEquals(MyPostsActivity.class.getName(), posts.getComponent().getClassName());
    }

    @Test
    public void bannerTheServerSetsOpensItsLink() throws Exception {
        serverSettings();
        FragmentActivity activity = showMeTab();
        View banner = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Intent page = tap(activity, banner);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The sslocal webview link opens the browser on its url parameter, decoded.
        assertEquals("https://example.org/promo", page.getDataString());
    }

    @Test
    public void historyStripShowsTheRecentlyReadAndOpensOne() throws Exception {
        serverSettings();
        // Requests so far, so the wait below is for this page's own request.
        int before = LocalApi.server().received("/api/830/history").size();
        FragmentActivity activity = showMeTab();
        LocalApi.await("/api/830/history", before + 1);
        RecyclerView strip = activity.findViewById(R.id.thumbnail_expand);
        assertTrue(LocalApi.until(() -> strip.getVisibility() == View.VISIBLE && strip.getAdapter().getItemCount() == 3));
        // Lays out the strip so its first item exists as a child view to tap.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        Intent detail = tapAndWait(activity, strip.getChildAt(0));
        // The group id of the strip's first item, taken from the feed fixture.
        assertEquals(7001L, detail.getLongExtra("group_id", 0));
    }
}

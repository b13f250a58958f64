package com.ss.android.application.app.nativeprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** After a follow on the profile screen, the recommended-accounts card loads and shows its accounts. */
// A class of its own: SubscribeManager keeps the followed state in statics.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class NativeProfileRecommendCardTest {
    static final String PROFILE = "/api/830/user/profile/homepage";
    static final String RECOMMEND = "/api/830/follow_recommends/supplement_cards";
    /**
     * One stub server for the whole class.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.get();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. isShown needs
     * every ancestor visible too, so text inside a hidden card does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls every 50 ms for up to 30 s of wall time. It never fails by itself, so callers assert
     * afterwards.
     */
    private static void await(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !shows(activity.getWindow().getDecorView(), text)) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void followingTheUserShowsTheRecommendedAccountsAndUnfollowingHidesThem() throws Exception {
        server.serve(PROFILE, "{\"message\":\"success\",\"data\":{\"user_id\":42,\"media_id\":42,\"name\":\"Jane Roe\","
                + "\"followers_count\":5,\"following_count\":3,\"user_status\":1}}");
        server.serve("/api/830/action/push", "{\"message\":\"success\",\"data\":{}}");
        server.serve(RECOMMEND, "{\"message\":\"success\",\"data\":{\"follow_recommends_list\":["
                + "{\"user_id\":7,\"media_id\":7,\"name\":\"Bird Watch Daily\",\"description\":\"Birds\"}]}}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileLauncher.getInstance().openProfile(from, 42L, null, "Jane", "me_tab", "me_tab_page",
                new EventParams(NativeProfileRecommendCardTest.class));
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(NativeProfileActivity.class, intent).setup().get();
        // The follow button is clicked only once the profile has loaded.
        await(profile, "Jane Roe");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle

        profile.findViewById(R.id.profile_follow_btn).performClick();
        await(profile, "Bird Watch Daily");

        List<ApiStubServer.Received> requests = server.received(RECOMMEND);
        assertFalse(requests.isEmpty());
        // The card request names the followed user as to_user_id, 42 here.
        assertEquals("42", Uri.parse(requests.get(0).pathAndQuery).getQueryParameter("to_user_id"));
        // The card is visible, not merely present in the hierarchy.
        assertTrue(shows(profile.getWindow().getDecorView(), "Bird Watch Daily"));

        // unfollowing takes the card away again
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The second click on the same button unfollows.
        profile.findViewById(R.id.profile_follow_btn).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && shows(profile.getWindow().getDecorView(), "Bird Watch Daily")) {
            Thread.sleep(50);
            // idleFor moves the looper clock 100 ms per round, so delayed tasks like the card's
            // removal run; idle() alone runs only tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertFalse(shows(profile.getWindow().getDecorView(), "Bird Watch Daily"));
        // The button is back to its follow label.
        assertEquals(profile.getString(R.string.subscribe_follow),
                ((TextView) profile.findViewById(R.id.profile_follow_btn)).getText().toString());
        // Runs delayed work left by the unfollow before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}

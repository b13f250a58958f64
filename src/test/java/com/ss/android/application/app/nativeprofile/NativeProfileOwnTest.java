package com.ss.android.application.app.nativeprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.social.TopBuzzAccountModifyActivity;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** One's own profile: its edit button opens the account edit page. */
// A class of its own: the signed-in account lives in SocialAccountManager's static instance.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class NativeProfileOwnTest {
    /**
     * One stub server for the whole class; each test registers the answers it needs before
     * starting any screen.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.get();
    }

    /**
     * Polls every 50 ms for up to 30 s of wall time, running due main-looper tasks between checks
     * so posted callbacks can land. The condition is checked once more at the end, and the test
     * fails if it is still false.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void theEditButtonOfOnesOwnProfileOpensTheAccountEditPage() throws Exception {
        // The signed-in account and the opened profile share user_id 42, which is what makes this
        // profile one's own.
        server.serve("/api/830/auth/get_user_info", "{\"message\":\"success\",\"data\":{\"name\":\"Jane Roe\",\"user_id\":42}}");
        server.serve("/api/830/user/profile/homepage", "{\"message\":\"success\",\"data\":{\"user_id\":42,\"media_id\":42,"
                + "\"name\":\"Jane Roe\",\"followers_count\":5,\"following_count\":3,\"user_status\":1}}");
        SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        // The profile must not open before the account fetch has signed in as 42.
        waitUntil(() -> accounts.isLoggedIn() && accounts.getUserId() == 42L);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileLauncher.getInstance().openProfile(from, 42L, null, "Jane", "me_tab", "me_tab_page",
                new EventParams(NativeProfileOwnTest.class));
        Activity profile = Robolectric.buildActivity(NativeProfileActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        View edit = profile.findViewById(R.id.profile_edit_btn);
        // The button is not shown right after setup.
        waitUntil(edit::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle

        edit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle opens again
        // The edit page is started for a result, so only the for-result queue holds it.
        ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(TopBuzzAccountModifyActivity.class.getName(), next.intent.getComponent().getClassName());
    }
}

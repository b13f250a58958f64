package com.ss.android.application.app.nativeprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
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
import com.ss.android.framework.sharedpref.ShadowMMKV;

/** Opening a user's profile: the launcher's intent, then the profile screen that loads it from the API stand-in. */
// Its own sandbox (the shadow list), whose URL builders are first loaded once the stand-in runs.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class NativeProfileActivityTest {
    static final String PATH = "/api/830/user/profile/homepage";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.get();
    }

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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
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

    @Test
    public void openProfileShowsTheUsersProfileFromTheServer() throws Exception {
        openJanesProfile();
    }

    @Test
    public void theFollowButtonFollowsTheUserOnTheServer() throws Exception {
        server.serve("/api/830/action/push", "{\"message\":\"success\",\"data\":{}}");
        Activity profile = openJanesProfile();
        com.ss.android.application.app.nativeprofile.follow.FollowButton follow =
                find(profile.getWindow().getDecorView(), com.ss.android.application.app.nativeprofile.follow.FollowButton.class);
        assertEquals(profile.getString(com.alvabex.buzzvideo.R.string.subscribe_follow), follow.getText().toString());

        follow.performClick();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !follow.isSelected()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle opens again
        List<ApiStubServer.Received> actions = server.received("/api/830/action/push");
        assertFalse(actions.isEmpty());
        assertTrue(actions.get(0).body, actions.get(0).body.contains("42"));
        assertEquals(profile.getString(com.alvabex.buzzvideo.R.string.subscribe_following), follow.getText().toString());
    }

    @Test
    public void theFollowersCountOpensTheFollowersList() throws Exception {
        Activity profile = openJanesProfile();
        profile.findViewById(com.alvabex.buzzvideo.R.id.profile_follower_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle opens again
        Intent list = shadowOf(profile).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(com.ss.android.application.article.subscribe.SubscribeSourceListActivity.class.getName(),
                list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_follower", false));
        assertEquals(42L, list.getLongExtra("user_id", 0));
    }

    @Test
    public void theFollowingCountOpensTheFollowingList() throws Exception {
        Activity profile = openJanesProfile();
        profile.findViewById(com.alvabex.buzzvideo.R.id.profile_following_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle opens again
        Intent list = shadowOf(profile).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(com.ss.android.application.article.subscribe.SubscribeSourceListActivity.class.getName(),
                list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_following", false));
        assertFalse(list.getBooleanExtra("is_follower", false));
        assertEquals(42L, list.getLongExtra("user_id", 0));
    }

    @Test
    public void theVerifiedBadgeOpensItsDescriptionPageInTheBrowser() throws Exception {
        String link = System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/verified_user";
        server.serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":"
                + "{\"verified_user_description_link\":{\"normal_verify_link\":\"" + link + "\"}}}}");
        com.ss.android.application.app.core.AppData.getInstance().requestSettings();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && ProfileVerifyLinkSettings.getInstance().getVerifyLinkSetting() == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity profile = openJanesProfile(",\"user_auth_info\":\"{\\\"auth_type\\\":\\\"10\\\"}\"");
        profile.findViewById(com.alvabex.buzzvideo.R.id.shining_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the app-wide click throttle opens again
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(com.ss.android.application.app.browser.BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link + "?region=us&language=en", page.getDataString());
    }

    private Activity openJanesProfile() throws Exception {
        return openJanesProfile("");
    }

    private Activity openJanesProfile(String moreFields) throws Exception {
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"user_id\":42,\"media_id\":42,\"name\":\"Jane Roe\","
                + "\"description\":\"Writes about birds\",\"followers_count\":5,\"following_count\":3,\"user_status\":1"
                + moreFields + "}}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileLauncher.getInstance().openProfile(from, 42L, null, "Jane", "me_tab", "me_tab_page",
                new EventParams(NativeProfileActivityTest.class));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NativeProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("user_id", 0));

        Activity profile = Robolectric.buildActivity(NativeProfileActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !shows(profile.getWindow().getDecorView(), "Jane Roe")) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ApiStubServer.Received> requests = server.received(PATH);
        assertFalse(requests.isEmpty());
        assertEquals("42", Uri.parse(requests.get(0).pathAndQuery).getQueryParameter("user_id"));
        assertTrue(shows(profile.getWindow().getDecorView(), "Jane Roe"));
        return profile;
    }
}

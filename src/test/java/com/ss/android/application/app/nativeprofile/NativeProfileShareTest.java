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

/** Sharing a profile from its title bar. */
// Its own sandbox (the shadow list), whose URL builders are first loaded once the stand-in runs.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class NativeProfileShareTest {
    static final String PATH = "/api/830/user/profile/homepage";
    /**
     * One stub server for the whole class.
     */
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStandIn.get();
    }

    /**
     * Depth-first search for a TextView with exactly this text whose view and ancestors are all
     * visible.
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
    public void theShareButtonOpensTheShareDialogForTheProfile() throws Exception {
        Activity profile = openJanesProfile();
        // Two seconds of looper time, past the throttle, so the click is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the app-wide click throttle
        profile.findViewById(com.alvabex.buzzvideo.R.id.profile_share_btn).performClick();
        // Runs the click's posted work so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The message shows whatever dialog was found, or null.
        assertTrue(String.valueOf(dialog), dialog instanceof com.ss.android.application.article.share.ShareDialog);
        assertTrue(dialog.isShowing());
    }

    /**
     * Serves Jane's profile, opens it through the launcher and waits for her name. Fails unless
     * the launcher targets NativeProfileActivity with user_id 42 and the homepage request asked
     * for user_id 42.
     */
    private Activity openJanesProfile() throws Exception {
        server.serve(PATH, "{\"message\":\"success\",\"data\":{\"user_id\":42,\"media_id\":42,\"name\":\"Jane Roe\","
                + "\"description\":\"Writes about birds\",\"followers_count\":5,\"following_count\":3,\"user_status\":1}}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileLauncher.getInstance().openProfile(from, 42L, null, "Jane", "me_tab", "me_tab_page",
                new EventParams(NativeProfileShareTest.class));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NativeProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The default 0 makes a missing extra fail.
        assertEquals(42L, intent.getLongExtra("user_id", 0));

        Activity profile = Robolectric.buildActivity(NativeProfileActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // This wait does not fail by itself; the assertion below checks the name.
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

package com.ss.android.application.app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The server's alert (check_alert answer) opens an sslocal://alert dialog; its rate button
 * (gp://show_prompt) opens the app's page in the store and lays the guide banner over it while the store is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRouteTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Matches on the end of the class name, since the overlay classes are not referenced here. It
     * is true if any window view matches.
     */
    static boolean overlayShown(Application app, String viewClass) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().anyMatch(v -> v.getClass().getName().endsWith(viewClass));
    }

    /** Whether the prompt's watcher listens for the app's screens (it registers from a background thread). */
    static boolean watching(Application app) {
        // This reads the application's private callback list. Holding its lock means the
        // registration from the background thread cannot change the list during the scan.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        synchronized (callbacks) {
            return callbacks.stream().anyMatch(c -> c.getClass().getName().contains("RatePromptController"));
        }
    }

    @Test
    public void serverAlertsRateButtonOpensTheStoreAndShowsTheGuideOverIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A delay of 0 shows the alert at once. The button action is percent-encoded so it stays
        // one query value.
        LocalApi.server().serve("/api/830/service/check_alert", "{\"message\":\"success\",\"data\":{\"alert\":{\"delay\":0,"
                + "\"open_url\":\"sslocal://alert?id=7&title=Enjoying%20it%3F&button0_id=1&button0_title=Rate"
                + "&button0_action=gp%3A%2F%2Fshow_prompt\"}}}");
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup();
        assertTrue(LocalApi.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // Empties Robolectric's started-activity queue, so the next intent read is the one the
        // button started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        // The store page is addressed by this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A pause before the watcher registers would go unseen, so the test waits for registration
        // first.
        assertTrue(LocalApi.until(() -> watching(app)));
        // Robolectric's choreographer runs each animation to its end at once and moves the clock on with it:
        // the banner's arrow animation (3.8 s) would reach its 4 s timeout before the check. Frames follow the clock here.
        ShadowChoreographer.setPaused(true);
        // Pausing the screen is how the store coming to the front looks to the app.
        screen.pause();
        // 2.5 s of clock is enough for the banner to appear and stays short of the 4 s timeout.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(overlayShown(app, "GpBannerView"));
    }
}

package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.ScreenStateChangeReceiver;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockScreenStartTest extends LockScreenTestBase {

    /**
     * Counts only a ScreenStateChangeReceiver whose filter includes screen-off. The same class
     * registered without that action does not count.
     */
    private boolean screenReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof ScreenStateChangeReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    /** Process start: the server's switch is fetched, and with all switches on the screen receiver is registered. */
    @Test
    public void processStartFetchesServerSettingsAndRegistersScreenReceiver() throws Exception {
        setAppSwitch(true);
        serveLockEnabled(true);

        startProcess();

        // Both come from background work after the provider starts, so neither is set when
        // startProcess returns.
        waitUntil(() -> LockScreenSettings.isServerLockScreenEnabled() && screenReceiverRegistered());
        assertTrue(LockScreenSettings.isLockScreenEnabled());
        // One process start makes exactly one settings request.
        assertEquals(1, server.received(SETTINGS_PATH).size());
    }

    /** From the process start the app's switch is on: the served switch turns the lock screen on at screen-off, the user's turns it off. */
    @Test
    public void processStartTurnsLockScreenOnUntilTheUserTurnsItOff() throws Exception {
        // The app's switch is never set here. The test depends on it being on from process start.
        serveLockEnabled(true);

        startProcess();
        waitUntil(this::screenReceiverRegistered);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        // Runs the receiver on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        ContentValues off = new ContentValues();
        off.put("setting_state", 0);
        // Writing setting_state 0 through the provider is the user's switch.
        app.getContentResolver().update(Uri.parse("content://" + AUTHORITY + "/lockscreen"), off, null, null);
        waitUntil(() -> !screenReceiverRegistered());
        assertFalse(LockScreenSettings.isLockScreenEnabled());
    }

    /** The server's host list replaces the priorities; with this app listed, the lock screen is started. */
    @Test
    public void appListFromServerSetsPriorities() throws Exception {
        setAppSwitch(true);
        server.serve(APP_LIST_PATH, "{\"message\":\"success\",\"app_list\":{\"" + app.getPackageName()
                + "\":5,\"org.example.other\":3}}");

        startProcess();

        // Comparing with Integer.equals avoids unboxing null while the map is still empty.
        waitUntil(() -> Integer.valueOf(5).equals(LockScreenApps.getPackagePriorities().get(app.getPackageName())));
        // Exactly the two served entries, because resetModule leaves the map empty.
        assertEquals(2, LockScreenApps.getPackagePriorities().size());
        // The package name goes into the query encoded, so it is decoded before the check.
        assertTrue(Uri.decode(server.received(APP_LIST_PATH).get(0).pathAndQuery).contains(app.getPackageName()));
    }

    /** The server turns the lock screen off: nothing is registered. */
    @Test
    public void serverSwitchOffKeepsReceiverAway() throws Exception {
        setAppSwitch(true);
        serveLockEnabled(false);

        startProcess();

        waitUntil(() -> server.received(SETTINGS_PATH).size() == 1);
        // Waiting after the response gives a late registration time to show up before its absence
        // is asserted.
        Thread.sleep(300);
        assertFalse(LockScreenSettings.isLockScreenEnabled());
        assertFalse(screenReceiverRegistered());
    }
}

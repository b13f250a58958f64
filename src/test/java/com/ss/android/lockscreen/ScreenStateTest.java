package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.DaemonService;
import com.ss.android.lockscreen.component.ScreenStateChangeReceiver;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenStateTest extends LockScreenTestBase {

    private void startEnabled() throws Exception {
        setAppSwitch(true);
        serveLockEnabled(true);
        startProcess();
        waitUntil(LockScreenSettings::isLockScreenEnabled);
    }

    /**
     * Returns the first ScreenStateChangeReceiver registered for screen-off, or null if there is
     * none.
     */
    private BroadcastReceiver registeredScreenReceiver(Context context) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ScreenStateChangeReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                return wrapper.getBroadcastReceiver();
            }
        }
        return null;
    }

    /** Screen off brings up the lock screen once, then the show interval holds it back. */
    @Test
    public void screenOffLaunchesLockScreenOncePerInterval() throws Exception {
        startEnabled();
        waitUntil(() -> registeredScreenReceiver(app) != null);
        BroadcastReceiver receiver = registeredScreenReceiver(app);

        // Calling onReceive directly runs it synchronously, so the started activity is available
        // at once.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // A second screen-off inside the show interval starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Counts every ScreenStateChangeReceiver, whatever actions it filters.
     */
    private int screenReceiverCount() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ScreenStateChangeReceiver) {
                count++;
            }
        }
        return count;
    }

    /** The daemon service registers its own screen receiver while the lock is on, and drops it when destroyed. */
    @Test
    public void daemonServiceRegistersScreenReceiver() throws Exception {
        startEnabled();
        waitUntil(() -> registeredScreenReceiver(app) != null);
        int before = screenReceiverCount();

        // Flags 0, start id 1.
        ServiceController<DaemonService> service = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        // The service adds exactly one receiver beside the module's.
        assertEquals(before + 1, screenReceiverCount());

        service.destroy();
        assertEquals(before, screenReceiverCount());
    }
}

/*
 * Keeps one screen-state broadcast receiver registered or removed for the app, depending on a flag
 * and on whether the lock screen is enabled. update is the only public entry point. It is
 * synchronized so registering and unregistering never interleave. The registered field guards
 * against registering twice or unregistering a receiver that was never added.
 */
package com.ss.android.lockscreen.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ss.android.lockscreen.LockScreenApps;
import com.ss.android.lockscreen.LockScreenManager;

public class ScreenReceiverController {

    private BroadcastReceiver receiver;
    private boolean registered = false;

    public synchronized void update(Context context, boolean restFlag) {
        if (context == null) {
            return;
        }
        if (restFlag) {
            // Unregistering and then registering replaces any existing receiver with a new one, so
            // repeated calls with the flag set rebuild the registration instead of skipping it.
            if (LockScreenManager.getInstance().checkLockEnabled()) {
                unregisterScreenReceiver(context);
                registerScreenReceiver(context);
            }
        } else {
            unregisterScreenReceiver(context);
        }
    }

    private void registerScreenReceiver(Context context) {
        if (context == null) {
            return;
        }
        if (!registered) {
            receiver = new ScreenStateChangeReceiver();

            IntentFilter filter = new IntentFilter();
            Integer priority = LockScreenApps.getPackagePriorities().get(context.getPackageName());
            // Packages missing from the priority map fall back to priority 999.
            filter.setPriority(priority != null ? priority : 999);
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");

            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    private void unregisterScreenReceiver(Context context) {
        if (context == null) {
            return;
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}

/*
 * Runs a started, unbound service that owns one dynamically registered ScreenStateChangeReceiver
 * for screen on, screen off and user present broadcasts. Each start command re-registers the
 * receiver only when LockScreenManager reports the lock as enabled, and onDestroy unregisters it.
 * The receiverRegistered flag keeps register and unregister paired, so the same receiver is never
 * added twice or removed when absent.
 */
package com.ss.android.lockscreen.component;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ss.android.lockscreen.LockScreenApps;
import com.ss.android.lockscreen.LockScreenManager;

public class DaemonService extends Service {

    public DaemonService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unregistering first lets a fresh receiver replace the old one on every start, instead of
        // skipping registration because the flag is already set.
        if (LockScreenManager.getInstance().checkLockEnabled()) {
            unregisterScreenReceiver();
            registerScreenReceiver();
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver screenReceiver;

    private boolean receiverRegistered = false;

    private void registerScreenReceiver() {
        if (!receiverRegistered) {
            screenReceiver = new ScreenStateChangeReceiver();

            IntentFilter filter = new IntentFilter();
            // The filter priority comes from the per-package table in LockScreenApps; a package
            // missing from it gets 999.
            Integer priority = LockScreenApps.getPackagePriorities().get(getPackageName());
            filter.setPriority(priority != null ? priority : 999);
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");

            registerReceiver(screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterScreenReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }
}

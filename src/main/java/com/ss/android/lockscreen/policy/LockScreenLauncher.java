package com.ss.android.lockscreen.policy;

import android.content.Context;
import android.content.Intent;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.store.AppSettings;
import com.ss.android.lockscreen.utils.LogUtils;

/**
 * Starts the lock screen activity and records when it was shown, for LockScreenPolicy.
 */
public class LockScreenLauncher {

    private static volatile LockScreenLauncher instance;

    /**
     * Double-checked locking; volatile makes the second check see a fully built instance.
     */
    public static LockScreenLauncher getInstance() {
        if (instance == null) {
            synchronized (LockScreenLauncher.class) {
                if (instance == null) {
                    instance = new LockScreenLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Starts activityClass, or LockScreenActivity when it is null, in a new task since the
     * context is usually a receiver's.
     */
    public void startLockScreen(Context context, boolean showLogo, Class activityClass) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass != null ? activityClass : LockScreenActivity.class);
        // NEW_TASK lets a non-activity context start it; it also stays out of recents and opens
        // without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.handleThrowable(e);
            // Returns before recording, so a failed start does not reset the show interval.
            return;
        }
        AppSettings settings = LockScreenSettings.getAppSettings();
        if (settings != null) {
            // Recorded once startActivity returns, before the activity has actually appeared.
            settings.setLockScreenLastShowTime(System.currentTimeMillis());
        }
    }
}

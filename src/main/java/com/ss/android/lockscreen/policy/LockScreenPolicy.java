package com.ss.android.lockscreen.policy;

import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.store.AppSettings;

/**
 * Decides whether the screen going off may bring up the lock screen: once the show interval has
 * passed since it was last shown.
 */
public class LockScreenPolicy {

    private static volatile LockScreenPolicy instance;

    public static LockScreenPolicy getInstance() {
        if (instance == null) {
            synchronized (LockScreenPolicy.class) {
                if (instance == null) {
                    instance = new LockScreenPolicy();
                }
            }
        }
        return instance;
    }

    /**
     * The interval is in seconds, the last show time in milliseconds (-1 when never shown).
     */
    public boolean canShow() {
        AppSettings settings = LockScreenSettings.getAppSettings();
        if (settings == null || !LockScreenSettings.isLockScreenEnabled()) {
            return false;
        }
        long lastShow = settings.getLockScreenLastShowTime();
        // A negative time means never shown, so the first show is allowed at once.
        if (lastShow < 0) {
            return true;
        }
        // 1000L keeps the product a long: an interval of 1800 s gives 1,800,000 ms. A clock set
        // back makes the difference negative, so this returns false until the interval has passed
        // again.
        return System.currentTimeMillis() - lastShow >= settings.getLockScreenShowInterval() * 1000L;
    }
}

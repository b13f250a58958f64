/*
 * Decides whether a double-tap tip may be shown, using the "double_tap_sp" preferences. They hold
 * a permanent triggered flag and a count of how often the tip was shown. shouldShowTip counts a
 * show as a side effect, and markTriggered stops the tip for good. The preferences are loaded
 * lazily from BaseApplication on first use.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.guide.GuideScheduler;

public class DoubleTapTipManager {
    private static transient DoubleTapTipManager INSTANCE;

    private SharedPreferences prefs;

    boolean enabled = true;
    int maxShowTimes = 1;
    /**
     * Exposed through getDelayMillis; nothing in this class reads it.
     */
    int delayMillis = 3000;

    private DoubleTapTipManager() {
    }

    /**
     * Double-checked locking lets the common path skip synchronization once the instance exists.
     */
    public static DoubleTapTipManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DoubleTapTipManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new DoubleTapTipManager();
            }
        }
        return INSTANCE;
    }

    public boolean shouldShowTip() {
        return shouldShowTip(false);
    }

    /**
     * bypassEnable skips only the enabled check; the triggered flag, the show limit and the guide
     * check still apply. With maxShowTimes 1, the first call sees count 0, stores 1 and returns
     * true; the next call sees 1 >= 1 and returns false.
     */
    public boolean shouldShowTip(boolean bypassEnable) {
        if (!enabled && !bypassEnable) return false;
        if (prefs == null)
            prefs = BaseApplication.getInstance().getSharedPreferences("double_tap_sp", Context.MODE_PRIVATE);

        boolean doubleTapTriggered = prefs.getBoolean("double_tap_triggered", false);
        if (doubleTapTriggered) return false;

        int showTimes = prefs.getInt("double_tap_tip_show_times", 0);
        if (showTimes >= maxShowTimes) return false;

        // While another guide is active the call returns false without counting, so that attempt
        // uses up none of the limit.
        if (GuideScheduler.getInstance().isCurrentActive()) return false;

        // The count is incremented before true is returned, so callers should only ask when they
        // will really show the tip.
        prefs.edit().putInt("double_tap_tip_show_times", showTimes + 1).apply();
        return true;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void markTriggered() {
        if (prefs == null)
            prefs = BaseApplication.getInstance().getSharedPreferences("double_tap_sp", Context.MODE_PRIVATE);
        // The flag is written only when it is not already set, which avoids a redundant edit on
        // repeat calls.
        boolean doubleTapTriggered = prefs.getBoolean("double_tap_triggered", false);
        if (!doubleTapTriggered) {
            prefs.edit().putBoolean("double_tap_triggered", true).apply();
        }
    }
}

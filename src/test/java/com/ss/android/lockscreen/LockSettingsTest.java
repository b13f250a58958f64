package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.mvp.setting.view.LockScreenSwitchCompat;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockSettingsTest extends LockScreenTestBase {

    /**
     * The strategy is stored before the process starts. In these tests, 1 shows the lock switch
     * and 2 shows the counted guide.
     */
    private LockScreenActivity showWithStrategy(int strategy) throws Exception {
        app.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE).edit()
                .putInt("lock_setting_leading_strategy_type", strategy).commit();
        setAppSwitch(true);
        serveLockEnabled(true);
        startProcess();
        // The activity is built only once the lock screen counts as enabled.
        waitUntil(LockScreenSettings::isLockScreenEnabled);
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    /** With the settings shown, turning the switch off asks first; confirming turns the lock screen off and closes it. */
    @Test
    public void switchOffAsksThenTurnsLockOff() throws Exception {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LockScreenActivity activity;
        try {
            activity = showWithStrategy(1);
        } finally {
            // Cleared even if setup throws, so the flag does not leak past this activity's
            // creation.
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        LockScreenSwitchCompat lockSwitch = activity.findViewById(R.id.setting_lockscreen_mode_switcher);
        assertEquals(View.VISIBLE, lockSwitch.getVisibility());
        assertTrue(lockSwitch.isChecked());

        lockSwitch.performClick();
        // Still checked after the click: the switch does not change until the dialog is confirmed.
        assertTrue(lockSwitch.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.user_close_ensure_close_bt).performClick();

        // Turning the switch off and finishing happen after the click returns, so both are waited
        // for.
        waitUntil(() -> !LockScreenSettings.isLocalLockScreenEnabled() && activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /** The counted guide offers keep or turn off; turning off closes the lock screen and the guide is not offered again. */
    @Test
    public void guideTurnOffDisablesLockAndUsesUpGuide() throws Exception {
        LockScreenActivity activity = showWithStrategy(2);
        View guideButtons = activity.findViewById(R.id.show_guide_bottom_layout);
        assertEquals(View.VISIBLE, guideButtons.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_tip).getVisibility());

        activity.findViewById(R.id.show_guide_bottom_cancel_bt).performClick();

        waitUntil(() -> !LockScreenSettings.isLocalLockScreenEnabled() && activity.isFinishing());
        assertEquals(View.GONE, guideButtons.getVisibility());
        // The shown count is pushed past the threshold, which is what keeps the guide from coming
        // back.
        assertTrue(LockScreenSettings.getAppSettings().getStartGuideViewShowedTimes()
                > LockScreenSettings.getAppSettings().getStartGuideViewShowTimesThreshold());
    }
}

package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class PowerUtils {

    /**
     * Is the screen of the device on.
     *
     * @param context the context
     * @return true when (at least one) screen is on
     */
    public static boolean isScreenOn(Context context) {
        if (context == null) return false;

        // Defaults to on, so a failure to query the power service reports the screen as on.
        boolean screenOn = true;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // API 20 added isInteractive; isScreenOn is used on older releases.
            if (Build.VERSION.SDK_INT >= 20) {
                // API 20
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }

        } catch (Exception e) {
        }
        return screenOn;
    }

}

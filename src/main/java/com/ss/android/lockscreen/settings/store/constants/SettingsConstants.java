/*
 * Default lock-screen show interval: four hours, 14,400 seconds.
 */
package com.ss.android.lockscreen.settings.store.constants;

import java.util.concurrent.TimeUnit;

public class SettingsConstants {

    public static final long SHOW_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(4);
}

/*
 * Reads device and process facts, mostly from the application Context taken from AppContextHolder:
 * the Android ID, boot time, current process name, screen metrics and screen brightness. A lazily
 * created single instance holds that Context; when it is unavailable, the Context-based getters
 * return an empty string or -1 instead of touching system services.
 */
package com.bytedance.common.antifraud.functionlality;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bytedance.common.utility.Logger;
import com.ss.android.framework.app.AppContextHolder;

import java.util.List;
import java.util.Locale;

public class DeviceSettings {
    private static DeviceSettings instance = null;
    private Context context = null;

    private DeviceSettings() {
        try {
            context = AppContextHolder.getContext();
        } catch (Exception e) {
            Logger.e("Settings", "create Settings failed: " + e.getMessage());
        }
    }

    public static DeviceSettings getInstance() {
        if (instance == null) {
            synchronized (DeviceSettings.class) {
                if (instance == null) {
                    instance = new DeviceSettings();
                }
            }
        }
        return instance;
    }

    public String getAndroidId() {
        String androidId = "";
        try {
            if (context != null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId == null)
                    androidId = "";
            }
        } catch (Exception e) {
            Logger.e("Settings", "Settings.Secure.android_id get failed: " + e.getMessage());
        }
        return androidId;
    }

    public long getBootTime() {
        // Wall-clock now minus time since boot gives the boot moment in epoch milliseconds; for
        // example 1,700,000 now with 200,000 elapsed yields 1,500,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public String getProcessName() {
        String pn = "";
        try {
            int p = Process.myPid();
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                // Matches entries whose pid equals this process's pid; the loop keeps going after
                // a match, so the last matching entry wins.
                for (RunningAppProcessInfo process : procList) {
                    if (process.pid == p) {
                        pn = process.processName;
                        if (pn == null)
                            pn = "";
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Settings", "getProcessName failed: " + e.getMessage());
        }
        return pn;
    }

    public String getScreenSize() {
        if (context == null)
            return "";

        int width = 0, height = 0, density = 0;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            density = dm.densityDpi;
        } catch (Exception e) {
            Logger.logException("Settings", "get screen error", e);
        }

        // Produces "width,height,dpi", for example "1080,1920,480"; if reading the metrics threw,
        // the zero defaults give "0,0,0".
        return String.format(Locale.CHINA, "%d,%d,%d", width, height, density);
    }

    public int getScreenBrightness() {
        if (context == null)
            return -1;

        int brightness = -1;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Logger.e("Settings", "get brightness failed: " + e);
        }

        return brightness;
    }
}

/*
 * Keeps one process-wide manager that, only while the push setting's sswo flag is on, listens for
 * screen-off, screen-on and user-present broadcasts through one receiver and launches an activity.
 * When the flag is off, the same calls undo that work by unregistering the receiver or dismissing
 * the activity. It also reports whether the default display is off, and every public method
 * catches any Throwable instead of throwing.
 */
package com.ss.android.message.sswo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.ss.android.pushmanager.setting.PushSettings;

public class SswoManager {
    private static volatile SswoManager instance;
    private Context context;

    private SswoReceiver receiver;

    private SswoManager(Context context) {
        // The application context is held because the instance lives for the whole process and
        // must not retain an Activity.
        this.context = context.getApplicationContext();
        receiver = new SswoReceiver();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept and
     * later arguments are ignored.
     */
    public static SswoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SswoManager.class) {
                if (instance == null) {
                    instance = new SswoManager(context);
                }
            }
        }
        return instance;
    }

    public void registerScreenReceiver() {
        try {
            if (!PushSettings.getInstance().isSswoEnabled()) {
                unregisterScreenReceiver();
                return;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregisterScreenReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch absorbs, so this can be called at any time.
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void startSswoActivity() {
        try {
            if (!PushSettings.getInstance().isSswoEnabled()) {
                finishSswoActivity();
                return;
            }

            SswoActivity.launch(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void finishSswoActivity() {
        try {
            SswoActivity.dismiss(context);
        } catch (Throwable e) {
        }
    }

    public boolean isScreenOff() {
        try {
            // Below API 20 PowerManager is asked; from KITKAT_WATCH on only STATE_OFF counts, so
            // states such as doze, and any failure, return false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                return !pm.isScreenOn();
            } else {
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = dm.getDisplays();
                // only the first (default) display is checked
                if (displays != null && displays.length > 0 && displays[0].getState() == Display.STATE_OFF) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}

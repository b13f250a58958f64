package com.ss.android.ad;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Keeps the main page (weakly) for the ads that need an activity to show over.
 */
public class AdActivityHolder {
    private static AdActivityHolder instance;
    /**
     * Weak, so a finished activity can still be collected and no static keeps it alive.
     */
    private WeakReference<Activity> mainActivity;

    public static synchronized AdActivityHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AdActivityHolder();
        }
        return instance;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    public Activity getMainActivity() {
        // Null when never set or once the activity was collected.
        return mainActivity != null ? mainActivity.get() : null;
    }
}

package com.ss.android.launch.source;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.application.app.core.AppData;

/**
 * Records in AppData where the main page was opened from: a notification, or the launcher.
 */
public final class LaunchSourceHelper {

    private LaunchSourceHelper() {
    }

    public static void check(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The notification flag wins over ACTION_MAIN; any other intent leaves the recorded source
        // as it was.
        String source = intent.getBooleanExtra("from_notification", false) ? "push"
                : Intent.ACTION_MAIN.equals(intent.getAction()) ? "launcher" : null;
        if (source != null) {
            AppData.getInstance().setLaunchSource(source);
        }
    }
}

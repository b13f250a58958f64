package com.ss.android.application.app.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the app's screens after a change that the open screens can't follow (the language):
 * the launcher entry is started again in a fresh task, and the main page it leads to clears the
 * request.
 */
public final class AppRestartHelper {
    /**
     * volatile, so a flag set by restart is seen by the thread of whichever main page clears it.
     */
    private static volatile boolean restartPending;

    private AppRestartHelper() {
    }

    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher entry there is no restart, and the flag stays as it was.
        if (intent == null) {
            return;
        }
        restartPending = true;
        // CLEAR_TASK works only with NEW_TASK. Together they finish the old task's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The restarted main page is up: the request is done. */
    public static void exitIfRestartPending(Activity activity) {
        if (restartPending && activity != null) {
            restartPending = false;
        }
    }
}

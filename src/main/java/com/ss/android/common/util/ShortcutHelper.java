package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that open an installed app.
 */
public class ShortcutHelper {

    /** The launcher intent of the package, or null when it has none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the intent start from a non-activity context such as the application
            // or a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}

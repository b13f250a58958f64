package com.alvabex.feature.fantasy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts of the game's screens; an empty text shows nothing.
 */
public class FantasyToast {

    /**
     * Shows nothing without a context, since the resource text can only be read through it.
     */
    public static void show(Context context, int textRes) {
        if (context != null) {
            show(context, context.getString(textRes));
        }
    }

    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the application context, so the toast does not hold on to the caller's screen.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}

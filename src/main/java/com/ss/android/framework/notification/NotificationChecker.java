package com.ss.android.framework.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets the app show notifications.
 */
public class NotificationChecker {
    public static boolean areNotificationsEnabled(Context context) {
        // Reads the app-wide switch the user sets in the system settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

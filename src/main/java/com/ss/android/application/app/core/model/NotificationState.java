/*
 * Persists one last-update time for notifications in the "article_local" preferences, keyed by
 * user id so each account has its own value. A null context makes save and load do nothing, and a
 * key never saved loads as 0.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;

public class NotificationState {

    public long lastUpdate;

    public void save(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        prefs.edit().putLong("notification_last_update" + SocialAccountManager.getInstance().getUserId(), this.lastUpdate).apply();
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        this.lastUpdate = prefs.getLong("notification_last_update" + SocialAccountManager.getInstance().getUserId(), 0);
    }
}

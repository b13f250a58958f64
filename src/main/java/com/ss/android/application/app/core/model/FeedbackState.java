/*
 * Holds the feedback record id and last-update time and persists them in the "article_local"
 * preferences. Each key is suffixed with the user id, so each account keeps separate values.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;

public class FeedbackState {

    public long lastUpdate;
    private long dbId = 0L;

    public void save(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        prefs.edit().putLong("new_feedback_DB_ID" + SocialAccountManager.getInstance().getUserId(), this.dbId).apply();
        prefs.edit().putLong("feedback_last_udpate" + SocialAccountManager.getInstance().getUserId(), this.lastUpdate).apply();
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        // Keys never written for this user load as 0.
        this.dbId = prefs.getLong("new_feedback_DB_ID" + SocialAccountManager.getInstance().getUserId(), 0);
        this.lastUpdate = prefs.getLong("feedback_last_udpate" + SocialAccountManager.getInstance().getUserId(), 0);
    }

    /**
     * The new id is kept in memory even when context is null, but it is then not persisted.
     */
    public void updateDbId(Context context, long __dbId) {
        this.dbId = __dbId;
        save(context);
    }

    public long getDbId() {
        return this.dbId;
    }
}

/*
 * Keeps an in-memory saved count for the current user and stores it under "new_saved_count" plus
 * the user id in "article_local". Each real change posts a BooleanPair(true, true) on the default
 * EventBus.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BooleanPair;

import org.greenrobot.eventbus.EventBus;

public class SavedCounter {

    private int count;
    /**
     * Pausing blocks only add; reset and load still change the count.
     */
    private boolean paused;

    public void reset(Context context) {
        if (count == 0) {
            return;
        }
        count = 0;
        save(context);
        EventBus.getDefault().post(new BooleanPair(true, true));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void add(Context context, int delta) {
        if (paused) {
            return;
        }
        // Clamped at zero: count 1 with delta -3 becomes 0 and is saved and posted, while count 0
        // with delta -2 stays 0 and returns early.
        int n = count + delta;
        if (n < 0) {
            n = 0;
        }
        if (n == count) {
            return;
        }

        count = n;
        save(context);
        EventBus.getDefault().post(new BooleanPair(true, true));
    }

    public void save(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        prefs.edit().putInt("new_saved_count" + SocialAccountManager.getInstance().getUserId(), count).apply();
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        int savedCount = prefs.getInt("new_saved_count" + SocialAccountManager.getInstance().getUserId(), 0);
        // An unchanged stored value posts nothing, and loading never writes back.
        if (savedCount == count) {
            return;
        }
        count = savedCount;
        EventBus.getDefault().post(new BooleanPair(true, true));
    }
}

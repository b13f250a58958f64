/*
 * Keeps an in-memory liked count for the current user and persists it in "article_local" under a
 * key suffixed with the user id. It posts a BooleanPair(true, true) on the default EventBus
 * whenever the value actually changes.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BooleanPair;

import org.greenrobot.eventbus.EventBus;

public class LikedCounter {

    private int count;
    /**
     * While paused, add is ignored; reset and load still change the count.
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
        // The count never drops below zero: count 2 with delta -5 becomes 0, and count 0 with
        // delta -1 stays 0 and returns without saving or posting.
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
        prefs.edit().putInt("new_liked_count" + SocialAccountManager.getInstance().getUserId(), count).apply();
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        int savedCount = prefs.getInt("new_liked_count" + SocialAccountManager.getInstance().getUserId(), 0);
        // Loading posts only when the stored value differs, and it never writes back.
        if (savedCount == count) {
            return;
        }
        count = savedCount;
        EventBus.getDefault().post(new BooleanPair(true, true));
    }
}

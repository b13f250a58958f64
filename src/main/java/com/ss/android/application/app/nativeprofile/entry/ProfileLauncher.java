/*
 * Opens a user's profile from anywhere in the app and tells whether a uid belongs to the signed-in
 * user. Both open methods fill in the entry tracking fields on the event, then hand the uid,
 * avatar and name to ProfileIntentBuilder, which starts the screen.
 */
package com.ss.android.application.app.nativeprofile.entry;

import android.content.Context;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.framework.statistic.context.EventParams;

public class ProfileLauncher {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ProfileLauncher sInstance = null;

    private ProfileLauncher() {
    }

    public static ProfileLauncher getInstance() {
        if (sInstance == null) {
            synchronized (ProfileLauncher.class) {
                if (sInstance == null) {
                    sInstance = new ProfileLauncher();
                }
            }
        }
        return sInstance;
    }

    /**
     * click_by and position are written only when absent, so values the caller already put on the
     * event win; the same uid is stored as both user id and media id.
     */
    public void openProfile(Context context, long uid, String avatar, String name, String click_by, String position, EventParams mixEvent) {
        if (null != mixEvent) {
            if (!mixEvent.hasParam("enter_profile_click_by")) {
                mixEvent.putString("enter_profile_click_by", click_by);
            }
            if (!mixEvent.hasParam("enter_profile_position")) {
                mixEvent.putString("enter_profile_position", position);
            }
        }
        ProfileIntentBuilder.create(context)
                .setUserId(uid)
                .setMediaId(uid)
                .setAvatarUrl(avatar)
                .setUserName(name)
                .start(mixEvent);
    }

    /**
     * Differs from openProfile only in the order of the two id setters; each writes its own key,
     * so both produce the same extras.
     */
    public void openProfileMediaFirst(Context context, long uid, String avatar, String name, String click_by, String position, EventParams mixEvent) {
        if (null != mixEvent) {
            if (!mixEvent.hasParam("enter_profile_click_by")) {
                mixEvent.putString("enter_profile_click_by", click_by);
            }
            if (!mixEvent.hasParam("enter_profile_position")) {
                mixEvent.putString("enter_profile_position", position);
            }
        }
        ProfileIntentBuilder.create(context)
                .setMediaId(uid)
                .setUserId(uid)
                .setAvatarUrl(avatar)
                .setUserName(name)
                .start(mixEvent);
    }

    /**
     * A uid of 0 is treated as the current user, as is any uid equal to the signed-in account's
     * id.
     */
    public static boolean isCurrentUser(long uid) {
        return uid == 0 || SocialAccountManager.getInstance().getUserId() == uid;
    }
}

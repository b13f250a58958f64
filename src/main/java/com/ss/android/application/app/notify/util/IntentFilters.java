/*
 * Adds a single action to a given IntentFilter, doing nothing when the filter is null or when
 * isBlockedAction returns true for the action.
 */
package com.ss.android.application.app.notify.util;

import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class IntentFilters {
    private static Set<String> blockedActions = new HashSet<>();

    static {
        blockedActions.add("android.intent.action.SCREEN_ON");
        blockedActions.add("android.intent.action.SCREEN_OFF");
    }
    public static void addFilteredAction(IntentFilter filter, String action) {
        if (filter == null) {
            return;
        }
        if (isBlockedAction(action)) {
            return;
        }
        filter.addAction(action);
    }

    private static boolean isBlockedAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return false;
    }
}

package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;

import org.json.JSONObject;

/**
 * Sends the game's events to the host's analytics.
 */
public class EventTracker {

    public static void onEvent(String event) {
        onEvent(event, null);
    }

    /**
     * Drops the event when the host gave no app info provider; a null params goes out as an empty
     * object.
     */
    public static void onEvent(String event, JSONObject params) {
        AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
        if (appInfoProvider != null) {
            appInfoProvider.trackEvent(event, params != null ? params : new JSONObject());
        }
    }
}

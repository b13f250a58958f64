package com.alvabex.feature.fantasy.utils;

import com.bytedance.common.utility.Logger;

/**
 * Log of the live room and its player.
 */
public class LiveLog {
    private static final String TAG = "FantasyLive";

    public static void log(String message) {
        Logger.d(TAG, message);
    }

    /**
     * The source goes before the message, as in "Player: started", all under the one tag.
     */
    public static void log(String message, String source) {
        Logger.d(TAG, source + ": " + message);
    }
}

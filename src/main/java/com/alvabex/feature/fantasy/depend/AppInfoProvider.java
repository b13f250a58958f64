package com.alvabex.feature.fantasy.depend;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * The host's view of the game's screens.
 */
public interface AppInfoProvider {

    /**
     * The host is told as each of the game's screens comes to the front. onActivityPaused is its
     * counterpart.
     */
    void onActivityResumed(Activity activity);

    /**
     * Shows the host's dialog over the game's screen: title may be null; each listener is told of
     * its button and may be null.
     */
    void showDialog(Context context, String title, String message, String positiveText, String negativeText,
                    android.content.DialogInterface.OnClickListener onPositive,
                    android.content.DialogInterface.OnClickListener onNegative, boolean cancelable);

    /**
     * Counterpart of onActivityResumed, for the same screen, as it leaves the front.
     */
    void onActivityPaused(Activity activity);

    /** The host's image view that loads pictures by URL. */
    AvatarImageView createAvatarImageView(Context context);

    /** The host app's id, which names its URI scheme. */
    int getAppId();

    /** Hands one event of the game to the host's analytics. */
    void trackEvent(String event, JSONObject params);

    /** Id of the round the host opened the game for, 0 without one. */
    int getActivityId();

    /** The room the player's comments carry (the host's app id), 0 without one. */
    int getRoomId();

    /** Puts the host's request parameters (device, app, version) into params. */
    void putCommonParams(Map<String, String> params, boolean includeUser);
}

package com.alvabex.feature.fantasy.depend;

import android.content.Context;

import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;

/**
 * The host's account and navigation services the game calls.
 */
public interface AccountService {

    /** Shows a game reminder pop that is due. */
    void onPopItem(FantasyPushMessage item);

    /** Opens the system's notification settings of the app. */
    void openNotificationSettings(Context context);
}

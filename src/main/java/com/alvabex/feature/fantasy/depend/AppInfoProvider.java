package com.alvabex.feature.fantasy.depend;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * The host's view of the game's screens.
 */
public interface AppInfoProvider {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    /** The host's image view that loads pictures by URL. */
    AvatarImageView createAvatarImageView(Context context);

    /** The host app's id, which names its URI scheme. */
    int getAppId();

    /** Hands one event of the game to the host's analytics. */
    void trackEvent(String event, JSONObject params);
}

package com.alvabex.feature.fantasy.depend;

import android.app.Activity;

/**
 * The host's view of the game's screens.
 */
public interface AppInfoProvider {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}

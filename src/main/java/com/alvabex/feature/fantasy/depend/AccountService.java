package com.alvabex.feature.fantasy.depend;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;

/**
 * The host's account and navigation services the game calls.
 */
public interface AccountService {

    /** Shows a game reminder pop that is due. */
    void onPopItem(FantasyPushMessage item);

    /** Opens the system's notification settings of the app. */
    void openNotificationSettings(Context context);

    /** Asks the user to sign in; the callback tells how it ended. */
    void login(Context context, Bundle extras, LoginCallback callback);

    /**
     * Signed in with the host. Whether the account is bound is asked apart through isBindComplete.
     */
    boolean isLoggedIn();

    /** The signed-in account is bound (phone or e-mail), so the user may play. */
    boolean isBindComplete();

    /**
     * The host's id. FantasyController keeps the id the game's API answered on its own.
     */
    long getUserId();

    String getSecUserId();

    String getUserName();

    String getAvatarUrl();

    /** Opens a link of the host (a web page or one of its screens). */
    void openUri(Context context, Uri uri);

    void openFeedback(Context context);
}

/*
 * Turns a platform name into a login-screen intent and starts it. "email" opens
 * EmailLoginActivity, and every other value, including null, opens SSOActivity. The name itself is
 * always passed as the "platform" extra. isOAuthActivity reports whether a context is one of the
 * two OAuth screens.
 */
package com.ss.android.application.social.account.business.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.application.social.account.business.view.SSOActivity;
import com.ss.android.application.social.account.business.view.WebOAuthActivity;
import com.ss.android.application.social.account.client.email.view.EmailLoginActivity;

public class IntentNavigator implements Navigator {

    private Context appContext;

    public IntentNavigator(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    @Override
    public void launch(final Context source, final String platform, final Bundle extras) {
        // A null source or a null intent ends the launch without doing anything.
        if (source == null) {
            return;
        }

        final Intent intent = buildIntent(source, platform);
        if (intent == null) {
            return;
        }

        if (extras != null) {
            try {
                // Caller extras are added after the "platform" extra, so a "platform" key in them
                // replaces it. A failure while copying is swallowed and the launch goes on without
                // the extras.
                intent.putExtras(extras);
            } catch (Throwable t) {
                // ignore
            }
        }

        source.startActivity(intent);
    }

    public Intent buildIntent(final Context source, final String platform) {

        final Intent intent;
        // For email, we need to open a native email login activity.
        if ("email".equals(platform)) {
            intent = new Intent(source, EmailLoginActivity.class);
        } else {
            intent = new Intent(source, SSOActivity.class);
        }

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(source instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("platform", platform);
        return intent;
    }

    @Override
    public boolean isOAuthActivity(Context currentActivity) {
        if (currentActivity instanceof SSOActivity) {
            return true;
        }
        if (currentActivity instanceof WebOAuthActivity) {
            return true;
        }
        return false;
    }
}

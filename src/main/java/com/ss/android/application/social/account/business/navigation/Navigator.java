/*
 * Contract for opening a login screen for a target and recognizing OAuth screens.
 */
package com.ss.android.application.social.account.business.navigation;

import android.content.Context;
import android.os.Bundle;

public interface Navigator {

    void launch(Context context, String target, Bundle bundle);

    boolean isOAuthActivity(Context activity);
}

package com.ss.android.application.social.account.business.navigation;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens a login screen for a platform and recognises the activities that run OAuth flows.
 */
public interface Navigator {

    void launch(Context p1, String p2, Bundle bundle);

    boolean isOAuthActivity(Context p1);
}

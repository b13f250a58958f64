/*
 * Exposes a page type, a launch intent, and a setter for tab state.
 */
package com.ss.android.application.app.mainpage;

import android.content.Intent;

public interface PageLauncher {

    int getPageType();

    Intent getLaunchIntent();

    void setTabState(int feedCategory, boolean canPullOnly, String text);
}

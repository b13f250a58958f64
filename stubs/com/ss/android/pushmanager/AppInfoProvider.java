// Stand-in for the push SDK (not served): the app's identity as the SDK reports it.
package com.ss.android.pushmanager;

import android.content.Context;

public interface AppInfoProvider {

    String getAppName();

    Context getContext();

    int getAid();

    String getVersion();

    int getVersionCode();

    String getTweakedChannel();
}

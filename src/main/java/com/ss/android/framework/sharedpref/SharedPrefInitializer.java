/*
 * Assembles a SharedPrefConfig from the given context, the shared Gson instance, the current app
 * state and a provider name, then passes it to the SharedPrefManager singleton's init so that
 * manager works from this configuration.
 */
package com.ss.android.framework.sharedpref;

import android.content.Context;

import com.ss.android.framework.SharedPrefConfig;
import com.ss.android.framework.SharedPrefManager;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.setting.SharedPrefProvider;
import com.ss.android.utils.GsonHolder;

public class SharedPrefInitializer {

    public static void initConfig(Context context) {
        SharedPrefConfig config = new SharedPrefConfig.Builder()
                .context(context)
                .gson(GsonHolder.getGson())
                .appState(AppStateUtils.getAppState())
                .providerName(SharedPrefProvider.class.getName() + "1211")
                .build();
        SharedPrefManager.getInstance().init(config);
    }
}

/*
 * Receives config callbacks from the app log SDK and is installed as its listener by
 * AppLogManager.init. A config extra is parsed into AppLogConfig, persisted through AppLogSettings
 * and then applied to the live SDK. A parse or apply failure is logged along with the raw JSON and
 * does not stop the rest of the method.
 */
package com.ss.android.framework.applog;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.utils.GsonHolder;

import org.json.JSONObject;

public class AppLogConfigListener implements com.ss.android.common.applog.AppLog.ExtendedConfigUpdateListener {
    public static final AppLogConfigListener INSTANCE = new AppLogConfigListener();

    @Override
    public void onConfigUpdate() {
        // Every plain config update re-initialises foreground tracking with the application
        // instance.
        ForegroundTracker.init(BaseApplication.getInstance());
    }

    @Override
    public void handleConfigUpdate(JSONObject extra) {
        try {
            AppLogConfig logConfig = GsonHolder.getGson().fromJson(
                    extra.toString(), AppLogConfig.class
            );
            // Persisting comes first, so a failure in applyAppConfig skips the SDK update that
            // follows.
            AppLogSettings.getInstance().applyAppConfig(logConfig);
            AppLogManager.applyLogConfig(logConfig);
        } catch (Exception e) {
            Logger.error("AppLogV3", extra.toString(), e);
        }

        // This sits outside the try, so it runs whether parsing succeeded or failed.
        AppData.getInstance().onDestroyHandler();
    }

    @Override
    public void onRemoteConfigUpdate(boolean first) {

    }

    private AppLogConfigListener(){}
}

package com.jalnelin.sdk.setting;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.notify.push.PushModelPrefs;

/**
 * Copies one AppConfig into three stores in a fixed order; each store reads only the fields it owns
 * from the same setting object.
 */
public class PushSettingHelper {
    public static void fromAppSetting(AppConfig setting) {
        JobModel.getInstance().fromAppSetting(setting);
        PushModelPrefs.getInstance().saveFromAppConfig(setting);
        PushSettingModel.getInstance().fromAppSetting(setting);
    }
}

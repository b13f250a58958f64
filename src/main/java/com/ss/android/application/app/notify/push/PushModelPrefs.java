/*
 * Stores push settings in a multi-process shared preference file named "push_model", reached
 * through one static instance whose typed preference fields each pair a key with a default.
 * saveFromAppConfig copies three server config values in one bulk edit, and clearLightTimes resets
 * both light time strings together; the other fields are public for direct access.
 */
package com.ss.android.application.app.notify.push;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

public class PushModelPrefs extends MultiProcessSharedPrefModel  {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final PushModelPrefs sInstance = new PushModelPrefs();

    public static PushModelPrefs getInstance() {
        return sInstance;
    }

    /**
     * Version 0 together with an empty onMigrate means no migration work runs.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected String getPrefName() {
        return "push_model";
    }

    @Override
    protected void onMigrate(int currentVersion) {
    }

    // push上次的show时间
    public LongPreference                        lastPushShowTime             = new LongPreference("push_model_last_push_show_time", -1L);
    // push返回主页的策略
    public IntPreference detailBackStrategy        = new IntPreference("push_detail_back_strategy",           0);
    /**
     * -1 until a message id has been stored.
     */
    public IntPreference                          lastPushWindowEventMessageId = new IntPreference("last_push_window_event_send_message_id", -1);
    public StringPreference userLightUpTimes               = new StringPreference("push_user_light_up_times", "");
    public StringPreference userLightOffTimes           = new StringPreference("push_user_light_off_times", "");
    public BooleanPreference                     lastTokenRegisterSuccess = new BooleanPreference("last_token_register_success", false);
    public BooleanPreference                     enableSendToken          = new BooleanPreference("push_enable_send_token", true);
    public BooleanPreference enableSendGcmHeartBeat = new BooleanPreference("push_enable_send_gcm_heart_beat", false);
    public LongPreference                        enterLaunchPauseDelayTime         = new LongPreference("push_enter_launch_pause_delay_time", 0L);

    /**
     * Errors are logged, not thrown. enterLaunchPauseDelayTime is written only when the config
     * value is non-null, so a missing value keeps the stored one; the other two are always
     * overwritten.
     */
    public void saveFromAppConfig(final AppConfig appConfig) {
        try {
            bulk(new PrefTask() {
                @Override
                public void run(PrefEditor editor) {
                    detailBackStrategy.setValue(appConfig.pushDetailBackStrategy, editor);
                    if (appConfig.mEnterLaunchPauseDelayTime != null) {
                        enterLaunchPauseDelayTime.setValue(appConfig.mEnterLaunchPauseDelayTime, editor);
                    }
                    enableSendGcmHeartBeat.setValue(appConfig.mPushEnableSendGcmHeartBeat, editor);
                }
            });
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Unlike saveFromAppConfig this has no try, so a failure reaches the caller.
     */
    public void clearLightTimes() {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor editor) {
                userLightOffTimes.setValue("", editor);
                userLightUpTimes.setValue("", editor);
            }
        });
    }

    /**
     * Gives 0 when nothing has been saved, the preference's default.
     */
    public long getEnterLaunchPauseDelayTime() {
        return enterLaunchPauseDelayTime.getValue();
    }
}

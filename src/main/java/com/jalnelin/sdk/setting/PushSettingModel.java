/*
 * Keeps the push SDK's tunables in a multi-process shared-preference file and refreshes them from
 * a server AppConfig. Each field is a typed preference with its own key, and reads return its
 * default until something is stored. fromAppSetting runs one bulk edit that writes the config's
 * non-null fields, so a field left null keeps its last stored value instead of reverting to the
 * default. The single instance comes from getInstance, and readers such as
 * MessageConfig.configSetting read the stored values with get().
 */
package com.jalnelin.sdk.setting;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.concurrent.TimeUnit;

public class PushSettingModel extends MultiProcessSharedPrefModel {
    private static final String TAG = "PushSettingModel";
    public MultiProcessSharedPrefModel.BooleanPreference mEnableSendScreenStateEvent = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_enable_send_screen_state_event", true);
    public MultiProcessSharedPrefModel.BooleanPreference mShutPushOnStopService = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_shut_push_onstop_service", false);
    public MultiProcessSharedPrefModel.BooleanPreference mAllowPushJobService = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_allow_job_schedule_alive", false);
    public MultiProcessSharedPrefModel.BooleanPreference mAllowPushDaemonMonitor = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_allow_push_daemon_alive", false);
    public MultiProcessSharedPrefModel.BooleanPreference mAllowOffAlive = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_allow_one_pixel_alive", false);
    public MultiProcessSharedPrefModel.BooleanPreference mAllowStartNotifyService = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_allow_start_notify_service", false);
    public MultiProcessSharedPrefModel.BooleanPreference mAllowInterceptWhenPushDisabled = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_allow_intercept_when_push_disabled", true);
    /**
     * Seconds: 10800 = 3 × 3600. MessageConfig.configSetting hands it to the push client only when
     * it is above zero.
     */
    public MultiProcessSharedPrefModel.IntPreference mUpdateSenderIntervalTimeSecond = new MultiProcessSharedPrefModel.IntPreference("push_setting_update_sender_interval", 10800); // 3 hour
    /**
     * 12 * 3600 = 43200 seconds; the same above-zero rule applies in MessageConfig.configSetting.
     */
    public MultiProcessSharedPrefModel.IntPreference mUpdateTokenIntervalTimeSecond = new MultiProcessSharedPrefModel.IntPreference("push_setting_update_token_interval", 12 * 3600); // 12 hour
    public MultiProcessSharedPrefModel.BooleanPreference mEnableUseNewMessageHandleMethod = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_use_new_message_handle_method", false);
    public MultiProcessSharedPrefModel.BooleanPreference mEnableFilterMutiPushReach = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_enable_filter_muti_push_reach", true);
    /**
     * Stored in seconds: TimeUnit.MINUTES.toSeconds(3) gives 180 as a long, matching
     * LongPreference's long default.
     */
    public MultiProcessSharedPrefModel.LongPreference mMutiPushReachFilterInterval = new MultiProcessSharedPrefModel.LongPreference("push_setting_muti_push_reach_filter_interval", TimeUnit.MINUTES.toSeconds(3));
    public MultiProcessSharedPrefModel.BooleanPreference mEnableNotDisturbUserAtNight = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_enable_not_disturb_user_at_night", false);
    /**
     * The night and morning hours (defaults 24 and 6) are stored as given; no range check is made
     * here.
     */
    public MultiProcessSharedPrefModel.IntPreference mNotDisturbMinNightHourTime = new MultiProcessSharedPrefModel.IntPreference("push_setting_not_disturb_min_night_hour_time", 24);
    public MultiProcessSharedPrefModel.IntPreference mNotDisturbMaxMorningHourTime = new MultiProcessSharedPrefModel.IntPreference("push_setting_not_disturb_max_morning_hour_time", 6);
    public MultiProcessSharedPrefModel.BooleanPreference mEnableClientTimeFix = new MultiProcessSharedPrefModel.BooleanPreference("push_setting_enable_client_time_fix", false);

    /**
     * volatile, so a thread that sees a non-null sInstance in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile PushSettingModel sInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one.
     */
    public static PushSettingModel getInstance() {
        if (sInstance == null) {
            synchronized (PushSettingModel.class) {
                if (sInstance == null) {
                    sInstance = new PushSettingModel();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        // Name of the file that holds every key above; changing it would hide the stored values,
        // and reads would fall back to defaults.
        return "push_setting_pref_name";
    }

    @Override
    protected void onMigrate(int previousVersion) {
    }

    /**
     * Version 0 with an empty onMigrate, so no stored value is transformed between versions.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    /**
     * PushSettingHelper.fromAppSetting calls this last, after JobModel and PushModelPrefs have
     * taken their own fields from the same config.
     */
    public void fromAppSetting(final AppConfig setting) {
        try {
            // Every set call gets the same BulkEdit, so all the changes go through the one edit
            // that bulk supplies rather than through separate writes.
            bulk(new BulkAction() {
                @Override
                public void run(BulkEdit edit) {
                    // A null config field carries no value, and skipping it keeps the stored one.
                    // Example: a config with only mEnableClientTimeFix = true changes that key and
                    // leaves the interval keys at their stored or default values.
                    if (setting.enableSendScreenStateEvent != null) {
                        mEnableSendScreenStateEvent.set(setting.enableSendScreenStateEvent, edit);
                    }
                    if (setting.mPushSdkShutPushOnStopService != null) {
                        mShutPushOnStopService.set(setting.mPushSdkShutPushOnStopService, edit);
                    }
                    if (setting.mPushSdkAllowPushJobService != null) {
                        mAllowPushJobService.set(setting.mPushSdkAllowPushJobService, edit);
                    }
                    if (setting.mPushSdkAllowPushDaemonMonitor != null) {
                        mAllowPushDaemonMonitor.set(setting.mPushSdkAllowPushDaemonMonitor, edit);
                    }
                    if (setting.mPushSdkAllowOffAlive != null) {
                        mAllowOffAlive.set(setting.mPushSdkAllowOffAlive, edit);
                    }
                    if (setting.mPushSdkAllowStartNotifyService != null) {
                        mAllowStartNotifyService.set(setting.mPushSdkAllowStartNotifyService, edit);
                    }
                    if (setting.mPushSdkUpdateSenderIntervalTimeSecond != null) {
                        mUpdateSenderIntervalTimeSecond.set(setting.mPushSdkUpdateSenderIntervalTimeSecond, edit);
                    }
                    if (setting.mPushSdkUpdateTokenIntervalTimeSecond != null) {
                        mUpdateTokenIntervalTimeSecond.set(setting.mPushSdkUpdateTokenIntervalTimeSecond, edit);
                    }
                    if (setting.mPushSdkAllowInterceptWhenPushDisabled != null) {
                        mAllowInterceptWhenPushDisabled.set(setting.mPushSdkAllowInterceptWhenPushDisabled, edit);
                    }
                    if (setting.mEnableFilterMutiPushReach != null) {
                        mEnableFilterMutiPushReach.set(setting.mEnableFilterMutiPushReach, edit);
                    }
                    if (setting.mMutiPushReachFilterInterval != null) {
                        mMutiPushReachFilterInterval.set(setting.mMutiPushReachFilterInterval, edit);
                    }
                    if (setting.mEnableNotDisturbUserAtNight != null) {
                        mEnableNotDisturbUserAtNight.set(setting.mEnableNotDisturbUserAtNight, edit);
                    }
                    if (setting.mNotDisturbMinNightHourTime != null) {
                        mNotDisturbMinNightHourTime.set(setting.mNotDisturbMinNightHourTime, edit);
                    }
                    if (setting.mNotDisturbMaxMorningHourTime != null) {
                        mNotDisturbMaxMorningHourTime.set(setting.mNotDisturbMaxMorningHourTime, edit);
                    }
                    if (setting.mEnableClientTimeFix != null) {
                        mEnableClientTimeFix.set(setting.mEnableClientTimeFix, edit);
                    }
                    mEnableUseNewMessageHandleMethod.set(setting.mPushSdkUseNewMessageHandleMethod, edit);
                }
            });
        } catch (Throwable t) {
            // Any Throwable from the bulk edit or a setter is logged and swallowed, so a bad
            // config never propagates to the caller.
            CrashReporter.logException(t);
        }
    }
}

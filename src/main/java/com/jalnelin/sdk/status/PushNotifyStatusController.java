/*
 * Decides whether push notifications may be shown and keeps the user's push switch in step across
 * several stores. The switch is held twice: in the static sNotifyEnabled and in JobModel's
 * persisted notify flag. isAppPushEnable reads the persisted flag and getAppPushEnabled reads the
 * in-memory one, and both are gated by getAllowSettingsNotifyEnable, whose result is cached in
 * CoreState. notifyPushStatusChanged updates memory, AppInitConfig, AppSettings, JobModel and the
 * push client together, while checkNotifyStatusState only brings the push client in line with the
 * persisted state.
 */
package com.jalnelin.sdk.status;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.config.CoreState;
import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.framework.notification.NotificationChecker;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.pushmanager.client.PushClientManager;

public class  PushNotifyStatusController {

    /**
     * Starts as true until loadLocalData runs; handleSaveData and saveDataIntoLocal write this
     * value out.
     */
    public static boolean sNotifyEnabled = true;
    public static final boolean DEFAULT_COLD_BOOT_PUSH_STATUS = true;

    /**
     * Both must hold: the app-level switch, which itself needs the settings gate, and the OS
     * notification permission for this app.
     */
    public static boolean isPushEnable(Context context) {
        return isAppPushEnable() && isSystemPushEnable(context);
    }


    public static boolean isAppPushEnable() {
        // A gate value of 0 or below gives false whatever the stored switch says.
        if (getAllowSettingsNotifyEnable(BaseApplication.getInstance())) {
            return getNotifyStatusFromSp();
        }
        return false;
    }


    public static boolean isSystemPushEnable(Context context) {
        return NotificationChecker.areNotificationsEnabled(context);
    }

    /**
     * 注意：这个方法内部直接返回了sNotifyEnabled，不读取share prefs中的状态。
     */
    @Deprecated
    public static boolean getAppPushEnabled() {
        if (getAllowSettingsNotifyEnable(BaseApplication.getInstance())) {// 允许通过设置开启时才返回当前通知开关的状态
            return sNotifyEnabled;
        }
        return false;
    }


    public static void saveNotifyStatusIntoSp(boolean status) {
        JobModel.getInstance().setNotifyEnable(status);
    }

    /**
     * 此方法获取当前是否开启push，没有处理是否允许设置界面打开push开关的参数满足，所以使用起来要注意
     */
    public static boolean getNotifyStatusFromSp() {
        return JobModel.getInstance().isNotifyEnabled();
    }

    public static boolean getNotifyEnableVarValue() {
        return sNotifyEnabled;
    }

    public static void setNotifyEnableVarValue(boolean notifyEnable) {
        sNotifyEnabled = notifyEnable;
    }

    /***
     * 是否可以通过设置开启
     */
    public static boolean getAllowSettingsNotifyEnable(Context context) {
        try {
            // -1 marks the flag as not yet resolved. It is resolved once and cached in CoreState.
            // Before the init config is loaded it comes from the "app_setting" prefs, which
            // default to 1 (allowed).
            if (CoreState.allowSettingsNotifyEnable == -1) {
                if (!AppInitConfig.getInstance().isConfigLoaded()) {
                    SharedPreferences sp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    CoreState.allowSettingsNotifyEnable = sp.getInt("allow_settings_notify_enable", 1);
                } else
                    CoreState.allowSettingsNotifyEnable = AppInitConfig.getInstance().allowSettingsNotifyEnable;

            }
            // Only strictly positive values allow it: 1 gives true and 0 gives false. A resolved
            // value of -1 also gives false, and because -1 is the unresolved marker it is looked
            // up again on the next call.
            return !(CoreState.allowSettingsNotifyEnable <= 0);
        } catch (Exception e) {
            // Any failure, such as a null context throwing on getSharedPreferences, allows the
            // setting and leaves the cache unresolved.
            return true;
        }
    }

    public static boolean getDefaultPushStatus() {
        return DEFAULT_COLD_BOOT_PUSH_STATUS;
    }

    /**
     * 保存数据到sp
     */
    public static void handleSaveData(Context context) {
        // The context is not used; only the in-memory flag is copied into JobModel.
        saveNotifyStatusIntoSp(sNotifyEnabled);
    }

    /**
     * 从SP加载数据
     */
    public static void loadLocalData(SharedPreferences prefs) {
        if (prefs == null)
            return;
        // A missing key yields DEFAULT_COLD_BOOT_PUSH_STATUS, which is true; with null prefs the
        // in-memory flag is left unchanged.
        sNotifyEnabled = prefs.getBoolean("notify_enabled", getDefaultPushStatus());
    }

    public static void saveDataIntoLocal(SharedPreferences.Editor editor) {
        if (editor == null)
            return;
        // Only stages the value; committing or applying the editor is up to the caller.
        editor.putBoolean("notify_enabled", sNotifyEnabled);
    }


    public static void notifyPushStatusChanged(Boolean newStatus) {
        // Runs on every call, even when the status is unchanged.
        AppData.getInstance().onApnNotifyChanged(newStatus);

        // Only a real change fans out, so repeating the same status neither rewrites the stores
        // nor calls the push client again.
        if (PushNotifyStatusController.sNotifyEnabled != newStatus) {
            PushNotifyStatusController.sNotifyEnabled = newStatus;
            //同步到AppInitConfig
            AppInitConfig.getInstance().setNotifyEnabled(PushNotifyStatusController.sNotifyEnabled);
            AppSettings.getInstance().setNotifyEnabled(newStatus);
            saveNotifyStatusIntoSp(newStatus);
            PushClientManager.getInstance().setPushEnabled(BaseApplication.getInstance(), newStatus);
        }
    }

    public static void checkNotifyStatusState(Context context) {
        try {
            // Compares the gated, persisted app switch with the push client's own state and writes
            // only on a mismatch; any exception is logged and swallowed.
            if (isAppPushEnable() != PushClientManager.getInstance().isPushEnabled(context)) {
                PushClientManager.getInstance().setPushEnabled(BaseApplication.getInstance(), isAppPushEnable());
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

    }

}

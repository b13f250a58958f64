/*
 * Applies the stored push settings to the push client and re-runs push setup when AppLog's config
 * changes. configSetting copies PushSettingModel values into PushClientManager,
 * forceCloseSomeSetting turns three of them back off, and configChannels fixes which channels are
 * on. AppLog config callbacks and language changes each start a background thread that calls
 * tryConfigPush, which hands the AppLog ssid map to MessageAppManager. The instance is created
 * lazily and holds the application context.
 */
package com.jalnelin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.setting.PushSettingModel;
import com.jalnelin.token.SendGCMTokenThread;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.PushChannelManager;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.client.PushClientManager;

import java.util.HashMap;

/**
 * 此类用来和业务层对接，完成各种配置额消息推送的配置
 */
public class MessageConfig implements AppLog.ConfigUpdateListener {

    private static final String TAG = "MessageConfig";
    private static volatile MessageConfig sInstance;
    private SharedPreferences mAppSettingSp;
    private Context mContext;
    
    /**
     * Chooses which MessageAppManager.handleAppLogUpdate overload tryConfigPush uses; starts as
     * true.
     */
    private boolean isNotApplogRequestPushSender = true;

    private MessageConfig() {
        mContext = BaseApplication.getInstance();
    }

    public static MessageConfig getInst() {
        if (sInstance == null) {
            synchronized (MessageConfig.class) {
                if (sInstance == null) {
                    sInstance = new MessageConfig();
                }
            }
        }
        return sInstance;
    }

    public void configSetting() {
        PushSettingModel settingModel = PushSettingModel.getInstance();
        // Push config is switched on first, then each stored flag is copied across.
        PushClientManager.getInstance().setPushConfigEnabled(mContext, true);
        PushClientManager.getInstance().setShutPushOnStopService(mContext, settingModel.mShutPushOnStopService.get());
        PushClientManager.getInstance().setAllowPushJobService(mContext, settingModel.mAllowPushJobService.get());
        PushClientManager.getInstance().setAllowPushDaemonMonitor(mContext, settingModel.mAllowPushDaemonMonitor.get());
        PushClientManager.getInstance().setAllowOffAlive(mContext, settingModel.mAllowOffAlive.get());
        PushClientManager.getInstance().setAllowStartNotifyService(mContext, settingModel.mAllowStartNotifyService.get());
        PushClientManager.getInstance().setAllowInterceptWhenPushDisabled(settingModel.mAllowInterceptWhenPushDisabled.get().booleanValue());
        // An interval of zero or below is not sent, so the client keeps its own; the default of
        // 10800 passes.
        if (settingModel.mUpdateSenderIntervalTimeSecond.get().intValue() > 0) {
            PushClientManager.getInstance().setUpdateSenderInterval(BaseApplication.getInstance(), settingModel.mUpdateSenderIntervalTimeSecond.get().intValue());
        }
        if (settingModel.mUpdateTokenIntervalTimeSecond.get().intValue() > 0) {
            PushClientManager.getInstance().setUpdateTokenInterval(BaseApplication.getInstance(), settingModel.mUpdateTokenIntervalTimeSecond.get().intValue());
        }
        PushClientManager.getInstance().setUseNewMessageHandleMethod(settingModel.mEnableUseNewMessageHandleMethod.get().booleanValue());
    }

    /**
     * 立即关闭推送主动走起的一些功能
     */
    public void forceCloseSomeSetting() {
        // A later configSetting call copies the stored flags back and can turn these on again.
        PushClientManager.getInstance().setAllowPushDaemonMonitor(mContext, false);
        PushClientManager.getInstance().setAllowOffAlive(mContext, false);
        PushClientManager.getInstance().setAllowStartNotifyService(mContext, false);
    }

    public void configChannels() {
        PushChannelManager.getInstance().setDefaultChannelEnabled(true);
        PushChannelManager.getInstance().setBackupChannelEnabled(true);

        // Only the default and backup channels stay enabled.
        PushChannelManager.getInstance().setOptionalChannelEnabled(false);
    }

    public SharedPreferences getAppSettingSp() {
        // Opened on first use and kept; this is the same app_setting file
        // PushNotifyStatusController reads the notify gate from.
        if (mAppSettingSp == null) {
            mAppSettingSp = mContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        }
        return mAppSettingSp;
    }

    @Override
    public void onConfigUpdate() {
        Log.e(TAG, "onConfigUpdate: ");
        // The work moves off the calling thread, with force false.
        new com.bytedance.common.utility.thread.BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(false);
            }
        }.start();
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        // success is only logged; push config is rerun whether or not the remote update worked.
        Log.d(TAG, "onRemoteConfigUpdate() called with: success = [" + success + "]");
        new com.bytedance.common.utility.thread.BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(false);
            }
        }.start();
    }

    public void tryConfigPush(boolean force) {

        HashMap hashMap = new HashMap<>();
        // fillSsidMap fills the map, which is then logged and passed on.
        AppLog.fillSsidMap(hashMap);
        Logger.debug("MessageAppManager", "tryConfigPush getSSidMap == " + hashMap.toString());
        Logger.debug(TAG, "tryConfigPush:  AppLog.getAllowPushListJsonStr() = " + AppLog.getAllowPushListJsonStr());
        
        // When true, the force flag reaches MessageAppManager; otherwise the allow-push list JSON
        // is sent and force is not passed.
        if(isNotApplogRequestPushSender == true)
        {
            MessageAppManager.inst().handleAppLogUpdate(mContext, hashMap, force);
        } else{
            MessageAppManager.inst().handleAppLogUpdate(mContext, AppLog.getAllowPushListJsonStr(), hashMap);
        }
    }

    /**
     * 在此处处理触发从别的地方触发的tryConfigPush
     */
    public void handleAppLanguageChanged() {
        // The token send time is reset before the forced run, which goes to a background thread
        // like the AppLog callbacks.
        SendGCMTokenThread.resetTokenSendTime();
        new com.bytedance.common.utility.thread.BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(true);
            }
        }.start();
    }

    public boolean isNotApplogRequestPushSender() {
        return isNotApplogRequestPushSender;
    }
}

/*
 * Silences a push that arrives within the configured interval after the last shown push, when that
 * filter is switched on in push settings. It only changes the message's alerts and never stops the
 * chain. Delayed shows are left alone, and so is every message in the GP flavor when multi-push
 * filtering is disabled in debug settings.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.jalnelin.sdk.setting.PushSettingModel;
import com.ss.android.application.app.debug.DebugSettings;
import com.ss.android.application.app.notify.alert.NotifyAlertHelper;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.framework.statistic.StatisticFlags;

import java.util.concurrent.TimeUnit;

public class MutiPushFilterHandler implements NotifyHandler {
    private final static String TAG = "g";

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        //短时间内多个推送到达需要关闭声音和震动
        if (PushSettingModel.getInstance().mEnableFilterMutiPushReach.getValue()) {
            if (StatisticFlags.isGpFlavor() && DebugSettings.isMultiPushFilterDisabled()) {
                //ignore
            } else {
                //延时通知不需要过滤
                if (pushMessage == null || !pushMessage.isFromDelayShow()) {
                    long now = System.currentTimeMillis();

                    PushModelPrefs prefs = PushModelPrefs.getInstance();
                    long lastPushShowTime = prefs.lastPushShowTime.getValue();
                    long mutPushReachInterval = PushSettingModel.getInstance().mMutiPushReachFilterInterval.getValue();
                    // The interval setting is in seconds. With a setting of 5, pushes 4,000 ms and
                    // exactly 5,000 ms after the last show are muted, while one at 6,000 ms is
                    // not.
                    if (now - lastPushShowTime <= TimeUnit.SECONDS.toMillis(mutPushReachInterval)) {
                        NotifyAlertHelper.muteAlerts(pushMessage);
                    }
                }
            }
        }
        return false;
    }

}

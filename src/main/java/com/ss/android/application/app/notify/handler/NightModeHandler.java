/*
 * During the quiet hours set in push settings, resets the message's alerts through
 * NotifyAlertHelper. It never stops the chain. The hour comes from ClientTimeFix's time rather
 * than the raw clock and is read by Calendar in the device's default time zone. Any error is sent
 * to the crash reporter and the message goes on.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.jalnelin.sdk.setting.PushSettingModel;
import com.ss.android.application.app.notify.alert.NotifyAlertHelper;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.util.ClientTimeFix;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.Calendar;

public class NightModeHandler implements NotifyHandler {
    private final static String TAG = "f";

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        if (PushSettingModel.getInstance().mEnableNotDisturbUserAtNight.getValue()) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(ClientTimeFix.currentTime());
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                int minNotDisturbHour = PushSettingModel.getInstance().mNotDisturbMinNightHourTime.getValue();  // 24 hours, start time of not disturb
                int maxNotDisturbHour = PushSettingModel.getInstance().mNotDisturbMaxMorningHourTime.getValue();  // 24 hours, end time of not disturb

                // Both bounds are inclusive. With start 8 and end 20, the window is hours 8
                // through 20. When start is greater than end, the window wraps past midnight:
                // start 22 and end 7 covers hours 22, 23 and 0 through 7, and leaves hour 21
                // outside.
                boolean isDisturbTime = minNotDisturbHour <= maxNotDisturbHour ?
                        (currentHour >= minNotDisturbHour && currentHour <= maxNotDisturbHour)
                        : (currentHour >= minNotDisturbHour || currentHour <= maxNotDisturbHour);
                if (isDisturbTime) {
                    NotifyAlertHelper.resetAlerts(pushMessage);
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
        return false;
    }

}

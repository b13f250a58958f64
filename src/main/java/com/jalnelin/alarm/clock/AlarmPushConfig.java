/*
 * Reads the next system alarm clock and reports it as a user-alarm statistics event when something
 * has changed. The last reported alarm time, log time, time-zone name and offset are kept in
 * AlarmPushModel. A call reports when nothing has been saved yet, when the saved log time falls on
 * a different calendar day, or when the alarm, zone name or offset differ, and then overwrites all
 * four values. Errors go to the crash reporter.
 */
package com.jalnelin.alarm.clock;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.notify.stats.NotifyStatEvents;
import com.ss.android.application.app.notify.util.ClientTimeFix;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmPushConfig {
    private static final String TAG = "AlarmPushConfig";
    public static final String KEY_ALARM_TIME = "alarm_time";
    public static final String KEY_LOG_TIME = "log_time";
    public static final String KEY_TZ_OFFSET = "tz_offset";
    public static final String KEY_TZ_NAME = "tz_name";

    private static volatile AlarmPushConfig sInstance;

    /**
     * Lazily created process-wide instance; double-checked locking on the volatile field keeps it
     * single.
     */
    public static AlarmPushConfig getInstance() {
        if (sInstance == null) {
            synchronized (AlarmPushConfig.class) {
                if (sInstance == null) {
                    sInstance = new AlarmPushConfig();
                }
            }
        }
        return sInstance;
    }

    public void uploadAlarmTriggerTime(Context context) {
        if (context == null) {
            return;
        }
        try {
            AlarmPushModel alarmPushModel = AlarmPushModel.getInstance();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // getNextAlarmClock exists only from API 21, so nothing is reported on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo clockInfo = alarmManager.getNextAlarmClock();
                if (clockInfo != null) {
                    long alarmTime = clockInfo.getTriggerTime();
                    long currentTime = System.currentTimeMillis();
                    String tzName = "";
                    // If no zone is found, tzOffset stays -1 and tzName stays empty, and the empty
                    // name then always counts as a change.
                    int tzOffset = -1;
                    boolean hasChange = false;
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    if (timeZone != null) {
                        tzName = timeZone.getID();
                        // The offset is in seconds and includes daylight saving at this moment,
                        // e.g. UTC+8 gives 28800000 ms / 1000 = 28800.
                        tzOffset = timeZone.getOffset(System.currentTimeMillis()) / 1000;
                    }

                    //与上次不同,则重新计算
                    long oldAlarmTime = alarmPushModel.mAlarmTime.get();
                    // -1 is the model's default, so the first call that finds an alarm set always
                    // reports.
                    if (-1 == oldAlarmTime) {
                        hasChange = true;
                    } else {
                        long oldLogTime = alarmPushModel.mLogTime.get();
                        // Both dates are formatted in the default zone, so a different local day
                        // triggers a report even when the alarm itself is unchanged.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDateStr = dateFormat.format(new Date());
                        String oldDateStr = dateFormat.format(new Date(oldLogTime));

                        if (!oldDateStr.equals(nowDateStr)) {
                            hasChange = true;
                        } else if (oldAlarmTime != alarmTime) {
                            hasChange = true;
                        } else if (TextUtils.isEmpty(tzName) || !tzName.equals(alarmPushModel.mTzName.get())) {
                            hasChange = true;
                        } else if (tzOffset != alarmPushModel.mTzOffset.get()) {
                            hasChange = true;
                        }
                    }

                    if (hasChange) {
                        NotifyStatEvents.UserAlarmEvent userAlarmEvent = new NotifyStatEvents.UserAlarmEvent();
                        // Both times are sent in seconds; the alarm time is passed through
                        // ClientTimeFix.adjustTime first, the log time is not.
                        userAlarmEvent.mAlarmTime = TimeUnit.MILLISECONDS.toSeconds(ClientTimeFix.adjustTime(alarmTime));
                        userAlarmEvent.mLogTime = TimeUnit.MILLISECONDS.toSeconds(currentTime);
                        // The zone fields stay unset on the event when no time zone was found.
                        if (timeZone != null) {
                            userAlarmEvent.mTzName = tzName;
                            userAlarmEvent.mTzOffset = tzOffset;
                        }
                        EventReporter.reportEvent(userAlarmEvent);

                        // The raw trigger time in milliseconds is saved, so the next comparison
                        // with getTriggerTime uses the same units.
                        alarmPushModel.mAlarmTime.set(alarmTime);
                        alarmPushModel.mLogTime.set(currentTime);
                        alarmPushModel.mTzName.set(tzName);
                        alarmPushModel.mTzOffset.set(tzOffset);
                    }
                }
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Logs the alarm time as a full date and as HH:mm in the default zone.
     */
    private void testLogTime(long alarmTime) {
        Date alarmDate = new Date(alarmTime);
        SimpleDateFormat alarmTimeFormat = new SimpleDateFormat("HH:mm");
        String alarmTimeStr = alarmTimeFormat.format(alarmDate);
        Logger.debug(TAG, "uploadAlarmTriggerTime: info getTriggerTime date = " + alarmDate);
        Logger.debug(TAG, "uploadAlarmTriggerTime: alarmTimeStr = " + alarmTimeStr);
    }
}

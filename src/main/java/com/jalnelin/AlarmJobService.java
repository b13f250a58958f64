/*
 * Counts wake-ups delivered to this service and reports the tally once per interval as analytics
 * events. Each start command reads the counters from the JobModel singleton and increments them.
 * If more than getInterval() has passed since the first recorded wake-up, it sends an
 * AlarmWakeUpEvent and its V3 form, then restarts the window at the current time. The counters are
 * saved back and an app-active event is sent on every start, whether or not a window closed.
 */
package com.jalnelin;

import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.JobModel;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AbsService;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.concurrent.TimeUnit;

public class AlarmJobService extends AbsService {

    private static final String TEST_TAG = "MY_TEST";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TEST_TAG, "AlarmJobService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        JobModel model = JobModel.getInstance();
        // This total is never reset here, so it counts every start of the service and is passed to
        // the app-active event.
        int alarmEventWakeTimes = model.mAlarmEventWakeTimes.get() + 1;
        int wakeTimes = model.mAlarmWakeTimes.get();
        long firstWakeTime = model.mAlarmFirstWakeTime.get();
        // The count is incremented before the interval check, so the start that closes a window is
        // included in the report. For example, a stored 9 is reported as 10, and the new window
        // then begins at 0.
        wakeTimes += 1;
        long now = System.currentTimeMillis();

        // Once the interval since the first wake-up has passed, report the count and start over
        if (firstWakeTime != 0) {
            long wakeDuration = now - firstWakeTime;
            if (wakeDuration > getInterval()) {
                try {
                    // Logging is initialised before reporting. Any exception in setup or reporting
                    // is caught, and the counters below are still reset and saved.
                    AppLog.init(this);
                    AppLogManager.init(this);
                    ForegroundTracker.init(this);
                    AlarmWakeUpEvent event = new AlarmWakeUpEvent();
                    event.mWakeDuration = wakeDuration;
                    event.mWakeTimes = wakeTimes;
                    EventReporter.reportEvent(event);
                    // The same counts are sent twice: once in the legacy format, and once
                    // converted by toV3 into a wake_up event tagged Alarm.
                    EventReporter.reportEvent(event.toV3(new EventParams(AlarmJobService.class)));
                    Logger.debug(TEST_TAG, "send event success");
                } catch (Throwable t) {
                }
                Logger.debug(TEST_TAG, "first wake time-->" + firstWakeTime + ", wakeTimes-->" + wakeTimes);
                // The new window starts now with zero wake-ups. With a 4-minute interval, a start
                // at minute 5 reports, and the next report needs a further 4 minutes.
                firstWakeTime = now;
                wakeTimes = 0;
            }
        } else {
            // A zero stored time means no window is open, so this start opens one and keeps its
            // incremented count.
            firstWakeTime = now;
        }

        // The counters are saved on every start so they persist between separate service starts.
        model.saveAlarmWakeUpParams(firstWakeTime, wakeTimes, alarmEventWakeTimes);
        AppActiveEventSender.sendAppActiveEvent(this, "From AlarmManager", alarmEventWakeTimes);
        Logger.info(TEST_TAG, "AlarmJobService refreshCategories alarmEventWakeTimes == " + alarmEventWakeTimes);

        // START_NOT_STICKY means the system does not restart the service on its own if it is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * The window is 4 minutes only on the GP flavor with the test-active setting turned on.
     * Otherwise DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL is read as seconds.
     */
    private long getInterval() {
        if (StatisticFlags.isGpFlavor() && SettingsManager.getInstance().getTestAppActiveEvent()) {
            return TimeUnit.MINUTES.toMillis(4);
        } else {
            return TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    /**
     * This is the legacy-format event, and the SerializedName strings become its payload keys when
     * Gson serializes it.
     */
    static class AlarmWakeUpEvent extends AbstractEvent {

        @SerializedName("Wake Times")
        public int mWakeTimes;

        @SerializedName("Wake Duration")
        public long mWakeDuration;


        @Override
        public String getTagName() {
            return "Alarm Wake Up";
        }

        @Override
        public BaseV3Event toV3(EventParams commonParams) {
            WakeUpEventV3 e = new WakeUpEventV3();
            e.mWakeTimes = mWakeTimes;
            e.mWakeDuration = mWakeDuration;
            e.mWakeTypes = WakeUpEventV3.WAKE_TYPE_ALARM;
            e.mOriginEvent = this;
            return e;
        }

    }

    /**
     * This is the shared V3 wake-up event, and wake_types tells the Alarm, Gcm and Sync sources
     * apart. The GCM job in JobSchedulerService reuses it.
     */
    public static class WakeUpEventV3 extends BaseV3Event {

        public static final String WAKE_TYPE_ALARM = "Alarm";
        public static final String WAKE_TYPE_GCM = "Gcm";
        public static final String WAKE_TYPE_SYNC = "Sync";

        @SerializedName("wake_times")
        public int mWakeTimes;

        @SerializedName("wake_duration")
        public long mWakeDuration;

        @SerializedName("wake_types")
        public String mWakeTypes;


        @Override
        public String getTagName() {
            return "wake_up";
        }
    }
}

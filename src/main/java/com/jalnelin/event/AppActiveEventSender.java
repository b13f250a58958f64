/*
 * Reports an app-active statistic at most once per interval, using wake-up counters and timestamps
 * kept in the JobModel singleton. sendAppActiveEvent checks the source, the clock and the time of
 * the last send. It then fills an AppCurrActiveEvent and reports it twice, first as itself and
 * then as the V3 form that toV3 builds. Next it triggers the screen-light report and finally
 * passes the current time to JobModel.clearActiveEventParams. markAppLaunchTime stores the
 * starting point from which the active duration is measured. The V3 class turns the display-style
 * source strings into snake_case values and adds notification and network details at conversion
 * time.
 */
package com.jalnelin.event;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobModel;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class will send the app active event.
 */
public class AppActiveEventSender {

    private static final String TAG = "AppActiveEventSender";

    private static final String TEST_TAG = "MY_TEST";

    public static final String SOURCE_FROM_GCM_WAKEUP = "From GCM";

    public static final String SOURCE_FROM_ALARM_WAKEUP = "From AlarmManager";

    public static final String SOURCE_FROM_SYNC_WAKEUP = "From Sync Adapter";

    public static final String SOURCE_FROM_APP_LAUNCH = "From App Launch";

    public static final String SOURCE_FROM_OTHERS = "From Others";

    public static final String KEY_PARAM_APP_NOTIFY_STATUS = "app_notify_status";

    public static final String KEY_PARAM_SYS_NOTIFY_STATUS = "sys_notify_status";

    public static final String KEY_PARAM_NET_SDK_TYPE = "net_sdk_type";


    /**
     * Send activeEvent.
     */
    public static void sendAppActiveEvent(Context context, String sourceFrom) {
        // Uses -1 for data. The data value is only read when sourceFrom equals one of the three
        // wake-up source constants, and then it replaces that source's stored count.
        sendAppActiveEvent(context, sourceFrom, -1);
    }

    /**
     * Send activeEvent.
     */
    public static void sendAppActiveEvent(Context context, String sourceFrom, int data) {

        // A null or empty source returns before anything else runs, so nothing is reported and
        // clearActiveEventParams is not called.
        if (TextUtils.isEmpty(sourceFrom)) {
            return;
        }
        // Every counter and timestamp in the event comes from this one JobModel instance, and the
        // same instance is updated at the end.
        JobModel m = JobModel.getInstance();
        long now = System.currentTimeMillis();
        // we must sure now > 0, or else Duration calculated will be < 0.
        if (context == null || now <= 0) {
            return;
        }
        // check whether we have reached delivery time.
        if (!isReadyToSend(now, m.mLastActiveEventSendTime.get())) {
            // When the interval has not passed, neither event is reported and
            // clearActiveEventParams is skipped, so the stored counters keep their values until a
            // later call gets through.
            return;
        }
        try {
            // These init calls come before the event is built. If any of them throws, the catch
            // below logs it, and execution still reaches clearActiveEventParams.
            AppLog.init(context);
            AppLogManager.init(context);
            ForegroundTracker.init(context);

            AppCurrActiveEvent event = new AppCurrActiveEvent();

            event.mSource = sourceFrom;
            // Gcm wake up times is from JobModel.
            event.mGcmWakeTimes = m.mGcmEventWakeTimes.get();
            // Alarm wake up times is from JobModel.
            event.mAlarmWakeTimes = m.mAlarmEventWakeTimes.get();
            // Sync wake up times is from JobModel.
            event.mSyncAdapterWakeTimes = m.mSyncEventWakeTimes.get();
            // Only the counter that matches the source is overridden. For example, source "From
            // GCM" with data 3 reports mGcmWakeTimes = 3, while the alarm and sync counts stay as
            // read from JobModel. The launch and others sources keep all three stored counts.
            if (SOURCE_FROM_GCM_WAKEUP.equals(sourceFrom)) {
                event.mGcmWakeTimes = data;
            } else if (SOURCE_FROM_ALARM_WAKEUP.equals(sourceFrom)) {
                event.mAlarmWakeTimes = data;
            } else if (SOURCE_FROM_SYNC_WAKEUP.equals(sourceFrom)) {
                event.mSyncAdapterWakeTimes = data;
            }
            // Duration we keep current app alive.
            event.mActiveDuration = now - m.mLastAppActiveTime.get();
            // mActiveDuration above is now minus the stored active time. For example, 61,000 −
            // 1,000 = 60,000 ms, and if the stored time is 0 the duration equals now itself.
            EventReporter.reportEvent(event);
            EventReporter.reportEvent(
                            event.toV3(new EventParams(AppActiveEventSender.class)));
            // The screen-light report shares this method's gates, so it runs only after the
            // interval check passes and both reports have returned without throwing.
            ScreenStateEventHelper.sendScreenLightEvent(context.getApplicationContext());
            Logger.debug(TEST_TAG, "sendAppActiveEvent success");
        } catch (Throwable e) {
            // Catching Throwable keeps any failure in init, reporting or conversion inside this
            // method. Execution then continues to the clear step.
            CrashReporter.logException(e);
        }
        // Runs whether or not the try block finished, as long as the earlier checks passed.
        m.clearActiveEventParams(now);
    }

    /**
     * Mark when our app was launched.
     */
    public static void markAppLaunchTime(long time) {
        // Zero or negative times are ignored, so the previously stored launch time stays.
        if (time > 0) {
            JobModel.getInstance().mLastAppActiveTime.set(time);
        }
    }

    /**
     * Check whether it is ready to send out this event from our app.
     */
    private static boolean isReadyToSend(long now, long lastSend) {
        // A lastSend of 0 or less sends at once. With the 4-minute interval of 240,000 ms and
        // lastSend 1,000,000, now 1,239,999 gives 239,999, which returns false, and now 1,240,000
        // returns true.
        return lastSend <= 0 || (now - lastSend >= getInterval());
    }

    /**
     * Return interval when this event should be send out.
     */
    private static long getInterval() {
        // With the debug switch enabled, we will send out this event every 4 minutes.
        if (StatisticFlags.isGpFlavor()
                && SettingsManager.getInstance().getTestAppActiveEvent()) {
            // The short interval applies only when both the GP flavor flag and the test setting
            // are on.
            return TimeUnit.MINUTES.toMillis(4);
        }
        // JobModel.DEFAULT_APP_ACTIVE_EVENT_INTERVAL is in seconds and is converted to
        // milliseconds here.
        return TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_APP_ACTIVE_EVENT_INTERVAL);
    }

    /**
     * V3 form of the event with snake_case field names. In this file it is built only by
     * AppCurrActiveEvent.toV3.
     */
    static class AppCurrActiveEventV3 extends BaseV3Event {
        /**
         * Static map shared by all instances, keyed by the exact SOURCE_ constant strings.
         */
        static Map<String, String> map = new HashMap<>();

        static {
            try {
                if (map == null) {
                    map = new HashMap<>();
                }
                // Only these five strings are keys, so any other source value maps to null.
                map.put(AppActiveEventSender.SOURCE_FROM_APP_LAUNCH, "from_app_launch");
                map.put(AppActiveEventSender.SOURCE_FROM_GCM_WAKEUP, "from_gcm");
                map.put(AppActiveEventSender.SOURCE_FROM_ALARM_WAKEUP, "from_alarm_manager");
                map.put(AppActiveEventSender.SOURCE_FROM_SYNC_WAKEUP, "from_sync_adapter");
                map.put(AppActiveEventSender.SOURCE_FROM_OTHERS, "from_others");
            } catch (Exception e) {
                // ignore any exception.
            }
        }

        @SerializedName("wake_up_source")
        public String mSource;

        @SerializedName("gcm_wake_times")
        public int mGcmWakeTimes;

        @SerializedName("alarm_wake_times")
        public int mAlarmWakeTimes;

        @SerializedName("sync_adapter_wake_times")
        public int mSyncAdapterWakeTimes;

        @SerializedName("active_duration")
        public long mActiveDuration;

        /**
         * These three fields have no counterpart on AppCurrActiveEvent and are filled only inside
         * toV3.
         */
        @SerializedName(AppActiveEventSender.KEY_PARAM_APP_NOTIFY_STATUS)
        public int mAppNotifyStatus;

        @SerializedName(AppActiveEventSender.KEY_PARAM_SYS_NOTIFY_STATUS)
        public int mSysNotifyStatus;

        @SerializedName(AppActiveEventSender.KEY_PARAM_NET_SDK_TYPE)
        public int mNetSdkType;

        @Override
        public String getTagName() {
            return "app_current_active";
        }

        /**
         * Returns null for a null or empty source, and also for any string that is not one of the
         * five keys.
         */
        public String mapSourceValue(String source) {
            if (map != null && !TextUtils.isEmpty(source)) {
                return map.get(source);
            }
            return null;
        }
    }

    /**
     * Event with display-style field names, filled by sendAppActiveEvent. The V3 event is derived
     * from it.
     */
    static class AppCurrActiveEvent extends AbstractEvent {

        @SerializedName("Wake Up Source")
        public String mSource;

        @SerializedName("Gcm Wake Times")
        public int mGcmWakeTimes;

        @SerializedName("Alarm Wake Times")
        public int mAlarmWakeTimes;

        @SerializedName("Sync Adapter Wake Times")
        public int mSyncAdapterWakeTimes;

        @SerializedName("Active Duration")
        public long mActiveDuration;

        @Override
        public String getTagName() {
            return "App Current Active";
        }

        @Override
        public BaseV3Event toV3(EventParams params) {
            AppCurrActiveEventV3 event = new AppCurrActiveEventV3();
            // If a step throws, the fields after it keep their defaults (0 or null), but the event
            // is still returned with mOriginEvent set.
            try {
                // Translates the source through the static map, for example "From Alarm Manager"
                // constant to "from_alarm_manager".
                event.mSource = event.mapSourceValue(mSource);

                event.mGcmWakeTimes = mGcmWakeTimes;
                event.mAlarmWakeTimes = mAlarmWakeTimes;
                event.mActiveDuration = mActiveDuration;
                event.mSyncAdapterWakeTimes = mSyncAdapterWakeTimes;

                // Notification statuses and the network SDK type are read at the moment of
                // conversion, not copied from the legacy event.
                event.mAppNotifyStatus = NotifyUtils.boolToInt(PushNotifyStatusController.isAppPushEnable());
                event.mSysNotifyStatus = NotifyUtils.boolToInt(PushNotifyStatusController.isSystemPushEnable(BaseApplication.getInstance()));
                event.mNetSdkType = NetModelPref.getNetSdkType();
            } catch (Exception e) {
                // ignore any exception.
            }
            // Links the V3 event back to the event it was built from.
            event.mOriginEvent = this;
            return event;
        }
    }

}

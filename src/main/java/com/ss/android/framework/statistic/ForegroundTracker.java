/*
 * Tracks when the app enters and leaves the foreground, reports stay and launch statistics, and
 * routes logged events to the reporting channels. onAppEnter and onLeavePage form a pair around
 * the shared static foregroundStartTime. Enter sets it from the elapsed-realtime clock only while
 * it is zero or less, and leave reports the stay and resets it to zero, so repeated calls on one
 * side are ignored. Wall-clock enter and leave times are written to the app_setting preferences so
 * the next enter can tell a real return from a brief pause. subscribeEvent feeds label observables
 * through dispatchEvent into onAppLogEvent, which picks channels by user setting and type.
 */
package com.ss.android.framework.statistic;

import com.ss.android.common.applog.AppLog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.CoreSettings;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import rx.Observer;

/**
 * 该类用于在向服务器上报事件前的预处理。
 */
public class ForegroundTracker {

    public static String prefsName = "app_setting";
    public static String keyActiveTime = "key_active_time";
    public static String keyEnterForegroundTime = "key_enter_foreground_time"; /*App进入前台的时间， 时间戳*/
    /**
     * Set by the first init and never cleared; init is synchronized, so concurrent first calls
     * still leave it set exactly once.
     */
    private static volatile boolean initialized = false;
    /**
     * Wall-clock time of the last onLeavePage in this process; it stays 0 until the first leave,
     * and reportEnterForeground treats 0 as a fresh start.
     */
    private static long lastLeaveTime;
    /**
     * Launch source attached to the next active event; onAppEnter restores this default after
     * reporting, so a value from setAppLaunchBy applies to at most one foreground entry.
     */
    private static String appLaunchBy = "Click App";
    public static long foregroundStartTime;

    /**
     * Tags that, for users where isRnUser is true, are forwarded but not counted through
     * onEventLogged.
     */
    private static final Set<String> impressionEvents = new HashSet<>();

    static {
        impressionEvents.add("group_impression");
        impressionEvents.add("event_impression");
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;
    }

    /**
     * 登出
     */
    public static void onLeavePage(Context context, final String leavePage) {
        // Acts only when a foreground start was recorded, so a second leave without an enter does
        // nothing.
        if (foregroundStartTime > 0) {
            lastLeaveTime = System.currentTimeMillis();
            try {
                // Measured on the elapsed-realtime clock so wall-clock changes during the session
                // do not skew it; a negative difference is clamped to zero.
                long stayTime = SystemClock.elapsedRealtime() - foregroundStartTime;
                if (stayTime < 0) {
                    stayTime = 0;
                }

                //上报用户停留时间
                final StatisticEvents.AppStayEvent event = new StatisticEvents.AppStayEvent();
                // Reported in seconds, so a stay of 12500 ms becomes 12.5.
                event.mStayTime = stayTime / 1000.0;
                event.mLeavePage = leavePage;
                EventReporter.reportEvent(event);

                AppLog.getInstance().setInBackground(true);
            } catch (Exception e) {
                //ignore it
            }

            // Reset outside the try, so a failing report still ends the session and lets the next
            // onAppEnter start a new one.
            foregroundStartTime = 0;

            //存储App进入后台时间
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            // The leave time is persisted so reportEnterForeground can compute time away even
            // after the process restarts.
            editor.putLong(keyActiveTime, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * 登入
     */
    public static void onAppEnter(Context context, String enterPage) {
        // Only the first enter after a leave or after startup starts a session; further calls
        // while in the foreground are ignored.
        if (foregroundStartTime <= 0) {
            //用户停留时间所需字段
            foregroundStartTime = SystemClock.elapsedRealtime();

            //从后台进入前台时，上报前后台切换事件
            reportEnterForeground(context, enterPage);

            // Restores the default launch source once it has been reported.
            appLaunchBy = "Click App";
            GuideScheduler.getInstance().clear();

            // Amplitude用户属性
            try {
                // A failure to save the enter time is only logged, so it never stops the
                // foreground switch.
                SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                editor.putLong(keyEnterForegroundTime, System.currentTimeMillis());
                editor.apply();
            } catch (Exception e) {
                Logger.debug("Amplitude", "Save enter_foreground_time Error " + e);
            }
        }
    }


    /**
     * App由后台转入前台时，需要上报统计事件
     */
    private static void reportEnterForeground(Context context, String enterPage) {
        // Persisted leave time from the last onLeavePage, or 0 if none was ever stored.
        long leaveTime = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(keyActiveTime, 0);
        // Counts as a real return when this process has not left yet, nothing was persisted, or
        // the gap since the last leave exceeds the configured pause delay; e.g. with a delay of
        // 30000, leaving and returning after 10000 ms reports nothing.
        long activeDelayTime = System.currentTimeMillis() - lastLeaveTime;
        /*当App被系统后台杀掉的情况下，lastLeaveTime为0*/
        boolean enterForeground = lastLeaveTime == 0
                || leaveTime == 0
                || activeDelayTime > PushModelPrefs.getInstance().getEnterLaunchPauseDelayTime();
        if (enterForeground) {
            long activeTime = 0;
            // Time away comes from the persisted leave time, so it stays 0 when nothing was
            // stored.
            if (leaveTime != 0) {
                activeTime = System.currentTimeMillis() - leaveTime;
            }

            final StatisticEvents.AppActiveEvent event = new StatisticEvents.AppActiveEvent();
            event.mElapsedTime = activeTime / 1000.0;
            event.mAppLaunchBy = appLaunchBy;
            event.mBadgeNumber = NotifyStatsReporter.lastBadgeCount;
            event.mEnterPage = enterPage;

            Logger.debug("PushDetail", "onAppEnterForeground: " + event.mAppLaunchBy);

            EventReporter.reportEvent(event);

            // One entry is reported three times: as the active event, as its v3 form, and as a
            // launch log that carries the v3 event's launch method.
            StatEventParams.EnterLaunchEvent appActiveEvent = event.buildV3Event(new EventParams(ForegroundTracker.class));

            EventReporter.reportEvent(appActiveEvent);

            StatEventParams.LaunchLogEvent launchLogEvent = new StatEventParams.LaunchLogEvent();
            launchLogEvent.setLaunchMethod(appActiveEvent.mLaunchMethod);

            EventReporter.reportEvent(launchLogEvent);
        }
    }

    /**
     * Subscribes to the event source for label and dispatches every emitted JSON object with the
     * captured arguments; errors and completion are ignored.
     */
    public static void subscribeEvent(final String category, final String label, final JSONObject extra, final long timestamp, final boolean isAutoEvent, final int type) {
        AppLog.getEventSource(label).getObservable().subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject params) {
                // label becomes the event name, extra becomes the params, and the emitted object
                // becomes the label parameters.
                dispatchEvent(category, label, extra, params, timestamp, isAutoEvent, type);
            }
        });
    }

    private static void dispatchEvent(String category, String eventName, JSONObject param, JSONObject labelParam, long createdAt, boolean isAutoWithUser, int sdkType) {
        // Only the AppLog category, or the all_category wildcard, reaches onAppLogEvent.
        if (matchesCategory("AppLog", category)) {
            onAppLogEvent(category, eventName, param, labelParam, isAutoWithUser, sdkType);
        }
    }

    private static boolean matchesCategory(String template, String category) {
        if ("all_category".equals(category)) {
            return true;
        } else {
            return template.equals(category);
        }
    }

    public static void onAppLogEvent(String category, String tag, JSONObject params, JSONObject ack_params, boolean isAutoWithUser, int type) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        Logger.debug("Amplitude", "onEvent2: onAppLogEvent " + tag);
        // When false, type 0 only counts an event and type 1 only forwards it. When true, only
        // type 1 is handled: every tag is forwarded, and known non-impression tags are also
        // counted, so group_impression is forwarded but not counted.
        boolean isRnUser = CoreSettings.Holder.getInstance().settings.isRnUser();
        if (!isRnUser) {
            if (type == 0) {
                AppLog.onEventLogged();
            }
            if (type == 1) {
                AppLogManager.onEvent(tag, params);
            }
        } else {
            if (type == 1) {
                if (EventReporter.KNOWN_EVENTS.contains(tag) && !impressionEvents.contains(tag)) {
                    AppLog.onEventLogged();
                }
                AppLogManager.onEvent(tag, params);
            }
        }
    }

    /**
     * The misc-v3 policy picks channels: 1 sends through AppLog only, 2 through AppLogManager
     * only, and 3 through both; any other value sends nothing.
     */
    public static void logEvent(Context context, String eventName, JSONObject params) {
        // 策略为3时两路同时上报
        final int miscV3Policy = com.ss.android.application.app.core.AppData.getInstance().getEnableMiscV3Policy();
        if (miscV3Policy == 3 || miscV3Policy == 1) {
            AppLog.onEvent(context, eventName, params);
        }

        if (miscV3Policy == 3 || miscV3Policy == 2) {
            AppLogManager.onEvent(eventName, params);
        }
    }

    public static void setAppLaunchBy(String launchWay) {
        appLaunchBy = launchWay;
    }

    /**
     * 获取用户上一次是从哪个地方(Push, icon...)进入到App的信息
     */
    public static String getAppLaunchBy() {
        return appLaunchBy;
    }

}

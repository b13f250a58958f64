/*
 * Turns activity lifecycle callbacks into app enter and exit events and per-page stay events. A
 * resume cancels any pending exit message and, when needEnterEvent is set, reports an enter event.
 * A pause posts an exit message that handleMessage acts on 800 ms later, but only if no resume
 * came in between, so moving from one activity to the next gives no exit and enter pair. Stay
 * times live in pageStartTimes per activity instance, written on resume and consumed on pause.
 * Popup activities are skipped in each callback, though started and stopped still count them.
 */
package com.ss.android.startup.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.ss.activityevents.ActivityEventCleaner;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.init.ActivityResumeTask;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.ActivityTracker;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;

/**
 * 页面生命周期回调
 */
public class ActivityLifecycleTracker
        implements Application.ActivityLifecycleCallbacks, MessageHandler2.MessageCallback {

    /**
     * Message code for the delayed exit report; handleMessage switches on it and onActivityResumed
     * removes pending messages with it.
     */
    private final int pauseMsgWhat = 100;
    /**
     * Grace period: a resume within 800 ms of a pause cancels the exit report.
     */
    private final long pauseDelayMs = 800;
    private Handler handler = new MessageHandler2(this);
    protected androidx.collection.ArrayMap<String, Long> pageStartTimes = new androidx.collection.ArrayMap<>();
    /**
     * True while the app counts as not entered. It starts true so the first resume reports an
     * enter event, and the exit report sets it again.
     */
    private boolean needEnterEvent = true;
    private boolean paused = true;
    /**
     * elapsedRealtime of the last enter event, the base of the exit event's stay time; reset to 0
     * once the exit is reported.
     */
    private long pageEnterTime = 0;

    public static long lastBackgroundTime;

    /**
     * Started minus stopped callbacks for every activity, popups included, since both update it
     * before the popup check.
     */
    private int startedActivities = 0;

    /**
     * ActivityCreated
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }

        new ActivityResumeTask(activity).schedule();

        AppLogManager.onResume(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }
    }

    /**
     * ActivityResumed
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }

        // Removing the pending exit message first means a page switch within 800 ms reports
        // neither exit nor enter.
        handler.removeMessages(pauseMsgWhat);
        paused = false;

        // Reading and then clearing the flag makes only the first resume after an exit report an
        // enter event.
        boolean result = needEnterEvent;
        needEnterEvent = false;
        if (result) {
            String topActivity = "";
            if (activity != null) {
                topActivity = activity.getClass().getSimpleName();
            }

            // 前台
            ForegroundMonitor.getInstance().setForeground(false, topActivity);

            pageEnterTime = SystemClock.elapsedRealtime();

            StatisticEvents.AppEnterEvent enterEvent = new StatisticEvents.AppEnterEvent();
            enterEvent.mEnterPage = topActivity;
            EventReporter.reportEvent(enterEvent);
        }

        try {
            if (activity != null) {
                // Keying by the identity hash keeps two instances of the same class apart;
                // onActivityPaused reads and removes this entry.
                String key = String.valueOf(activity.hashCode());
                pageStartTimes.put(key, SystemClock.elapsedRealtime());
            }
        } catch (Exception e) {
        }
        AppData.getInstance().onActivityResumed(activity);

        try {
            AppLogManager.onResume(activity);
        } catch (Exception e) {
        }
    }

    /**
     * ActivityPaused
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }
        AppData.getInstance().onActivityPaused(activity);
        paused = true;

        // The message carries the paused page's simple class name, or an empty string for a null
        // activity, and this becomes the exit page.
        Message message = handler.obtainMessage(pauseMsgWhat);
        message.obj = activity != null ? activity.getClass().getSimpleName() : "";
        handler.sendMessageDelayed(message, pauseDelayMs);

        try {
            if (activity != null) {
                String key = String.valueOf(activity.hashCode());
                Long startTime = pageStartTimes.get(key);
                // A missing start time is passed as 0, which reportPageStay ignores.
                reportPageStay(startTime != null ? startTime : 0, activity.getClass().getSimpleName());
                pageStartTimes.remove(key);
            }
        } catch (Exception e) {
        }

        try {
            AppLogManager.onPause(activity);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Only the stop that brings the count to zero records the background time.
        if (startedActivities == 0) {
            lastBackgroundTime = System.currentTimeMillis();
        }

        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
            return;
        }
        ActivityEventCleaner.unregisterActivityEvents(activity);

        ActivityTracker.getInstance().onActivityStopped(activity);

        GlideImageLoader2.getInstance().release(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case pauseMsgWhat:
                String exitPage = (String) msg.obj;
                reportPageExit(exitPage);
                break;
            default:
                break;
        }
    }

    private void reportPageExit(String exitPage) {
        // Both must hold: an enter was reported, and no resume arrived during the 800 ms delay.
        if (!needEnterEvent && paused) {
            needEnterEvent = true;
            // 后台
            ForegroundMonitor.getInstance().setForeground(true, exitPage);

            long enterTime = pageEnterTime;
            pageEnterTime = 0L;

            StatisticEvents.AppExitEvent exitEvent = new StatisticEvents.AppExitEvent();
            exitEvent.mExitPage = exitPage;
            exitEvent.mStayTime = (SystemClock.elapsedRealtime() - enterTime) / 1000.;
            EventReporter.reportEvent(exitEvent);
        }
    }

    private void reportPageStay(long startTime, String page) {
        if (startTime > 0) {
            StatisticEvents.PageStayEvent stayEvent = new StatisticEvents.PageStayEvent();
            stayEvent.mPage = page;
            stayEvent.mStayTime = (SystemClock.elapsedRealtime() - startTime) / 1000.;
            EventReporter.reportEvent(stayEvent);
        }
    }
}

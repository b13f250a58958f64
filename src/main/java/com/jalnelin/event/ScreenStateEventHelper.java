/*
 * Collects screen-on and screen-off timestamps in two string preferences holding JSON arrays, and
 * reports them in a single event. markScreenState appends the current epoch second to one of the
 * arrays on a pool thread. sendScreenLightEvent, which AppActiveEventSender calls, reads both
 * arrays on a pool thread, reports them with time-zone details, and clears them. sLock makes
 * appending and the read-report-clear sequence exclusive of each other within this process, so a
 * timestamp cannot be added between the read and the clear. Both entry points do nothing while
 * mEnableSendScreenStateEvent is off.
 */
package com.jalnelin.event;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.setting.PushSettingModel;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.notify.stats.NotifyStatEvents;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class ScreenStateEventHelper {

    private static final String TAG = "ScreenStateEventHelper";

    /**
     * Guards the two preferences against concurrent pool threads in this process only.
     */
    private static final Object sLock = new Object();

    public static void sendScreenLightEvent(final Context context) {
        try {
            if (!PushSettingModel.getInstance().mEnableSendScreenStateEvent.get()) return;
            // The read and report happen off the calling thread, which keeps the context reference
            // alive until the task runs.
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    doSendScreenLightEvent(context);
                }
            });
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    private static void doSendScreenLightEvent(Context context) {
        try {
            NotifyStatEvents.UserScreenLightEvent lightEvent = new NotifyStatEvents.UserScreenLightEvent();
            java.util.TimeZone tz = java.util.Calendar.getInstance().getTimeZone();
            if (tz != null) {
                lightEvent.mTzName = tz.getID();
                // The offset includes daylight saving at the current instant and is converted to
                // seconds. For example, UTC+5:30 gives 19,800,000 / 1000 = 19800.
                lightEvent.mTzOffset = tz.getOffset(System.currentTimeMillis()) / 1000;
            }
            // Log time is stored in epoch seconds, the same unit used for the stored screen
            // timestamps.
            lightEvent.mLogTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            synchronized (sLock) {
                PushModelPrefs spm = PushModelPrefs.getInstance();
                lightEvent.mLightOffTime = spm.userLightOffTimes.get();
                lightEvent.mLightUpTime = spm.userLightUpTimes.get();
                EventReporter.reportEvent(lightEvent);
                // Clearing happens inside the lock right after reporting, so any timestamp
                // appended later goes into the next event.
                spm.clearLightTimes();
            }
            Logger.debug(TAG, "doSendScreenLightEvent == " + Thread.currentThread());
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    public static void markScreenState(final boolean screen) {
        try {
            if (!PushSettingModel.getInstance().mEnableSendScreenStateEvent.get()) return;
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    addScreenLightTime(screen);
                }
            });
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * A screen value of true appends to the light-up list, and false appends to the light-off
     * list.
     */
    private static void addScreenLightTime(boolean screen) {
        PushModelPrefs spm = PushModelPrefs.getInstance();
        long lightTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        MultiProcessSharedPrefModel.StringPreference scrPref = screen ? spm.userLightUpTimes : spm.userLightOffTimes;
        try {
            synchronized (sLock) {
                String times = scrPref.get();
                // An empty preference starts a new array. Text that is not valid JSON throws, is
                // logged below, and this timestamp is dropped.
                JSONArray timesArray = TextUtils.isEmpty(times) ? new JSONArray() : new JSONArray(times);
                // For example, stored "[100]" with lightTime 160 becomes "[100,160]".
                timesArray.put(lightTime);
                scrPref.set(timesArray.toString());
                Logger.debug(TAG, "origin == " + times + "; screen == " + screen + "; lightTime == " + lightTime);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }
}

/*
 * Implements the job interface with AlarmManager, but only the heartbeat alarm has a body; every
 * other job method is empty. The singleton is created lazily from the application context.
 * scheduleGcmHeartBeatJob registers a repeating RTC alarm that starts AlarmJobService, and
 * JobModel.mAlarmRepeatedSeted stops it from registering again until cancelGcmJob resets that
 * flag. Both methods build the PendingIntent the same way (request code 0, same service intent),
 * so the cancel matches the alarm that was set.
 */
package com.jalnelin.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.jalnelin.AlarmJobService;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.StatisticFlags;

import java.util.concurrent.TimeUnit;

/**
 * AlarmManager wake up manager.
 */
public class AlarmJobManager implements IJobManager {

    private static final String TAG = "AlarmJobManager";

    private static final String TEST_TAG = "MY_TEST";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AlarmJobManager mInstance;

    private Context mContext;
    private AlarmManager mAlarmManager;

    private AlarmJobManager() {
        mContext = BaseApplication.getInstance().getApplicationContext();
        try {
            // If this throws, mAlarmManager stays null, and the later alarm calls throw inside
            // their own catch blocks.
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable t) {
            Logger.error(AlarmJobManager.TAG, "AlarmJobManager init", t);
        }

    }

    public static AlarmJobManager getInstance() {
        // Double-checked locking: the synchronized block is entered only while no instance exists
        // yet.
        if (mInstance == null) {
            synchronized (AlarmJobManager.class) {
                if (mInstance == null) {
                    mInstance = new AlarmJobManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Schedule jobs.
     */
    @Override
    public void scheduleJobs() {
        scheduleGcmHeartBeatJob();
    }

    @Override
    public void scheduleGcmHeartBeatJob() {
        try {
            // The flag lives in JobModel, so once it is set, further calls do nothing until
            // cancelGcmJob clears it.
            if (!JobModel.getInstance().mAlarmRepeatedSeted.get()) {
                PendingIntent alarmIntent = getAlarmWakeUpIntent();
                if (alarmIntent != null) {
                    long wakeUpInterval = getWakeUpInterval();
                    // The first trigger comes one interval from now and repeats every interval
                    // after that. In test mode this is now + 60,000 ms, then every 60,000 ms. RTC
                    // alarms do not wake a sleeping device.
                    mAlarmManager.setRepeating(AlarmManager.RTC,
                            System.currentTimeMillis() + wakeUpInterval, wakeUpInterval,
                            alarmIntent);
                    Logger.debug(TEST_TAG, "AlarmJobManager scheduleAlarmHeartBeatJob");
                }
                // The flag is set even when alarmIntent is null, which blocks later attempts until
                // it is cancelled.
                JobModel.getInstance().mAlarmRepeatedSeted.set(true);
            }
        } catch (Throwable e) {
            Logger.error(AlarmJobManager.TAG, "scheduleGcmHeartBeatJob", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Wake up interval.
     */
    private long getWakeUpInterval() {
        // With the debug switch enabled, we will adjust interval of this alarm.
        if (StatisticFlags.isGpFlavor()
                && SettingsManager.getInstance().getTestAppActiveEvent()) {
            // The one-minute interval applies only when both the GP flavor flag and the test
            // setting are on.
            return TimeUnit.MINUTES.toMillis(1);
        }
        // JobModel.DEFAULT_ALARM_WAKE_UP_INTERVAL is in seconds and is converted to milliseconds.
        return TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_ALARM_WAKE_UP_INTERVAL);
    }

    /**
     * Get AlarmWakeUp Intent.
     */
    private PendingIntent getAlarmWakeUpIntent() {
        Intent intent = new Intent(mContext, AlarmJobService.class);
        // The same context, request code and intent give an equal PendingIntent on each call, and
        // FLAG_UPDATE_CURRENT reuses any existing one while updating its extras.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancelGcmJob() {
        try {
            // Cancel this alarm manager wake up job.
            PendingIntent intent = getAlarmWakeUpIntent();
            if (intent != null) {
                mAlarmManager.cancel(intent);
                // Clearing the flag lets the next scheduleGcmHeartBeatJob register the alarm
                // again.
                JobModel.getInstance().mAlarmRepeatedSeted.set(false);
                Logger.debug(TEST_TAG, "AlarmJobManager cancelGcmJob");
            }
        } catch (Throwable e) {
            Logger.error(AlarmJobManager.TAG, "cancelGcmJob", e);
            Crashlytics.logException(e);
        }

    }

    /**
     * The clean-cache, refresh-token, delayed-show and local-pull methods below are all no-ops in
     * this implementation.
     */
    @Override
    public void scheduleCleanCacheJob() {
        //do nothing
    }

    @Override
    public void cancelCleanCacheJob() {
        //do nothing
    }

    @Override
    public void markCleanCacheJobFinished() {
        //do nothing
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        //do nothing
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        //do nothing
    }

    @Override
    public void markIdleCleanCacheFinished() {
        // do nothing
    }

    @Override
    public void scheduleRefreshTokenJob() {
        //do nothing
    }

    @Override
    public void cancelRefreshTokenJob() {
        //do nothing
    }

    @Override
    public void scheduleNotifyDelayShowJob(long notifyId) {

    }

    @Override
    public void cancelNotifyDelayShowJob() {

    }

    @Override
    public void scheduleLocalPullTask() {
    }

    @Override
    public void scheduleLocalPullTask(long delayMills) {
    }

    @Override
    public void cancelLocalPullTask() {
    }


}

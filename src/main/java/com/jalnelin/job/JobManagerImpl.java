/*
 * Schedules and cancels background jobs through FirebaseJobDispatcher, routing each job to
 * JobDispatchService and keying it by the string tags "4" to "7". The cache-clean and idle
 * cache-clean jobs are each guarded by an in-memory flag. Scheduling is skipped while the flag is
 * set, cancelling is skipped while it is clear, and the mark...Finished methods clear it after a
 * run so the next schedule can go through. The heartbeat and refresh-token methods only log. The
 * local pull and delayed-notification jobs cancel any pending job with the same tag before
 * scheduling a new one, and every dispatcher call sits inside a catch of Throwable.
 */
package com.jalnelin.job;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.jalnelin.JobDispatchService;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.concurrent.TimeUnit;

class JobManagerImpl implements IJobManager {
    
    private static final String TAG = "JobManagerImpl";

    private static final String TEST_TAG = "MY_TEST";
    /**
     * Null when building the driver or dispatcher threw; methods that check it then return without
     * doing anything.
     */
    private FirebaseJobDispatcher mDispatcher;
    /**
     * True from a successful schedule of tag "4" until a successful cancel or
     * markCleanCacheJobFinished; it is held only in this instance, so it starts false in each new
     * process.
     */
    private boolean mCacheCleanScheduled;
    /**
     * Same rule as mCacheCleanScheduled, but for the idle job with tag "5".
     */
    private boolean mIdleCacheCleanScheduled;

    /**
     * Construction never throws; a failure is only logged and leaves mDispatcher null.
     */
    public JobManagerImpl(Context context) {
        try {
            mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        } catch (Throwable e) {
            Logger.e(TEST_TAG, "JobManagerImpl mDispatcher Create Error " + e.getMessage());
        }

    }
    
    
    /**
     * On this path scheduleJobs sets up only the local pull task; heartbeat and token jobs are
     * never scheduled here.
     */
    @Override
    public void scheduleJobs() {
        Logger.debug(TEST_TAG, "scheduleJobs, do nothing");
        scheduleLocalPullTask();
    }

    /**
     * Heartbeat and refresh-token jobs have no dispatcher counterpart, so these four methods only
     * log.
     */
    @Override
    public void scheduleGcmHeartBeatJob() {
        Logger.debug(TAG, "scheduleGcmHeartBeatJob, do nothing");
    }

    @Override
    public void cancelGcmJob() {
        Logger.debug(TAG, "cancelGcmJob, do nothing");
    }

    @Override
    public void scheduleRefreshTokenJob() {
        Logger.debug(TAG, "scheduleRefreshTokenJob, do nothing");
    }

    @Override
    public void cancelRefreshTokenJob() {
        Logger.debug(TAG, "cancelRefreshTokenJob, do nothing");
    }

    @Override
    public void scheduleCleanCacheJob() {
        if (mDispatcher == null || mCacheCleanScheduled) {
            return;
        }
        // The job runs once, within the window between the JobModel min and max auto-clean delays
        // in seconds; with min 3600 and max 7200, it runs between one and two hours after
        // scheduling.
        try {
            Job job = mDispatcher.newJobBuilder().setLifetime(2).setService(JobDispatchService.class)
                    .setTag(String.valueOf(4)).setRecurring(false)
                    .setTrigger(Trigger.executionWindow(JobModel.getInstance().getMinAutoCleanDelaySeconds(), JobModel.getInstance().getMaxAutoCleanDelaySeconds())).build();
            // a result of 0 means the job was scheduled
            int result = mDispatcher.schedule(job);
            boolean success = result == 0;
            Logger.debug("cache_clean", "schedule cache clean: " + success);
            // A failed schedule leaves the flag false, so the next call retries.
            mCacheCleanScheduled = success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher", "Start Schedule", success));
        } catch (Throwable e) {
            // An exception thrown before the flag is set leaves it false, so a later call tries
            // again.
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher", "Start Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void cancelCleanCacheJob() {
        if (mDispatcher == null || !mCacheCleanScheduled) {
            return;
        }
        try {
            int result = mDispatcher.cancel(String.valueOf(4));
            boolean success = result == 0;
            Logger.debug("cache_clean", "cancel cache clean: " + success);
            // A failed cancel keeps the flag set, so the guard above still lets a later cancel try
            // again.
            mCacheCleanScheduled = !success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher", "Cancel Schedule", success));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher", "Cancel Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void markCleanCacheJobFinished() {
        // The job is not recurring, so clearing the flag after it runs is what lets
        // scheduleCleanCacheJob queue the next run.
        mCacheCleanScheduled = false;
    }
    
    @Override
    public void scheduleIdleCleanCacheJob() {
        if (mDispatcher == null || mIdleCacheCleanScheduled) {
            return;
        }
        try {
            // No trigger is set, so the builder's default timing applies and only the two
            // constraints gate the run.
            Job idleJob = mDispatcher.newJobBuilder().setLifetime(2).setService(JobDispatchService.class)
                    .setTag(String.valueOf(5))
                    .addConstraint(4)
                    .addConstraint(2).build();
            int result = mDispatcher.schedule(idleJob);
            boolean success = result == 0;
            mIdleCacheCleanScheduled = success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher Idle", "Start Schedule", success));
            Logger.debug("cache_clean", "schedule cache clean idle: " + success);
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher Idle", "Start Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        if (mDispatcher == null || !mIdleCacheCleanScheduled) {
            return;
        }
        try {
            int result = mDispatcher.cancel(String.valueOf(5));
            boolean success = result == 0;
            Logger.debug("cache_clean", "cancel cache clean idle: " + success);
            mIdleCacheCleanScheduled = !success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher Idle", "Cancel Schedule", success));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Dispatcher Idle", "Cancel Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void markIdleCleanCacheFinished() {
        mIdleCacheCleanScheduled = false;
    }

    @Override
    public void scheduleLocalPullTask() {
        if (mDispatcher == null) {
            return;
        }
        try {
            // When local push is enabled, the interval from LocalPullTask is used; otherwise any
            // pending tag "6" job is removed. Errors are only logged.
            if (LocalPullTask.isEnableToLocalPush()) {
                long interval = LocalPullTask.getInterval();
                scheduleLocalPullTask(interval);
            } else {
                cancelLocalPullTask();
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "JobManagerImpl scheduleLocalPullTask Error " + e);
        }
    }

    @Override
    public void scheduleLocalPullTask(long interval) {
        try {
            // The check runs before the cancel, so an already active pull keeps its pending job
            // untouched.
            if (LocalPullTask.isAnotherIsRunning(interval)) {//当前的就不要发了
                return;
            }
            cancelLocalPullTask();
            // A negative interval pushes at once and leaves no job pending, because the old one
            // was just cancelled.
            if (interval < 0) {
                LocalPullTask.immediateLocalPush(BaseApplication.getInstance());
                return;
            }
            // The interval arrives in milliseconds; 1800000 ms becomes 1800 s, giving a window of
            // 1800 to 16200 s (1800 + 14400).
            long toSeconds = TimeUnit.MILLISECONDS.toSeconds(interval);
            // run within a window of up to four hours after the requested delay
            Job job = mDispatcher.newJobBuilder().setService(JobDispatchService.class)
                    .setTag(String.valueOf(6)).setRecurring(true)
                    .setLifetime(2).setTrigger(Trigger.executionWindow((int) toSeconds, (int) (toSeconds + (TimeUnit.HOURS.toSeconds(4))))).setReplaceCurrent(true)
                    .addConstraint(2).build();
            // The result is only logged, and a failed schedule is not retried here.
            int result = mDispatcher.schedule(job);
            Logger.debug(TEST_TAG, "JobManagerImpl scheduleLocalPullTask: " + (result == 0));
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }


    @Override
    public void cancelLocalPullTask() {
        if (mDispatcher == null) {
            return;
        }
        try {
            int result = mDispatcher.cancel(String.valueOf(6));
            Logger.debug(TEST_TAG, "JobManagerImpl cancelLocalPullTask: " + (result == 0));
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void scheduleNotifyDelayShowJob(long interval) {
        try {
            // Cancelling first ensures that at most the new tag "7" job remains pending.
            cancelNotifyDelayShowJob();
            // The interval is already in seconds, so the conversion leaves it as is; 600 gives a
            // window of 600 to 15000 seconds.
            long toSeconds = TimeUnit.SECONDS.toSeconds(interval);
            Job job = mDispatcher.newJobBuilder().setService(JobDispatchService.class)
                    .setTag(String.valueOf(7)).setRecurring(true)
                    .setLifetime(2).setTrigger(Trigger.executionWindow((int) toSeconds, (int) (toSeconds + (TimeUnit.HOURS.toSeconds(4))))).setReplaceCurrent(true).build();
            int result = mDispatcher.schedule(job);
            Logger.debug(TEST_TAG, "JobManagerImpl scheduleNotifyDelayShowJob: " + (result == 0));
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        if (mDispatcher == null) {
            return;
        }
        try {
            int result = mDispatcher.cancel(String.valueOf(7));
            Logger.debug(TEST_TAG, "JobManagerImpl cancelNotifyDelayShowJob: " + (result == 0));
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }
}

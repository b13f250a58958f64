/*
 * Schedules and cancels the same kinds of jobs through the platform JobScheduler. Every job runs
 * JobSchedulerService, and ids 4 to 7 reuse the dispatcher version's tags. Heartbeat (id 1) and
 * refresh-token (id 2) jobs are periodic; their intervals and "changed" flags come from JobModel,
 * and scheduleJobs starts both plus the local pull job. Cache-clean and idle jobs use in-memory
 * flags: scheduling is skipped while set, cancelling while clear, and mark...Finished clears them.
 * JobScheduler.schedule returns a positive value on success, so results above zero count as
 * success. JobScheduler.cancel returns nothing, so a cancel is treated as successful unless it
 * throws.
 */
package com.jalnelin.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.jalnelin.JobSchedulerService;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
class JobManagerImplv21 implements IJobManager {

    private final String TAG = "MY_TEST";
    /**
     * The application context is kept, so this long-lived manager holds no shorter-lived context.
     */
    private Context mContext;
    /**
     * Null if the service lookup threw; most methods return early in that case.
     */
    private JobScheduler mJobScheduler;
    private static final String TEST_TAG = "MY_TEST";
    private boolean mCacheCleanScheduled;
    private boolean mIdleCacheCleanScheduled;

    @TargetApi(21)
    public JobManagerImplv21(Context context) {
        mContext = context.getApplicationContext();
        try {
            mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @TargetApi(21)
    @Override
    public void scheduleJobs() {
        scheduleGcmHeartBeatJob();
        scheduleRefreshTokenJob();
        scheduleLocalPullTask();
    }

    @TargetApi(21)
    @Override
    public void scheduleGcmHeartBeatJob() {
        // When the model's changed flag is set, it is cleared and job 1 is cancelled, so the new
        // interval replaces the old schedule.
        if (mJobScheduler == null) {
            return;
        }
        try {
            JobModel model = JobModel.getInstance();
            int interval = model.mGcmWakeJobIntervalSeconds.get();
            Logger.debug(TEST_TAG, "scheduleGcmHeartBeatJob, interval-->" + interval);
            if (model.mGcmWakeJobIntervalChanged.get()) {
                model.mGcmWakeJobIntervalChanged.set(false);
                cancelGcmJob();
            }
            // A negative interval disables the job; the old job is cancelled only when the changed
            // flag was set.
            if (interval < 0) {
                return;
            }
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            int id = 1;
            // Seconds become milliseconds: 900 s gives a 900000 ms period. Scheduling with an
            // existing id replaces that job, and persisting keeps it across reboots.
            JobInfo.Builder builder = new JobInfo.Builder(id, component)
                    .setPeriodic(interval * 1000).setPersisted(true);
            int result = mJobScheduler.schedule(builder.build());
            // The result is only logged; nothing is retried or reported.
            if (result <= 0) {//失败
                Logger.debug(TEST_TAG, "start GcmHeartBeatJob failed");
            } else {
                Logger.debug(TEST_TAG, "start GcmHeartBeatJob success");
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @TargetApi(21)
    @Override
    public void cancelGcmJob() {
        if (mJobScheduler == null) {
            return;
        }
        try {
            mJobScheduler.cancel(1);
            Logger.debug(TEST_TAG, "cancel job, id-->1");
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @TargetApi(21)
    @Override
    public void scheduleRefreshTokenJob() {
        // Same flow as the heartbeat job, but with id 2, the refresh-token interval and flag, and
        // a network requirement.
        if (mJobScheduler == null) {
            return;
        }
        try {
            JobModel model = JobModel.getInstance();
            int interval = model.mRefreshTokenJobIntervalSeconds.get();
            Logger.debug(TEST_TAG, "scheduleRefreshTokenJob, interval-->" + interval);
            if (model.mRefreshTokenJobIntervalChanged.get()) {
                model.mRefreshTokenJobIntervalChanged.set(false);
                cancelRefreshTokenJob();
            }
            if (interval < 0) {
                return;
            }
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            int id = 2;
            JobInfo.Builder builder = new JobInfo.Builder(id, component)
                    .setPeriodic(interval * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);

            int result = mJobScheduler.schedule(builder.build());
            if (result <= 0) {//失败
                Logger.debug(TEST_TAG, "start RefreshTokenJob failed");
            } else {
                Logger.debug(TEST_TAG, "start RefreshTokenJob success");
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @TargetApi(21)
    @Override
    public void cancelRefreshTokenJob() {
        if (mJobScheduler == null) {
            return;
        }
        try {
            mJobScheduler.cancel(2);
            Logger.debug(TEST_TAG, "cancel job, id-->2");
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

    }

    @TargetApi(21)
    @Override
    public void scheduleCleanCacheJob() {
        // The flag check makes repeat calls no-ops until the job is cancelled or marked finished.
        if (mJobScheduler == null || mCacheCleanScheduled) {
            return;
        }
        try {
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            int id = 4;
            // Both JobModel delays are seconds turned into milliseconds; with min 600 and max
            // 1200, the job waits at least 600000 ms and is forced to run by 1200000 ms, even if
            // no network is available by then.
            JobInfo.Builder builder = new JobInfo.Builder(id, component)
                    .setMinimumLatency(JobModel.getInstance().getMinAutoCleanDelaySeconds() * 1000)
                    .setOverrideDeadline(JobModel.getInstance().getMaxAutoCleanDelaySeconds() * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);
            int result = mJobScheduler.schedule(builder.build());
            boolean success = result > 0;
            Logger.debug("cache_clean", "schedule cache clean: " + success);
            mCacheCleanScheduled = success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler", "Start Schedule", success));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler", "Start Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @TargetApi(21)
    @Override
    public void cancelCleanCacheJob() {
        if (mJobScheduler == null || !mCacheCleanScheduled) {
            return;
        }
        try {
            mJobScheduler.cancel(4);
            // The flag is cleared and success reported as soon as cancel returns, because the
            // platform call gives no result to check.
            mCacheCleanScheduled = false;
            Logger.debug("cache_clean", "cancel cache clean: true");
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler", "Cancel Schedule", true));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler", "Cancel Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void markCleanCacheJobFinished() {
        mCacheCleanScheduled = false;
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        // The idle flag guards this the same way; the job has no timing and waits only for device
        // idle and any network.
        if (mJobScheduler == null || mIdleCacheCleanScheduled) {
            return;
        }
        try {
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            int id = 5;
            JobInfo.Builder builder = new JobInfo.Builder(id, component)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setRequiresDeviceIdle(true).setPersisted(true);
            int result = mJobScheduler.schedule(builder.build());
            boolean success = result > 0;
            Logger.debug("cache_clean", "schedule cache clean idle: " + success);
            mIdleCacheCleanScheduled = success;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler Idle", "Start Schedule", success));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler Idle", "Start Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        if (mJobScheduler == null || !mIdleCacheCleanScheduled) {
            return;
        }
        try {
            // As with the cache-clean cancel, success is assumed once cancel returns without
            // throwing.
            mJobScheduler.cancel(5);
            Logger.debug("cache_clean", "cancel cache clean idle: true");
            mIdleCacheCleanScheduled = false;
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler Idle", "Cancel Schedule", true));
        } catch (Throwable e) {
            EventReporter.reportEvent(new AppEvents.CacheClean("Job Scheduler Idle", "Cancel Schedule", false));
            CrashReporter.logException(e);
        }
    }

    @Override
    public void markIdleCleanCacheFinished() {
        mIdleCacheCleanScheduled = false;
    }

    @TargetApi(21)
    @Override
    public void scheduleLocalPullTask() {
        // Enabled local push uses LocalPullTask's interval; disabled push cancels job 6. Errors
        // are only logged.
        try {
            if (LocalPullTask.isEnableToLocalPush()) {
                long interval = LocalPullTask.getInterval();
                scheduleLocalPullTask(interval);
            } else {
                cancelLocalPullTask();
            }
        } catch (Throwable e) {
            Logger.debug(TEST_TAG, "scheduleLocalPullTask Error " + e);
        }
    }

    @TargetApi(21)
    @Override
    public void scheduleLocalPullTask(long interval) {
        try {
            // An already running pull keeps its pending job untouched, because this check precedes
            // the cancel.
            if (LocalPullTask.isAnotherIsRunning(interval)) {//当前的就不要发了
                return;
            }
            cancelLocalPullTask();
            // Unlike the dispatcher version, zero also triggers an immediate push here.
            if (interval <= 0) {
                LocalPullTask.immediateLocalPush(BaseApplication.getInstance());
                return;
            }
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            // The interval is milliseconds and is used unchanged; the job is one-shot, so 3600000
            // runs once, at least an hour later, when any network is available.
            JobInfo.Builder builder = new JobInfo.Builder(6, component)
                    .setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(interval))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);
            int result = mJobScheduler.schedule(builder.build());
            if (result <= 0) {
                Logger.debug(TEST_TAG, "start Local Pull Task job failed");
            } else {
                Logger.debug(TEST_TAG, "start Local Pull Task job success");
            }
        } catch (Throwable e) {
            Logger.debug(TEST_TAG, "scheduleLocalPullTask Error " + e);
        }
    }

    /**
     * On API 24 and above, the platform lookup by id is used. Older versions scan all pending
     * jobs. A null list or an exception yields false.
     */
    private boolean isJobExit(int jopid) {
        if (mJobScheduler == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return mJobScheduler.getPendingJob(jopid) != null;
            } else {
                final List<JobInfo> allPendingJobs = mJobScheduler.getAllPendingJobs();
                if (allPendingJobs == null) {
                    return false;
                }
                for (JobInfo cjobInfo : allPendingJobs) {
                    if (cjobInfo != null && cjobInfo.getId() == jopid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TEST_TAG, "isJobExit Error " + e);
        }
        return false;
    }

    /**
     * Failures here are only logged, not sent to CrashReporter.
     */
    @TargetApi(21)
    @Override
    public void cancelLocalPullTask() {
        if (mJobScheduler == null) {
            return;
        }
        try {
            mJobScheduler.cancel(6);
            Logger.info(TEST_TAG, "Local Pull Task Canceled");
        } catch (Throwable e) {
            Logger.e(TEST_TAG, "Local Pull Task Cancel Failed : " + e);
        }
    }

    @Override
    public void scheduleNotifyDelayShowJob(long delaySeconds) {
        try {
            // Cancelling first ensures that at most one job 7 is pending.
            cancelNotifyDelayShowJob();
            ComponentName component = new ComponentName(mContext, JobSchedulerService.class);
            // Seconds become milliseconds, so 300 gives a minimum delay of 300000 ms; there is no
            // network requirement and no deadline.
            JobInfo.Builder builder = new JobInfo.Builder(7, component)
                    .setMinimumLatency(TimeUnit.SECONDS.toMillis(delaySeconds))
                    .setPersisted(true);
            int result = mJobScheduler.schedule(builder.build());
            if (result <= 0) {
                Logger.debug("DELAY_TEST", "NotifyDelayShowJob failed");
            } else {
                Logger.debug("DELAY_TEST", "NotifyDelayShowJob success " + delaySeconds);
            }
        } catch (Throwable e) {
            Logger.debug(TEST_TAG, "NotifyDelayShowJob Error " + e);
        }
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        if (mJobScheduler == null) {
            return;
        }
        try {
            // Failures are only logged under the DELAY_TEST tag.
            mJobScheduler.cancel(7);
            Logger.info("DELAY_TEST", "NotifyDelayShowJob Canceled");
        } catch (Throwable e) {
            Logger.e("DELAY_TEST", "NotifyDelayShowJob Cancel Failed : " + e);
        }
    }
}

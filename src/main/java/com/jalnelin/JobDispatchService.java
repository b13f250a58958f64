/*
 * Runs deferred work scheduled through Firebase JobDispatcher and picks the task from the job's
 * numeric tag: 6 runs a local pull, 4 and 5 clear the cache, and 7 shows delayed notifications.
 * onStartJob stores the parameters in a field, which the asynchronous callbacks later pass to
 * jobFinished. The method returns true when the work goes on in a task that finishes the job
 * itself. Any exception during dispatch is logged, and the job is then reported as not handled.
 */
package com.jalnelin;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.jalnelin.job.JobManager;
import com.jalnelin.task.DelayShowTask;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.framework.usage.StorageUtils;

public class JobDispatchService extends JobService{

    private static final String TAG = JobDispatchService.class.getSimpleName();

    private JobParameters mJobParameters;

    /**
     * Returning false tells the dispatcher not to retry a job that is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean handled = false;
        try {
            if (jobParameters != null) {
                // Tags that are not all digits are ignored, which keeps Integer.valueOf from being
                // reached with text.
                if (!TextUtils.isDigitsOnly(jobParameters.getTag())) {
                    return handled;
                }
                // The parameters are kept in a field because the cache-clean runnable and the
                // pull-task callbacks finish the job later, outside this call.
                mJobParameters = jobParameters;
                int tag = Integer.valueOf(mJobParameters.getTag());
                Logger.debug(TAG, "onStartJob, tag-->" + tag);
                switch (tag) {
                    case 6:
                        handled = tryLocalPullTask();
                        break;
                    case 4:
                    case 5:
                        // Cache clearing is tried only while the app is in the foreground.
                        // Otherwise handled stays false and the job ends at once.
                        if (ForegroundMonitor.getInstance().isForeground()) {
                            handled = tryCleanCache(tag, this);
                        }
                        break;
                    case 7:
                        handled = tryNotifyDelayShow();
                        break;
                    default:;
                }

            }
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
        return handled;
    }

    private boolean tryCleanCache(final int jobId, Context context) {
        Logger.debug("cache_clean",
                "JobDispatcher do cache clean, background: " + ForegroundMonitor.getInstance().isForeground());

        final Context app = context.getApplicationContext();
        // The finished mark for the job type is recorded before the foreground re-check, so it is
        // set even when no cleaning happens.
        if (jobId == 4) {
            JobManager.getInstance().markCleanCacheJobFinished();
        } else if (jobId == 5) {
            JobManager.getInstance().markIdleCleanCacheFinished();
        }
        if (!ForegroundMonitor.getInstance().isForeground()) {
            return false;
        }
        // Logging is set up before the background task so the CacheClean event can be reported. A
        // failure here is logged and the clean still runs.
        try {
            AppLog.init(app);
            AppLogManager.init(app);
            ForegroundTracker.init(app);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    success = StorageUtils.clearCache(app, CacheCleanService.preservedPaths);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                } finally {
                    // The finally block reports the outcome and finishes the job even if
                    // clearCache throws, in which case success stays false. Job 4 is labelled Job
                    // Dispatcher and job 5 Job Dispatcher Idle.
                    String jobType = jobId == 4 ? "Job Dispatcher" : "Job Dispatcher Idle";
                    EventReporter.reportEvent(new AppEvents.CacheClean(jobType, "Clean End", success));
                    jobFinished(mJobParameters, false);
                }
            }
        });
        // Returning true keeps the job open until the runnable calls jobFinished.
        return true;
    }

    private boolean tryLocalPullTask() {
        Logger.info("MY_TEST", "JobDispatchService tryLocalPullTask");
        try {
            new LocalPullTask() {
                // Both completion and error end the job without rescheduling, and the strings the
                // task emits are ignored.
                @Override
                public void onCompleted() {
                    finishJob(mJobParameters, false);
                }

                @Override
                public void onError(Throwable e) {
                    finishJob(mJobParameters, false);
                }

                @Override
                public void onNext(String s) {

                }
            }.execute(this);
        } catch (Throwable throwable) {
            Logger.debug(TAG, "tryLocalPullTask Error " + throwable);
        }
        // Returns true because the task's callbacks finish the job asynchronously.
        return true;
    }

    private boolean tryNotifyDelayShow() {
        try {
            DelayShowTask.executeJob(this);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Returning false marks the job done as soon as executeJob returns.
        return false;
    }

    private void finishJob(JobParameters jobParameters, boolean needReschedule) {
        // Null parameters are skipped, and any exception from jobFinished is logged instead of
        // reaching the task callback.
        if(jobParameters == null) {
            return;
        }
        try {
            jobFinished(jobParameters, needReschedule);
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }
}

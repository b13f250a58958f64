// Stand-in for Firebase JobDispatcher (not served): the service a job runs in.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Does nothing here; the real one tells the scheduler the job has ended.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for the push SDK (not served): the job service that takes received push messages on API 21+; no push server reaches it here.
package com.ss.android.newmedia.message;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class MessageReceiverServiceV21 extends JobService implements IMessageHandler {

    /** No job carries a message here: the job ends at once. */
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}

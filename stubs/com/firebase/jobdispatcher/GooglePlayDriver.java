// Stand-in for Firebase JobDispatcher's Google Play driver (Play services can't be had): keeps the pending jobs by tag.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

    private final Context context;
    private final Map<String, Job> pending = new LinkedHashMap<>();

    public GooglePlayDriver(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public synchronized int schedule(Job job) {
        // Jobs are only kept here and never run, unlike the real driver, which has them run.
        if (job.shouldReplaceCurrent() || !pending.containsKey(job.getTag())) {
            pending.put(job.getTag(), job);
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public synchronized int cancel(String tag) {
        pending.remove(tag);
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}

// Stand-in for Firebase JobDispatcher (not served): the driver that hands jobs to the scheduler behind it.
package com.firebase.jobdispatcher;

public interface Driver {

    int schedule(Job job);

    int cancel(String tag);
}

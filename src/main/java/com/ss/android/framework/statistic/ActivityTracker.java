/*
 * Counts started activities that the registered callback does not ignore, and calls its onStart
 * when the count rises from zero to one. onStart therefore marks the first started activity after
 * none were running. With no callback set, neither a start nor a stop changes the count.
 */
package com.ss.android.framework.statistic;

import android.app.Activity;

public class ActivityTracker {

    public interface ActivityCallback{
        void onStart(Activity activity);
        boolean isIgnored(Activity activity);
    }


    public void setCallback(ActivityCallback callback){
        this.callback = callback;
    }

    private ActivityCallback callback;

    private int activeCount;

    private static ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance(){
        return INSTANCE;
    }

    private ActivityTracker() {
        activeCount = 0;
    }


    /**
     * Activity started.
     */
    public void onActivityStarted(Activity activity) {
        if(callback!=null) {
            if(callback.isIgnored(activity)) return;
            if (++activeCount == 1) {
                callback.onStart(activity);
            }
        }

    }

    /**
     * Activity stopped.
     */
    public void onActivityStopped(Activity activity) {
        if(callback!=null) {
            if(callback.isIgnored(activity)) return;
            // Clamped at zero, so a stop without a matching start leaves the count at zero.
            if (--activeCount < 0) activeCount = 0;
        }
    }

}

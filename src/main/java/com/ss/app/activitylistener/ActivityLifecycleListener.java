package com.ss.app.activitylistener;

import android.app.Activity;

/**
 * Callbacks for an Activity becoming shown or hidden.
 */
public interface ActivityLifecycleListener {
    /**
     * @param activity 发生变化的 Activity
     */
    void onActivityShown(Activity activity);

    /**
     * @param activity 发生变化的 Activity
     */
    void onActivityHidden(Activity activity);
}

/*
 * Static hooks that let other code reach the My Posts screen's reporting objects. sActivityClass
 * and sProvider are public fields for callers to assign, and each getter returns null while
 * sProvider is unset.
 */
package com.ss.android.application.article.myposts;

import android.app.Activity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.framework.statistic.event.AppLogEvent;

public class MyPostsNavigator {

    public static Class<?> sActivityClass;
    public static MyPostsProvider sProvider;

    public static boolean isMyPostsActivity(Activity activity) {
        // Exact class match, so subclasses of the registered activity are not recognized.
        return activity != null && activity.getClass().equals(sActivityClass);
    }

    public static EventReporter getProvider(Activity activity) {
        return sProvider != null ? sProvider.createProvider(activity) : null;
    }

    public static AppLogEvent getSourceParam(Activity activity) {
        return sProvider != null ? sProvider.createSourceParam(activity) : null;
    }

    public static AppLogEvent getStatParam(Activity activity, boolean recreate) {
        return sProvider != null ? sProvider.createStatParam(activity, recreate) : null;
    }
}

/*
 * Factory that builds, for a given activity, the event reporter and the source and stat log
 * parameters that MyPostsNavigator hands out.
 */
package com.ss.android.application.article.myposts;

import android.app.Activity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.framework.statistic.event.AppLogEvent;

public interface MyPostsProvider {
    EventReporter createProvider(Activity activity);
    AppLogEvent createSourceParam(Activity activity);
    AppLogEvent createStatParam(Activity activity, boolean recreate);
}

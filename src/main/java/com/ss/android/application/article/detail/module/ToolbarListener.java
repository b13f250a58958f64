/*
 * Callback that supplies an activity's view logging event and shows or hides its toolbar.
 */
package com.ss.android.application.article.detail.module;

import android.app.Activity;

import com.ss.android.framework.statistic.event.AppLogEvent;

public interface ToolbarListener {
  AppLogEvent getViewParam(Activity act);

  void onShowToolbar(Activity activity, boolean isShow);
}

/*
 * Forwards toolbar queries and show/hide requests from an activity to one globally set
 * ToolbarListener; with no listener set, the query returns null and the show request does nothing.
 */
package com.ss.android.application.article.detail.module;

import android.app.Activity;

import com.ss.android.framework.statistic.event.AppLogEvent;

public class ToolbarHelper {
  public static Class<?> firstClass;
  public static Class<?> secondClass;
  public static Class<?> thirdClass;
  public static ToolbarListener callback;

  public static AppLogEvent queryViewParam(Activity act) {
    if (callback == null) {
      return null;
    }
    return callback.getViewParam(act);
  }

  public static void showToolbar(Activity act, boolean isShow) {
    if (callback == null) {
      return;
    }
    callback.onShowToolbar(act, isShow);
  }
}

/*
 * Static helpers for article screens: count formatting in the app's current locale, a check for
 * whether a list has reached its bottom, and turning slide-back gestures on or off together with
 * status bar styling. All three swipe-back helpers go through setSlideBackEnabled, which knows the
 * two activity base classes that support sliding, and then pass the status bar to StatusBarUtils.
 */
package com.ss.android.application.article.article;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;


import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.buzz.base.BuzzAbsSlideBackActivity;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.base.page.slideback.ActivityStack;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.utils.app.CountFormatter;

import java.util.Locale;

public final class ArticleUtils {
  public static final String formatCount(long value) {
    return formatCount(ActivityStack.getTopActivity(), value);
  }

  /**
   * Any context that is not an Activity, null included, is replaced by the top activity of the
   * stack, or by the application instance when the stack has no top activity, before the count is
   * formatted with the current locale.
   */
  public static final String formatCount(Context context, long value) {
    Locale locale = AppData.getInstance().getCurrentLocale();
    if (!(context instanceof Activity)) {
      context = ActivityStack.getTopActivity();
      if (context == null) {
        context = BaseApplication.getInstance();
      }
    }
    return CountFormatter.formatCount(context, value, locale);
  }

  /**
   * A null list, a missing adapter or an empty adapter counts as at the bottom; otherwise the list
   * is at the bottom when it can no longer scroll down (direction 1 is downward).
   */
  public static boolean isAtBottom(ListView listView) {
    if (listView != null && listView.getAdapter() != null
        && listView.getAdapter().getCount() > 0) {
      return !listView.canScrollVertically(1);
    }
    return true;
  }

  /**
   * The three swipe helpers differ only in the StatusBarUtils call that follows the slide toggle.
   */
  public static void setSwipeBackEnabled(Activity activity, boolean enabled) {
    setSlideBackEnabled(activity, enabled);
    StatusBarUtils.applyStatusBar(activity, enabled);
  }

  public static void setSwipeBackTransparent(Activity activity, boolean enabled) {
    setSlideBackEnabled(activity, enabled);
    StatusBarUtils.applyTranslucentStatusBar(activity, enabled);
  }

  public static void applySwipeBack(Activity activity) {
    setSlideBackEnabled(activity, true);
    StatusBarUtils.applyDefaultStatusBar(activity);
  }

  /**
   * Activities of neither slide-back type are left as they are, so the swipe helpers still apply
   * their status bar change to them.
   */
  public static void setSlideBackEnabled(Activity activity, boolean enabled) {
    if (activity instanceof AbsSlideBackActivity) {
      ((AbsSlideBackActivity) activity).setSlideEnabled(enabled);
    } else if (activity instanceof BuzzAbsSlideBackActivity) {
      ((BuzzAbsSlideBackActivity) activity).enableSlideBack(enabled);
    }
  }

  public static boolean shouldTrackStatistic() {
    return StatisticFlags.isStatsEnabled();
  }
}

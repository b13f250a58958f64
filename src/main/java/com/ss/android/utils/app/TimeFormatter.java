/*
 * Formats past timestamps as relative phrases such as minutes, hours, days or weeks ago, and uses
 * fixed date patterns for older times. The relative methods take Unix time in seconds and compare
 * it with the current clock; isSameDay alone takes milliseconds. Plural strings come from app
 * resources. The instance's date and calendar fields are reused and overwritten by each call that
 * needs them.
 */
package com.ss.android.utils.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.bv.android.sdk.utillib.R;
import com.ss.android.framework.FrameworkGlobals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

  /**
   * Built when the class loads, so FrameworkGlobals.application must already be set, because the
   * constructor calls getResources on it.
   */
  public static TimeFormatter DEFAULT = new TimeFormatter(FrameworkGlobals.application);

  protected final SimpleDateFormat shortDateTimeFormat;

  protected final SimpleDateFormat fullDateTimeFormat;

  protected final SimpleDateFormat dateFormat;

  protected final SimpleDateFormat monthDayYearFormat;

  protected final Date date;

  protected final Calendar calendar;

  protected final Resources resources;

  public TimeFormatter(Context context) {
    this(context, null);
  }

  /**
   * A null locale falls back to the default formatting locale, which the date patterns use for
   * month names and digits.
   */
  public TimeFormatter(Context context, Locale locale) {
    if (locale == null) {
      locale = getDefaultLocale();
    }
    shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm", locale); // ie. 09-15 09:40
    fullDateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm", locale);
    dateFormat = new SimpleDateFormat("MM/dd/yy", locale); // ie. 09/03/13
    monthDayYearFormat = new SimpleDateFormat("MMM d, yyyy", locale); // ie. Sep 3, 2013

    date = new Date();
    calendar = Calendar.getInstance();

    resources = context.getResources();
  }

  @SuppressLint("NewApi")
  private Locale getDefaultLocale() {
    Locale locale = null;
    // From API 24 the FORMAT-category default is used, and it can differ from the general default
    // locale.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = Locale.getDefault(Locale.Category.FORMAT);
    } else {
      locale = Locale.getDefault();
    }
    return locale;
  }

  public String formatTimeAgo(Context context, long timestamp) {
    // Timestamps are in seconds, so a millisecond value passed here gives a large negative
    // interval.
    long nowTimestamp = System.currentTimeMillis() / 1000;

    final long timeInterval = nowTimestamp - timestamp;

    // Adding 0.5 before rounding pushes the count up: 0 s gives 1 minute, 59 s gives 1, 60 s gives
    // 2 and 3599 s gives 60.
    if (timeInterval < 3600) {
      // >= 1 min
      final long minute = Math.round((double) timeInterval / 60 + 0.5);
      final String minuteText = context.getResources()
          .getQuantityString(R.plurals.ss_time_minute, (int) minute, minute);
      return minuteText;
    }
    // Integer division truncates, so 7199 s gives 1 hour.
    if (timeInterval < 86400) {
      // >= 1 hour
      final long hour = timeInterval / 3600;
      final String hourText = context.getResources()
          .getQuantityString(R.plurals.ss_time_hour, (int) hour, hour);
      return hourText;
    }
    // A day is 86400 s and this branch ends at 30 days, so 29 days and 23 hours still shows 29
    // days.
    if (timeInterval < 2592000) {
      // >= 1 day
      final long day = timeInterval / (86400);
      final String dayText = context.getResources()
          .getQuantityString(R.plurals.ss_time_day, (int) day, day);
      return dayText;
    }
    // A month is counted as 30 days and this branch ends at 360 days, so 40 days gives 1 month and
    // 359 days gives 11.
    if (timeInterval < 31104000) {
      // >= 1 month
      final long month = timeInterval / 2592000;
      final String monthText = context.getResources()
          .getQuantityString(R.plurals.ss_time_month, (int) month, month);
      return monthText;
    }

    // From 360 days on, the calendar checks whether the timestamp falls in an earlier calendar
    // year. If it does, the year is shown; if not, for example a jump from January 1 to late
    // December, only month, day and time are shown.
    calendar.setTimeInMillis(nowTimestamp * 1000);
    int nowYear = calendar.get(Calendar.YEAR);
    calendar.setTimeInMillis(timestamp * 1000);
    int publishYear = calendar.get(Calendar.YEAR);
    date.setTime(timestamp * 1000);
    return (publishYear < nowYear) ? fullDateTimeFormat.format(date) : shortDateTimeFormat.format(date);
  }

  public String formatNotificationTime(long timestamp) {
    // Uses the same thresholds and rounding as formatTimeAgo up to 30 days, then switches straight
    // to a MM/dd/yy date. It reads plurals from the constructor's resources rather than from a
    // passed context.
    long nowTimestamp = System.currentTimeMillis() / 1000;

    final long timeInterval = nowTimestamp - timestamp;

    if (timeInterval < 3600) {
      final int minute = (int) Math.round((double) timeInterval / 60 + 0.5);
      return resources.getQuantityString(R.plurals.notification_time_minute, minute, minute);
    }
    if (timeInterval < 86400) {
      final int hour = (int) (timeInterval / 3600);
      return resources.getQuantityString(R.plurals.notification_time_hour, hour, hour);
    }
    if (timeInterval < 2592000) {
      final int day = (int) (timeInterval / (86400));
      return resources.getQuantityString(R.plurals.notification_time_day, day, day);
    }

    date.setTime(timestamp * 1000);
    return dateFormat.format(date);
  }

  /**
   * 若时间在10分钟内：显示”你最近看过“；10分钟~60分钟：显示”XX分钟“；60分钟~24小时：显示"XX小时"
   * 24小时~8天：显示"XX天"；8天~31天：显示"XX周"
   */
  public String formatLatestTime(long timestamp) {
    long nowTimestamp = System.currentTimeMillis() / 1000;
    long timeInterval = nowTimestamp - timestamp;
    // A timestamp in the future gives an empty string.
    if (timeInterval < 0) {
      return "";
    }
    if (timeInterval < 60 * 10) {
      // 10分钟内显示为“你最近看过”
      return resources.getString(R.string.ss_time_latest);
    }
    // This branch starts at 600 s, where the rounding already gives 11 minutes, because 10 + 0.5
    // rounds up.
    if (timeInterval < 3600) {
      // 10 ~ 60分钟显示为“XX分钟前”
      final int minute = (int) Math.round((double) timeInterval / 60 + 0.5);
      return resources.getQuantityString(R.plurals.ss_time_minute, minute, minute);
    }
    if (timeInterval < 86400) {
      // 60分钟到一天显示为“XX小时前”
      final int hour = (int) (timeInterval / 3600);
      return resources.getQuantityString(R.plurals.ss_time_hour, hour, hour);
    }
    if (timeInterval < 691200) {
      // 小于8天，显示为“XX天前”
      final long day = timeInterval / (86400);
      return resources.getQuantityString(R.plurals.ss_time_day, (int) day, day);
    }
    // Weeks are whole days divided by 7, so 8 days gives 1 week and 30 days gives 4.
    if (timeInterval < 2678400) {
      // 8天到31天，显示为XX周前
      final int week = ((int)timeInterval / 86400) / 7;
      return resources.getQuantityString(R.plurals.ss_time_week, week, week);
    }
    // 超过31天，这条显示为空串
    return "";
  }

  /**
   * 判断两个时间挫，是否是同一天
   */
  public static boolean isSameDay(long latestPlayTime, long oldTime) {
    // Both values are milliseconds. Days are judged in the default time zone by comparing year and
    // day of year, with one Calendar reused for both readings.
    Calendar oneDay = Calendar.getInstance();
    oneDay.setTimeInMillis(latestPlayTime);

    int oneDayYear = oneDay.get(Calendar.YEAR);
    int oneDayOfYear = oneDay.get(Calendar.DAY_OF_YEAR);

    oneDay.setTimeInMillis(oldTime);

    int anotherYear = oneDay.get(Calendar.YEAR);
    int anotherDayOfYear = oneDay.get(Calendar.DAY_OF_YEAR);

    return oneDayYear == anotherYear && oneDayOfYear == anotherDayOfYear;
  }
}

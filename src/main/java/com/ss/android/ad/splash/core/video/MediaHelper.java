/*
 * Converts a position and a total duration into a whole percent clamped to 0–100, giving 0 when
 * the total is not positive.
 */
package com.ss.android.ad.splash.core.video;

public class MediaHelper {

  public static int timeToPercent(long currentTime, long totalTime) {
    int percent = 0;
    if (totalTime > 0) {
      percent = (int)(currentTime * 1.0 / totalTime * 100);
    }
    percent = Math.max(0, percent);
    percent = Math.min(100, percent);

    return percent;
  }
}

package com.ss.android.application.app.mainpage;

import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

/**
 * Class used to track current tab and stay time accordingly.
 */
public class StayTimeTracker {

  // Start time used to record stay time.
  private long startTime = -1;

  // Current tab since the last time reporting.
  private int currentPage = -1;

  // EventParams used to acquire stat params when reporting, may be null.
  private final EventParams reporter;

  public StayTimeTracker(EventParams reporter) {
    this.reporter = reporter;
  }

  /**
   * Set the current tab; when it changes, report the stay time so far and restart timing.
   *
   * @param page Index of current tab.
   */
  public void setCurrentPage(int page) {
    // Setting the same page again neither reports nor restarts timing.
    if (currentPage == page) {
      return;
    }
    currentPage = page;
    // Report the stay time for current page and start timing.
    stopTiming();
    startTiming();
  }

  /**
   * Start the timer.
   */
  public void startTiming() {
    // Calling start twice keeps the first start time.
    if (startTime == -1) {
      startTime = System.currentTimeMillis();
    }
  }

  /**
   * Stop the timer and report the stay time.
   */
  public void stopTiming() {
    // Each run is reported once; resetting to -1 makes further stops no-ops until the next start.
    if (startTime != -1) {
      long stayTime = System.currentTimeMillis() - startTime;
      startTime = -1;
      StatEventParams.StayTabEvent event = new StatEventParams.StayTabEvent();
      event.mStayTime = stayTime;
      // Without params the tips and alert fields keep their defaults; the tab params are still
      // merged with a null source.
      if (reporter != null) {
        event.mWithTips = reporter.getParamScoped(Integer.class, "with_tips", 2);
        event.mWithAlert = reporter.getParamScoped(Integer.class, "with_alert", 2);
      }
      event.combineMapV3(EventParamUtils.tabParamsAlias(reporter, null));
      EventReporter.reportEvent(event);
    }
  }
}

package com.ss.android.uilib;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
  /**
   * Static and shared, so one click blocks clicks on every throttled listener app-wide for the
   * interval.
   */
  static boolean enabled = true;
  private static final Runnable resetRunnable = new Runnable() {
    @Override
    public void run() {
      enabled = true;
    }
  };
  private long intervalMillis = 200;

  /**
   * Limits the rate of clicks to once in every 200ms (default)
   */
  public ThrottledClickListener() {
  }

  /**
   * Limits the rate of clicks to a specified interval in millis.
   * @param intervalMillis time in millis to limit clicks in between
   */
  public ThrottledClickListener(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  @Override
  public final void onClick(View v) {
    if (enabled) {
      enabled = false;
      // The reset is posted on the clicked view; if that view is detached before it runs, the
      // shared flag may stay false.
      v.postDelayed(resetRunnable, intervalMillis);
      onSafeClick(v);
    }
  }

  public abstract void onSafeClick(View v);
}

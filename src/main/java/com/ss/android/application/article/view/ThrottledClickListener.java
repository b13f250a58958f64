/*
 * Tells subclasses whether a click came within the click interval (the long-press timeout by
 * default) of the last accepted one.
 */
package com.ss.android.application.article.view;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class ThrottledClickListener implements View.OnClickListener {

  private long lastClickTime;

  public abstract void onClick(View v, boolean throttled);

  @Override
  public void onClick(View v) {
    long now = SystemClock.elapsedRealtime();
    boolean throttled = now - lastClickTime < getClickIntervalMs();
    // Only accepted clicks reset the clock, so rapid repeats are measured from the first one.
    if (!throttled) {
      lastClickTime = now;
    }

    onClick(v, throttled);
  }

  protected long getClickIntervalMs() {
    return ViewConfiguration.getLongPressTimeout();
  }
}

/*
 * A RelativeLayout that catches any Exception raised during window-visibility or touch dispatch
 * and logs it to Crashlytics instead of rethrowing it.
 */
package com.ss.android.application.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;

public class SSRelativeLayout extends RelativeLayout {

  public SSRelativeLayout(Context context) {
    super(context);
  }

  public SSRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SSRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void dispatchWindowVisibilityChanged(int visibility) {
    try {
      super.dispatchWindowVisibilityChanged(visibility);
    } catch (Exception e) {
      // Children after the failing one miss this visibility change, but the app keeps running.
      Crashlytics.logException(e);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      Crashlytics.logException(e);
      // False tells the parent that this touch was not handled.
      return false;
    }
  }
}

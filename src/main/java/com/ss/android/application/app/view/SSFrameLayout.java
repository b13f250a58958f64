/*
 * A FrameLayout that swallows any Exception thrown while dispatching window-visibility changes or
 * touch events, so the error does not travel up the view tree.
 */
package com.ss.android.application.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SSFrameLayout extends FrameLayout {
  public SSFrameLayout(Context context) {
    super(context);
  }

  public SSFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SSFrameLayout(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void dispatchWindowVisibilityChanged(int visibility) {
    try {
      super.dispatchWindowVisibilityChanged(visibility);
    } catch (Exception e) {
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      // A touch whose dispatch threw is reported to the parent as unhandled.
      return false;
    }
  }
}

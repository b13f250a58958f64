/*
 * A pager whose swiping can be switched off. While scrollable is false, both touch handling and
 * touch interception return false, so the pager neither pages nor steals touches from child views.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.uilib.base.SSViewPager;

public class TabHostViewPager extends SSViewPager {

  private boolean scrollable = true;

  public TabHostViewPager(final Context context) {
    super(context);
  }

  public TabHostViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    return scrollable && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event) {
    return scrollable && super.onInterceptTouchEvent(event);
  }

  public void setScrollable(final boolean b) {
    this.scrollable = b;
  }
}

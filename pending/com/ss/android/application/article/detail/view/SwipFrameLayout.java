/*
 * Notifies the owning detail pager fragment whenever a touch event passes through this frame
 * layout, while leaving touch dispatch itself unchanged.
 */
package com.ss.android.application.article.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ss.android.application.article.detail.pager.DetailPagerFragment;

public class SwipFrameLayout extends FrameLayout {

  private DetailPagerFragment viewPagerFragment;

  public SwipFrameLayout(Context context) {
    super(context);
  }

  public SwipFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwipFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setViewPagerFragment(DetailPagerFragment viewPagerFragment) {
    this.viewPagerFragment = viewPagerFragment;
  }

  /**
   * Runs for events offered to children, not only ACTION_DOWN, so onPagerTouched may fire several
   * times per gesture. Returning the superclass result keeps FrameLayout's default interception.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (viewPagerFragment != null) {
      viewPagerFragment.onPagerTouched();
    }
    return super.onInterceptTouchEvent(ev);
  }


}

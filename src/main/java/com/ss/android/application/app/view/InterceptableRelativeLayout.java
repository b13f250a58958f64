/*
 * Lets a caller take over touch interception for this RelativeLayout. A listener set through
 * setOnInterceptTouchListener is asked first on each onInterceptTouchEvent. Only when no listener
 * is set, or it returns false, does the default RelativeLayout logic decide.
 */
package com.ss.android.application.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** RelativeLayout, 但是可以自定义决定拦截触屏事件 */
public class InterceptableRelativeLayout extends RelativeLayout {
  /**
   * Null until set, and then interception behaves exactly like RelativeLayout.
   */
  private OnTouchListener mInterceptTouchListener;

  public InterceptableRelativeLayout(Context context) {
    super(context);
  }

  public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public InterceptableRelativeLayout(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * 设置自定义的触屏事件拦截实现 对于onTouch方法，如果返回true表示自己处理了该事件，不继续下发到child了。 如果返回false，则会交给默认的onInterceptTouchEvent主逻辑处理
   * @param listener 触屏事件拦截实现
   */
  public void setOnInterceptTouchListener(View.OnTouchListener listener) {
    mInterceptTouchListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The listener gets this layout as its view. Returning true takes the gesture from the
    // children, and Android sends them a cancel.
    if (mInterceptTouchListener != null && mInterceptTouchListener.onTouch(this, ev)) {
      return true;
    }
    return super.onInterceptTouchEvent(ev);
  }
}

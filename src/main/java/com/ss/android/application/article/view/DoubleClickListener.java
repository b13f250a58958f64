/*
 * Turns clicks into a double click or a delayed single click. The first click on a view is held
 * for delayMs on a main-thread handler. A second click on the same view within that time, whose
 * touch-down falls inside the touch slop of the first, becomes a double click, and any other click
 * flushes the held one as a single click. Single clicks go through dispatchClick, which drops
 * those within 500 ms of the last one delivered.
 */
package com.ss.android.application.article.view;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import java.lang.ref.WeakReference;

public abstract class DoubleClickListener implements View.OnClickListener {
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

  private int delayMs = doubleTapTimeout;
  private boolean pending;
  private View pendingView;
  private WeakReference<View.OnTouchListener> touchListenerRef;
  private boolean throttle = true;
  private long lastClickTime;

  /**
   * Fires when no second click arrives in time: it delivers the held click and clears the recorded
   * positions for the next pair of taps.
   */
  private final Runnable delayedClickTask = new Runnable() {
    @Override
    public void run() {
      pending = false;
      if (pendingView != null) {
        dispatchClick(pendingView);
        pendingView = null;
      }
      downPos[1] = downPos[0] = 0;
      lastPos[1] = lastPos[0] = 0;
    }
  };
  private float[] downPos = new float[2];
  private float[] lastPos = new float[2];
  private int touchSlop = -1;

  public DoubleClickListener() {
    downPos[1] = downPos[0] = 0;
    lastPos[1] = lastPos[0] = 0;
  }

  /**
   * The listener records only ACTION_DOWN and returns false, so the view still handles the touch
   * and fires its click; one listener is cached weakly and reused across views.
   */
  public void attachTouchListener(View view) {
    View.OnTouchListener listener;
    if (touchListenerRef != null && touchListenerRef.get() != null) {
      listener = touchListenerRef.get();
    } else {
      listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
              recordTouch(event.getX(), event.getY());
              break;
          }
          return false;
        }
      };
      touchListenerRef = new WeakReference<>(listener);
    }
    view.setOnTouchListener(listener);
  }

  /**
   * While a click is pending, the previous tap's position moves to downPos, so downPos and lastPos
   * hold the two taps; e.g. taps at (100,200) then (105,203) differ by 5 and 3.
   */
  public void recordTouch(float x, float y) {
    if (pending) {
      downPos[0] = lastPos[0];
      downPos[1] = lastPos[1];
    } else {
      downPos[1] = downPos[0] = 0;
    }
    lastPos[0] = x;
    lastPos[1] = y;
  }

  @Override
  public void onClick(View v) {
    if (touchSlop < 0) {
      touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
    }

    mainHandler.removeCallbacks(delayedClickTask);

    // Without attachTouchListener both positions stay 0, so only the view and the timing decide.
    if (pending && v == pendingView && Math.abs(downPos[0] - lastPos[0]) < touchSlop
        && Math.abs(downPos[1] - lastPos[1]) < touchSlop) {
      if (!onDoubleClick(v)) {
        dispatchClick(v);
      }
      pendingView = null;
      pending = false;
      downPos[1] = downPos[0] = 0;
      lastPos[1] = lastPos[0] = 0;
    } else {
      if (pendingView != null) {
        dispatchClick(pendingView);
        pendingView = null;
      }

      if (shouldSkipDelay(v)) {
        dispatchClick(v);
        return;
      }
      pendingView = v;
      pending = true;
      mainHandler.postDelayed(delayedClickTask, delayMs);
    }
  }

  private void dispatchClick(View v) {
    if (throttle) {
      long now = System.currentTimeMillis();
      if (now - lastClickTime > 500) {
        lastClickTime = now;
        onSingleClick(v);
      }
    } else {
      onSingleClick(v);
    }
  }

  protected abstract boolean shouldSkipDelay(View v);

  protected abstract boolean onDoubleClick(View v);

  protected abstract void onSingleClick(View v);

  public void setDelayTime(int delayMs) {
    this.delayMs = delayMs;
  }
}

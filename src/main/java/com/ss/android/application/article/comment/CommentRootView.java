/*
 * A RelativeLayout whose child with id comment_drag_view can be dragged down to dismiss, with a
 * translucent paint dimming everything behind it. ViewDragHelper drives the drag through
 * DragCallback, which keeps the view at or below its starting top and settles it open or closed on
 * release. DragCallback also tells DragListener when the view has slid fully away.
 * onInterceptTouchEvent watches for a plain tap and can hand it to an InterceptClickListener, or
 * let an outside touch listener claim events before the drag helper sees them. computeScroll must
 * keep calling continueSettling for slides to progress.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.alvabex.buzzvideo.R;

/**
 * 可下拉关闭容器
 *
 */
public class CommentRootView extends RelativeLayout {

  /**
   * Color resource id that the constructor reads once to tint dimPaint.
   */
  private int statusBarColor = R.color.B1_test;

  /**
   * 下拉回调
   */
  public interface DragListener {

    /**
     * Lets the owner veto a drag at the moment capture is tried.
     */
    boolean canStartDrag(View view);

    /**
     * Called when a settle lands exactly one view height below the starting top.
     */
    void onDragDismissed(View view);
  }

  private class DragCallback extends ViewDragHelper.Callback {

    /**
     * Set once a capture has been attempted for the current gesture; reset on ACTION_DOWN.
     */
    boolean captureAttempted;

    /**
     * 触发Drag后, 记录初始位置
     */
    int initialTop;

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
      // Only the first capture attempt of a gesture is considered, so a child rejected on
      // touch-down cannot be grabbed later in the same gesture. Capture also needs an idle helper,
      // the drag view's id and the listener's consent.
      if (!captureAttempted) {
        captureAttempted = true;
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE &&
            child.getId() == R.id.comment_drag_view && (
            dragListener == null || dragListener.canStartDrag(child))) {
          // Stops ancestor views from taking over the gesture once the drag has started.
          getParent().requestDisallowInterceptTouchEvent(true);
          initialTop = child.getTop();
          return true;
        }
      }
      return false;
    }

    @Override
    public int getViewVerticalDragRange(View child) {
      // Reports the container height minus its top padding, so the helper allows vertical dragging
      // of this child.
      return CommentRootView.this.getHeight() - getPaddingTop();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
      // If the view is past a drag offset or is being flung towards the bottom, hide the
      // panel off-screen
      boolean close;
      // Any downward fling closes and any upward fling reopens, whatever the distance. On a still
      // release, a view of height 600 that has moved 350 below initialTop closes (350 > 300),
      // while one that has moved 250 snaps back.
      if (yvel > 0f) {
        close = true;
      } else if (yvel < 0f) {
        close = false;
      } else {
        close = releasedChild.getTop() - initialTop > releasedChild.getHeight() / 2;
      }

      // Now use the viewDragHelper to auto settle the panel
      dragHelper.smoothSlideViewTo(
          releasedChild,
          releasedChild.getLeft(),
          close ? releasedChild.getHeight() + initialTop : initialTop);

      ViewCompat.postInvalidateOnAnimation(CommentRootView.this);
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
      // Prevents dragging above where the view started; downward moves are unlimited.
      if (top < initialTop) {
        return initialTop;
      }
      return top;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      final float deltaY = changedView.getTop() - initialTop;
      final int height = changedView.getHeight();
      // The dim fades with distance. At the start its alpha is 128 of 255, and a view of height
      // 600 dragged 300 down gives 1 - 0.5, or 64.
      float alpha = 1 - (deltaY / height);
      dimPaint.setAlpha((int) (alpha * 128));

      // Keep trying to invalidate as we animate alpha
      ViewCompat.postInvalidateOnAnimation(CommentRootView.this);

      // Fires dismissal only during an automatic settle that lands exactly one height below the
      // start, not while a finger drags the view there.
      if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING
          && top == initialTop + changedView.getHeight()
          && dragListener != null) {
        dragListener.onDragDismissed(changedView);
      }
    }
  }


  private final DragCallback dragCallback = new DragCallback();
  private final ViewDragHelper dragHelper;
  private final int touchSlop;
  private Paint dimPaint;
  private DragListener dragListener;
  private boolean isDragViewShown;
  private InterceptClickListener interceptClickListener;
  private View.OnTouchListener interceptTouchListener;

  /**
   * Recorded on touch-down; together with hasMoved these decide whether a lifted finger was a tap.
   */
  private long touchDownTime;
  private float[] touchDownPosition;
  private boolean hasMoved;

  public CommentRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
    dragHelper = ViewDragHelper.create(this, dragCallback);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    dimPaint = new Paint();
    dimPaint.setColor(getResources().getColor(statusBarColor));
  }

  public void setStatusBarColor(int color) {
    statusBarColor = color;
  }

  public void setOnDragListener(DragListener listener) {
    dragListener = listener;
  }

  /**
   * 触发dragView显示的动画
   *
   * @return true：找到了dragView，false：查找无结果
   */
  public boolean showDragView() {
    // Repeated calls return true without animating again.
    if (isDragViewShown) {
      return true;
    }
    final View dragView = findViewById(R.id.comment_drag_view);
    if (dragView == null) {
      return false;
    }
    isDragViewShown = true;
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Calling tryCaptureView directly records initialTop for the settle and dismissal checks
        // when capture succeeds. The slide then moves the view one full height below its current
        // top.
        dragCallback.tryCaptureView(dragView, 0);
        dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), dragView.getTop() + dragView.getHeight());
        ViewCompat.postInvalidateOnAnimation(CommentRootView.this);
      }
    };
    // A zero height means the view has not been laid out yet, so the slide is deferred with post
    // instead of sliding by zero.
    if (dragView.getHeight() <= 0) {
      post(new Runnable() {
        @Override
        public void run() {
          runnable.run();
        }
      });
    } else {
      runnable.run();
    }
    return true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // An outside touch listener may claim the event first, skipping tap tracking and the drag
    // helper.
    if (interceptTouchListener != null && interceptTouchListener.onTouch(this, ev)) {
      return true;
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        dragCallback.captureAttempted = false;
        touchDownTime = System.currentTimeMillis();
        touchDownPosition = new float[]{ev.getX(), ev.getY()};
        hasMoved = false;
        break;
      case MotionEvent.ACTION_UP:
        // A tap is an up within touchSlop of the down point, with no earlier large move or extra
        // action. The click listener's result then decides whether the container intercepts.
        if (!hasMoved
            && touchSlop >= Math.abs(ev.getX() - touchDownPosition[0])
            && touchSlop >= Math.abs(ev.getY() - touchDownPosition[1])) {
          if (interceptClickListener != null) {
            return interceptClickListener.onClick(this);
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchSlop < Math.abs(ev.getX() - touchDownPosition[0])
            || touchSlop < Math.abs(ev.getY() - touchDownPosition[1])) {
          hasMoved = true;
        }
        break;
      // Any other action, such as a second pointer or a cancel, stops the gesture from counting as
      // a tap.
      default:
        hasMoved = true;
        break;
    }
    return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning true keeps the rest of the gesture coming here, so the helper sees every move and
    // the release.
    dragHelper.processTouchEvent(ev);
    return true;
  }

  @Override
  public void draw(Canvas canvas) {
    // The dim rectangle is painted before the children, so it sits behind the drag view.
    canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
    super.draw(canvas);
  }

  @Override
  public void computeScroll() {
    // Advances a slide started by smoothSlideViewTo and asks for another frame until the slide
    // ends.
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
    this.interceptClickListener = interceptClickListener;
  }

  public void setOnInterceptTouchListener(OnTouchListener listener) {
    interceptTouchListener = listener;
  }

  public interface InterceptClickListener {

    boolean onClick(View v);
  }
}

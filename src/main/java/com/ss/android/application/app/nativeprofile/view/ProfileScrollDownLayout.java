/*
 * A FrameLayout that slides its content vertically by changing its own scroll position. The layout
 * is closed at scrollY == -minOffset and opened at scrollY == -maxOffset. onInterceptTouchEvent
 * decides when a vertical drag belongs to the layout and when it belongs to the associated
 * RecyclerView or WebView. onTouchEvent then moves the content, a GestureDetector turns flings
 * into OverScroller flings, and computeScroll steps the animation. Every position change goes
 * through scrollTo, which reports the open fraction and any status change to the
 * ScrollChangedListener. The offsets have to be set before use, because equal offsets turn off
 * reporting and settle.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerContainer;
import com.ss.android.uilib.feed.LayoutManagerUtils;

public class ProfileScrollDownLayout extends FrameLayout {
  private float lastX;
  private float lastY;
  /**
   * In onTouchEvent this holds the y of the previous event, since it is reset after each move. It
   * is not the gesture's start point there.
   */
  private float downX;
  private float downY;
  private int minOffset;
  private int maxOffset;
  /**
   * Added to minOffset to form the associated view's bottom padding. This code only ever sets it
   * to 0.
   */
  private int extraBottomPadding;
  private boolean enabled = true;
  private boolean allowHorizontalScroll = true;
  /**
   * True only while the associated list is empty or sits exactly at its top. When it is false and
   * the layout is closed, touches go to the child.
   */
  private boolean draggable = true;
  /**
   * Cleared by a mostly horizontal move and restored on up or cancel, so the rest of that gesture
   * is never intercepted.
   */
  private boolean touchValid = true;
  /**
   * Set once the layout takes over a gesture. onTouchEvent ignores every event unless this is set.
   */
  private boolean pointerIntercepted = false;
  private boolean autoComplete = true;
  /**
   * Stays INITIAL until an end position is reached. It is MOVING during a drag and SCROLLING
   * during settle.
   */
  private InnerStatus innerStatus = InnerStatus.INITIAL;
  private ScrollChangedListener scrollChangedListener;
  private OverScroller scroller = new OverScroller(getContext());
  private ListenerContainer<RecyclerScrollListener> scrollListeners = new ListenerContainer<>();

  /**
   * Each branch calls flingWithVelocity with the velocity negated, because the scroll position
   * moves opposite to the finger. A downward fling of 2000 gives -2000, which opens the layout.
   * The branches differ only in the return value, which is true when autoComplete is set.
   */
  private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (velocityY > 10 && autoComplete) {
        flingWithVelocity((int) -velocityY);
        return true;
      } else if (velocityY < 10 && autoComplete) {
        flingWithVelocity((int) -velocityY);
        return true;
      }
      flingWithVelocity((int) -velocityY);
      return false;
    }
  };
  private GestureDetector gestureDetector = new GestureDetector(getContext().getApplicationContext(), gestureListener);
  /**
   * Attached to the associated RecyclerView. It keeps draggable in step with the list's position
   * and forwards events to scrollListeners.
   */
  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      updateDraggable(recyclerView);
      RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
      if (lm instanceof LinearLayoutManager) {
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        // Only a LinearLayoutManager can report the first visible position, so scroll events from
        // other managers are not forwarded.
        dispatchScrolled(recyclerView, llm.findFirstVisibleItemPosition(), LayoutManagerUtils.getVisibleItemCount(lm), recyclerView.getChildCount());
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      updateDraggable(recyclerView);
      dispatchScrollState(recyclerView, newState);
    }
  };

  public void dispatchScrolled(RecyclerView rv, int first, int visible, int total) {
    for (RecyclerScrollListener listener : scrollListeners) {
      listener.onScrolled(rv, first, visible, total);
    }
  }

  public void dispatchScrollState(RecyclerView rv, int newState) {
    for (RecyclerScrollListener listener : scrollListeners) {
      listener.onScrollStateChanged(rv, newState);
    }
  }


  /**
   * Called when a drag ends while auto-complete is enabled; subclasses may override it.
   */

  public void onAutoScrollDone() {
  }

  public ProfileScrollDownLayout(Context context) {
    super(context);
  }

  public ProfileScrollDownLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public ProfileScrollDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
  }

  /**
   * Drags, fling animation, settle and open all arrive here. This is the single place where
   * fraction and status notifications start.
   */
  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(x, y);

    // Equal offsets would divide by zero below. Returning here also skips the status updates.
    if (maxOffset == minOffset) {
      return;
    }

    // Example: minOffset 0, maxOffset 600, y -300 gives (300 - 0) / 600 = 0.5. The value is 0 when
    // closed and 1 when opened.
    notifyScrollFraction((float) (-y - minOffset) / (float) (maxOffset - minOffset));

    // Status changes fire only on exact end positions and only when they differ from the current
    // state, so a listener never gets a repeat.
    if (y == -minOffset) {
      if (innerStatus != InnerStatus.CLOSED) {
        innerStatus = InnerStatus.CLOSED;
        notifyStatus(Status.CLOSED);
      }
    } else if (y == -maxOffset) {
      if (innerStatus != InnerStatus.OPENED) {
        innerStatus = InnerStatus.OPENED;
        notifyStatus(Status.OPENED);
      }
    }
  }

  private void notifyStatus(Status status) {
    if (scrollChangedListener != null) {
      scrollChangedListener.onStatusChanged(status);
    }
  }

  private void notifyScrollFraction(float fraction) {
    if (scrollChangedListener != null) {
      scrollChangedListener.onScrollFraction(fraction);
    }
  }

  /**
   * The framework calls this while drawing after invalidate. invalidate keeps frames coming until
   * an end is reached, and there the animation is aborted. onSettled fires on any pass with no
   * running animation, which includes ordinary redraws.
   */
  @Override
  public void computeScroll() {

    if (!scroller.isFinished()) {
      if (scroller.computeScrollOffset()) {
        int currY = scroller.getCurrY();
        scrollTo(0, currY);

        if (currY != -minOffset && currY != -maxOffset) {
          invalidate();
        } else {
          scroller.abortAnimation();
        }
      }
    }

    if (scroller.isFinished() || !scroller.computeScrollOffset()) {
      if (scrollChangedListener != null) {
        scrollChangedListener.onSettled();
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When closed, draggable is recomputed from the child's scroll offset, so a scrolled list
    // keeps its touches.
    if (getCurrentStatus() == Status.CLOSED) {
      setDraggable(!isAssociatedViewScrolled());
    }
    if (!enabled) {
      Logger.log("ProfileTest", "ProfileScrollDownLayout interceptTouch1 = " + false
          + "  isDraggable = " + draggable + " mCurrentInnerStatus = " + innerStatus.toString());
      return false;
    }

    if (!draggable && innerStatus == InnerStatus.CLOSED) {
      Logger.log("ProfileTest", "ProfileScrollDownLayout interceptTouch2 = " + false
          + "  isDraggable = " + draggable + " mCurrentInnerStatus = " + innerStatus.toString());
      return false;
    }

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        lastY = downY;
        touchValid = true;
        pointerIntercepted = false;
        // Touching during a running fling stops it and takes the gesture at once, leaving the
        // position where it is.
        if (!scroller.isFinished()) {
          scroller.forceFinished(true);
          innerStatus = InnerStatus.MOVING;
          pointerIntercepted = true;
          return true;
        }
        return false;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {

        //十字滑动导致touchValid为false，手指抬起时要恢复true
        touchValid = true;
        pointerIntercepted = false;
        return false;
      }
      case MotionEvent.ACTION_MOVE:
        if (!touchValid) {
          return false;
        }
        if (pointerIntercepted) {
          return true;
        }
        // lastX and lastY are set only on down, so these distances are measured from the
        // touch-down point.
        int y = (int) (ev.getY() - lastY);
        int x = (int) (ev.getX() - lastX);
        if (Math.abs(y) < 10) {
          return false;
        }

        if (Math.abs(y) < Math.abs(x) && allowHorizontalScroll) {
          //十字滑动时touchValid设为false，手指抬起后再设回true
          touchValid = false;
          pointerIntercepted = false;
          return false;
        }

        // A closed layout cannot move further up and an opened one cannot move further down. In
        // those directions the gesture is left to the child.
        if (innerStatus == InnerStatus.CLOSED) {
          if (y < 0) {
            return false;
          }
        } else if (innerStatus == InnerStatus.OPENED) {
          if (y > 0) {
            return false;
          }
        }

        pointerIntercepted = true;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!pointerIntercepted) {
      return false;
    }
    // The detector sees every intercepted event, so flings are found alongside the manual drag
    // below.
    gestureDetector.onTouchEvent(ev);

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = ev.getY();
        return true;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Release after a drag calls the onAutoScrollDone hook when autoComplete is set.
        if (innerStatus == InnerStatus.MOVING) {
          if (autoComplete) {
            onAutoScrollDone();
          }
          return true;
        }

        return false;
      case MotionEvent.ACTION_MOVE:
        // dy is measured from the previous move. It is capped at 30 px per event, so 45 becomes 30
        // and -12 stays -12.
        int dy = (int) ((ev.getY() - downY) * 1.0F);

        int delta = (int) Math.signum(dy) * Math.min(Math.abs(dy), 30);

        // A finger moving up at or past the closed end, or down at or past the open end, is
        // consumed without moving.
        if (delta <= 0 && getScrollY() >= -minOffset) {
          return true;
        }

        if (delta >= 0 && getScrollY() <= -maxOffset) {
          return true;
        }

        innerStatus = InnerStatus.MOVING;

        // A downward finger (positive delta) makes scrollY more negative and opens the layout.
        // Example: min 0, max 600, scrollY -590, delta 30 gives -620, which clamps to -600 and
        // reports OPENED.
        int newY = getScrollY() - delta;
        if (newY >= -minOffset) {
          scrollTo(0, -minOffset);
        } else if (newY <= -maxOffset) {
          scrollTo(0, -maxOffset);
        } else {
          scrollTo(0, newY);
        }

        downY = ev.getY();
        return true;
      default:
        return false;
    }
  }

  /**
   * View.scrollBy goes through scrollTo, so notifications still fire.
   */
  public void scrollByAnimated(int x, int y) {
    innerStatus = InnerStatus.MOVING;
    scrollBy(x, y);
  }

  /**
   * A positive velocity moves toward closed. At an end already moving outward, only the status is
   * set and no animation runs. Otherwise the velocity is clamped to the system maximum and the
   * fling is bounded to the range from -maxOffset to -minOffset.
   */
  public void flingWithVelocity(int velocityY) {
    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    int configMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    if (velocityY > 0 && getScrollY() == -minOffset) {
      autoComplete = true;
      innerStatus = InnerStatus.CLOSED;
      return;
    }
    if (velocityY < 0 && getScrollY() == -maxOffset) {
      autoComplete = true;
      innerStatus = InnerStatus.OPENED;
      return;
    }
    if (scroller != null) {
      scroller.abortAnimation();
      int v = Math.max(-configMaxFlingVelocity, Math.min(velocityY, configMaxFlingVelocity));
      scroller.fling(getScrollX(), getScrollY(), 0, v, 0, 0, -maxOffset, -minOffset);
      invalidate();
    }
  }

  /**
   * 回归原位
   */
  public void settle() {

    if (innerStatus == InnerStatus.CLOSED) {
      return;
    }

    if (maxOffset == minOffset) {
      return;
    }

    int diff = -getScrollY() - minOffset;

    if (diff == 0) {
      return;
    }

    innerStatus = InnerStatus.SCROLLING;

    int duration = Math.abs(diff * 300 / (maxOffset - minOffset)) + 100;

    scroller.startScroll(0, getScrollY(), 0, diff, duration);
    invalidate();
  }

  public void setAutoComplete(boolean autoComplete) {
    this.autoComplete = autoComplete;
  }

  @Override
  public boolean canScrollVertically(int direction) {
    if (direction > 0) {
      return -getScrollY() > minOffset;
    } else {
      return -getScrollY() < maxOffset;
    }
  }

  /**
   * Jumps with no animation. Setting OPENED here also covers equal offsets, where scrollTo reports
   * nothing.
   */
  public void open() {
    scrollTo(0, -maxOffset);
    innerStatus = InnerStatus.OPENED;
  }

  private enum InnerStatus {
    INITIAL, OPENED, CLOSED, MOVING, SCROLLING
  }

  public enum Status {
    OPENED, CLOSED
  }

  //=====================================================
  //================Getter&Setter========================
  //=====================================================

  public int getMinOffset() {
    return minOffset;
  }

  public void setMinOffset(int minOffset) {
    this.minOffset = minOffset;
  }

  public int getMaxOffset() {
    return maxOffset;
  }

  public void setMaxOffset(int maxOffset) {
    this.maxOffset = maxOffset;
  }

  public void setEnable(boolean enable) {
    this.enabled = enable;
  }

  public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
    this.allowHorizontalScroll = allowHorizontalScroll;
  }

  public void setDraggable(boolean draggable) {
    this.draggable = draggable;
  }

  public void setOnScrollChangedListener(ScrollChangedListener scrollChangedListener) {
    this.scrollChangedListener = scrollChangedListener;
  }

  public Status getCurrentStatus() {
    // INITIAL, MOVING and SCROLLING all map to OPENED.
    switch (innerStatus) {
      case CLOSED:
        return Status.CLOSED;
      case OPENED:
        return Status.OPENED;
    }
    return Status.OPENED;
  }

  /**
   * Detaches the listener from any previous RecyclerView before clearAssociated drops the
   * reference. The new list's bottom padding becomes minOffset, so setMinOffset should come first.
   */
  public void setAssociatedListView(RecyclerView view) {
    if (view == null) return;

    if (associatedView instanceof RecyclerView) {
      ((RecyclerView) associatedView).removeOnScrollListener(scrollListener);
    }

    clearAssociated();
    view.addOnScrollListener(scrollListener);

    updateDraggable(view);

    associatedView = view;
    extraBottomPadding = 0;
    updateBottomPadding();
  }

  public View getAssociatedView() {
    return associatedView;
  }

  private void updateBottomPadding() {
    if (associatedView != null) {
      associatedView
          .setPadding(associatedView.getPaddingLeft(), associatedView.getPaddingTop(),
              associatedView.getPaddingRight(), extraBottomPadding + minOffset);
    }
  }

  /**
   * Example: first visible position 0 whose top equals the list's top padding makes the layout
   * draggable. A list shifted by even one pixel does not.
   */
  public void updateDraggable(RecyclerView recyclerView) {
    if (recyclerView.getChildCount() == 0) {
      setDraggable(true);
      return;
    }

    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

    if (lm instanceof LinearLayoutManager) {
      LinearLayoutManager llm = (LinearLayoutManager) lm;
      int firstItem = llm.findFirstVisibleItemPosition();

      if (firstItem == 0 && recyclerView.getChildAt(0).getTop() == recyclerView
          .getPaddingTop()) {
        setDraggable(true);
        return;
      }
    }

    setDraggable(false);
  }


  public void setAllowPointerIntercepted(boolean isPointerIntercepted) {
    pointerIntercepted = isPointerIntercepted;
  }

  ////////////////////////////////////////////////////////////
  // WebView
  ////////////////////////////////////////////////////////////
  private WebView webView;
  private View associatedView;

  /**
   * Clears the earlier association and points both references at the WebView, so
   * isAssociatedViewScrolled checks its scrollY.
   */
  public void setAssociatedWebView(WebView view) {
    clearAssociated();
    webView = view;
    associatedView = view;
  }

  private void clearAssociated() {
    associatedView = null;
    webView = null;
  }

  /**
   * A positive vertical offset means the child is scrolled. The layout then stays non-draggable
   * while closed.
   */
  public boolean isAssociatedViewScrolled() {
    if (associatedView instanceof RecyclerView) {
      if (((RecyclerView) associatedView).computeVerticalScrollOffset() > 0) {
        return true;
      }
    }

    if (associatedView instanceof WebView) {
      if (associatedView.getScrollY() > 0) {
        return true;
      }
    }

    return false;
  }


  ////////////////////////////////////////////////////////////
  // ScrollChangedListener
  ////////////////////////////////////////////////////////////
  public interface ScrollChangedListener {

    /**
     * Fired when the status of Head changed. Either open or close.
     *
     * @param status CLOSED OPENED
     */
    void onStatusChanged(Status status);

    /**
     * Fired whenever the scroll position changes.
     *
     * @param fraction 0 (fully closed) to 1 (fully open).
     */
    void onScrollFraction(float fraction);

    /**
     * Fired from computeScroll while no scroll animation is running.
     */
    void onSettled();
  }

  /**
   * Receives the associated list's events as forwarded by dispatchScrolled and
   * dispatchScrollState, with the first visible position, visible count and child count.
   */
  public static interface RecyclerScrollListener {
    void onScrolled(RecyclerView rv, int first, int visible, int total);

    void onScrollStateChanged(RecyclerView rv, int newState);
  }
}

/*
 * Hosts a GridView as its first child and slides the whole layout vertically between a closed
 * position (scrollY = -minOffset) and an opened one (scrollY = -maxOffset). dispatchTouchEvent
 * decides for each move whether the finger drags the layout or goes to the grid, using the grid's
 * top and bottom checks. On release, settleAfterRelease calls open() or close(), and a fast upward
 * fling seen by the GestureDetector calls close(); both run a Scroller that computeScroll steps
 * frame by frame. Every position change passes through scrollTo, which reports progress and
 * OPENED/CLOSED changes to the listener and keeps the private status in step. minOffset also
 * becomes bottom padding of an associated list view.
 */
package com.ss.android.media.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import androidx.core.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Scroller;

import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class VideoChooserScrollDownLayout extends FrameLayout {

    /**
     * Public view of the state; getCurrentStatus folds the internal states into these two.
     */
    public enum Status {
        OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        public void notifyStatusChanged(Status status);

        public void notifyScrollProgress(float progress);
    }

    /**
     * MOVING is set while a finger drags the layout and SCROLLING while the Scroller animates
     * toward an end; INITIAL holds until something sets another state.
     */
    private static enum InnerStatus {
        INITIAL, OPENED, CLOSED, MOVING, SCROLLING,
    }

    private OnScrollChangedListener scrollChangedListener;

    private float touchDownX;

    private float lastTouchY;

    /**
     * Positive distances: the layout is opened when scrollY equals -maxOffset and closed when it
     * equals -minOffset, and drags are clamped between the two. When both are equal, open, close
     * and the callbacks in scrollTo do nothing.
     */
    private int maxOffset = 0;

    private int minOffset = 0;

    private Scroller scroller;

    private boolean scrollChangeEnabled = true;

    private float touchStartX;

    private float touchStartY;

    private boolean touchStarted = false;

    private boolean autoComplete = true;

    /**
     * Total vertical finger travel from ACTION_DOWN to release, in pixels; negative means the
     * finger moved up.
     */
    private int lastDeltaY;

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * Closes the layout on a fast upward fling (more than 3000 px/s vertically, finger ending no
     * lower than it started), only when the grid has items and autoComplete is on; returning true
     * marks the fling as consumed.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean onFling = false;
            if (gridView == null || gridView.getAdapter() == null || gridView.getAdapter().getCount() <= 0) {
                return false;
            }
            int[] location = new int[2];
            gridView.getLocationOnScreen(location);
            if ((e1 != null) && (e2 != null) && !(e2.getY() > e1.getY()) && Math.abs(velocityY) > 3000
                    && autoComplete) {
                if (!(e2.getY() > e1.getY())) {
                    close();
                }
                onFling = true;
            }
            return onFling;
        }
    };

    private GestureDetector gestureDetector;

    private InnerStatus status = InnerStatus.INITIAL;

    /**
     * Answers from the layout's own offset: a positive direction is possible while not fully
     * closed, a negative one while not fully opened.
     */
    @Override
    public boolean canScrollVertically(int direction) {

        return direction > 0 ? -getScrollY() > minOffset : -getScrollY() < maxOffset;

    }

    private GridView gridView;

    private boolean enabled = true;

    private boolean allowHorizontalScroll = true;

    private boolean draggable = true;

    public VideoChooserScrollDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoChooserScrollDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), gestureListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a GridView in the first slot is picked up; otherwise gridView stays null and
        // dispatchTouchEvent passes every event straight to FrameLayout.
        if (getChildCount() > 0 && getChildAt(0) instanceof GridView) {
            gridView = (GridView) getChildAt(0);
        }

    }

    /**
     * Every offset change, from drags, the Scroller or the open animator, ends here. Progress runs
     * from 0 at -minOffset to 1 at -maxOffset, e.g. minOffset 100, maxOffset 600 and y -350 give
     * (350-100)/500 = 0.5. Status callbacks fire only on exact arrival at an end and only when the
     * status changes, so repeated calls at the same end notify once.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (maxOffset != minOffset) {
            // Notify progress
            notifyScrollProgress((-y - minOffset) / (float) (maxOffset - minOffset));

            // Notify status changed
            if (y == -minOffset) {
                if (status != InnerStatus.CLOSED) {
                    status = InnerStatus.CLOSED;
                    notifyStatusChanged(Status.CLOSED);
                }
            } else if (y == -maxOffset) {
                if (status != InnerStatus.OPENED) {
                    status = InnerStatus.OPENED;
                    notifyStatusChanged(Status.OPENED);
                }
            }
        }

    }

    private void notifyStatusChanged(Status status) {
        if (scrollChangedListener != null) {
            scrollChangedListener.notifyStatusChanged(status);
        }
    }

    private void notifyScrollProgress(float progress) {
        if (scrollChangedListener != null) {
            scrollChangedListener.notifyScrollProgress(progress);
        }
    }

    /**
     * Advances an animation started by open() or close(); reaching either end aborts it there,
     * otherwise invalidate() schedules the next frame.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            scrollTo(0, currY);

            //overscroll
            if (currY == -minOffset || currY == -maxOffset) {
                scroller.abortAnimation();
            } else {
                invalidate();
            }
        }

    }

    /**
     * Touches pass straight through until the grid has child views. Every event is fed to the
     * gesture detector first, so flings are seen even when this layout handles the move itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gridView == null || gridView.getChildCount() == 0) {
            return super.dispatchTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);

        boolean dispatch = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                lastTouchY = ev.getY();
                touchStartX = touchDownX;
                touchStartY = lastTouchY;
                // Touching during a settle animation stops it where it is and hands the gesture to
                // this layout without passing the down event to the grid.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    status = InnerStatus.MOVING;
                } else {
                    dispatch = superDispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //touch up
                lastDeltaY = (int) ((ev.getY() - touchStartY) * 1.0F);
                // A release after this layout dragged settles it to an end when autoComplete is
                // on; otherwise the children get the up or cancel event.
                if (status == InnerStatus.MOVING) {
                    if (autoComplete) {
                        settleAfterRelease(lastDeltaY);
                    }
                } else {
                    dispatch = super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Step since the previous move, capped at 30 px either way; a downward finger
                // lowers scrollY and opens. Example: scrollY -200 and a 45 px downward step give
                // delta 30 and finalY -230, which is then clamped to [-maxOffset, -minOffset].
                int currY = (int) ((ev.getY() - lastTouchY) * 1.0F);
                int sign = (int) Math.signum(currY);
                int delta = Math.min(Math.abs(currY), 30);
                delta = delta * sign;
                int finalY = getScrollY() - delta;

                boolean dealByThis = true;

                // Moves on the grid go to the grid when the finger moves up or the grid is
                // scrolled away from its top, unless this layout is already dragging. The
                // exception: with the layout opened and the grid at its bottom, an upward move
                // starts dragging the layout closed.
                if (isTouchOnList(ev) && ((delta <= 0) || (!isListAtTop())) && status != InnerStatus.MOVING) {
                    if (isListAtBottom() && status == InnerStatus.OPENED && delta < 0) {
                        status = InnerStatus.MOVING;
                        if (finalY >= -minOffset) {
                            scrollTo(0, -minOffset);
                        } else if (finalY <= -maxOffset) {
                            scrollTo(0, -maxOffset);
                        } else {
                            scrollTo(0, finalY);
                        }
                        lastTouchY = ev.getY();
                        break;
                    }
                    dealByThis = false;
                }

                // lastTouchY is updated in both branches so the next step is measured from this
                // event.
                if (!dealByThis) {
                    lastTouchY = ev.getY();
                    dispatch = superDispatchTouchEvent(ev);
                    return dispatch;
                } else {
                    status = InnerStatus.MOVING;
                    if (finalY >= -minOffset) {
                        scrollTo(0, -minOffset);
                    } else if (finalY <= -maxOffset) {
                        scrollTo(0, -maxOffset);
                    } else {
                        scrollTo(0, finalY);
                    }
                    lastTouchY = ev.getY();
                    break;
                }
            default:
                dispatch = super.dispatchTouchEvent(ev);
                break;
        }
        return dispatch;
    }

    private boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 松手后的自动归位
     */
    private void settleAfterRelease(int lastDeltaY) {
        // An upward release closes whenever scrollY is above -1.1 times the span; a downward
        // release closes only when scrollY is above -0.4 times the span and opens otherwise, and
        // zero travel opens. Example: minOffset 0, maxOffset 1000, a downward release at scrollY
        // -300 closes (-300 > -400), at -500 it opens.
        if ((lastDeltaY < 0 && getScrollY() > -((maxOffset - minOffset) * 1.1f))
                || (lastDeltaY > 0 && getScrollY() > -((maxOffset - minOffset) * 0.4f))) {
            close();
        } else {
            open();
        }

    }

    /**
     * Treats a grid without items as at its top; otherwise the first visible child must sit
     * exactly at top 0, and having no child counts as not at top.
     */
    private boolean isListAtTop() {
        if (gridView == null || gridView.getAdapter() == null || gridView.getAdapter().getCount() <= 0) {
            return true;
        }

        boolean result = true;

        View child = gridView.getChildAt(0);
        if (child == null) {
            result = false;
        } else if (child.getTop() == 0) {
            result = true;
        } else {
            result = false;
        }
        return result;

    }

    /**
     * 只处理列表上方的事件片段，当点击gridview，不拦截
     */
    private boolean isTouchOnList(MotionEvent event) {
        boolean result = false;
        if (gridView == null || gridView.getAdapter() == null || gridView.getAdapter().getCount() <= 0) {
            result = false;
        } else {
            float y = event.getY();

            int[] location = new int[2];
            gridView.getLocationOnScreen(location);

            // The touch counts as on the list when its y lies below the grid's on-screen top less
            // 10 dp; without an adapter or items it never does.
            result = location[1] - ViewUtils.dpToPx(getContext(), 10.0F) < y;
        }
        return result;
    }

    /**
     * True when the grid is null or empty, or its last item is visible with its bottom edge inside
     * the bottom padding.
     */
    private boolean isListAtBottom() {
        boolean result = true;
        if (gridView != null) {

            int firstVisiblePosition = gridView.getFirstVisiblePosition();
            int lastVisiblePosition = gridView.getLastVisiblePosition();
            int count = gridView.getCount();
            Logger.debug("VideoChooserScrollDownLayout", "count = " + count + ", firstVisiblePosition = " + firstVisiblePosition + ", lastVisiblePosition = " + lastVisiblePosition);
            if (count == 0) {
                result = true;
            } else if (lastVisiblePosition == --count) {
                View child = gridView.getChildAt(lastVisiblePosition - firstVisiblePosition);

                result = child != null && child.getBottom() <= gridView.getMeasuredHeight() - gridView.getPaddingBottom();

            } else {
                result = false;
            }

        }
        return result;

    }

    public int getLastDeltaY() {
        return lastDeltaY;
    }

    /**
     * Animates from the current scroll to -maxOffset; the duration scales with distance, 100 ms
     * plus 300 ms per full span, e.g. span 1000 and 500 px to go gives 250 ms. Nothing happens if
     * already OPENED, already at the target, or the span is zero.
     */
    public void open() {
        if (status != InnerStatus.OPENED && maxOffset != minOffset) {
            int delta = -getScrollY() - maxOffset;
            if (delta != 0) {
                status = InnerStatus.SCROLLING;
                int duration = Math.abs(delta * 300 / (maxOffset - minOffset)) + 100;
                scroller.startScroll(0, getScrollY(), 0, delta, duration);
                invalidate();
            }
        }

    }

    /**
     * Mirror of open() toward -minOffset with the same duration rule.
     */
    public void close() {
        if (status != InnerStatus.CLOSED && maxOffset != minOffset) {
            int delta = -getScrollY() - minOffset;
            if (delta != 0) {
                status = InnerStatus.SCROLLING;
                int duration = Math.abs(delta * 300 / (maxOffset - minOffset)) + 100;
                scroller.startScroll(0, getScrollY(), 0, delta, duration);
                invalidate();
            }
        }

    }

    public void setAutoComplete(boolean autoComplete) {
        this.autoComplete = autoComplete;
    }

    private ValueAnimator openAnimator;

    /**
     * Opens through a 300 ms ValueAnimator or jumps there directly; in either case the status is
     * set to OPENED right away, before any animation finishes. A call while the animator runs
     * leaves it on its current course.
     */
    public void setToOpen(boolean anim) {
        if (anim) {
            final int currentScrollY = getScrollY();
            // The animator is built once, and its start and end values are refreshed before each
            // animated open.
            if (openAnimator == null) {
                openAnimator = ValueAnimator.ofInt(currentScrollY, -maxOffset).setDuration(300);
                openAnimator.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
                openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int offset = (int) animation.getAnimatedValue();
                        Logger.debug("VideoChooserScrollDownLayout", "Open Offset = " + offset);
                        scrollTo(0, offset);
                    }
                });
            }

            if (!openAnimator.isRunning()) {
                openAnimator.setIntValues(currentScrollY, -maxOffset);
                openAnimator.start();
            }
        } else {
            scrollTo(0, -maxOffset);
        }
        status = InnerStatus.OPENED;
    }

    public int getMinOffset() {
        return minOffset;
    }

    /**
     * Also rewrites the associated list's bottom padding; setMaxOffset has no such side effect.
     */
    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
        updatePadding();
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAllowHorizontalScroll(boolean allow) {
        this.allowHorizontalScroll = allow;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    /**
     * MOVING and SCROLLING fall through to the default OPENED, as does INITIAL.
     */
    public Status getCurrentStatus() {
        Status status = Status.OPENED;
        switch (this.status) {
            case CLOSED:
                status = Status.CLOSED;
                break;
            case OPENED:
                status = Status.OPENED;
                break;
            case INITIAL:
                status = Status.OPENED;
                break;

        }
        return status;
    }

    private View associatedListView;
    private int extraBottomPadding;

    /**
     * Moves the scroll listener to the new list; the previous one is cleared only when it is a
     * ListView. Padding is recomputed with extraBottomPadding reset to 0.
     */
    public void setAssociatedListView(final AbsListView list) {
        if (associatedListView != null && associatedListView instanceof ListView) {
            ((ListView) associatedListView).setOnScrollListener(null);
        }

        list.setOnScrollListener(scrollListener);
        updateDraggableState(list);
        associatedListView = list;
        this.extraBottomPadding = 0;

        updatePadding();
    }

    /**
     * Bottom padding becomes extraBottomPadding plus minOffset; left, top and right are kept.
     */
    private void updatePadding() {
        if (associatedListView != null) {
            associatedListView.setPadding(associatedListView.getPaddingLeft(), associatedListView.getPaddingTop(), associatedListView.getPaddingRight(), extraBottomPadding + minOffset);
        }
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            updateDraggableState(view);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updateDraggableState(view);
        }
    };

    /**
     * Draggable only while the list is empty or its first item sits at the list's top padding;
     * called from both scroll callbacks.
     */
    public void updateDraggableState(AbsListView list) {
        if (list.getChildCount() == 0) {
            setDraggable(true);
        } else if ((list.getFirstVisiblePosition() == 0) && (list.getChildAt(0).getTop() == list.getPaddingTop())) {
            // first item is the top of the list
            setDraggable(true);
        } else {
            setDraggable(false);
        }
    }


}

/*
 * Intercepts vertical drags on a view so a ScrollCallback can move an offset between a top and a
 * bottom bound, then settles it with an OverScroller animation. handleTouchEvent waits until the
 * finger passes the touch slop, asks canCapture for that direction, and if accepted cancels the
 * gesture for the TouchListener and feeds later moves to consumeScroll. When consumeScroll
 * declines at an enabled edge, a synthetic down hands the gesture back. On release the velocity
 * picks the settle target, and continueScroll must run from the view's computeScroll.
 */
package com.ss.android.application.article.video.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

public final class EdgeTouchHelper {

    /**
     * Bit flags for edgeType; both may be set together, and an edgeType of 0 disables handing the
     * gesture back.
     */
    private static final int EDGE_BOTTOM = 0x0001;
    private static final int EDGE_TOP    = 0x0002;

    private final View view;
    private final TouchListener touchListener;

    final OverScroller scroller;

    private int edgeType;
    private int touchSlop;

    /**
     * Raw y of the previous move, or Integer.MIN_VALUE between gestures; per-event deltas are
     * computed from it.
     */
    private int lastY = Integer.MIN_VALUE;
    private float downY;

    // 1: finger moving up, 2: finger moving down, -1: not decided yet
    private int direction = -1;
    /**
     * Down time of the gesture this helper captured, or -1 when none; isDownTimeValid matches it
     * against each event so a later gesture never reuses an old capture.
     */
    private long downTime = -1L;

    /**
     * Obtained lazily on the first event and recycled when the view detaches.
     */
    VelocityTracker velocityTracker;

    // y of the fake down event sent to the touch listener, Integer.MIN_VALUE when none is pending
    private int pendingY = Integer.MIN_VALUE;

    private ScrollCallback callback;

    public EdgeTouchHelper(Context context, View view, OverScroller scroller, TouchListener listener) {
        this.view = view;
        if(scroller==null){
            // Without a supplied scroller, one with a decelerating interpolator is created so
            // settle animations slow toward the end.
            this.scroller = new OverScroller(context, AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_quint));
        }else{
            this.scroller = scroller;
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.touchListener = listener;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching releases the tracker and stops any running settle animation; the next
                // event obtains a fresh tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (EdgeTouchHelper.this.scroller != null) {
                    EdgeTouchHelper.this.scroller.abortAnimation();
                }
            }
        });
    }

    public void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("ConstantConditions")
    public boolean handleTouchEvent(MotionEvent ev) {
        // Without a callback no event is handled, so the owner's normal dispatch sees everything.
        if (callback == null) {
            return false;
        }

        int pointerAction = ev.getActionMasked();

        if(velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        }
        switch (pointerAction) {
            case MotionEvent.ACTION_DOWN: {
                // After the switch, a down also resets lastY, direction, downTime and pendingY and
                // returns false, so the owner still receives it.
                downY = ev.getRawY();
                velocityTracker.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int current = Integer.MIN_VALUE;
                // pendingY is in view coordinates, so it is compared with getY rather than raw y.
                if(pendingY != Integer.MIN_VALUE && Math.abs(ev.getY() - pendingY) > touchSlop){
                    // moved beyond the touch slop from the pending position, so drop it
                    pendingY = Integer.MIN_VALUE;
                }
                float currentY = ev.getRawY();
                // only the gesture captured by this helper is handled here
                if (isDownTimeValid(ev)) {
                    float touchY;
                    // The first captured move only records lastY; deltas start from the second.
                    if (lastY != Integer.MIN_VALUE) {
                        touchY = ev.getY();
                        final float touchX = ev.getX();
                        // Example: lastY 500 and raw y 480 give current -20, an upward move of 20
                        // pixels passed to consumeScroll.
                        current = (int) currentY - lastY;
                        // VelocityTracker用ev的y值计算，这里用RawY不正确，
                        // 因此设置position为原始y值的位置，用完再重置回来
                        ev.setLocation(touchX, currentY);
                        velocityTracker.addMovement(ev);
                        ev.setLocation(touchX, touchY);
                        int consumeY = current;
                        boolean consume = callback.consumeScroll(consumeY);
                        if (!consume) {
                            // A declined scroll sets direction to 0 and drops the capture, so the
                            // next move picks a direction from the last delta alone, without the
                            // slop, and may be captured again at once.
                            toggleDirection();
                            downTime = -1;
                            if (touchListener != null && edgeType != 0) {
                                boolean shouldDispatch = false;
                                // The gesture is handed back only when the callback reports the
                                // offset resting exactly at an enabled edge.
                                if (((edgeType & EDGE_BOTTOM) == EDGE_BOTTOM) && callback.getBottomOffset() == callback.getCurrentOffset()) {
                                    shouldDispatch = true;
                                }
                                if (!shouldDispatch && ((edgeType & EDGE_TOP) == EDGE_TOP) && (callback.getTopOffset() == callback.getCurrentOffset())) {
                                    shouldDispatch = true;
                                }
                                if (shouldDispatch) {
                                    // The same event is re-sent as ACTION_DOWN so the listener
                                    // starts a fresh gesture, then its action is restored for the
                                    // rest of this dispatch.
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    touchListener.dispatchTouch(ev);
                                    ev.setAction(pointerAction);
                                    // remember where the fake down event was sent
                                    pendingY = (int) touchY;
                                }
                            }
                        }
                    }
                    lastY = (int) currentY;
                    // Captured moves are always reported as consumed, even when the callback
                    // declined them, so the owner does not handle them too.
                    return true;
                }
                int newDirection;
                if (direction == -1) {
                    // Example: with a slop of 16, downY 300 and raw y 320 give diff 20, so
                    // direction becomes 2; a diff of 10 leaves it undecided.
                    final float diff = currentY - downY;
                    if (Math.abs(diff) >= touchSlop) {
                        newDirection = diff > 0 ? 2 : 1;
                    } else {
                        newDirection = direction;
                    }
                } else if (lastY != Integer.MIN_VALUE && currentY != lastY) {
                    newDirection = currentY - lastY > 0 ? 2 : 1;
                } else {
                    newDirection = direction;
                }
                lastY = (int) currentY;
                // canCapture is asked only when the direction changes, not on every move.
                if (newDirection > 0 && newDirection != direction) {
                    direction = newDirection;
                    if (callback.canCapture(view, newDirection)) {
                        downTime = ev.getDownTime();
                        if (touchListener != null) {
                            // A cancel makes the listener abandon its own handling before this
                            // helper takes over, and aborting the scroller hands the offset to the
                            // finger.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            touchListener.dispatchTouch(ev);
                            ev.setAction(pointerAction);
                        }
                        scroller.abortAnimation();
                        return true;
                    }
                }
                // Uncaptured moves return false so the owner dispatches them normally.
                return false;
            }

        }
        // Up, cancel or any other non-move action on a captured gesture flings with the velocity
        // in pixels per second.
        if(pointerAction != MotionEvent.ACTION_DOWN && isDownTimeValid(ev)){
            velocityTracker.computeCurrentVelocity(1000);
            float velocityY = velocityTracker.getYVelocity();
            fling(velocityY);
            velocityTracker.clear();
        }
        lastY = Integer.MIN_VALUE;
        direction = -1;
        downTime = -1;
        // If a synthetic down was sent during this gesture, the listener gets a cancel instead of
        // the real up, and the event counts as consumed.
        if(pointerAction == MotionEvent.ACTION_UP && pendingY != Integer.MIN_VALUE && touchListener != null){
            ev.setAction(MotionEvent.ACTION_CANCEL);
            touchListener.dispatchTouch(ev);
            ev.setAction(pointerAction);
            pendingY = Integer.MIN_VALUE;
            return true;
        }
        pendingY = Integer.MIN_VALUE;
        return false;
    }

    private boolean isDownTimeValid(MotionEvent motionEvent) {
        return downTime > 0 && downTime == motionEvent.getDownTime();
    }

    public void toggleDirection() {
        // Only an established direction becomes 0; -1 is left alone, and since 0 differs from both
        // 1 and 2 any next move counts as a change.
        direction = (direction != -1) ? 0 : -1;
    }

    public void continueScroll() {
        // Steps the scroller and pushes its y to the callback; another frame is requested only
        // while the animation is still running.
        if (this.scroller.computeScrollOffset()) {
            final boolean keepAlive = !this.scroller.isFinished();
            if (callback != null) {
                callback.setOffset(scroller.getCurrY());
            }
            if (keepAlive) {
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
        }
    }

    public boolean fling(float velocityY) {
        int dy;
        if (callback == null) {
            return false;
        }
        this.scroller.abortAnimation();
        int topOffset = callback.getTopOffset();
        int bottomOffset = callback.getBottomOffset();
        int current = callback.getCurrentOffset();
        boolean move;
        // Negative velocity, a finger moving up, targets the bottom offset and positive the top;
        // at zero velocity the last direction decides.
        if (velocityY != 0) {
            move = velocityY < 0;
        } else {
            if (direction == 1 || direction == 2) {
                move = direction == 1;
            } else {
                // Example: top 0, bottom 800, current 300 gives midpoint 400, so the offset
                // settles at 800 with dy 500.
                move = current < (topOffset + bottomOffset) / 2;
            }
        }
        dy = move ? bottomOffset - current : topOffset - current;
        if (dy != 0) {
            int duration = 0;
            if (velocityY != 0) {
                // Example: dy 500 at 2000 px/s takes 250 ms, times 4 is 1000, clamped to 600; at
                // zero velocity duration stays 0 and the clamp raises it to 300.
                duration = Math.round(Math.abs(dy / velocityY)*1000);
                duration *= 4;
            }
            scroller.startScroll(0, current, 0, dy, Math.min(Math.max(duration, 300), 600));
            ViewCompat.postInvalidateOnAnimation(view);
            return true;
        }
        return false;
    }

    /**
     * Default callback that captures nothing, consumes nothing and reports every offset as 0;
     * subclasses override what they need, with top and bottom as the resting ends of the offset.
     */
    public static abstract class ScrollCallback{

        public boolean canCapture(View view, int direction) {
            return false;
        }

        public boolean consumeScroll(int dy) {
            return false;
        }

        public void setOffset(int offset) {
        }

        public int getCurrentOffset() {
            return 0;
        }

        public int getBottomOffset() {
            return 0;
        }

        public int getTopOffset() {
            return 0;
        }
    }

    /**
     * Receives the synthetic down and cancel events the helper sends when it takes over or hands
     * back a gesture; the helper ignores its return value.
     */
    public interface TouchListener {

        boolean dispatchTouch(MotionEvent event);
    }
}

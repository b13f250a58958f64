/*
 * Hosts one content view, by default the layout itself, and scrolls it horizontally to one of
 * three pages, with mode deciding which side pages exist and normalizePage folding requests onto
 * them. Page changes go through setCurrentPageWithDuration, which takes a target from
 * getPageScrollX and either jumps there or animates with an overshooting Scroller that
 * computeScroll advances each frame, reporting progress to a SwipeCallback whose default fades the
 * content. onInterceptTouchEvent claims gestures whose vertical movement passes the slop, and
 * onTouchEvent follows upward drags, reporting them and their release speed to a
 * VerticalSwipeListener. D-pad and Tab keys move focus among children or change page.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;

import java.util.ArrayList;
import java.util.List;

public class SwipeView extends RelativeLayout {

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Skips the work when page equals currentPage; that comparison uses the raw value, before
     * normalizePage.
     */
    public void setCurrentPage(int page, boolean smooth) {
        setCurrentPageInternal(page, smooth, false);
    }

    /**
     * Starts on PAGE_MIDDLE and is only ever assigned values returned by normalizePage, 0 to 2.
     */
    private int currentPage = 1;

    void setCurrentPageInternal(int page, boolean smooth, boolean always) {
        setCurrentPageWithDuration(page, smooth, always, 0);
    }

    /**
     * With always set, the target is recomputed even for the current page, which resetPage uses to
     * animate back to the middle. onPageSelected fires before the scroll starts and only when the
     * normalized page differs; velocity feeds the duration estimate in smoothScrollTo.
     */
    void setCurrentPageWithDuration(int page, boolean smooth, boolean always, int velocity) {
        if (always || this.currentPage != page) {
            // Example: in mode 0 with currentPage 0, a request for page 2 passes the check above
            // but normalizes to 0, so isPageChanging is false and the view just scrolls to page 0
            // again.
            page = normalizePage(page);
            isPageChanging = (currentPage != page);
            currentPage = page;
            int dest = getPageScrollX(currentPage);

            if (isPageChanging && swipeListener != null) {
                swipeListener.onPageSelected(currentPage);
            }
            if (smooth) {
                smoothScrollTo(dest, 0, velocity);
            } else {
                // Ends any running animation first so a later computeScroll does not move the view
                // away from dest.
                completeScroll();
                scrollTo(dest, 0);
            }
        } else {
            setScrollingCacheEnabled(false);
        }
    }

    /**
     * Clamps to 0..2, then folds onto pages the mode has: mode 0 has no right page, so 2 becomes
     * 0; mode 1 has no left page, so 0 becomes 2; other modes keep the clamped value. Example:
     * mode 1 with page -3 clamps to 0 and returns 2.
     */
    public int normalizePage(int page) {
        if (page > 1) {
            page = 2;
        } else if (page < 1) {
            page = 0;
        }

        if (mode == 0 && page > 1) {
            return 0;
        }

        if (mode == 1 && page < 1) {
            return 2;
        }
        return page;
    }

    /**
     * activePointerId is -1 when no pointer is tracked; findPointerIndex resets it when that
     * pointer is absent from an event.
     */
    protected int activePointerId = -1, maximumFlingVelocity;
    private int activePointerIndex;
    protected VelocityTracker velocityTracker;
    private boolean isDragging, isPageChanging, isScrolling, isBeingDraggedVertical;
    private float lastX, lastY, initialX, initialY, lastMotionY, lastMotionX;
    private Scroller scroller;
    private View content;
    private int mode;
    private int touchSlop;
    private boolean isDragBlocked;
    private List<View> pageViews = new ArrayList<>();
    /**
     * Tension 1.5 makes page animations pass their target and spring back.
     */
    private static final Interpolator scrollInterpolator = new OvershootInterpolator(1.5f);

    /**
     * Called from the two-argument constructor; content starts as this layout so page positions
     * can be computed before setContent.
     */
    void init() {
        setWillNotDraw(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();
        scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Fixed at 50 pixels rather than the device's scaled slop, so the threshold does not
        // change with screen density.
        touchSlop = 50;
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        content = this;
        swipeListener = new SwipeCallback() {
            @Override
            public void onSwipeOffset(float offset) {
                // alpha = 1 - 1.5 * |offset| clamped to 0..1, so offset 0.5 gives 0.25 and offsets
                // from about 0.67 on hide the content.
                float alpha = Math.max(0, Math.min(1, 1 - Math.abs(offset) * 1.5f));
                content.setAlpha(alpha);
            }

            @Override
            public void onSwipeStart() {

            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onSettled() {

            }

            @Override
            public void onPageLeft() {

            }
        };
    }

    public void setSwipeViewVerticalListener(VerticalSwipeListener verticalSwipeListener) {
        this.verticalSwipeListener = verticalSwipeListener;
    }

    /**
     * Forces the scroll back to the middle even when currentPage is already 1, and restores the
     * opacity the default callback may have lowered.
     */
    public void resetPage() {
        setCurrentPageInternal(PAGE_MIDDLE, true, true);
        if (content != null)
            content.setAlpha(1f);
    }

    /**
     * Maps t in 0..1 onto a sine curve centred at 0.5, giving about -0.23 at 0, 0 at 0.5 and 0.23
     * at 1.
     */
    float distortDistance(float t) {
        return (float) Math.sin((float) ((t - 0.5f) * (Math.PI * 0.15f)));
    }

    /**
     * Unknown page numbers give 0; the middle page is the content's own left edge, and side pages
     * depend on mode through computeScrollForView.
     */
    public int getPageScrollX(int page) {
        int destX = 0;
        switch (page) {
            default:
                break;
            case PAGE_LEFT:
            case PAGE_RIGHT:
                destX = computeScrollForView(content, page);
                break;
            case PAGE_MIDDLE:
                final View currentPage = this.content;
                int scrollX = currentPage.getLeft();
                destX = scrollX;
                break;
        }
        return destX;
    }

    /**
     * Side pages sit one width of this.content left or right of the argument's left edge. A side
     * the mode lacks maps to the left edge itself, the middle position: mode 0 has no right page
     * and mode 1 no left page. Any mode other than 0, 1 or 2 returns the left edge.
     */
    public int computeScrollForView(View content, int page) {
        if (mode == 0) {
            if (page == PAGE_LEFT) {
                return content.getLeft() - this.content.getWidth();
            } else if (page == PAGE_RIGHT) {
                return content.getLeft();
            }
        } else if (mode == 1) {
            if (page == PAGE_LEFT) {
                return content.getLeft();
            } else if (page == PAGE_RIGHT) {
                return content.getLeft() + this.content.getWidth();
            }
        } else if (mode == 2) {
            if (page == PAGE_LEFT) {
                return content.getLeft() - this.content.getWidth();
            } else if (page == PAGE_RIGHT) {
                return content.getLeft() + this.content.getWidth();
            }
        }

        return content.getLeft();
    }

    private int getLeftBound() {
        return computeLeftBound(content);
    }

    private int getRightBound() {
        return computeRightBound(content);
    }

    /**
     * Leftmost scroll: one content width left of the argument's left edge in modes 0 and 2, its
     * left edge in mode 1, and 0 for any other mode.
     */
    public int computeLeftBound(View content) {
        int left = 0;
        if (mode == 0 || mode == 2) {
            left = content.getLeft() - this.content.getWidth();
        } else if (mode == 1) {
            left = content.getLeft();
        }
        return left;
    }

    /**
     * Mirror of computeLeftBound: the argument's left edge in mode 0, one content width beyond it
     * in modes 1 and 2, else 0.
     */
    public int computeRightBound(View content) {
        int right = 0;
        if (mode == 0) {
            right = content.getLeft();
        } else if (mode == 1 || mode == 2) {
            right = content.getLeft() + this.content.getWidth();
        }

        return right;
    }

    public int getContentLeft() {
        return content.getLeft() + content.getPaddingLeft();
    }

    /**
     * onSettled and onSwipeStart are skipped while on a side page, and onPageLeft fires only
     * there.
     */
    public boolean isAtEdge() {
        return currentPage == PAGE_LEFT || currentPage == PAGE_RIGHT;
    }

    /**
     * distanceRatio clamps |dx|/width to 1, and distance = halfWidth * (1 +
     * distortDistance(ratio)). With width 1000, dx 1000 and velocity 5000 px/s, distance is about
     * 617 and duration = 4 * round(123.3) = 492 ms. With zero velocity, as setCurrentPageInternal
     * passes, 600 + pageDelta * 100 is at least 600, so the cap leaves 600 ms.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        // Already at the target: no animation starts, so completeScroll and onSettled run at once.
        if (dx == 0 && dy == 0) {
            completeScroll();
            if (swipeListener != null && !isAtEdge()) {
                swipeListener.onSettled();
            }
            return;
        }

        setScrollingCacheEnabled(true);
        isScrolling = true;
        final int width = this.content.getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth * distortDistance(distanceRatio);

        int duration = 600;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            duration = (int) (600 + pageDelta * 100);
        }
        duration = Math.min(duration, 600);

        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        // Requests a redraw so computeScroll starts pulling positions from the scroller.
        invalidate();
    }

    public static final int PAGE_LEFT = 0, PAGE_MIDDLE = 1, PAGE_RIGHT = 2;

    public void setContent(View content) {
        if (this.content != null) {
            removeView(this.content);
        }
        this.content = content;
        addView(this.content);
    }

    public View getContent() {
        return content;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Page positions depend on the content width, so a width change jumps straight to the
        // current page's new offset, dropping any animation.
        if (w != oldw) {
            completeScroll();
            scrollTo(getPageScrollX(currentPage), getScrollY());
        }
    }

    /**
     * Each frame applies the scroller's position, reports it through updateFromScroll and
     * invalidates again, until the scroller finishes and completeScroll tidies up.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                updateFromScroll(x);
            }
            invalidate();
            return;
        }

        // Done with scroll, no longer want to cache view drawing.
        completeScroll();
    }

    /**
     * Splits x into page index and remainder using the view's width, which must be non-zero. Java
     * division truncates toward zero, so with width 1080, x = -540 gives position 0 and offset
     * -0.5, while x = 1620 gives position 1 and 540 pixels.
     */
    private void updateFromScroll(int x) {
        int width = getWidth();
        int position = x / width;
        int offsetPixels = x % width;
        float offset = (float) offsetPixels / width;

        onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * Only position 0, less than one width either side of zero, reports a continuous offset; any
     * other position reports onPageLeft at most once between drags, guarded by
     * isSwipeStartNotified, and only on a side page.
     */
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (position == 0) {
            float fraction = offsetPixels / (float) content.getWidth();
            if (swipeListener != null) {
                swipeListener.onSwipeOffset(fraction);
            }

        } else if (!isSwipeStartNotified) {
            isSwipeStartNotified = true;
            if (swipeListener != null && isAtEdge()) {
                swipeListener.onPageLeft();
            }
        }
    }

    /**
     * abortAnimation moves the scroller's current position to its final one, so this jumps to the
     * animation's end and reports that offset before onSettled. Both flags are cleared even when
     * nothing was running.
     */
    private void completeScroll() {
        if (isScrolling) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                float offset = (float) x / content.getWidth();
                if (swipeListener != null) {
                    swipeListener.onSwipeOffset(offset);
                }
            }

            if (swipeListener != null && !isAtEdge()) {
                swipeListener.onSettled();
            }
        }

        isPageChanging = false;
        isScrolling = false;
    }

    /**
     * Returns false only while a page change is also animating, that is, when both flags are set.
     */
    private boolean canStartDrag(MotionEvent ev) {
        return !isPageChanging || !isScrolling;
    }

    /**
     * Resolves a pointer id to its index in this event; if the pointer is absent, activePointerId
     * is cleared so intercepted moves are ignored until the next down.
     */
    private int findPointerIndex(MotionEvent ev, int id) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
        if (activePointerIndex == -1) {
            activePointerId = -1;
        }
        return activePointerIndex;
    }

    private boolean isIntercepting = false;
    private SwipeCallback swipeListener;
    private VerticalSwipeListener verticalSwipeListener;

    /**
     * A down resets drag state and records start coordinates; until a drag starts, every event
     * goes into the velocity tracker, created lazily here and recycled in endDrag. Returning true
     * sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isIgnoringMove = false;
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                if (activePointerId == -1) {
                    break;
                }
                initialX = lastX = MotionEventCompat.getX(event, pointerIndex);
                initialY = lastMotionY = lastY = MotionEventCompat.getY(event, pointerIndex);
                lastMotionX = lastX;
                // If a page change is still animating, the new gesture is marked blocked instead
                // of resetting isDragging.
                if (canStartDrag(event)) {
                    isDragging = false;
                    isDragBlocked = false;
                } else {
                    isDragBlocked = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (!isIgnoringMove) {
                    handleInterceptMove(event);
                }
                break;

            default:
                break;
        }


        if (!isDragging) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(event);
        }

        return isDragging|| isIntercepting;
    }

    private boolean isIgnoringMove = false;
    private boolean scrollingCacheEnabled;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    private float lastScrollX = 0;

    /**
     * Refuses events while an animation runs or after endDrag has released the velocity tracker,
     * which only onInterceptTouchEvent creates again; everything else returns true so the gesture
     * keeps arriving here.
     */
    private boolean handleTouch(MotionEvent ev, boolean isIntercepted) {
        if (isScrolling) {
            return false;
        }

        if (velocityTracker == null) {
            return false;
        }

        if (!isIntercepted) {
            velocityTracker.addMovement(ev);
        }
        int activePointerId;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the pointer id from getPointerId in activePointerIndex; the move and
                // release branches resolve it to an index through findPointerIndex.
                activePointerIndex = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
                if (activePointerIndex == -1) {
                    break;
                }
                try {
                    lastMotionY = MotionEventCompat.getY(ev, activePointerIndex);
                    lastMotionX = MotionEventCompat.getX(ev, activePointerIndex);
                } catch (Throwable e) {
                    lastMotionY = -1;
                    lastMotionX = -1;
                }
                isBeingDraggedVertical = false;

                break;

            case MotionEvent.ACTION_MOVE:
                activePointerId = this.activePointerIndex;
                int pointerIndex = findPointerIndex(ev, activePointerId);
                if (activePointerId == -1 || pointerIndex == -1) {
                    return false;
                }

                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float x = MotionEventCompat.getX(ev, pointerIndex);

                if (lastMotionY == -1) {
                    lastMotionY = y;
                }

                if (lastMotionX == -1) {
                    lastMotionX = x;
                }

                // Upward movement counts as vertical once it passes touchSlop and is at least half
                // the sideways movement: 60 px up with 100 px sideways qualifies (60 > 50 and 60
                // >= 50), while downward movement never does.
                if (!isBeingDraggedVertical) {
                    float moveY = y - lastMotionY;
                    float xDiff = Math.abs(x - lastMotionX);
                    float y2 = Math.abs(moveY);
                    if (moveY < 0 && y2 > touchSlop && y2 >= xDiff * 0.5f) {
                        isBeingDraggedVertical = true;
                        lastMotionX = x;
                        lastMotionY = y;
                        // Stops ancestors from taking over the gesture once it is recognised as
                        // vertical.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (isBeingDraggedVertical) {
                    lastMotionX = x;
                    lastMotionY = y;
                }
                // diffY is initialY minus the current y, positive when the finger is above where
                // it went down; the last argument is always false here because
                // isBeingDraggedVertical is true. When scrolled sideways the listener gets a
                // zeroed drag instead.
                if (isBeingDraggedVertical && getScrollY() == 0 && verticalSwipeListener != null) {
                    if (getScrollX() == 0) {
                        verticalSwipeListener.onVerticalDrag(true, (int) (initialY - y), !isBeingDraggedVertical);
                    } else {
                        verticalSwipeListener.onVerticalDrag(false, 0, !isBeingDraggedVertical);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                System.out.println("SwipeView Action_Up_cancel misBeingDraggedVertical " + isBeingDraggedVertical);
                if (isBeingDraggedVertical) {
                    final VelocityTracker t = velocityTracker;
                    // Velocity in pixels per second, capped at the system's maximum fling speed; a
                    // negative value means the finger moved up.
                    t.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(t, activePointerIndex);
                    pointerIndex = findPointerIndex(ev, activePointerIndex);
                    if (pointerIndex != -1) {
                        final float deltaY = MotionEventCompat.getY(ev, pointerIndex) - initialY;
                        final boolean slideUp = initialVelocity < 0;
                        // Above 600 px/s counts as a fling, released with ownTouch true when not
                        // scrolled sideways; slower releases pass false, or a zeroed drag if
                        // scrolled sideways. deltaY is negative for an upward finish.
                        if (Math.abs(initialVelocity) > 600) {
                            if (verticalSwipeListener != null && getScrollX() == 0) {
                                if (getScrollX() == 0) {
                                    verticalSwipeListener.onVerticalRelease(true, slideUp, deltaY, false);
                                } else {
                                    verticalSwipeListener.onVerticalDrag(false, 0, false);
                                }
                            }
                        } else if (verticalSwipeListener != null) {
                            if (getScrollX() == 0) {
                                verticalSwipeListener.onVerticalRelease(false, slideUp, deltaY, false);
                            } else {
                                verticalSwipeListener.onVerticalDrag(false, 0, false);
                            }
                        }

                    }
                }

                // Runs on up, cancel and secondary pointer up alike, so any of them ends the
                // vertical drag and drops the velocity tracker.
                endDrag();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * The threshold is touchSlop, halved to 25 px on a side page. Movement beyond touchSlop but
     * mostly sideways (dy below half of dx) marks the gesture blocked. Example on a side page: dy
     * 30, dx 40 passes (30 > 25, 30 >= 20) and starts the drag.
     */
    private void handleInterceptMove(MotionEvent event) {
        final int activePointerId = this.activePointerId;
        final int pointerIndex = findPointerIndex(event, activePointerId);

        if (activePointerId == -1 || pointerIndex == -1) {
            return;
        }

        final float x = MotionEventCompat.getX(event, pointerIndex);
        final float dx = Math.abs(x - lastX);
        final float y = MotionEventCompat.getY(event, pointerIndex);
        final float dy = Math.abs(y - lastY);
        if (dy > (isAtEdge() ? touchSlop / 2 : touchSlop) && dy >= dx * 0.5f) {
            startDrag();
            // Resets the reference point so later movement is measured from where the drag began.
            lastX = x;
            lastY = y;
            setScrollingCacheEnabled(true);
        } else if (dy > touchSlop) {
            isDragBlocked = true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        lastScrollX = x;
    }

    boolean isSwipeStartNotified = false;

    private void startDrag() {
        isDragging = true;
        isIntercepting = false;
        // Clearing this lets onPageScrolled report onPageLeft again during this drag.
        isSwipeStartNotified = false;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (swipeListener != null && !isAtEdge()) {
            swipeListener.onSwipeStart();
        }
    }

    private void endDrag() {
        isBeingDraggedVertical = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Let the focused view and/or our descendants get the key first
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * Only key-down events act: D-pad arrows map to left and right, Tab to forward and Shift+Tab
     * to backward; Tab with other modifiers is not handled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return arrowScroll(FOCUS_LEFT);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return arrowScroll(FOCUS_RIGHT);
                case KeyEvent.KEYCODE_TAB:
                    if (Build.VERSION.SDK_INT >= 11) {
                        if (event.hasNoModifiers()) {
                            return arrowScroll(FOCUS_FORWARD);
                        } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                            return arrowScroll(FOCUS_BACKWARD);
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Prefers moving focus to the next child in that direction; moving right to a child not
     * further right than the current one pages right instead. With no next focus, left or backward
     * pages left and right or forward pages right; a found target for forward or backward leaves
     * handled false. A sound plays only when something was handled.
     */
    public boolean arrowScroll(int direction) {
        View currentFocused = findFocus();
        // The layout itself holding focus counts as no focus, so the search starts fresh.
        if (currentFocused == this) {
            currentFocused = null;
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused,
                direction);
        if (nextFocused != null && nextFocused != currentFocused) {
            if (direction == FOCUS_LEFT) {
                handled = nextFocused.requestFocus();
            } else if (direction == FOCUS_RIGHT) {
                if (currentFocused != null && nextFocused.getLeft() <= currentFocused.getLeft()) {
                    handled = pageRight();
                } else {
                    handled = nextFocused.requestFocus();
                }
            }
        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {
            handled = pageLeft();
        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
            handled = pageRight();
        }

        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        }

        return handled;
    }

    /**
     * Steps one page left from the middle or right page.
     */
    boolean pageLeft() {
        if (currentPage > 0) {
            setCurrentPage(currentPage - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Only moves from page 0 to the middle; from the middle or right page it returns false.
     */
    boolean pageRight() {
        if (currentPage < 1) {
            setCurrentPage(currentPage + 1, true);
            return true;
        }
        return false;
    }
}

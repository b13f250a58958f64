/*
 * A LinearLayout that moves one content view sideways by scrolling itself across three logical
 * pages: 0, the resting page 1, and 2, with mode deciding which side pages exist.
 * onInterceptTouchEvent records the down position and lets handleDragMove decide when to start a
 * drag. handleTouchEvent then follows upward drags and reports them to SwipeVerticalListener,
 * using a shared VelocityTracker that endDrag recycles. Page changes go through
 * setCurrentItemWithVelocity, which resolves the page, notifies SwipeListener and either jumps or
 * starts the Scroller that computeScroll advances on each draw. Arrow and tab keys page through a
 * focus search.
 */
package com.ss.android.application.app.notify.lockscreen;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Scroller;


import com.ss.android.framework.statistic.CrashReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll x is what places the content: a negative scroll x draws the content shifted right, and a
 * positive one shifts it left.
 */
public class SwipeView extends LinearLayout {

    /**
     * Modes fold page requests in resolvePage: MODE_LEFT turns page 2 into 0, MODE_RIGHT turns
     * page 0 into 2, and MODE_DOUBLE keeps both side pages.
     */
    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 1;
    private static final int MODE_DOUBLE = 2;

    /**
     * Stored in activePointerId when MotionEvent.findPointerIndex returns -1 for the tracked id.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * A tension of 1.5 makes each smooth scroll run slightly past its target before settling on
     * it.
     */
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(1.5f);

    /**
     * Upper bound in pixels per second, passed to computeCurrentVelocity when measuring release
     * speed.
     */
    protected int maxFlingVelocity;
    /**
     * The view whose left edge and width define every page offset; it is this layout itself until
     * setContent replaces it.
     */
    private View content;
    private Scroller scroller;
    private SwipeListener listener;
    private boolean scrollingCacheEnabled;

    /**
     * Logical page index, kept in 0..2 by resolvePage; 1 is the resting position.
     */
    private int currentPage = 1;

    /**
     * Pointer followed by the intercept path, while verticalPointerId is the pointer followed by
     * onTouchEvent.
     */
    protected int activePointerId = -1;
    private boolean isPageChanging;
    private boolean isAnimating;
    private boolean isHorizontalDragging;
    private float lastTouchY;
    private float initialTouchY;
    private float lastTouchX;
    private float initialTouchX;
    private boolean isTouchBlocked;
    private int verticalPointerId;
    private float lastDragX;
    private float lastDragY;
    /**
     * Obtained in onInterceptTouchEvent and recycled and nulled in endDrag; handleTouchEvent
     * ignores events while it is null.
     */
    protected android.view.VelocityTracker velocityTracker;
    /**
     * A fixed 50 pixel threshold, not scaled by screen density, and halved on edge pages in
     * handleDragMove.
     */
    private int touchSlop;
    private boolean isVerticalDragging;

    private List<View> focusableViews = new ArrayList<View>();

    private int mode; // 从左向右，或者从右向左滑动
    private boolean ignoreVerticalSwipe = false; // 是否忽略发生的垂直滑动
    private boolean hasCheckedVertical = false; // 第一次是否检查过
    private float scrollPosition = 0.0f;
    /**
     * Cleared when a drag starts and set in onPageScrolled, so onSwipedOut fires at most once per
     * drag.
     */
    boolean hasReachedEdge = false;
    private SwipeVerticalListener verticalListener;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeView(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: content and the scroller must exist before any scroll or callback runs.
     */
    void init() {
        // The layout draws nothing of its own; only its children are drawn.
        setWillNotDraw(true);
        // Children take focus first, so arrow keys move between them before executeArrowScroll
        // falls back to paging.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();
        scroller = new Scroller(context, OVERSHOOT_INTERPOLATOR);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = 50;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        content = this;
        // The default listener only fades the content as it moves; replacing it drops that fade.
        listener = new SwipeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onSwipedOut() {

            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onOffsetChanged(float offset) {
                // Alpha falls by 1.5 per unit of offset: 0 gives 1, -0.4 gives 0.4, and any offset
                // beyond about 0.67 gives 0.
                float alpha = Math.max(0.0f, Math.min(1.0f, 1 - Math.abs(offset) * 1.5f));
                content.setAlpha(alpha);
            }

            @Override
            public void onSettled() {

            }
        };
    }


    /**
     * 设置模式
     *
     * @param mode MODE_LEFT , MODE_RIGHT or MODE_DOUBLE
     */
    public void setMode(int mode) {
        // Takes effect on the next page resolution or scroll computation; the current scroll
        // position isn't moved.
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Set the currently selected view.
     *
     * @param item   Item index to select
     * @param smooth True to smoothly scroll to the new item, false to transition immediately
     */
    public void setCurrentItem(int item, boolean smooth) {
        setCurrentItemImpl(item, smooth, false);
    }

    /**
     * Passing always as true scrolls again even when the page is unchanged; velocity 0 makes
     * smoothScrollTo use its fixed duration.
     */
    void setCurrentItemImpl(int item, boolean smooth, boolean always) {
        setCurrentItemWithVelocity(item, smooth, always, 0);
    }

    void setCurrentItemWithVelocity(int item, boolean smooth, boolean always, int velocity) {
        // Asking for the page already shown only drops the scroll cache flag, with no scroll and
        // no callback.
        if (!always && currentPage == item) {
            setScrollingCacheEnabled(false);
            return;
        }

        item = resolvePage(item);

        // Computed after resolving, so a request that mode folds back onto the current page
        // doesn't fire onPageSelected; isTouchAllowed reads this flag as well.
        isPageChanging = currentPage != item;
        currentPage = item;
        final int destX = getScrollXForPage(currentPage);
        if (isPageChanging && listener != null) {
            listener.onPageSelected(currentPage);
        }
        if (smooth) smoothScrollTo(destX, 0, velocity);
        else {
            // Stops any running animation first, so the Scroller can't overwrite the jump on the
            // next computeScroll.
            completeScroll();
            scrollTo(destX, 0);
        }
    }


    /**
     * Clamps any index to 0..2 and then applies the mode fold. With MODE_LEFT, 5 clamps to 2 and
     * becomes 0; with MODE_RIGHT, -3 clamps to 0 and becomes 2; 1 is always kept.
     */
    public int resolvePage(int item) {
        // Bound the item number.
        if (item > 1) item = 2;
        else if (item < 1) item = 0;
        // Bound mode, fix the page not changed.
        if (mode == MODE_LEFT && item > 1) {
            item = 0;
        } else if (mode == MODE_RIGHT && item < 1) {
            item = 2;
        }
        return item;
    }

    public void setSwipeViewVerticalListener(SwipeVerticalListener listener) {
        this.verticalListener = listener;
    }

    /**
     * 回弹曲线，默认的sine
     */
    float applySineCurve(float input) {
        // Maps a distance ratio in 0..1 to a small signed weight: 0.5 gives 0, 1 gives about
        // 0.233, and 0 gives about -0.233.
        return (float) Math.sin((float) ((input - 0.5f) * 0.4712389167638204));
    }

    /**
     * Page 1 is the content's left edge, pages 0 and 2 depend on mode, and any other index gives
     * 0.
     */
    public int getScrollXForPage(int page) {
        int scrollX = 0;
        switch (page) {
            case 0:
                scrollX = computeScrollXForPage(content, 0);
                break;
            case 1:
                scrollX = content.getLeft();
                break;
            case 2:
                scrollX = computeScrollXForPage(content, 2);
                break;
            default:
                break;
        }
        return scrollX;
    }

    /**
     * Calculate the scroll offset of the page that is moving in.
     *
     * @param page the destination page
     */
    public int computeScrollXForPage(View view, int page) {
        if (mode == MODE_LEFT) {
            if (page == 0) { // from left
                return view.getLeft() - content.getWidth();
            } else if (page == 2) { // to right
                return view.getLeft();
            }
        } else if (mode == MODE_RIGHT) {
            if (page == 0) { // from left
                return view.getLeft();
            } else if (page == 2) { // to right
                return view.getLeft() + content.getWidth();
            }
        } else if (mode == MODE_DOUBLE) {
            if (page == 0) { // from left
                return view.getLeft() - content.getWidth();
            } else if (page == 2) { // to right
                return view.getLeft() + content.getWidth();
            }
        }
        return view.getLeft();
    }

    private int getLeftBound() {
        return getLeftEdgeScroll(content);
    }

    private int getRightBound() {
        return getRightEdgeScroll(content);
    }

    /**
     * Most negative scroll x allowed for the mode; an unknown mode gives 0.
     */
    public int getLeftEdgeScroll(View view) {
        if (mode == MODE_LEFT || mode == MODE_DOUBLE) {
            return view.getLeft() - content.getWidth();
        } else if (mode == MODE_RIGHT) {
            return view.getLeft();
        } else {
            return 0;
        }
    }


    /**
     * Most positive scroll x allowed for the mode; an unknown mode gives 0.
     */
    public int getRightEdgeScroll(View view) {
        if (mode == MODE_LEFT) {
            return view.getLeft();
        } else if (mode == MODE_RIGHT || mode == MODE_DOUBLE) {
            return view.getLeft() + content.getWidth();
        } else {
            return 0;
        }
    }

    public int getContentLeft() {
        return content.getLeft() + content.getPaddingLeft();
    }

    public boolean isOnEdgePage() {
        return currentPage == 0 || currentPage == 2;
    }

    /**
     * Animates to (x, y) over a duration capped at 600 ms, and calls onSettled at once when
     * already there.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        final int sx = getScrollX();
        final int sy = getScrollY();
        final int dx = x - sx;
        final int dy = y - sy;
        if (dx == 0 && dy == 0) {
            completeScroll();
            if (listener != null && !isOnEdgePage()) {
                listener.onSettled();
            }
            return;
        }

        setScrollingCacheEnabled(true);
        isAnimating = true;
        final int width = content.getWidth();
        final int halfWidth = width / 2;
        // The ratio is capped at 1, so a move wider than the content counts as one full width.
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distanceInfluenceForSnap = halfWidth + halfWidth * applySineCurve(distanceRatio);

        int duration;
        velocity = Math.abs(velocity);
        // With a fling velocity the time follows speed: width 1000, dx 500 and velocity 5000 give
        // an influence of 500 and 4 × round(1000 × 0.1) = 400 ms. Without one, 600 × (pageDelta +
        // 1) is never below 600, so the cap always yields 600 ms.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distanceInfluenceForSnap / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            duration = (int) (600 * (pageDelta + 1));
        }
        duration = Math.min(duration, 600);
        scroller.startScroll(sx, sy, dx, dy, duration);
        // Invalidating schedules a draw, and that draw calls computeScroll to step the Scroller.
        invalidate();
    }

    /**
     * Page offsets are then measured from the new view's left edge and width.
     */
    public void setContent(View view) {
        if (content != null) removeView(content);
        content = view;
        addView(content);
    }

    public View getContent() {
        return content;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Verify if the width of the view has changed since we may have
        // to fix the current page index
        if (w != oldw) {
            completeScroll();
            scrollTo(getScrollXForPage(currentPage), getScrollY());
        }
    }

    @Override
    public void computeScroll() {
        // When the Scroller is done, completeScroll applies the final position and sends the
        // settle callbacks.
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            completeScroll();
            return;
        }

        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();

        if (oldX != x || oldY != y) {
            scrollTo(x, y);
            // Keeps the fade and swipe-out callbacks in step with every animation frame.
            updatePageFromScroll(x);
        }

        // Keep on drawing until the animation has finished.
        invalidate();
        return;
    }

    /**
     * Java integer division truncates toward zero: with width 1000, x = -300 gives position 0 and
     * offset -0.3, while x = -1000 gives position -1. Position 0 therefore covers every x strictly
     * between -1000 and 1000.
     */
    private void updatePageFromScroll(int x) {
        int width = getWidth();
        int position = x / width;
        int positionOffsetPixels = x % width;
        float positionOffset = (float) positionOffsetPixels / width;
        onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Inside one width this reports the signed offset ratio, so x = -300 at width 1000 fades the
     * default listener to alpha 0.55. Once position leaves 0, onSwipedOut fires a single time, and
     * only if the current page is an edge page.
     */
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (position == 0) {
            float offsetRatio = (float) offsetPixels / content.getWidth();
            if (listener != null) {
                listener.onOffsetChanged(offsetRatio);
            }
        } else if (!hasReachedEdge) {
            hasReachedEdge = true;
            if (listener != null && isOnEdgePage()) {
                listener.onSwipedOut();
            }
        }
    }

    /**
     * Does real work only while animating: aborting makes the Scroller jump to its final values,
     * and those are applied and reported. The flags are cleared in every case.
     */
    private void completeScroll() {
        if (isAnimating) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                // Uses the raw x over the width, not a remainder, so landing on page 0 at x =
                // -width reports -1 and the default fade gives alpha 0.
                float offsetRatio = (float) x / content.getWidth();
                if (listener != null) {
                    listener.onOffsetChanged(offsetRatio);
                }
            }
            if (listener != null && !isOnEdgePage()) {
                listener.onSettled();
            }
        }
        isPageChanging = false;
        isAnimating = false;
    }

    private boolean isTouchAllowed(MotionEvent ev) {
        // New touches are refused only while an animation that changes the page is running.
        if (isPageChanging && isAnimating) return false;
        return true;
    }

    /**
     * A missing pointer also resets activePointerId, even when the id passed in is
     * verticalPointerId.
     */
    private int findActivePointerIndex(MotionEvent ev, int id) {
        int index = ev.findPointerIndex(id);
        if (index == -1) this.activePointerId = INVALID_POINTER;
        return index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!hasCheckedVertical) {
                    // The drag decision runs only while hasCheckedVertical is false, and each
                    // ACTION_DOWN clears it.
                    handleDragMove(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                hasCheckedVertical = false;
                int index = ev.getActionIndex();
                activePointerId = ev.getPointerId(index);
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                initialTouchX = lastTouchX = ev.getX(index);
                initialTouchY = lastTouchY = ev.getY(index);
                lastDragY = initialTouchY = lastTouchY;
                lastDragX = lastTouchX;

                // A refused touch only sets isTouchBlocked and leaves the existing drag flags as
                // they were.
                if (isTouchAllowed(ev)) {
                    this.isHorizontalDragging = false;
                    this.isTouchBlocked = false;
                } else {
                    isTouchBlocked = true;
                }
                break;
        }

        // Feeds the tracker until a drag starts, creating one first so that handleTouchEvent has
        // velocity data.
        if (!isHorizontalDragging) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }

        // Returning true takes the gesture from the children, and from then on onTouchEvent
        // receives the events.
        return isHorizontalDragging || ignoreVerticalSwipe ? true : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouchEvent(ev, false);
    }

    /**
     * The fake flag skips recording the event in the tracker. The method returns false while
     * animating or without a tracker; otherwise it returns true, even after a caught exception.
     */
    private boolean handleTouchEvent(MotionEvent ev, boolean fake) {
        if (isAnimating) return false;
        if (velocityTracker == null) return false;

        try {
            if (!fake) velocityTracker.addMovement(ev);

            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;

            switch (actionCode) {
                case MotionEvent.ACTION_DOWN: {
                    verticalPointerId = ev.getPointerId(ev.getActionIndex());
                    if (verticalPointerId == INVALID_POINTER)
                        break;
                    try {
                        lastDragY = ev.getY(verticalPointerId);
                        lastDragX = ev.getX(verticalPointerId);
                    } catch (Throwable t) {
                        // -1 marks an unknown start point; the first ACTION_MOVE replaces it with
                        // its own position.
                        lastDragY = -1;
                        lastDragX = -1;
                    }

                    isVerticalDragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final int pointerId = verticalPointerId;
                    final int index = findActivePointerIndex(ev, pointerId);
                    if (pointerId == -1 || index == -1)
                        return false;
                    float ventY = ev.getY(index);
                    float ventX = ev.getX(index);

                    if (lastDragY == -1) {
                        lastDragY = ventY;
                    }
                    if (lastDragX == -1) {
                        lastDragX = ventX;
                    }

                    if (!isVerticalDragging) {
                        float offsetY = ventY - lastDragY;
                        float offsetX = Math.abs(ventX - lastDragX);
                        float absOffsetY = Math.abs(offsetY);
                        // Only upward movement counts. It must pass the slop and be at least half
                        // the sideways movement: up 60 with 100 sideways qualifies (60 ≥ 50), but
                        // up 60 with 130 sideways doesn't (60 < 65).
                        if (offsetY < 0 && absOffsetY > touchSlop && absOffsetY >= (offsetX * 0.5f)) {
                            isVerticalDragging = true;
                            lastDragX = ventX;
                            lastDragY = ventY;
                            // Keeps ancestors from taking the gesture once the vertical drag is
                            // claimed.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }


                    if (isVerticalDragging) {
                        lastDragX = ventX;
                        lastDragY = ventY;
                    }

                    // Reports only when the layout isn't scrolled vertically. The distance is
                    // positive upward from the down position: initialTouchY 800 and ventY 650 give
                    // 150.
                    if (isVerticalDragging && getScrollY() == 0 && verticalListener != null) {
                        if (getScrollX() == 0) {
                            verticalListener.onVerticalMove(true, (int) (initialTouchY - ventY), !isVerticalDragging);
                        } else {
                            verticalListener.onVerticalMove(false, 0, !isVerticalDragging);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    System.out.println("SwipeView Action_Up_cancel misBeingDraggedVertical " + isVerticalDragging);
                    if (isVerticalDragging) {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity is in pixels per second, capped at maxFlingVelocity; a negative
                        // y velocity means upward.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int initialVelocity = (int) velocityTracker.getYVelocity(verticalPointerId);
                        final int index = findActivePointerIndex(ev, verticalPointerId);
                        if (index != -1) {
                            float ventY = ev.getY(index);
                            // Unlike onVerticalMove, this distance is negative for an upward drag.
                            float distance = ventY - initialTouchY;
                            boolean isUp = initialVelocity < 0;
                            // A speed above 600 pixels per second counts as a fling and is
                            // reported only while scroll x is 0.
                            if (Math.abs(initialVelocity) > 600) {
                                if (verticalListener != null && getScrollX() == 0) {
                                    if (getScrollX() == 0) {
                                        verticalListener.onVerticalRelease(true, isUp, distance, false);
                                    } else {
                                        verticalListener.onVerticalMove(false, 0, false);
                                    }
                                }
                            } else {
                                if (verticalListener != null) {
                                    if (getScrollX() == 0) {
                                        verticalListener.onVerticalRelease(false, isUp, distance, false);
                                    } else {
                                        verticalListener.onVerticalMove(false, 0, false);
                                    }
                                }
                            }
                        }
                    }
                    // Runs on every up, cancel and pointer-up, even without a vertical drag. The
                    // tracker is released, so later events return false until the next intercepted
                    // down obtains a new one.
                    endDrag();
                    break;
            }

        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
        return true;
    }

    /**
     * Measures movement from the down position; the pointer must still be present in the event.
     */
    private void handleDragMove(MotionEvent ev) {
        final int pointerId = activePointerId;
        final int index = findActivePointerIndex(ev, pointerId);
        if (pointerId == -1 || index == -1) {
            return;
        }

        float x = ev.getX(index);
        float dx = Math.abs(x - lastTouchX);
        float y = ev.getY(index);
        float dy = Math.abs(y - lastTouchY);

        // Edge pages need half the slop (25 pixels). For example, a y movement of 30 with 40 along
        // x starts a drag there, because 30 > 25 and 30 ≥ 20.
        int touchDistance = isOnEdgePage() ? touchSlop / 2 : touchSlop;

        if (dy > touchDistance && dy >= (dx * 0.5f)) {
            startHorizontalDrag();
            lastTouchX = x;
            lastTouchY = y;
            setScrollingCacheEnabled(true);
        } else if (dy > touchSlop) {
            isTouchBlocked = true;
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Every scroll path runs through here, so scrollPosition always matches the last x
        // applied.
        scrollPosition = x;
    }

    /**
     * After this, onInterceptTouchEvent returns true, so children stop receiving the gesture.
     */
    private void startHorizontalDrag() {
        isHorizontalDragging = true;
        ignoreVerticalSwipe = false;
        hasReachedEdge = false;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null && !isOnEdgePage()) {
            listener.onDragStart();
        }
    }

    private void endDrag() {
        isVerticalDragging = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Only stores the flag; nothing else reads it.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    /**
     * The key goes to paging only if no child consumed it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Let the focused view and/or our descendants get the key first
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * Acts only on key-down; tab with any modifier other than shift alone isn't handled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return executeArrowScroll(FOCUS_LEFT);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return executeArrowScroll(FOCUS_RIGHT);
                case KeyEvent.KEYCODE_TAB:
                    if (event.hasNoModifiers()) {
                        return executeArrowScroll(FOCUS_FORWARD);
                    } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                        return executeArrowScroll(FOCUS_BACKWARD);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Moves focus among children, and pages when no child lies in that direction. A sound plays
     * only if something was handled.
     */
    public boolean executeArrowScroll(int direction) {

        View currentFocused = this.findFocus();
        // Focus on the layout itself counts as no focus, so the search starts from scratch.
        if (currentFocused == this) {
            currentFocused = null;
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        if (nextFocused != null && nextFocused != currentFocused) {
            if (direction == FOCUS_LEFT) {
                handled = nextFocused.requestFocus();
            } else if (direction == FOCUS_RIGHT) {
                // If this is causing us to jump to the left, then what we
                // really want to do is page right.
                if (currentFocused != null && nextFocused.getLeft() <= currentFocused.getLeft()) {
                    handled = moveToNextPage();
                } else {
                    handled = nextFocused.requestFocus();
                }

            }
        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {
            // Trying to move left and nothing there; try to page.
            handled = moveToPreviousPage();
        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
            // Trying to move right and nothing there; try to page.
            handled = moveToNextPage();
        }
        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        }
        return handled;
    }

    /**
     * With MODE_RIGHT, stepping back from page 1 asks for page 0, which resolvePage turns into
     * page 2.
     */
    boolean moveToPreviousPage() {
        if (currentPage > 0) {
            setCurrentItem(currentPage - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Only page 0 can step forward, to page 1; pages 1 and 2 return false.
     */
    boolean moveToNextPage() {
        if (currentPage < 1) {
            setCurrentItem(currentPage + 1, true);
            return true;
        }
        return false;
    }

}

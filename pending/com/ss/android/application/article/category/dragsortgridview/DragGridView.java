/*
 * Adds long-press drag reordering to a sticky-header grid, for the items of its first section.
 * dispatchTouchEvent records the pressed cell, snapshots it and schedules longPressRunnable. That
 * runnable hides the cell and adds a floating TextView, labeled with the item's name, to the
 * window. While dragging, onTouchEvent feeds moves to onDragMove, which repositions the float,
 * asks the DragGridAdapter to reorder when the finger reaches another cell, animates the shifted
 * cells at the next layout and drives autoScrollRunnable near the top or bottom; up or cancel runs
 * stopDrag. Positions come in two forms: raw grid positions that count header rows and padding
 * cells, and item indexes from getPositionIgnoringHeaders.
 */
package com.ss.android.application.article.category.dragsortgridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.uilib.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Column count, width and spacing are mirrored in fields because this class computes its own
 * column count for position mapping and the swap animation.
 */
public class DragGridView extends StickyGridHeadersGridView {

    /**
     * Long press delay before dragging starts.
     */
    private long dragResponseTime = ViewConfiguration.getLongPressTimeout();

    /**
     * Set by longPressRunnable and cleared on up or cancel in onTouchEvent; onTouchEvent does drag
     * work only while it is true.
     */
    private boolean isDragging = false;

    /**
     * The Down x.
     */
    private int downX;
    /**
     * The Down y.
     */
    private int downY;
    /**
     * The Last x.
     */
    private int lastX;
    /**
     * The Last y.
     */
    private int lastY;
    /**
     * Raw grid position of the dragged cell, counting header rows and padding; used with
     * getChildAt and getItem, and moved to the new cell after each swap so the next swap starts
     * from there.
     */
    private int downPosition;
    /**
     * Index of the dragged item with headers skipped; this is the source index passed to
     * reorderItems.
     */
    int dragPosition;
    /**
     * Item index under the finger during a drag; the destination passed to reorderItems and
     * setHidePosition.
     */
    int targetPosition;
    /**
     * Null whenever the current press cannot start a drag; ACTION_MOVE then does no drag work.
     */
    private View dragItemView = null;

    /**
     * Snapshot of the pressed cell; showDragView only checks that it is usable and sizes the float
     * from it. It is recycled before being replaced and on detach.
     */
    private Bitmap dragBitmap;
    /**
     * Distance from the touch point to the pressed cell's top-left, so the float keeps the same
     * grab point as the finger moves.
     */
    private int touchOffsetY;
    private int touchOffsetX;
    /**
     * Screen coordinate minus view coordinate at the down event; adding it turns view coordinates
     * into screen coordinates for the window layout. Example: a touch at view y 300 and screen y
     * 500 gives 200.
     */
    private int rawOffsetY;
    private int rawOffsetX;
    /**
     * The top and bottom fifths of the view height start auto-scrolling; a height of 1000 gives
     * bounds 200 and 800.
     */
    private int scrollUpBound;
    private int scrollDownBound;
    /**
     * Created on the thread that builds the view; runs the long-press and auto-scroll runnables.
     */
    private Handler handler = new Handler();
    /**
     * The Status bar height.
     */
    private int statusBarHeight;
    /**
     * Floating label added to the window while dragging.
     */
    private TextView dragFloatView;
    /**
     * The Window manager.
     */
    private WindowManager windowManager;
    /**
     * Kept so onDragMove can update the float's position in place.
     */
    private WindowManager.LayoutParams dragLayoutParams;
    private DragGridAdapter dragAdapter;
    /**
     * Effective column count computed in onMeasure; used by getPositionIgnoringHeaders and
     * animateReorder.
     */
    private int numColumns;
    /**
     * Count passed to setNumColumns, or AUTO_FIT.
     */
    private int requestedNumColumns;
    private int horizontalSpacing;
    /**
     * True once setNumColumns has run.
     */
    private boolean numColumnsSet;
    /**
     * Whether no swap animation is running.
     */
    private boolean animationIdle = true;

    /**
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
        // These fields have no initializers, so if the overridden setNumColumns ran during the
        // super constructor, numColumnsSet is already true and its values are kept; otherwise both
        // counts default to AUTO_FIT.
        if (!numColumnsSet) {
            numColumns = AUTO_FIT;
            requestedNumColumns = AUTO_FIT;
        }
        // touchSlop is declared near the end of the class and assigned only here.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragGridAdapter) {
            dragAdapter = (DragGridAdapter) adapter;
        } else {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }

    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        numColumnsSet = true;
        this.numColumns = numColumns;
        this.requestedNumColumns = numColumns;
    }

    private int columnWidth;

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    /* Compute the number of columns based on column width and horizontal
     * spacing.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AUTO_FIT and a known column width, this fits as many columns of that width, plus
        // spacing, as the padded width allows. Example: width 1000, no padding, column 250,
        // spacing 20 gives 1000 / 250 = 4, but 4*250 + 3*20 = 1060 > 1000, so it drops to 3 (750 +
        // 40 = 790).
        int columnsCount = requestedNumColumns;
        if (columnsCount == AUTO_FIT) {
            if (columnWidth > 0) {
                int availableSpace = Math.max(0,
                        MeasureSpec.getSize(widthMeasureSpec)
                                - getPaddingLeft() - getPaddingRight());
                columnsCount = availableSpace / columnWidth;
                if (columnsCount > 0) {
                    while (columnsCount != 1 &&
                            ((columnsCount * columnWidth)
                                    + ((columnsCount - 1) * horizontalSpacing) > availableSpace)) {
                        // it's too big try a smaller number
                        --columnsCount;
                    }
                } else {
                    columnsCount = 1; // what else?
                }
            } else {
                // Just make up a number if we don't have any information to go on
                columnsCount = 2;
            }
        }
        // Only this field is updated here; the measuring itself is left to the superclass.
        numColumns = columnsCount;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Changes the long-press delay; the new value applies from the next ACTION_DOWN.
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseTime = dragResponseMS;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs before children and onTouchEvent see the event, so press tracking works even when a
        // child consumes the touch; every path still hands the event to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downPosition = pointToPosition(downX, downY);
                // Only items 1 through the first section's count minus 1 can be dragged. Item 0
                // stays fixed, and items of later sections have indexes at or above the first
                // section's count.
                dragPosition = getPositionIgnoringHeaders(downPosition);
                if (dragPosition == INVALID_POSITION || dragPosition >= getSectionItemCount(0) || dragPosition
                        < 1) {
                    dragItemView = null;
                    return super.dispatchTouchEvent(ev);
                }

                // Cancelled by a vertical move past touch slop, or by up or cancel.
                handler.postDelayed(longPressRunnable, dragResponseTime);
                //use the drawing cache,to get bitmap.
                dragItemView = getChildAt(downPosition - getFirstVisiblePosition());
                // getChildAt indexes visible children, hence the offset by the first visible
                // position; a null result means the cell is not laid out, so no snapshot is taken.
                if (dragItemView == null) {
                    return super.dispatchTouchEvent(ev);
                }

                touchOffsetY = downY - dragItemView.getTop();
                touchOffsetX = downX - dragItemView.getLeft();

                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);

                // Recomputed on every press so the bounds follow the current height.
                scrollUpBound = getHeight() / 5;
                scrollDownBound = getHeight() * 4 / 5;
                // The drawing cache is copied with createBitmap so it can be destroyed at once;
                // any previous snapshot is recycled first.
                dragItemView.setDrawingCacheEnabled(true);
                if (dragBitmap != null && !dragBitmap.isRecycled()) {
                    dragBitmap.recycle();
                }
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();

                if (dragItemView == null) {
                    break;
                }

                // start dragging, do not scroll
                if (!isDragging && ((Math.abs(moveX - downX) > touchSlop) || (Math
                        .abs(moveY - downY) > touchSlop)) && dragAdapter
                        instanceof CategoryGridAdapter &&
                        (((CategoryGridAdapter) dragAdapter).isEditMode())) {
                    // In edit mode of a CategoryGridAdapter, moving past touch slop starts the
                    // drag at once instead of waiting for the delay. Otherwise a vertical move
                    // past slop cancels the pending long press so scrolling does not start a drag,
                    // while a purely horizontal move leaves it pending.
                    handler.removeCallbacks(longPressRunnable);
                    handler.post(longPressRunnable);
                } else if (Math.abs(moveY - downY) > touchSlop) {
                    // cancel long click
                    handler.removeCallbacks(longPressRunnable);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends press tracking; any drag in progress is ended by onTouchEvent.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                dragItemView = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling needs both the started flag and a float object; events still reach super
        // afterwards.
        if (isDragging && dragFloatView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    onDragMove(lastX, lastY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    // Cleared after stopDrag so the next press starts fresh.
                    isDragging = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The float is a label, not the bitmap: the bitmap only gates creation and sets the size at
     * 1.1 times the snapshot, so 200 by 80 becomes 220 by 88. Its top-left is placed at the
     * pressed cell's top-left in screen coordinates, minus the status bar height.
     */
    private void showDragView(Bitmap bm, int downX, int downY) {
        if (bm == null || bm.isRecycled()) {
            return;
        }

        double mDragScale = 1.1;
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = downX - touchOffsetX + rawOffsetX;
        dragLayoutParams.y = downY - touchOffsetY + rawOffsetY - statusBarHeight;

        dragLayoutParams.alpha = 1;
        dragLayoutParams.width = (int) (mDragScale * (double) bm.getWidth());
        dragLayoutParams.height = (int) (mDragScale * (double) bm.getHeight());

        // Not touchable, so touches keep going to the grid underneath and the drag stays in this
        // view's event stream.
        dragLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragFloatView = new TextView(getContext());
        // For items that are not CategoryItem the label is never attached. onTouchEvent still runs
        // the drag because it only checks for non-null, while onDragMove skips layout updates
        // because the view has no parent.
        if (!(wrappedAdapter.getItem(downPosition) instanceof CategoryItem)) {
            return;
        }
        dragFloatView.setText(((CategoryItem) wrappedAdapter.getItem(downPosition)).name);
        dragFloatView.setTextColor(
                androidx.core.content.a_2.c(getContext(), R.color.ssxinzi3));
        dragFloatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dragFloatView.setBackgroundResource(R.drawable.category_edit_float_bg);
        dragFloatView.setGravity(Gravity.CENTER);
        // If adding fails, the view has no parent, which removeDragView and onDragMove both check.
        try {
            windowManager.addView(dragFloatView, dragLayoutParams);
        } catch (Exception e) {
        }
    }

    private void removeDragView() {
        // Only an attached float is removed and cleared.
        if (dragFloatView != null && dragFloatView.getParent() != null) {
            try {
                windowManager.removeView(dragFloatView);
            } catch (Exception e) {
            }
            dragFloatView = null;
        }
    }

    /**
     * Moves the float, reorders if the finger reached another cell, then restarts auto-scroll;
     * removing before posting keeps a single pending scroll tick.
     */
    private void onDragMove(int x, int y) {
        if (dragFloatView != null && dragFloatView.getParent() != null) {
            dragLayoutParams.x = x - touchOffsetX + rawOffsetX;
            dragLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
            windowManager.updateViewLayout(dragFloatView, dragLayoutParams);
        }
        handleDragOver(x, y);
        handler.removeCallbacks(autoScrollRunnable);
        handler.post(autoScrollRunnable);
    }

    private void handleDragOver(int x, int y) {
        int position = pointToPosition(x, y);
        targetPosition = getPositionIgnoringHeaders(position);
        // A swap happens only when the finger is over a different raw cell, an adapter is set and
        // no swap animation is running; while one runs, moves just update the float.
        if (position != downPosition && dragAdapter != null && animationIdle) {
            // Destinations follow the same rule as drag sources: items 1 to count minus 1 of the
            // first section.
            if (targetPosition == INVALID_POSITION
                    || targetPosition >= getSectionItemCount(0)
                    || targetPosition <= 0) {
                return;
            }
            // The adapter moves the item and then hides its new slot, so the float appears to
            // hover over a blank cell.
            dragAdapter.reorderItems(dragPosition, targetPosition);
            dragAdapter.setHidePosition(targetPosition);
            // The animation waits for the next pre-draw, so children are already rebound at their
            // new positions. The listener removes itself first so it runs once, and afterwards the
            // drag state moves to the new cell for the next swap.
            ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    animateReorder(downPosition, position);
                    downPosition = position;
                    dragPosition = targetPosition;
                    return true;
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AnimatorSet createTranslateAnimator(View view, float sx, float ex, float sy,
            float ey) {
        // Plays X and Y translation together from the start values to the end values; the caller
        // sets the duration and starts it.
        ObjectAnimator transAXAnim = ObjectAnimator.ofFloat(view, "translationX", sx, ex);
        ObjectAnimator transAYAnim = ObjectAnimator.ofFloat(view, "translationY", sy, ey);
        AnimatorSet transAnimSet = new AnimatorSet();
        transAnimSet.playTogether(transAXAnim, transAYAnim);
        return transAnimSet;
    }

    /**
     * To create swap animation on drag over.
     *
     * @param oldPosition ths position of the dragging item.
     * @param newPosition the position of one of animate items.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateReorder(int oldPosition, int newPosition) {
        // Called after children show the new order, so each shifted cell starts where its item
        // used to be and slides to zero. Moving forward, cells from old to new-1 hold the item
        // from the next slot: they start one width to the right, or, at a row's last column, at
        // the next row's first column. Example with 4 columns, old 1, new 5: cells 1, 2 and 4
        // start at +width, and cell 3 starts at -3 widths and +1 height.
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();

        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                // Cells scrolled off screen have no child and are not animated.
                if (view != null) {
                    if ((pos + 1) % numColumns == 0) {
                        resultList.add(
                                createTranslateAnimator(view, -view.getWidth() * (numColumns - 1),
                                        0, view.getHeight(), 0));
                    } else {
                        resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                    }
                }
            }
        } else {
            // Moving backward, cells from old down to new+1 hold the item from the previous slot:
            // they start one width to the left, or, at a row's first column, at the previous row's
            // last column. Raw positions keep column alignment because header rows and padding
            // fill whole rows.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    if ((pos + numColumns) % numColumns == 0) {
                        resultList.add(createTranslateAnimator(view,
                                view.getWidth() * (numColumns - 1),
                                0, -view.getHeight(), 0));
                    } else {
                        resultList
                                .add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                    }
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // All shifts run together for 200 ms; animationIdle is false during that time, which
        // blocks further swaps in handleDragOver.
        resultSet.setDuration(200);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                animationIdle = false;
            }

            @Override public void onAnimationEnd(Animator animation) {
                animationIdle = true;
            }
        });
        resultSet.start();
    }


    /**
     * Starts dragging after a long press.
     */

    private final Runnable longPressRunnable = new Runnable() {
        // Runs on the handler after the long-press delay, or at once in edit mode; hides the
        // original cell and shows the float at the press point.
        public void run() {
            isDragging = true;
            if (dragItemView != null) {
                dragItemView.setVisibility(View.INVISIBLE);
            }
            showDragView(dragBitmap, downX, downY);
        }
    };

    private void stopDrag() {
        // downPosition has followed the item through each swap, so this reveals the cell where it
        // ended up; -1 clears the adapter's hidden slot.
        View view = getChildAt(downPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragAdapter.setHidePosition(-1);
        removeDragView();
    }

    /**
     * Auto scroll on drag to top or bottom.
     */

    private final Runnable autoScrollRunnable = new Runnable() {
        // Each tick scrolls 20 pixels down while the last touch is in the bottom fifth, or 20 up
        // while it is in the top fifth, and re-posts itself every 25 ms; elsewhere it stops.
        public void run() {
            int speed = 0;
            if (getFirstVisiblePosition() == 0 ||
                    getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(autoScrollRunnable);
            }
            if (lastY > scrollDownBound) {
                speed = 20;
                handler.postDelayed(autoScrollRunnable, 25);
            } else if (lastY < scrollUpBound) {
                speed = -20;
                handler.postDelayed(autoScrollRunnable, 25);
            } else {
                speed = 0;
                handler.removeCallbacks(autoScrollRunnable);
            }
            // Scrolls by speed over 10 ms; a speed of 0 scrolls nothing.
            smoothScrollBy(speed, 10);
        }
    };

    /**
     * Get the status bar height.
     *
     * @param context the context
     * @return status bar height status bar height
     */
    private static int getStatusBarHeight(Context context) {
        return ViewUtils.getStatusBarHeight(context);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending long-press and auto-scroll post, so none runs against a detached
        // view.
        handler.removeCallbacksAndMessages(null);
        dragItemView = null;
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
        }
    }
    private int touchSlop;

    /**
     * Maps a grid position to an item position, skipping header rows and row padding.
     * Returns -1 for header rows and padding cells.
     */
    private int getPositionIgnoringHeaders(int rawPosition) {
        // Assumes each section takes a full header row of numColumns cells, then its items, then
        // padding cells to the end of the row. Example with 4 columns and 6 items in section 0:
        // raw 0 to 3 are header (-1), raw 4 to 9 are items 0 to 5, raw 10 and 11 are padding (-1),
        // and raw 12 starts the next section's header.
        final int headerCount = getHeaderCounts();
        // Without headers every position maps to -1, so nothing can be dragged.
        if (headerCount == 0) {
            return -1;
        }

        int itemOffset = 0;
        int section = 0;
        while (section < headerCount) {
            final int itemCount = getSectionItemCount(section);
            if (rawPosition < numColumns) { // header
                return -1;
            }
            rawPosition -= numColumns;
            if (rawPosition < itemCount) {
                return itemOffset + rawPosition;
            } else if (rawPosition < itemCount + (numColumns - itemCount % numColumns)) {
                return -1;
            } else {
                rawPosition -= itemCount + (numColumns - itemCount % numColumns);
            }
            itemOffset += itemCount;
            section++;
        }

        // Past all sections this returns the total item count, which callers reject because it is
        // at least the first section's count.
        return itemOffset;
    }
}

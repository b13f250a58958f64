/*
 * Turns a max-lines edit text into an on-screen sticker that can be dragged, pinch-scaled, rotated
 * and closed. onLayout places the close icon at the top-left and the enlarge handle at the
 * bottom-right, traces the dashed border between their centres, and pivots the view on its centre;
 * onDraw paints these extras only in editMode. onTouchEvent chooses on ACTION_DOWN between close,
 * handle rotate/scale and drag, applies the gesture on each move, and clears every gesture flag on
 * ACTION_UP. Scale changes made here pass through setScale, which clamps to minScale..maxScale.
 */
package com.ss.android.uilib.edittext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.graphics.drawable.toBitmap
import com.bytedance.common.utility.Logger
import com.ss.android.uilib.util.calculateAngle
import com.ss.android.uilib.util.calculateDistance
import com.ss.android.utils.AndroidUtils
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.properties.Delegates

class EditTextWithMaxLineEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EditTextWithMaxLines(context, attrs, defStyleAttr) {

    /**
     * Holds an index from actionIndex, not a pointer id; it is passed straight to getX/getY when
     * measuring the pinch distance.
     */
    private var firstPointerIndex = 0

    private var secondPointerIndex = 0

    private var pinching = false

    /**
     * Unlike pinching, which ACTION_POINTER_UP clears, this stays set until ACTION_UP, so the
     * finger left behind cannot start a drag or handle gesture.
     */
    private var multiTouch = false

    /**
     * Finger distance and scaleX at the moment the second finger lands; moves scale relative to
     * these.
     */
    private var pinchStartDistance = 0.0

    private var pinchStartScale = 0f

    private var rotating = false

    /**
     * Rotation and anchor-to-finger distance captured on ACTION_DOWN; handle moves rotate and
     * scale relative to them.
     */
    private var startRotation = 0f

    private var startDistance = 0f

    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = AndroidUtils.dipToPx(1, context).toFloat()
        color = resources.getColor(com.bv.android.sdk.uilib.R.color.c0_50)
        pathEffect = DashPathEffect(floatArrayOf(AndroidUtils.dipToPx(6, context).toFloat(), AndroidUtils.dipToPx(4, context).toFloat()), 0f)
    }

    private val bitmapPaint = Paint()

    /**
     * After a handle rotation, releasing with an absolute rotation below this (e.g. 5 or -6 with
     * the default 7) animates back to 0 over 200 ms; 8 stays.
     */
    var autoRollBackDegree = 7

    private val scaleIconRect = RectF()

    private val enlargeBitmap: Bitmap = context.resources.getDrawable(com.bv.android.sdk.uilib.R.drawable.ic_enlarge).toBitmap()

    /**
     * Flipping this or dragging re-runs updateTextSelectable, so text selection is off while
     * either gesture is active.
     */
    private var scaling: Boolean by Delegates.observable(false) { _, old, new ->
        updateTextSelectable()
    }

    /**
     * Bounds enforced by setScale for pinch, handle and reset scaling alike.
     */
    var minScale: Float = 0.7f

    var maxScale: Float = 2.4f

    private var startScale: Float = 1f

    private val lastTouchPoint = PointF()

    /**
     * Pixel sizes from dp; on release, if the on-screen part of the view is narrower or shorter
     * than these, all transforms are undone.
     */
    var resetWidthThreshold = AndroidUtils.dipToPx(100, context).toFloat()

    var resetHeightThreshold = AndroidUtils.dipToPx(25, context).toFloat()

    private var dragging: Boolean by Delegates.observable(false) { _, old, new ->
        updateTextSelectable()
    }

    private val lastRawPoint = PointF()

    private val closeIconRect = RectF()

    private val closeBitmap: Bitmap = context.resources.getDrawable(com.bv.android.sdk.uilib.R.drawable.ic_close).toBitmap()

    /**
     * The default undoes transforms; ACTION_DOWN hides the view right after calling it, whatever
     * listener is set.
     */
    var onCloseListener: () -> Unit = {
        resetTransform()
    }

    private val borderPath = Path()

    private val downPoint = PointF()

    private val location = IntArray(2)

    /**
     * Window position of the view centre after rotation and scale, computed on ACTION_DOWN; handle
     * rotation and scaling are measured around it.
     */
    private val centerAnchor = FloatArray(2)

    private val centerAnchorX: Float
        get() = centerAnchor[0]

    private val centerAnchorY: Float
        get() = centerAnchor[1]

    private val visibleRect = Rect()

    /**
     * These flags only affect drawing or gesture choice, so a change just requests a redraw.
     */
    var editMode: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            invalidate()
        }
    }

    var closable: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            invalidate()
        }
    }

    var draggable: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            invalidate()
        }
    }

    var rotatable: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            invalidate()
        }
    }

    var scaleable: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Close icon sits at the view origin at its bitmap size, matching where onDraw paints it.
        closeIconRect.set(0f, 0f, closeBitmap.width.toFloat(), closeBitmap.height.toFloat())

        scaleIconRect.set((width - enlargeBitmap.width).toFloat(), (height - enlargeBitmap.height).toFloat(),
                width.toFloat(), height.toFloat())

        // Dashed border runs through the centers of the close and scale icons
        borderPath.reset()
        borderPath.addRect(closeIconRect.width() / 2,
                closeIconRect.height() / 2,
                width - scaleIconRect.width() / 2,
                height - scaleIconRect.height() / 2,
                Path.Direction.CW)
        borderPath.close()

        // Centre pivot makes scaling and rotation happen about the middle, which the anchor math
        // on ACTION_DOWN depends on.
        pivotX = width.toFloat() / 2
        pivotY = height.toFloat() / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (editMode) {
            canvas?.drawPath(borderPath, borderPaint)

            if (closable) {
                canvas?.drawBitmap(closeBitmap, 0f, 0f, bitmapPaint)
            }

            if (rotatable || scaleable) {
                canvas?.drawBitmap(enlargeBitmap,
                        (width - enlargeBitmap.width).toFloat(),
                        (height - enlargeBitmap.height).toFloat(),
                        bitmapPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        var consumed = true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstPointerIndex = event.actionIndex
                getLocationInWindow(location)
                // Rotates and scales the pivot offset and adds it to the window location; e.g.
                // rotation 0, scale 1, size 200x100 gives location plus (100, 50).
                centerAnchor[0] = location[0] + pivotX * scaleX * cos(Math.toRadians(rotation.toDouble())).toFloat() -
                        pivotY * scaleY * sin(Math.toRadians(rotation.toDouble())).toFloat()
                centerAnchor[1] = location[1] + pivotX * scaleX * sin(Math.toRadians(rotation.toDouble())).toFloat() +
                        pivotY * scaleY * cos(Math.toRadians(rotation.toDouble())).toFloat()
                startScale = scaleX
                downPoint.set(event.rawX , event.rawY)
                // Baseline for handle scaling: a later finger distance divided by this, times
                // startScale, is the new scale.
                startDistance = centerAnchorX.calculateDistance(centerAnchorY,
                        downPoint.x, downPoint.y).toFloat()

                // Uses view-local coordinates; the event keeps being processed after the view is
                // hidden.
                if (closable && closeIconRect.contains(event.x, event.y)) {
                    onCloseListener.invoke()
                    visibility = View.GONE
                }

                // Touching the handle turns on rotate and/or scale depending on which is enabled;
                // otherwise a draggable view only stops the parent from intercepting so moves can
                // reach it.
                if ((rotatable || scaleable) && scaleIconRect.contains(event.x, event.y)) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    rotating = rotatable
                    scaling = scaleable
                    lastTouchPoint.set(event.rawX, event.rawY)
                    startRotation = rotation
                    downPoint.set(event.rawX, event.rawY)
                } else if (draggable) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                // Lets the edit text still see the down for focus and cursor handling.
                consumed = super.onTouchEvent(event)
            }

            MotionEvent.ACTION_UP -> {
                if (rotating && abs(rotation) < autoRollBackDegree) {
                    animate().rotation(0f).setDuration(200).start()
                }
                // A gesture that moved or transformed the view swallows the up so it does not act
                // as a tap.
                consumed = if (dragging || rotating || scaling || multiTouch) {
                    true
                } else {
                    super.onTouchEvent(event)
                }

                rotating = false
                dragging = false
                scaling = false
                multiTouch = false
                pinching = false
                // Undo all transforms when the view ends up too small or off screen
                if (!getGlobalVisibleRect(visibleRect)
                        || visibleRect.width() < resetWidthThreshold
                        || visibleRect.height() < resetHeightThreshold) {
                    resetTransform()
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                pinching = false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the second finger starts a pinch; a third finger changes nothing.
                if (event.pointerCount == 2) {
                    multiTouch = true
                    pinching = true
                    pinchStartScale = scaleX
                    secondPointerIndex = event.actionIndex
                    pinchStartDistance = event.getX(firstPointerIndex).calculateDistance(event.getY(firstPointerIndex),
                            event.getX(secondPointerIndex), event.getY(secondPointerIndex))
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (pinching) {
                    try {
                        // Scale follows the distance ratio: start distance 100 at scale 1, now
                        // 150, gives 1.5 before clamping. Any exception while reading pointers
                        // leaves the scale as it was.
                        val scaleFactor = event.getX(firstPointerIndex)
                                .calculateDistance(event.getY(firstPointerIndex), event.getX(secondPointerIndex),
                                        event.getY(secondPointerIndex)) * pinchStartScale / pinchStartDistance

                        setScale(scaleFactor.toFloat())
                    } catch (e: Exception) {
                    }
                } else if (!multiTouch) {
                    if (rotating) {
                        // Adds the angle swept from the down point to the current point around the
                        // centre anchor to the starting rotation.
                        rotation = startRotation + centerAnchorX.calculateAngle(centerAnchorY, lastTouchPoint.x,
                                lastTouchPoint.y, event.rawX, event.rawY).toFloat()
                    }
                    if (scaling) {
                        // Same ratio as pinch but from the anchor: distance 300 with startDistance
                        // 200 and startScale 1 gives 1.5.
                        val scaleFactor = centerAnchorX.calculateDistance(centerAnchorY, event.rawX, event.rawY) * startScale / startDistance
                        setScale(scaleFactor.toFloat())
                    }
                    // Drag starts once the finger travels half the touch slop in integer pixels,
                    // e.g. 8 for a slop of 16, then keeps going without rechecking.
                    if (!rotating && !scaling && draggable &&
                            (dragging || downPoint.x.calculateDistance(downPoint.y, event.rawX, event.rawY) >= touchSlop / 2)) {
                        dragging = true
                        // Moves by the change since the previous event, which is why lastRawPoint
                        // is updated at the end of every event.
                        translationX += (event.rawX - lastRawPoint.x)
                        translationY += (event.rawY - lastRawPoint.y)
                    } else {
                        // Non-drag moves go to the edit text, such as selection drags; errors are
                        // logged rather than thrown.
                        try {
                            consumed = super.onTouchEvent(event)
                        } catch (e: Exception) {
                            Logger.log("Ex", e.toString())
                        }
                    }
                }
            }

            else -> {
                consumed =  super.onTouchEvent(event)
            }
        }

        lastRawPoint.set(event.rawX, event.rawY)
        return consumed
    }

    /**
     * Out-of-range values recurse once with the bound, and skip it if the view already sits there;
     * e.g. 0.5 becomes 0.7 with the defaults.
     */
    private fun setScale(f: Float) {
        if (f < minScale) {
            if (scaleX != minScale || scaleY != minScale) {
                setScale(minScale)
            }
            return
        }
        if (f > maxScale) {
            if (scaleX != maxScale || scaleY != maxScale) {
                setScale(maxScale)
            }
            return
        }
        scaleX = f
        scaleY = f
    }

    /**
     * Back to scale 1, no rotation and no offset; also used by the default close listener and the
     * small-on-screen check.
     */
    fun resetTransform() {
        setScale(1f)
        rotation = 0f
        translationX = 0f
        translationY = 0f
    }

    private fun updateTextSelectable() {
        setTextIsSelectable(!scaling && !dragging)
    }
}

/*
 * Clips a view's drawing to a rounded rectangle with four separate corner radii. applyAttributes
 * reads the radii once, and updateBounds sets the clip rectangle from the view size. drawClipped
 * paints a round-rect mask into one layer, then draws the view's content through ContentDrawer
 * into a second layer blended with SRC_IN, so only pixels inside the mask survive. When every
 * radius is zero, the content is drawn directly with no layers.
 */
package com.ss.android.uilib.roundcorner

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import com.bv.android.sdk.uilib.R

class RoundCornerHelper(private val view: ContentDrawer) {
    private var leftTopRadius = 0
    private var leftBottomRadius = 0
    private var rightTopRadius = 0
    private var rightBottomRadius = 0
    private val rect = RectF()
    /**
     * Radii in Path.addRoundRect order: an x, y pair each for top-left, top-right, bottom-right
     * and bottom-left.
     */
    private val radii = FloatArray(8)
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * SRC_IN keeps the layer's pixels only where the mask beneath is opaque.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val ta: TypedArray? = context.obtainStyledAttributes(
            attrs,
                R.styleable.RoundCornerView, defStyleAttr, 0)
        if (ta != null) {
            // allRadius is the fallback for any corner without its own radius.
            val circleRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerView_allRadius, 0)
            leftTopRadius =
                ta.getDimensionPixelSize(R.styleable.RoundCornerView_leftTopRadius, circleRadius)
            leftBottomRadius =
                ta.getDimensionPixelSize(R.styleable.RoundCornerView_leftBottomRadius, circleRadius)
            rightTopRadius =
                ta.getDimensionPixelSize(R.styleable.RoundCornerView_rightTopRadius, circleRadius)
            rightBottomRadius =
                ta.getDimensionPixelSize(R.styleable.RoundCornerView_rightBottomRadius, circleRadius)
            radii[0] = leftTopRadius.toFloat()
            radii[1] = radii[0]
            radii[2] = rightTopRadius.toFloat()
            radii[3] = radii[2]
            radii[4] = rightBottomRadius.toFloat()
            radii[5] = radii[4]
            radii[6] = leftBottomRadius.toFloat()
            radii[7] = radii[6]
            ta.recycle()
        }
        // ViewGroups skip draw() by default; enabling drawing makes the overridden draw() run so
        // the clip applies.
        if (
            leftBottomRadius > 0
            || leftTopRadius > 0
            || rightTopRadius > 0
            || rightBottomRadius > 0
        ) {
            val viewGroup = view as? ViewGroup
            viewGroup?.setWillNotDraw(false)
        }
    }

    fun updateBounds(width: Int, height: Int) {
        if (
            leftTopRadius == 0
            && rightTopRadius == 0
            && rightBottomRadius == 0
            && leftBottomRadius == 0 || width == 0 || height == 0
        ) {
            return
        }
        // Sets rect to 0, 0, width, height through RectF.set. It stays unchanged while there is no
        // radius or the size is zero.
        rect[0f, 0f, width.toFloat()] = height.toFloat()
    }

    fun drawClipped(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        if (
            leftTopRadius == 0
            && rightTopRadius == 0
            && leftBottomRadius == 0
            && rightBottomRadius == 0
        ) {
            // With no radius, nothing is clipped and no layer is allocated.
            view.drawContent(canvas)
        } else {
            val saveCount = createLayer(canvas, rect, paint)
            path.reset()
            path.addRoundRect(rect, radii, Path.Direction.CW)
            // Draws the round-rect mask into the first layer using the plain paint.
            canvas.drawPath(path, paint)
            paint.xfermode = xfermode
            // The second layer is saved with the SRC_IN paint, so the content drawn into it is
            // composited only inside the mask.
            createLayer(canvas, rect, paint)
            view.drawContent(canvas)
            // Resets the paint so that the next frame draws its mask normally instead of with
            // SRC_IN.
            paint.xfermode = null
            paint.colorFilter = null
            // Pops both layers, blending the content onto the mask and the result onto the canvas.
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Returns the save count from before the layer, which drawClipped restores to; API 21 and
     * newer use the overload without save flags.
     */
    private fun createLayer(canvas: Canvas, bounds: RectF, paint: Paint): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(bounds, paint)
        } else {
            @Suppress("DEPRECATION")
            canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG)
        }
    }
}

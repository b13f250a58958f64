/*
 * Draws the view's image cropped to a circle by turning the current drawable into a bitmap,
 * wrapping it in a clamped BitmapShader and filling a circle inscribed in the padded content area.
 * Every image setter, padding change and size change leads to updateShader, through updateBitmap
 * when the image itself changed. Calls that arrive before init only set pendingUpdate, and init
 * replays them once. An overlay from loadDrawable is drawn over the circle in a corner square
 * whose side steps up with the view width. Turning on disableCircularTransformation drops the
 * bitmap and lets ImageView draw normally.
 */
package com.ss.android.uilib.base.page

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.util.ViewUtils

class SSCircleImageView : SSImageView {


    /**
     * This is the overlay set by loadDrawable, not the image; the image comes from getDrawable()
     * and becomes the bitmap.
     */
    private var drawable: Drawable? = null

    /**
     * Null when the circle is disabled or conversion failed; in circular mode onDraw then draws
     * nothing.
     */
    private var bitmap: Bitmap? = null
    private var shader: BitmapShader? = null
    /**
     * The bitmap's size is cached here for updateShaderMatrix and refreshed each time updateShader
     * runs with a bitmap.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    private var radius = 0f
    /**
     * It stays false until init runs at the end of a constructor; earlier updateShader calls only
     * set pendingUpdate.
     */
    private var initialized = false

    private var pendingUpdate = false

    /**
     * When true, the image is drawn as is, without the circular crop.
     */
    var disableCircularTransformation: Boolean = false
        set(value) {
            field = value
            // Disabling the crop clears the bitmap, and enabling it converts the current drawable
            // again.
            updateBitmap()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun loadDrawable(s: String?) {
        // The new overlay gets bounds that follow the current width, and updateShader rebuilds
        // them and redraws.
        drawable = DrawableLoader.loadDrawable(s, context.applicationContext)
        updateShader()
    }

    private val drawableBounds = Rect()
    private fun init() {
        // The scale type only matters when the circle is disabled, because otherwise onDraw never
        // calls the ImageView drawing.
        super.setScaleType(DEFAULT_SCALE_TYPE)
        initialized = true
        if (pendingUpdate) {
            updateShader()
            pendingUpdate = false

        }
    }

    private val contentRect = RectF()
    private val shaderMatrix = Matrix()
    private val paint = Paint()
    override fun onDraw(canvas: Canvas) {
        if (disableCircularTransformation) {
            super.onDraw(canvas)
            return
        }

        // Without a bitmap nothing is drawn, not even the overlay.
        if (bitmap == null) {

            return
        }


        // The paint's shader fills this circle with the center-cropped bitmap.
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), radius, paint)

        drawable?.apply {
            bounds = drawableBounds
            draw(canvas)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    /**
     * Padding shrinks the content rect, so the circle and the matrix must be recomputed.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updateShader()
    }

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {
        super.setPaddingRelative(start, top, end, bottom)
        updateShader()
    }

    override fun setImageBitmap(bm: Bitmap) {
        // The base setter stores the drawable first, because updateBitmap reads it back through
        // getDrawable().
        super.setImageBitmap(bm)
        updateBitmap()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateBitmap()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateBitmap()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        updateBitmap()
    }

    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }

        // The drawable's own bitmap is reused without copying.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        try {
            val bitmap = if (drawable is ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so its color is drawn into a 2x2 bitmap
                // that the shader scales up.
                Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG)
            } else {
                // If a drawable reports a size of zero or less, createBitmap throws, and the catch
                // returns null instead.
                Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG)
            }
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Refreshes the bitmap, then rebuilds the shader and paint through updateShader.
     */
    private fun updateBitmap() {
        if (disableCircularTransformation) {
            bitmap = null
        } else {
            bitmap = drawableToBitmap(getDrawable())
        }
        updateShader()
    }

    private fun updateShader() {
        if (!initialized) {
            pendingUpdate = true
            return
        }

        // This waits for a layout size, and onSizeChanged calls back here once there is one.
        if (width == 0 && height == 0) {
            return
        }

        if (bitmap == null) {
            // The invalidate clears the old circle, since onDraw draws nothing without a bitmap.
            invalidate()
            return
        }


        shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        paint.shader = shader

        bitmapHeight = bitmap!!.height
        bitmapWidth = bitmap!!.width
        // The rect and the bitmap size must be set before updateShaderMatrix, which reads both.
        contentRect.set(computeContentRect())
        // For a 60x60 content rect, the radius is 30.
        radius = Math.min(contentRect.height() / 2, contentRect.width() / 2)

        updateShaderMatrix()
        updateDrawableBounds()
        invalidate()
    }

    private fun updateDrawableBounds() {
        if (drawable == null) {
            return
        }

        val inset = computeInset()
        // The inset is at least the 10dp floor, so a positive density always gets past this.
        if (inset <= 0) {
            return
        }


        // The overlay is a square with side inset whose bottom-right corner sits at (width,
        // width); a width of 120 with an inset of 32 gives (88, 88, 120, 120).
        drawableBounds.set((width - inset).toInt(), (width - inset).toInt(), width, width)
    }

    // Label size grows in steps with the view width.
    private fun computeInset(): Float {
        // The thresholds are 68, 52 and 36dp, and they map to 20, 16, 14 and 10dp. At density 2 a
        // width of 120px is under 136 but at least 104, so the inset is 32px.
        if (width >= ViewUtils.dpToPx(context, 68f).toInt()) {
            return ViewUtils.dpToPx(context, 20f)
        }

        if (width < ViewUtils.dpToPx(context, 68f).toInt() && width >= ViewUtils.dpToPx(context, 52f).toInt()) {
            return ViewUtils.dpToPx(context, 16f)
        }

        if (width < ViewUtils.dpToPx(context, 52f).toInt() && width >= ViewUtils.dpToPx(context, 36f).toInt()) {
            return ViewUtils.dpToPx(context, 14f)
        }

        return ViewUtils.dpToPx(context, 10f)
    }

    private fun computeContentRect(): RectF {


        // In a 100x80 view with 10px padding all round, the available area is 80x60 and the side
        // is 60. The left is 10+10=20 and the top is 10+0=10, which gives the rect (20, 10, 80,
        // 70).
        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom


        val sideLength = Math.min(availableWidth, availableHeight)

        val left = paddingLeft + (availableWidth - sideLength) / 2f
        val top = paddingTop + (availableHeight - sideLength) / 2f

        return RectF(left, top, left + sideLength, top + sideLength)

    }

    // Scales the bitmap to fill the content rect and centers it (center crop).
    private fun updateShaderMatrix() {
        var scaleX: Float
        var scaleY: Float
        var dx = 0f
        var dy = 0f

        shaderMatrix.set(null)

        // A bitmap that is wider than the rect is scaled to the rect's height and shifted left.
        // For a 200x100 bitmap in a 60x60 rect the scale is 0.6, which makes it 120 wide, and dx
        // is (60-120)*0.5=-30.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scaleX = contentRect.height() / bitmapHeight
            scaleY = scaleX
            dx = (contentRect.width() - bitmapWidth * scaleY) * 0.5f

        } else {
            scaleX = contentRect.width() / bitmapWidth
            scaleY = scaleX

            dy = (contentRect.height() - bitmapHeight * scaleY) * 0.5f
        }

        shaderMatrix.setScale(scaleX, scaleY)
        // The value is rounded by adding 0.5 and truncating, so dx of -30 becomes -29; it is then
        // offset by the rect's top-left corner.
        shaderMatrix.postTranslate((dx + 0.5f).toInt() + contentRect.left, (dy + 0.5f).toInt() + contentRect.top)

        // The shader is null until updateShader builds one, so the matrix can only be applied
        // there.
        shader?.setLocalMatrix(shaderMatrix)
    }

    companion object {
        private val DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP
        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888
        /**
         * This is the side length of the bitmap that stands in for size-less color drawables.
         */
        private val COLOR_DRAWABLE_DIMENSION = 2

    }

}

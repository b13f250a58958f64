/*
 * Shows the image normally and draws a label drawable over it in a corner square whose side steps
 * up with the view width. Setting the label, toggling its drawing and size changes all lead to
 * updateLabel. That method defers work until init has run, skips zero-sized views, recomputes the
 * label bounds and redraws.
 */
package com.ss.android.uilib.base.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.util.ViewUtils

class SSLabelImageView : SSImageView {
    /**
     * This is the label overlay, kept apart from the image drawable that ImageView manages.
     */
    private var drawable: Drawable? = null
    var labelDrawable: Drawable?
        get() = drawable
        set(value) {
            // The setter reruns updateLabel so the label is placed without waiting for a resize.
            drawable = value
            updateLabel()
        }

    private var initialized = false

    private var pendingUpdate = false
    /**
     * When true, onDraw skips the label but keeps its bounds up to date.
     */
    private var disableDrawLabel = false
    var mDisableDrawLabel: Boolean
        get() = disableDrawLabel
        set(value) {
            disableDrawLabel = value
            // The update also redraws, so the toggle shows at once.
            updateLabel()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        super.setScaleType(DEFAULT_SCALE_TYPE)
        initialized = true
        // This replays a label update that was requested before init had run.
        if (pendingUpdate) {
            updateLabel()
            pendingUpdate = false

        }
    }

    private val labelBounds = Rect()
    override fun onDraw(canvas: Canvas) {
        // The image is drawn first so that the label sits on top of it.
        super.onDraw(canvas)
        if (disableDrawLabel) return
        drawable?.apply {
            bounds = labelBounds
            draw(canvas)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLabel()
    }

    private fun updateLabel() {
        if (!initialized) {
            pendingUpdate = true
            return
        }

        // A zero width would give an empty label square, so the bounds wait for onSizeChanged.
        if (width == 0 || height == 0) {
            return
        }

        updateLabelBounds()
        invalidate()
    }

    private fun updateLabelBounds() {
        if (drawable == null) {
            return
        }

        val inset = computeInset()
        if (inset <= 0) {
            return
        }


        // The label sits in a square ending at (width, width); at density 2, a 120px width gives a
        // 32px inset and the bounds (88, 88, 120, 120).
        labelBounds.set((width - inset).toInt(), (width - inset).toInt(), width, width)
    }

    // Label size grows in steps with the view width.
    private fun computeInset(): Float {
        // Widths of 68dp or more take 20dp, 52 to 68dp take 16dp, 36 to 52dp take 14dp, and
        // narrower views take 10dp.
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


    companion object {
        private val DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP

    }
}

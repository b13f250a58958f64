/*
 * Clips a view's drawing to a circle whose radius an ObjectAnimator grows or shrinks, giving a
 * circular reveal or hide. The owner calls beforeDraw and afterDraw around the view's own drawing.
 * startRevealAnim only queues a request and invalidates; the next visible beforeDraw then builds
 * and starts the animator from the view's current size. Each radius change invalidates again, so
 * every frame is re-clipped while the animator is started. The view is held weakly, and drawing
 * requires it to still be reachable.
 */
package com.ss.android.buzz.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Path
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.Gravity
import android.view.View
import androidx.annotation.Keep
import java.lang.ref.WeakReference
import kotlin.math.hypot

/**
 * 裁剪画布动画
 */
class RevealHelper(view: View) : WeakReference<View>(view) {

    private var currentAnim: ObjectAnimator? = null

    private var pendingAnim: AnimationProperties? = null

    /**
     * -1 until beforeDraw first clips; afterDraw restores only when it is set.
     */
    private var saveCount = -1

    /**
     * Gravity picks the anchor edge or middle; the offsets move inward from an edge, or right and
     * down from the middle.
     */
    private var centerGravity = Gravity.TOP or Gravity.START
    private var offsetX = 0f
    private var offsetY = 0f

    private val path = Path()

    fun beforeDraw(canvas: Canvas) {
        val view = this.get()!!
        if (view.visibility != View.VISIBLE) {
            return
        }
        checkAnimation()
        // After the animator ends, isStarted is false and the whole view draws unclipped.
        if (currentAnim != null && currentAnim!!.isStarted) {
            val centerX = getCenterX()
            val centerY = getCenterY()
            val radius = if (this.radius < 0) 0f else this.radius
            path.apply {
                reset()
                addCircle(centerX, centerY, radius, Path.Direction.CW)
            }
            saveCount = canvas.save()
            canvas.clipPath(path)
        }
    }

    private fun getCenterY(): Float {
        var centerY: Int
        // Example: height 301, CENTER_VERTICAL and offsetY 10 give 301 / 2 = 150 (integer
        // division) + 10 = 160; BOTTOM gives 291.
        centerY = if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Gravity.getAbsoluteGravity(
                    centerGravity,
                    this.get()!!.layoutDirection
            )
        } else {
            centerGravity
        }

        return when (centerY and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> {
                offsetY;
            }
            Gravity.CENTER_VERTICAL -> {
                this.get()!!.height / 2 + offsetY
            }
            Gravity.BOTTOM -> {
                this.get()!!.height - offsetY
            }
            else -> offsetY
        }
    }

    private fun getCenterX(): Float {
        var centerX: Int
        // START is resolved against the layout direction, so in right-to-left layouts it becomes
        // RIGHT. Example: width 400 and offsetX 20 give 20 for LEFT, 220 for CENTER_HORIZONTAL and
        // 380 for RIGHT.
        centerX = if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Gravity.getAbsoluteGravity(
                    centerGravity,
                    this.get()!!.layoutDirection
            )
        } else {
            centerGravity
        }

        return when (centerX and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> offsetX
            Gravity.CENTER_HORIZONTAL -> {
                this.get()!!.width / 2 + offsetX
            }
            Gravity.RIGHT -> {
                this.get()!!.width - offsetX
            }
            else -> offsetX
        }
    }

    private fun checkAnimation() {
        // Runs once per request: started is set before the animator is built, so later frames skip
        // this block.
        if (pendingAnim != null && !pendingAnim!!.started) {
            pendingAnim!!.started = true
            currentAnim?.cancel()
            // The distance from a point inside the view to any corner is at most the diagonal, so
            // this radius covers the view from any inside centre; 300 by 400 gives 500.
            val maxRadius = hypot(
                    this.get()!!.height.toDouble(),
                    this.get()!!.width.toDouble()
            ).toFloat()
            // radius starts at the first animated value because the clip already applies during
            // startDelay: a forward reveal stays hidden and a reverse one stays fully shown.
            if (pendingAnim!!.reverse) {
                radius = maxRadius
                currentAnim = ObjectAnimator.ofFloat(
                        this,
                        "radius",
                        maxRadius,
                        0f
                )
            } else {
                radius = 0f
                currentAnim = ObjectAnimator.ofFloat(
                        this,
                        "radius",
                        0f,
                        maxRadius
                )
            }
            currentAnim?.apply {
                duration = pendingAnim!!.duration
                pendingAnim!!.listener?.let { listener ->
                    addListener(listener)
                }
                startDelay = pendingAnim!!.startDelay
                start()
            }
        }
    }

    fun afterDraw(canvas: Canvas) {
        if (saveCount != -1) {
            canvas.restoreToCount(saveCount)
        }
    }

    fun startRevealAnim(
            centerGravity: Int = Gravity.TOP or Gravity.LEFT,
            offsetX: Float = 0f,
            offsetY: Float = 0f,
            duration: Long = 1000L,
            startDelay: Long = 0L,
            listener: Animator.AnimatorListener? = null,
            reverse: Boolean = false
    ) {
        this.centerGravity = centerGravity
        this.offsetX = offsetX
        this.offsetY = offsetY
        radius = 0f
        // The animator is built in beforeDraw, not here, so maxRadius uses the laid-out width and
        // height.
        pendingAnim = AnimationProperties(
                reverse, duration, startDelay, listener
        )
        // 触发动画
        get()?.postInvalidate()
    }

    @Keep
    var radius = 0f
        set(value) {
            val view = this.get()
            if (view == null) {
                field = value
                return
            }
            // Unchanged values still invalidate while a request waits, so beforeDraw runs and
            // starts it.
            if (field != value) {
                field = value
                if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.postInvalidateOnAnimation()
                } else {
                    view.postInvalidate()
                }
            } else if (pendingAnim != null && !pendingAnim!!.started) {
                view.invalidate()
            }
        }

    data class AnimationProperties(
            val reverse: Boolean = false,
            val duration: Long = 1000L,
            val startDelay: Long = 0,
            val listener: Animator.AnimatorListener? = null,
            var started: Boolean = false
    )
}

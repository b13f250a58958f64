/*
 * Holds the configuration and per-view bookkeeping for an animation on a share icon. The settings
 * come from shared preferences and are read once, on first use of this object. The View-keyed maps
 * are weak, so an entry goes away once its view is garbage collected, while trigger counts sit in
 * an ordinary map.
 */
package com.ss.android.buzz.feed.animation

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import com.google.gson.annotations.SerializedName
import com.ss.android.buzz.BuzzSharedPrefs
import java.util.HashMap
import java.util.WeakHashMap

/**
 * whatsapp 动画策略 | WhatsApp animation strategy
 */
object WhatsAppAnimationStrategy {

    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor. JSON keys that are
     * absent keep these values, for example a 4000 ms start interval and a 600 ms duration
     * repeated 8 times.
     */
    data class WhatsAppAnimationSetting constructor(
        @SerializedName("start_interval")
        private val mAnimationStartInterval: Long = 4 * 1000L,
        @SerializedName("max_execute_time")
        private val mMaxStrategyTriggerTime: Int = 2,
        @SerializedName("repeat_count")
        private val mAnimationRepeatCount: Int = 8,
        @SerializedName("duration")
        private val mAnimationDuration: Long = 600L,
        @SerializedName("enable")
        private var isOpenStrategy: Boolean = false
    )

    private const val TAG = "WhatsAppAnimationStrategy"

    private const val STATE_IDLE = 1

    private const val TRIGGER_LIMIT = 15

    private val viewTags = WeakHashMap<View, Any>()
    /**
     * Lint suggests a SparseArray for numeric keys; the suppression keeps the boxed Long-keyed
     * HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private val triggerCounts: MutableMap<Long, Int> = HashMap()
    private val runningAnimators: MutableMap<View, List<AnimatorSet>> = WeakHashMap()
    private val lastStartTimes: MutableMap<View, Long> = WeakHashMap()
    private var animationSetting =
        BuzzSharedPrefs.getWhatsAppIconAnimationStrategy().value as WhatsAppAnimationSetting
    private var enabled = true
    private val tempRect = Rect()
    private var shareLabel = "Share"
    private var inactiveColor = Color.GRAY
    private var activeColor = Color.GREEN
}

/*
 * Receives frame-rate samples from the FpsTracker it creates and forwards them as statistic events
 * and metrics. start is ignored within 30 seconds of the last stop. stop resets the per-session
 * count, so each session reports at most 20 samples through onFps.
 */
package com.ss.android.application.app.core.perf.frame.fps

import android.content.Context
import com.bytedance.article.common.fps.FpsMonitor as FpsTracker
import com.ss.android.application.app.core.fps.MonitorReporter
import com.crashlytics.android.Crashlytics
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams

class FpsMonitor(private var type: String) : FpsTracker.FpsListener {

    private val intervalMillis = 30 * 1000
    private val maxFrames = 20
    private var fpsTracker: FpsTracker? = null
    private var lastStopTime = 0L
    private var started: Boolean = false
    private var reportCount: Short = 0

    private fun shouldReport(): Boolean {
        return reportCount < maxFrames
    }

    fun start(context: Context) {
        val currentTime = System.currentTimeMillis()
        // lastStopTime starts at 0, so the first start always passes. A start 10 seconds after a
        // stop returns early.
        val shouldReport = currentTime - lastStopTime < intervalMillis
        if (shouldReport) {
            return
        }
        started = true
        if (fpsTracker == null) {
            fpsTracker = FpsTracker(context, type)
            fpsTracker?.setFpsListener(this)
        }
        try {
            fpsTracker?.start()
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    fun stop() {
        if (started) {
            lastStopTime = System.currentTimeMillis()
            fpsTracker?.stop()
            started = false
        }
        // This is reset even when the monitor was not started, so the next session gets a fresh
        // budget of maxFrames reports.
        reportCount = 0
    }

    private fun reportFps(fps: Double) {
        // Samples below 40 are dropped. Above 60 the event value is clamped: 72.5 gives mFps 60.0
        // and mFpsInt 60, while the metric still gets 72.5.
        if (fps < 40) return
        val event = if (type == "feed") {
            StatEventParams.FeedFpsEvent()
        } else {
            StatEventParams.DetailFpsEvent()
        }
        event.mFps = if (fps > 60) 60.0 else fps
        event.mFpsInt = event.mFps.toInt()
        EventReporter.reportEvent(event)
        MonitorReporter.reportMetric("fps", type, fps.toFloat())
    }

    override fun onFps(fps: Double) {
        if (shouldReport()) {
            reportCount++
            reportFps(fps)
        }
    }
}

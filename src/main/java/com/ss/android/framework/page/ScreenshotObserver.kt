/*
 * Watches the external storage screenshot folder for files that finished being written and reports
 * a screenshot event naming the owning activity's class. Callers pair start and stop; start only
 * begins watching if read permission was held when the observer was constructed. onEvent skips a
 * path equal, ignoring case, to the previous one and posts the report to the activity's main
 * looper.
 */
package com.ss.android.framework.page

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import androidx.core.app.ActivityCompat
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams

class ScreenshotObserver(private val activity: Activity) : FileObserver(screenshotDir, FileObserver.CLOSE_WRITE) {
    /**
     * Computed once at construction; granting the permission later does not let start begin
     * watching.
     */
    @Volatile
    private var permissionGranted: Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
            || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private var lastFileName: String? = null

    private val handler = Handler(activity.mainLooper)

    override fun onEvent(event: Int, path: String?) {
        when (event) {
            FileObserver.CLOSE_WRITE -> {
                // Only a repeat of the immediately previous name is dropped; e.g. a.png, b.png,
                // a.png reports three times.
                if (path != null && !path.equals(lastFileName, true)) {
                    lastFileName = path
                    // FileObserver calls onEvent on its own thread, so the report is posted to the
                    // main thread.
                    handler.post { reportScreenshot() }
                }
            }
        }
    }

    fun start() {
        if (permissionGranted) {
            super.startWatching()
        }
    }

    fun stop() {
        super.stopWatching()
    }

    private fun reportScreenshot() {
        val event = StatEventParams.ScreenshotDetectorEvent()
        event.mSimpleClassName = activity.javaClass.simpleName
        EventReporter.reportEvent(event)
    }

    companion object {
        private val screenshotDir = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/"
    }
}

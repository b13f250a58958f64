/*
 * A base activity that ties lifecycle events to shared services. A coroutine Job is cancelled on
 * destroy, and permission results are forwarded to PermissionManager. The app locale is reapplied
 * on resume and on configuration change. A status bar helper is built in onCreate and attached
 * whenever content changes. Subclasses choose a transitionMode whose enter animation runs at the
 * end of onCreate and whose exit animation runs right after finish. Back presses go first to every
 * attached BuzzAbsFragment, and the activity handles the press itself only when none of them
 * consumes it.
 */
package com.ss.android.buzz.base

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Window
import com.alvabex.buzzvideo.R
import com.ss.android.framework.permission.PermissionManager
import com.ss.android.storage.StorageStats
import com.ss.android.uilib.base.CoroutineScopeOwner
import com.ss.android.uilib.base.page.AbsActivity
import com.ss.android.uilib.base.page.slideback.StatusBarHelper
import com.ss.android.utils.app.AppLocaleManager
import com.ss.android.utils.inputmethod.InputMethodLeakFixer
import kotlinx.coroutines.Job

abstract class BuzzAbsActivity : AbsActivity(), CoroutineScopeOwner {

    /**
     * Stays null until onCreate assigns it from createSlideBackHelper.
     */
    var slideBackHelper: StatusBarHelper? = null
        private set

    /**
     * Values 0 to 3 select the animation pairs in applyEnterAnimation and applyExitAnimation. Any
     * other value leaves the default transition in place.
     */
    open val transitionMode: Int = 0

    private var withTransition: Boolean = false

    /**
     * Created on first access. If nothing used it earlier, onDestroy creates it only to cancel it.
     */
    val job: Job by lazy { Job() }

    override fun getCoroutineScope(): Job? = job

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops coroutine work tied to this scope once the
        // activity is gone.
        job.cancel()

        InputMethodLeakFixer.clearInputMethodViews(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults)
    }

    protected open fun createSlideBackHelper(): StatusBarHelper {
        val option = StatusBarHelper.Builder()
                .setFullscreen(true)
                .setPaddingTop(true)
                .setLightMode(false)
                .setRestoreOnChange(false)
                .setInitTint(true)

        return StatusBarHelper(this, option).apply { this.applyStatusBarFlags() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this step runs ahead of
        // super.onCreate. The feature is requested only on API 22 and above.
        withTransition = intent?.getBooleanExtra("with_transition", false) ?: false
        if (Build.VERSION.SDK_INT >= 22 && withTransition) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        }

        super.onCreate(savedInstanceState)

        val monitor = StorageStats.getInstance()
        // A non-zero cache size is reported once through checkDuration under
        // application_to_any_create, with the value 2000f. It is then reset to 0, so later
        // activities skip the report.
        if (monitor.getCacheSize() > 0L) {
            monitor.checkDuration("application_to_any_create", monitor.getCacheSize(), 2000f)
            monitor.setCacheSize(0L)
        }
        slideBackHelper = createSlideBackHelper()

        // Reads the subclass's transitionMode at the end of onCreate, after subclass construction
        // has finished.
        applyEnterAnimation(this.transitionMode)
    }

    override fun onResume() {
        super.onResume()
        AppLocaleManager.applyLocale(this)
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition must follow finish for it to replace the closing animation.
        applyExitAnimation(this.transitionMode)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLocaleManager.applyLocale(this)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        slideBackHelper?.attachToContent()
    }

    private fun applyEnterAnimation(mode: Int) {
        // For example, mode 3 pairs slideInBottom for the incoming screen with stay for the
        // outgoing one.
        when (mode) {
            0 ->
                overridePendingTransition(slideInRight, stay)
            1 ->
                overridePendingTransition(enterNone, exitNone)
            2 ->
                overridePendingTransition(slideInRight, slideOutLeft)
            3 ->
                overridePendingTransition(slideInBottom, stay)
        }
    }

    private fun applyExitAnimation(mode: Int) {
        // Each mode mirrors its enter pair. For example, mode 0 enters with slideInRight and
        // leaves with slideOutRight.
        when (mode) {
            0 ->
                overridePendingTransition(enterNone, slideOutRight)
            1 ->
                overridePendingTransition(enterNone, exitNone)
            2 ->
                overridePendingTransition(slideInLeft, slideOutRight)
            3 ->
                overridePendingTransition(enterNone, slideOutBottom)
        }
    }

    override fun onBackPressed() {
        val fragmentList = supportFragmentManager.fragments.mapNotNull { it as? BuzzAbsFragment }

        var res = false
        // The fragment's method is called before it is OR-ed with res, so every fragment is asked
        // even after one has consumed the press.
        fragmentList.forEach { res = it.onBackPressed() || res }

        if (!res) super.onBackPressed()
    }

    companion object {
        private var slideInLeft = R.anim.slide_in_left
        private var slideOutRight = R.anim.slide_out_right

        private var slideInRight = R.anim.slide_in_right
        private var slideOutLeft = R.anim.slide_out_left

        private var slideInBottom = R.anim.slide_in_bottom
        private var slideOutBottom = R.anim.slide_out_bottom

        private var enterNone = R.anim.none
        private var exitNone = R.anim.none

        private val noneEnter = R.anim.none
        private val noneExit = R.anim.none

        private var stay = R.anim.stay
    }
}

/*
 * A base fragment that seeds analytics parameters on create and reapplies the app locale on resume
 * and on configuration change. It turns lifecycle and hidden-state changes into two visibility
 * callbacks for subclasses. onUserVisibilityChanged receives true from onResume and false when the
 * fragment is shown again. onPauseVisibility receives true from onPause and false when the
 * fragment is hidden. Back presses fan out to every BuzzAbsFragment child, and the result tells
 * the parent whether any child consumed the press.
 */
package com.ss.android.buzz.base

import android.content.res.Configuration
import android.os.Bundle
import com.ss.android.application.app.backpress.BackPressListener
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.uilib.base.page.AbsFragment
import com.ss.android.utils.app.AppLocaleManager

abstract class BuzzAbsFragment : AbsFragment(), BackPressListener {

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // is_fullscreen is set to 0 only when the scoped lookup returns null, so an existing value
        // is left in place.
        if (eventParamHelper.getParamScoped("is_fullscreen", 2) == null) {
            eventParamHelper.putInt("is_fullscreen", 0)
        }
        // The source params are added before initEventParams, so a subclass can see them and
        // overwrite them.
        addSourceParams(eventParamHelper)
        initEventParams(eventParamHelper)
    }

    private fun refreshAppState() {
        AppLocaleManager.applyLocale(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshAppState()
    }

    open fun onUserVisibilityChanged(userVisible: Boolean) {
    }

    open fun onPauseVisibility(userVisible: Boolean) {
    }

    private fun addSourceParams(eventParams: EventParams) {
        // Each View value from the scoped lookup is stored under the matching Source key, so View
        // Tab becomes Source Tab. The value is passed as it is, null included.
        eventParams.putObject("Source", eventParamHelper.getParamScoped("View", 2))
        eventParams.putObject("Source Tab", eventParamHelper.getParamScoped("View Tab", 2))
        eventParams.putObject("Source Channel", eventParamHelper.getParamScoped("View Channel", 2))
        eventParams.putObject("Source Article Type", eventParamHelper.getParamScoped("View Article Type", 2))
        eventParams.putObject("Source Channel Parameter", eventParamHelper.getParamScoped("View Channel Parameter", 2))
        eventParams.putObject("Source Source ID", eventParamHelper.getParamScoped("View Source ID", 2))
        eventParams.putObject("Source Section", eventParamHelper.getParamScoped("View Section", 2))
    }

    abstract fun initEventParams(eventParams: EventParams)

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclasses that override clearViewCache have it called each time their view is torn
        // down.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        refreshAppState()
        onUserVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onPauseVisibility(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // This guard stops visibility callbacks from reaching a fragment that has already been
            // destroyed.
            if (isNotDestroyed()) {
                onPauseVisibility(false)
            }
        } else {
            if (isNotDestroyed()) {
                onUserVisibilityChanged(false)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        val fragmentList = childFragmentManager.fragments.mapNotNull { it as? BuzzAbsFragment }

        var res = false
        // All children are asked, and unlike in the activity, the combined result is returned to
        // the caller.
        fragmentList.forEach { res = it.onBackPressed() || res }

        return res
    }

    private var viewCache: HashMap<Any, Any>? = null
}

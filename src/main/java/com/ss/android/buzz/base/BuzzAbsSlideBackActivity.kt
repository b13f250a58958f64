/*
 * A base activity that wraps every content view in SlideBackHelper so the page can be dismissed by
 * sliding. All three setContentView overloads go through wrap. finishSlide calls the parent's
 * finish, so its exit animation still runs.
 */
package com.ss.android.buzz.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ss.android.uilib.base.page.slideback.SlideBackHelper
import com.ss.android.uilib.base.page.slideback.SlideBackable

/**
 * 支持滑动返回的页面抽象
 */
open class BuzzAbsSlideBackActivity : BuzzAbsActivity(), SlideBackable {
    /**
     * Bound to this activity at construction. It wraps the content views and receives the
     * slideable flag.
     */
    private val slideBackDelegate = SlideBackHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the parent has built slideBackHelper. It turns the top padding off and
        // reapplies the flags, and on API 19 and above the status bar is made translucent.
        slideBackHelper?.setPaddingEnabled(false)
        slideBackHelper?.applyStatusBarFlags()
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates without a parent so the view can be wrapped before it is attached.
        setContentView(layoutInflater.inflate(layoutResID, null))
    }

    override fun setContentView(view: View) {
        super.setContentView(slideBackDelegate.wrap(view))
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(slideBackDelegate.wrap(view), params)
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun finishSlide() {
        super.finish()
    }

    fun enableSlideBack(enable: Boolean) {
        setSlideBackEnabled(enable)
    }

    /**
     * Passes the flag on to setSlideable of the delegate.
     */
    fun setSlideBackEnabled(enable: Boolean) {
        slideBackDelegate.setSlideable(enable)
    }
}

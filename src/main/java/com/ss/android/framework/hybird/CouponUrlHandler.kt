/*
 * Intercepts WebView navigations whose host is couponbtnclk and passes the uri's data query value
 * to the JavaScript callback named by its callback query value, through
 * HybridUtils.invokeCallback. Any non-null uri is reported as handled, whether or not the host
 * matched; exceptions are logged to CrashReporter.
 */
package com.ss.android.framework.hybird

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.ss.android.framework.hybird.util.HybridUtils
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.framework.urlhandler.HostWhitelistHandler
import com.ss.android.utils.kit.string.StringUtils

class CouponUrlHandler(mContext: Context) : HostWhitelistHandler(mContext) {

    private var context: Context = mContext

    init {
        hostWhitelist["couponbtnclk"] = true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        try {
            val host = uri.host
            when (host?.hashCode()) {
                2143205612 -> if (host == "couponbtnclk") {
                    callJsCallback(view, uri)
                }
            }
        } catch (e: Exception) {
            CrashReporter.logException(e)
        }

        return true
    }

    /**
     * Both query values are passed on exactly as read, possibly null; handling of a null is left
     * to HybridUtils.invokeCallback.
     */
    private fun callJsCallback(view: WebView?, uri: Uri) {
        val data = StringUtils.getParameterString(uri, "data")
        val callback = StringUtils.getParameterString(uri, "callback")

        HybridUtils.invokeCallback(view, callback, data)
    }

    companion object
}

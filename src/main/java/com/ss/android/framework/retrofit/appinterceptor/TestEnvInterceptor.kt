/*
 * Rewrites outgoing request URLs to test-environment URLs when the debug test-domain setting was
 * on at construction. prepareRequest then returns a new request built from the rewritten URL
 * instead of going through the parent's prepareRequest. When the setting is off, or no builder can
 * be made, the parent handles the request. rewriteToTestUrl loads the debug config on first use
 * and keeps it.
 */
package com.ss.android.framework.retrofit.appinterceptor

import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.collection.CollectionUtils
import com.bytedance.retrofit2.client.Request
import com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor
import com.ss.android.application.app.debug.DebugConfig
import com.ss.android.application.app.debug.DebugConfigProvider
import com.ss.android.framework.setting.SettingsManager
import com.ss.android.utils.DebugUtils

class TestEnvInterceptor:UserAgentInterceptor() {
    private var debugConfig:DebugConfig? = null
    /**
     * Read once, so changing the setting later does not affect an existing interceptor.
     */
    private val testEnvEnabled = SettingsManager.getInstance().debugForTestDomain

    override fun prepareRequest(request: Request?): Request? {
        if (testEnvEnabled) {
            var builder: Request.Builder? = request?.newBuilder()
            builder = if (builder != null && request != null) builder.url(rewriteToTestUrl(request.url)) else null
            if (builder != null) return builder.build()
        }
        return super.prepareRequest(request)
    }

    /**
     * 直接将变更后的url返还
     */
    private fun rewriteToTestUrl(origin:String) = try {
        if (StringUtils.isEmpty(origin)) origin
        else {
            if (debugConfig == null) debugConfig = DebugConfigProvider.defaultConfig
            val testUrls = debugConfig?.supportTestEnvUrls
            when {
                CollectionUtils.isEmpty(testUrls) -> origin
                else -> {
                    var targetUrl = origin
                    // Only the first configured entry that samePath matches triggers a rename,
                    // done once; e.g. with two matching entries the URL is still renamed only
                    // once.
                    for (url in testUrls!!) {
                        if (DebugUtils.samePath(targetUrl, url)) {
                            targetUrl = DebugUtils.rename2TestUrl(targetUrl)
                            break
                        }
                    }
                    targetUrl
                }
            }
        }
    } catch (e:Throwable) {
        // Any throwable from the config lookup or DebugUtils falls back to the unchanged URL, so
        // the request goes out as given.
        origin
    }
}

/*
 * A process-wide singleton that either hands a URL string to a pluggable OpenUriHandler or turns a
 * Uri into an ARouter path and navigates there. openUri returns false until setHandler has been
 * called. routeUri moves the URI host into the path, rebuilds the query with re-encoded values,
 * attaches an optional bundle and returns true once navigation has been called. Any exception
 * along the way is printed and turns into false.
 */
package com.ss.android.buzz.arouter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import app.router.RouteManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.common.utility.Logger
import com.alvabex.buzzvideo.R
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.uilib.toast.ToastUtil

class ArouterManager private constructor() {

    private var handler: OpenUriHandler? = null

    fun setHandler(handleOpenUri: OpenUriHandler) {
        handler = handleOpenUri
    }

    fun openUri(context: Context, openUrl: String, extra: Bundle?, fromUser: Boolean, eventParams: EventParams?): Boolean {
        // With no handler set, the call logs a debug message and returns false.
        return handler?.handleOpenUri(context, openUrl, extra, fromUser, eventParams) ?: run {
            Logger.debug(TAG, "handleOpenUri null!!!")
            false
        }
    }

    fun routeUri(uri: Uri?, targetBundle: Bundle?): Boolean {
        if (uri == null) {
            if (Logger.isDebugMode()) {
                ToastUtil.show(R.string.uri_not_found, 0)
            }
            return false
        }

        Logger.debug(RouteManager.className, "aroute uri $uri host ${uri.host} path ${uri.path}")

        try {
            var host = uri.host
            var path = uri.path

            // A URI that has neither a host nor a path cannot form a route.
            if (TextUtils.isEmpty(host) && TextUtils.isEmpty(path)) {
                return false
            }

            // Adds a leading slash so that joining the path to the host gives exactly one
            // separator.
            if (!path!!.startsWith("/")) {
                path = "/$path"
            }

            val routePath =
                    if (!TextUtils.isEmpty(host)) {
                        "/$host$path"
                    } else {
                        path
                    }

            // Query values are decoded by getQueryParameter and joined back as key=value text with each value re-encoded;
            // a key repeated in the query keeps only its first value.
            val notEncodedUri = Uri.parse("$routePath?${uri.encodedQuery}")

            Logger.debug(RouteManager.className, "safeuri one $notEncodedUri")

            // Only the path and query are kept, so the scheme and host of the input never reach
            // ARouter.
            val safeUri = Uri.Builder()
                    .path(notEncodedUri.path)
                    .encodedQuery(encodeQuery(notEncodedUri))
                    .build()

            Logger.debug(RouteManager.className, "safeuri two $safeUri")

            val build = ARouter.getInstance().build(safeUri)
            if (targetBundle != null) {
                // The bundle travels under this fixed key, and the target must read it back with
                // the same string.
                build.withBundle("arouter_extra_bundle_9527", targetBundle)
            }
            build.navigation()
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun encodeQuery(uri: Uri): String {
        val keys = uri.queryParameterNames
        // Each decoded value is encoded again, so a query value of x y comes out as a=x%20y.
        return keys.joinToString(separator = "&") { "$it=${Uri.encode(uri.getQueryParameter(it))}" }
    }


    companion object {
        /**
         * Created eagerly with the class, so getInstance always returns this one object.
         */
        private var instance = ArouterManager()

        private val TAG = ArouterManager::class.java.name

        @JvmStatic
        fun getInstance(): ArouterManager {
            return instance
        }
    }
}

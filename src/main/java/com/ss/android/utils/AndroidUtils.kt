/*
 * Stateless helpers for short error labels, dp-to-pixel conversion, Gson serialization and
 * activity launching. startChooser and grantUriPermissions both query the activities that match an
 * Intent, so the intent's action, data and type must be set before either runs. Launches go
 * through startActivitySafely, which turns any thrown exception into false.
 */
package com.ss.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.util.TypedValue
import java.io.Closeable
import org.apache.http.client.HttpResponseException
import org.json.JSONException
import org.json.JSONObject

object AndroidUtils {

/**
 * 这个方法可以把异常转换成一个简短字符串
 */
@JvmStatic
fun describeError(throwable: Throwable): String {
    // HTTP errors give "http_" plus the status, e.g. "http_404". A RuntimeException with a message
    // under 20 characters gives that message; otherwise it gives its class name, ": " and its
    // cause's class name, if there is a cause.
    return when (throwable) {
        is HttpResponseException -> "http_" + throwable.statusCode
        is com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException -> "http_" + throwable.statusCode
        is RuntimeException -> {
            if (throwable.message != null && throwable.message!!.length < 20) {
                throwable.message!!
            } else {
                throwable.javaClass.simpleName + ": " + (if (throwable.cause == null) "" else throwable.cause!!.javaClass.simpleName)
            }
        }
        else -> throwable.javaClass.simpleName
    }
}

@JvmStatic
fun dipToPx(model: Int, context: Context): Float {
    // Scales by the display density, e.g. 16 dip at density 2.0 gives 32.0 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, model.toFloat(), context.resources.displayMetrics)
}

@JvmStatic
fun toJson(`object`: Any): String {
    return GsonHolder.getGson().toJson(`object`)
}

@JvmStatic
@Throws(JSONException::class)
fun toJsonObject(`object`: Any): JSONObject {
    // Throws JSONException if Gson's output is not a JSON object.
    return JSONObject(toJson(`object`))
}

@JvmStatic
fun startChooser(context: Activity, intent: Intent, requestCode: Int = -1, direct: Boolean = false, showChooser: Boolean = false, chooserTitle: String = ""): Boolean {
    val pm = context.packageManager
    val activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    if (activities.size > 0) {
        // With one match, or with direct set, the intent is pinned to the first match's package.
        // With several matches and no chooser, it is started unchanged and the system resolves it.
        if (direct || activities.size == 1) {
            intent.setPackage(activities[0].activityInfo.packageName)
        } else if (showChooser) {
            val chooserIntent = Intent.createChooser(intent, chooserTitle)
            return startActivitySafely(context, chooserIntent, requestCode)
        }
        return startActivitySafely(context, intent, requestCode)
    }
    return false
}

@JvmStatic
private fun startActivitySafely(context: Activity, intent: Intent, requestCode: Int): Boolean {
    try {
        // A negative requestCode, such as the default -1, starts the activity without expecting a
        // result.
        context.startActivityForResult(intent, requestCode)
        return true
    } catch (e: Exception) {
        return false
    }

}

@JvmStatic
fun grantUriPermissions(intent: Intent, ctx: Context, uri: Uri) {
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val activities = ctx.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    for (activity in activities) {
        // Each package that can handle the intent gets both read and write access to the URI.
        ctx.grantUriPermission(activity.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }
}

@JvmStatic
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }

    }
}

@JvmStatic
fun closeCursorQuietly(cursor: Cursor?) {
    if (cursor != null) {
        try {
            cursor.close()
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }

    }
}
}

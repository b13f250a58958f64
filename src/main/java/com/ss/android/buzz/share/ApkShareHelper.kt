/*
 * Prepares an APK for sharing. It copies either a downloaded package or the installed one into the
 * app's files directory under a configured name and exposes the copy through a FileProvider URI.
 * The result holds that URI and a map that records whether the downloaded copy was used. A null
 * result means there was no source path, or the copy or URI lookup failed.
 */
package com.ss.android.buzz.share

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.bytedance.download.config.DownloadFileResolver
import com.alvabex.buzzvideo.R
import com.ss.android.buzz.BuzzSharedPrefs
import com.ss.android.framework.IntentHelper
import com.ss.android.uilib.toast.ToastUtil
import java.io.File
import java.util.HashMap

class ApkShareHelper {
    companion object ApkPreparer {
        class PreparedApk(val apkUri: Uri, val extraMap: HashMap<String, Any>)

        @JvmStatic
        fun prepareApk(context: Context, fileProviderAuthority: String): PreparedApk? {
            /**
             * Becomes true only when the downloaded path is used, which reports
             * is_silent_download_apk as 1. The installed-APK fallback reports 0.
             */
            var silentDownload = false
            val preApkDir = DownloadFileResolver.getDownloadedFilePath(context,
                                        BuzzSharedPrefs.apkDownloadConfig.value as BuzzSharedPrefs.ApkDownloadConfig)
            // Fall back to the local apk when no downloaded one is available
            val apkPath = if (preApkDir.isNullOrEmpty()) {
                 IntentHelper.getApkPath(context)
             } else {
                 silentDownload = true
                 preApkDir
             }
            if (apkPath.isNullOrEmpty()) {
                ToastUtil.show(context.getString(R.string.failed), 0)
                return null
            }
            val configName = BuzzSharedPrefs.shareApkName.value
            /**
             * An empty configured name falls back to the app name string, so a blank setting
             * produces "<app name>.apk".
             */
            val apkName = configName.ifEmpty { context.getString(com.kakao.auth.R.string.app_name) }
            try {
                val newApk = File(context.filesDir.toString() + "/" + apkName + ".apk")
                val srcFile = File(apkPath)
                // Overwrites any earlier copy with the same name, so repeated shares reuse one
                // file.
                srcFile.copyTo(newApk, true)
                val uri = FileProvider.getUriForFile(context, fileProviderAuthority, newApk)
                val map =  HashMap<String, Any>()
                map["is_silent_download_apk"] = if (silentDownload) 1 else 0
                return PreparedApk(uri, map)
            } catch (e: Exception) {
            }
            /**
             * Reached when the copy or URI lookup throws. Unlike the missing-path case, no toast
             * is shown.
             */
            return null
        }
    }
}

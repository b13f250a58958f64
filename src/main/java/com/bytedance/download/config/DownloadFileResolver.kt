/*
 * Finds the local file of a finished APK download described by an ApkDownloadConfig. The task must
 * be enabled, have a non-empty URL and have a version of at least minVersion. The downloader is
 * then asked for its record of that URL in the app's files directory. A path is returned only when
 * that record has status -3 and its file exists.
 */
package com.bytedance.download.config

import android.content.Context
import com.ss.android.buzz.BuzzSharedPrefs.ApkDownloadConfig
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.model.DownloadRequest
import com.ss.android.socialbase.downloader.utils.HttpUtils

object DownloadFileResolver {
    private const val spPrefix = "download_sp__"
    private var minVersion = 0

    private fun getDownloadDir(context: Context): String {
        // The downloader looks records up by URL together with this directory, so the directory is
        // created on first use.
        val dir = context.filesDir
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
        return dir.path
    }

    fun getDownloadedFilePath(context: Context, task: ApkDownloadConfig?): String? {
        // 任务无效返回null
        if (task == null) {
            return null
        }

        if (!isValidTask(task)) {
            return null
        }

        val url = task.apkUrl ?: return null
        if (isDownloadComplete(context, url)) {
            return getDownloadInfo(context, url)?.targetFilePath
        }
        return null
    }

    private fun isValidTask(task: ApkDownloadConfig): Boolean {
        val enable = task.enable ?: return false
        val url = task.apkUrl ?: return false
        // A missing version counts as 0, which passes while minVersion is 0.
        val version = task.apkVersion ?: 0
        return enable && url.isNotEmpty() && minVersion <= version
    }

    private fun isDownloadComplete(context: Context, url: String): Boolean {
        val info = getDownloadInfo(context, url)
        return info != null && info.status == -3 &&
                HttpUtils.checkFileExists(info.savePath, info.name, false)
    }

    private fun getDownloadInfo(context: Context, url: String): DownloadRequest? {
        return Downloader.getInstance(context).getDownloadInfo(url, getDownloadDir(context))
    }
}

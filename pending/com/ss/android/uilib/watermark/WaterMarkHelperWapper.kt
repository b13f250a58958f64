/*
 * Writes an article watermark image to a JPEG file and reports the outcome through
 * WaterMarkCallBack. The permission check runs on the calling thread; the rest runs on a
 * background dispatcher. That part awaits WaterMarkHelper's image overload, makes sure the target
 * directory exists and compresses the bitmap into the file. Every failure path calls onFail with
 * its default code, and after the permission check the callbacks run on the background dispatcher
 * rather than the caller's thread.
 */
package com.ss.android.uilib.watermark

import android.content.Context
import android.graphics.Bitmap
import com.ss.android.application.app.permission.PermissionHelper
import com.ss.android.framework.threadpool.ExecutorDispatchers
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object WaterMarkHelperWapper {

    fun generateWaterMarkFile(context: Context,
                              callBack: WaterMarkCallBack,
                              imgUrl: String,
                              config: ArticleWaterMarkDecorConfig,
                              targetDir: String,
                              targetName: String) {
        val hasExternalStorageAccess = PermissionHelper.hasPermissions(5)
        // Without the permission, the callback fires synchronously and no coroutine starts.
        if (!hasExternalStorageAccess) {
            callBack.onFail()
            return
        }

        GlobalScope.launch(ExecutorDispatchers.backgroundDispatcher) {
            // banner is left at its default of 0.
            val bitmap = WaterMarkHelper.waterMark(context, imgUrl, config.header, config.content).await()
            if (bitmap != null) {
                val dir = File(targetDir)
                // An existing directory counts as ready; otherwise mkdirs must create it along
                // with any missing parents.
                var success = dir.exists()
                if (!success) {
                    success = dir.mkdirs()
                }

                if (success) {
                    val file = File(targetDir, targetName)
                    var out: FileOutputStream? = null
                    try {
                        // Opening the stream truncates any existing file with the same name.
                        out = FileOutputStream(file)
                        // Quality 100 is the highest JPEG setting; a false return means the
                        // encoder did not write the image.
                        val fileGenerated = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        if (fileGenerated) {
                            callBack.onSuccess(file)
                        } else {
                            callBack.onFail()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callBack.onFail()
                    } finally {
                        // Close errors are only logged, because the callback has already been
                        // called by this point.
                        try {
                            out?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                } else {
                    callBack.onFail()
                }

            } else {
                callBack.onFail()
            }
        }
    }

    interface WaterMarkCallBack {
        fun onSuccess(file: File)
        /**
         * Callers in this file never pass a code, so they always receive 0.
         */
        fun onFail(code: Int = 0)
    }
}

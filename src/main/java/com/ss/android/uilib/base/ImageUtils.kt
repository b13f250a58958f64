package com.ss.android.uilib.base

import android.graphics.Bitmap
import com.ss.android.framework.threadpool.ExecutorDispatchers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Compresses the bitmap and writes it to [file] in the background.
 * The result is true when the file was written, false on any error.
 */
fun Bitmap.writeToFile(file: File, compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): Deferred<Boolean> = GlobalScope.async(ExecutorDispatchers.commonDispatcher) {
    // The full encoded image is held in memory before any file is opened.
    val outputStream = ByteArrayOutputStream()

    this@writeToFile.compress(compressFormat, quality, outputStream)
    var result = false
    try {
        // mkdir creates only the direct parent; if higher folders are missing, FileOutputStream
        // throws and the result stays false.
        file.parentFile?.mkdir()
        val fileOutputStream = FileOutputStream(file)
        fileOutputStream.use {
            outputStream.writeTo(fileOutputStream)
        }
        result = true

    } catch (e: Exception) {

    }
    return@async result
}

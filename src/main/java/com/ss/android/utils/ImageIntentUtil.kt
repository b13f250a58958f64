/*
 * Builds and launches intents to pick, photograph or crop an image. Each builder sets the action,
 * data and type first. It then calls AndroidUtils.grantUriPermissions so every matching app gets
 * read and write access to the URIs. Finally it hands the intent to AndroidUtils.startChooser,
 * which returns false when no app matches.
 */
package com.ss.android.utils

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

object ImageIntentUtil {

@JvmStatic
fun startImagePickWithOptions(context: Activity, requestCode: Int = 0,
                              mimes: Array<String> = arrayOf("image/*"), crop: Boolean = false,
                              circleCrop: Boolean = false, aspectX: Int = 0, aspectY: Int = 0,
                              outputX: Int = 0, outputY: Int = 0,
                              outputUri: Uri): Boolean {
    // Uses startChooser's defaults, so a single matching app is targeted directly and several are
    // left to the system.
    val intent = buildPickIntent(context, outputUri, mimes, crop, circleCrop, aspectX, aspectY,
            outputX, outputY)
    return AndroidUtils.startChooser(context, intent, requestCode)
}

@JvmStatic
fun buildPickIntent(context: Context, outputUri: Uri,
                    mimes: Array<String>, crop: Boolean,
                    circleCrop: Boolean, aspectX: Int,
                    aspectY: Int, outputX: Int,
                    outputY: Int): Intent {
    val intent: Intent
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra("android.intent.extra.MIME_TYPES", mimes)
    } else {
        intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = mimes.joinToString(" ")
    }
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.putExtra("return-data", false)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

    AndroidUtils.grantUriPermissions(intent, context, outputUri)

    if (crop) {
        intent.putExtra("crop", "true")
    }
    if (circleCrop) {
        intent.putExtra("circleCrop", "true")
    }
    // Size and aspect extras are added only when positive, so the defaults of 0 leave them out.
    if (aspectX > 0) {
        intent.putExtra("aspectX", aspectX)
    }
    if (aspectY > 0) {
        intent.putExtra("aspectY", aspectY)
    }
    if (outputX > 0) {
        intent.putExtra("outputX", outputX)
    }
    if (outputY > 0) {
        intent.putExtra("outputY", outputY)
    }
    return intent
}

@JvmStatic
fun takePhoto(context: Activity, requestCode: Int, outputUri: Uri, returnData: Boolean): Boolean {
    // Without the CAMERA permission nothing is launched and false is returned.
    if (context.packageManager.checkPermission(Manifest.permission.CAMERA, context.packageName) != PackageManager.PERMISSION_GRANTED) {
        return false
    }
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.putExtra("return-data", returnData)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // The output URI also goes into ClipData so the grant flags on the intent cover it.
        intent.clipData = ClipData.newUri(context.contentResolver, "take_photo", outputUri)
    }
    AndroidUtils.grantUriPermissions(intent, context, outputUri)
    return AndroidUtils.startChooser(context, intent, requestCode)
}

@JvmStatic
fun cropImage(context: Activity, requestCode: Int, uri: Uri, outputUri: Uri, crop: Boolean, circleCrop: Boolean,
              aspectX: Int, aspectY: Int, outputX: Int, outputY: Int): Boolean {
    val intent = Intent("com.android.camera.action.CROP", uri)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.putExtra("return-data", false)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

    intent.setDataAndType(uri, "image/*")

    // The crop app needs read access to the source and write access to the output, so both URIs
    // are granted.
    AndroidUtils.grantUriPermissions(intent, context, uri)
    AndroidUtils.grantUriPermissions(intent, context, outputUri)

    if (crop) {
        intent.putExtra("crop", "true")
    }
    if (circleCrop) {
        intent.putExtra("circleCrop", "true")
    }
    if (aspectX > 0) {
        intent.putExtra("aspectX", aspectX)
    }
    if (aspectY > 0) {
        intent.putExtra("aspectY", aspectY)
    }
    if (outputX > 0) {
        intent.putExtra("outputX", outputX)
    }
    if (outputY > 0) {
        intent.putExtra("outputY", outputY)
    }
    return AndroidUtils.startChooser(context, intent, requestCode)
}

}

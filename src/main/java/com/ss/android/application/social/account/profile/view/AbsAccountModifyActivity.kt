/*
 * Provides a base activity through which a subclass obtains a cropped profile image from the
 * camera or the gallery. retryPendingRequest records the request code, checks permissions,
 * prepares temporary files for the source image and the crop output, and then starts the camera or
 * gallery. When a permission is missing, it is requested and permissionCallback replays the stored
 * code once it is granted. onActivityResult passes a successful camera or gallery result to the
 * cropper, and a successful crop sets cropped and calls onCropResult. onCreate applies status bar
 * flags before inflating the subclass layout, and onDestroy cancels the coroutine job.
 */
package com.ss.android.application.social.account.profile.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.ss.android.application.app.permission.PermissionHelper
import com.ss.android.framework.permission.PermissionCallback
import com.ss.android.framework.permission.PermissionManager
import com.ss.android.uilib.base.CoroutineScopeOwner
import com.ss.android.uilib.base.page.slideback.StatusBarHelper
import com.ss.android.utils.ImageIntentUtil
import com.ss.android.utils.file.AppFilePath
import com.ss.android.utils.file.AppFileProvider
import java.io.File
import kotlinx.coroutines.Job

abstract class AbsAccountModifyActivity : AppCompatActivity(), CoroutineScopeOwner {

    /**
     * Created on first access and returned as the coroutine scope; onDestroy cancels it.
     */
    val job: Job by lazy { Job() }

    override fun getCoroutineScope(): Job? = job

    /**
     * Stays -1 until the first retryPendingRequest call; permissionCallback replays whatever value
     * it holds.
     */
    protected var pendingRequestCode = -1
        private set

    /**
     * Output target for the camera and for the gallery picker; it is created once and then reused
     * by later attempts.
     */
    private var profileImageUri: Uri? = null

    private var cropImageUri: Uri? = null
    protected var cropImageFile: File? = null
    /**
     * Set to true only after an OK crop result; nothing in this class resets it.
     */
    protected var cropped = false

    protected var slideBackHelper: StatusBarHelper? = null
        private set
    /**
     * Starts true, becomes false in onPause and onStop, and becomes true again in onResume.
     */
    protected var resumed = true
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar flags are applied before setContentView, so the subclass layout is inflated
        // under them.
        slideBackHelper = StatusBarHelper(this,
                StatusBarHelper.Builder().setFullscreen(true)
                        .setPaddingTop(false)
                        .setLightMode(false)
                        .setRestoreOnChange(false)
                        .setInitTint(true))
        slideBackHelper?.applyStatusBarFlags()

        // set base layout
        setContentView(getLayoutId())

        // init views
        initViews()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    @SuppressLint("MissingPermission")
    private fun launchCamera(): Boolean {
        // If the permission is missing, checkPermission has already started the request, and the
        // grant replays the flow through pendingRequestCode.
        if (checkPermission(3)) {
            profileImageUri?.let {
                return ImageIntentUtil.takePhoto(this,
                        REQUEST_CODE_TAKE_PHOTO,
                        it,
                        false)
            }
            // Reached when prepareProfileImageUri failed and only logged the error.
            return false
        }
        return false
    }

    private fun launchGallery(): Boolean {
        if (checkPermission(5)) {
            profileImageUri?.let {
                return ImageIntentUtil.startImagePickWithOptions(this,
                        REQUEST_CODE_CHOOSE_PHOTO,
                        outputUri = it)
            }
            return false
        }
        return false
    }

    fun retryPendingRequest(requestId: Int): Boolean {

        pendingRequestCode = requestId

        // Both flows need the permission checked as 5; take-photo additionally needs 3, checked
        // inside launchCamera. If either is missing the request is made and this returns false;
        // onGranted replays pendingRequestCode.
        if (checkPermission(5)) {
            // Both prepare methods return early once their file exists, so a replayed request
            // reuses the same files. Unlike prepareProfileImageUri, prepareCropImageFile catches
            // nothing, so its exceptions reach the caller.
            prepareProfileImageUri()
            prepareCropImageFile()
            // Any other id, such as the initial -1, falls through to return false.
            when (requestId) {
                REQUEST_CODE_TAKE_PHOTO ->
                    return launchCamera()
                REQUEST_CODE_CHOOSE_PHOTO ->
                    return launchGallery()
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, including a cancelled crop, which leaves cropped
        // unchanged and skips onCropResult.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO, REQUEST_CODE_CHOOSE_PHOTO -> {
                // The gallery's picked Uri is taken from data; without one, the file written to
                // profileImageUri is used. If neither exists, nothing happens.
                val inputUri = data?.data ?: profileImageUri ?: return
                val outputUri = cropImageUri ?: return
                ImageIntentUtil.cropImage(this, REQUEST_CODE_CROP_IMAGE,
                        inputUri, outputUri, true, true, 1, 1, 600, 600)
            }

            REQUEST_CODE_CROP_IMAGE -> {
                // Set before the callback, so onCropResult already sees true.
                cropped = true
                onCropResult()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onStop() {
        super.onStop()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    private fun prepareProfileImageUri() {
        try {
            // Keeps a single temp file across retries instead of creating a new one on each
            // attempt.
            if (profileImageUri != null) {
                return
            }

            AppFilePath.getInstance()
                    .takePhotoFile(applicationContext)
                    .let {
                        // Failures here are only logged, leaving profileImageUri null, so
                        // launchCamera and launchGallery then return false.
                        File.createTempFile("profile_image", ".tmp", it)
                    }.let {
                        profileImageUri = AppFileProvider.getUriForFile(applicationContext, it)
                    }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    private fun prepareCropImageFile() {

        // A new file is created only when either the Uri or the File is still unset.
        if (cropImageUri != null && cropImageFile != null) {
            return
        }

        cropImageFile = AppFilePath.getInstance()
                .takePhotoFile(applicationContext)
                .let {
                    File.createTempFile("crop_image", ".jpeg", it)
                }

        // cropImageFile was assigned a non-null value just above.
        cropImageUri = AppFileProvider.getUriForFile(applicationContext, cropImageFile!!)
    }

    /**
     * When permission is missing, this starts the request and returns false, so the caller stops
     * and waits for permissionCallback.
     */
    private fun checkPermission(permission: Int): Boolean {
        if (PermissionHelper.hasPermissions(permission)) {
            // Have Permission
            return true
        }
        // No permission
        PermissionHelper.requestPermissions(this, permissionCallback, permission)

        return false
    }

    /**
     * On denial, pendingRequestCode keeps its value, but nothing retries.
     */
    private val permissionCallback = object : PermissionCallback() {
        override fun onGranted() {
            retryPendingRequest(pendingRequestCode)
        }

        override fun onDenied(permissions: MutableList<String>?) {
            // do nothing
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray) {
        // Results are passed to PermissionManager, which is expected to drive permissionCallback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Proxy permission request result
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job also cancels any coroutine a subclass launched in this scope.
        job.cancel()
    }

    abstract fun onCropResult()

    companion object {
        // These codes separate the three results arriving in onActivityResult; the crop code is
        // 10010, not 1010.
        private const val REQUEST_CODE_TAKE_PHOTO = 1008
        private const val REQUEST_CODE_CHOOSE_PHOTO = 1009
        private const val REQUEST_CODE_CROP_IMAGE = 10010
    }
}

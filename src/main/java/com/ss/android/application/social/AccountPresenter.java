/*
 * Lets a user take or pick a photo, crops it to a square JPEG avatar, and passes avatar and name
 * changes to AvatarUploader. takePhoto and pickImage launch activities with request codes 0 and 1.
 * The host must pass their results to onActivityResult, which turns each result into a content Uri
 * and hands it to startCrop. The avatarFile field is shared by getCropTempFile, startCrop,
 * handleSelectedUri and getAvatarPath, so the crop target and the path read back later are the
 * same file. Upload results are handled on the main thread, where they update
 * SocialAccountManager, notify profileView and post a ProfileChangeEvent.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.social.account.business.api.AvatarUploader;
import com.ss.android.application.social.account.profile.view.DiscardListener;
import com.ss.android.application.social.utils.SocialEventLogger;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.AndroidUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.picker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class AccountPresenter implements ImagePicker {
    /**
     * Crop output file. getCropTempFile sets it, startCrop replaces it, and getAvatarPath reads it
     * back.
     */
    private File avatarFile;
    private Activity activity;
    private DiscardListener profileView;
    private ProgressDialog progressDialog;

    public void setProfileView(DiscardListener profileView) {
        this.profileView = profileView;
    }

    @Override
    public void takePhotoWithPermission() {
        // Only permission code 3 is checked, but when it is missing both 3 and 5 are requested; a
        // denial leaves everything unchanged.
        if (!PermissionHelper.hasPermissions(3)) {
            PermissionHelper.requestPermissions(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    takePhoto();
                }

                @Override
                public void onDenied(List<String> ungrantedPermissions) {

                }
            }, new int[]{3, 5});
        } else {
            takePhoto();
        }
    }

    @Override
    public void pickImageWithPermission() {
        // Only code 5 is needed to pick from the gallery; a denied request does nothing.
        if (!PermissionHelper.hasPermissions(5)) {
            PermissionHelper.requestPermissions(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    pickImage();
                }

                @Override
                public void onDenied(List<String> ungrantedPermissions) {

                }
            }, new int[]{5});
        } else {
            pickImage();
        }
    }

    /**
     * Copies the image behind uri into the crop temp file, first re-importing it into MediaStore
     * through resolveContentUri. A null uri, or one that already points at the crop temp file, is
     * ignored so the file is not copied onto itself.
     */
    void handleSelectedUri(Uri uri) {
        if (uri == null) {
            return;
        }

        Uri temp = FileUriHelper.getUriForFile(activity, getCropTempFile());
        if (uri.toString().equals(temp.toString())) {
            return;
        }

        uri = resolveContentUri(activity, uri);
        copyUriToFile(activity, uri);
    }

    /**
     * Streams the content in 1000-byte chunks until read reports end of stream (-1), overwriting
     * the crop temp file. Any exception ends the copy silently, and both streams are closed in
     * finally either way.
     */
    private void copyUriToFile(Context context, Uri uri) {
        FileOutputStream fs = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            fs = new FileOutputStream(getCropTempFile().getAbsoluteFile());
            byte[] bytes = new byte[1000];
            int charRead;
            while ((charRead = is.read(bytes, 0, bytes.length)) >= 0) {
                fs.write(bytes, 0, charRead);
            }
        } catch (Exception e) {
        } finally {
            AndroidUtils.closeQuietly(is);
            AndroidUtils.closeQuietly(fs);
        }
    }

    /**
     * Dispatches on the request codes used by takePhoto (0) and pickImage (1); other codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_CANCELED) return;
                try {
                    // The camera wrote to the temp file passed as EXTRA_OUTPUT, so that file's Uri
                    // is cropped directly and startCrop skips the MediaStore id conversion.
                    Uri uri = FileUriHelper.getUriForFile(activity, getCameraTempFile());
                    startCrop(uri, true);
                } catch (Exception e) {
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_CANCELED) return;
                if (data == null) return;
                Uri originUri = data.getData();
                // The picked Uri is reduced to a file path first so the file's existence can be
                // checked.
                String pathString = getPathFromUri(activity, originUri);
                if (StringUtils.isEmpty(pathString)) return;
                File pick = new File(pathString);
                Uri pickUri = FileUriHelper.getUriForFile(activity, pick);
                if (!pick.exists() || pickUri == null) return;
                // A file-scheme Uri is swapped for the MediaStore content Uri of the same path; if
                // no row matches, this yields null and startCrop returns without cropping.
                if ("file".equals(pickUri.getScheme())) {
                    pickUri = getImageUriFromPath(activity, pathString);
                }
                // Passing false makes startCrop try to rebuild a MediaStore content Uri from the
                // last path segment.
                startCrop(pickUri, false);
                break;
            default:
                break;
        }
    }

    /**
     * try get path from uri
     * 获取文件路径, intent返回的uri有可能是file, content, http类型.
     *
     * @param context context
     * @param uri     需要获得路径的Uri
     * @return the path, or null for an unsupported uri
     */
    String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String uriString = uri.toString();
        // Uris from this document-storage authority are first copied into MediaStore, and the
        // returned Uri is resolved instead; a failed copy gives null.
        if (uriString.startsWith("content://com.google.android.apps.docs.storage/document")) {
            uri = resolveContentUri(activity, uri);
            if (uri == null) {
                return null;
            }
        }

        String scheme = uri.getScheme();

        // An empty scheme is treated like a plain file path.
        if (StringUtils.isEmpty(scheme) || "file".equals(scheme)) {
            return uri.getPath();
        } else if ("http".equals(scheme)) {
            // Http Uris are returned whole, not as a local path.
            return uri.toString();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String imagePath = "";

            Cursor cursor = null;
            try {
                // First attempt reads the DATA column of the Uri itself; a failed or empty query
                // leaves imagePath empty.
                cursor = context.getContentResolver().query(
                    uri, filePathColumn, null, null, null);
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(0);
                }
            } catch (Exception e) {
            } finally {
                AndroidUtils.closeQuietly(cursor);
            }

            if (StringUtils.isEmpty(imagePath)) {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    // Fallback for document Uris: on KitKat and later a last segment such as
                    // image:42 keeps only the part after the colon, 42, which is then matched
                    // against the MediaStore image _ID.
                    String sfilePath = uri.getLastPathSegment();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StringUtils
                        .isEmpty(sfilePath)
                        && sfilePath.contains(":")) {
                        sfilePath = sfilePath.split(":")[1];
                    }
                    String[] selectionArgs = {sfilePath};
                    String selection = MediaStore.Images.Media._ID + "= ?";
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        filePathColumn, selection, selectionArgs, null);

                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                } catch (Exception e) {

                } finally {
                    AndroidUtils.closeQuietly(cursor);
                }
            }
            // For a content Uri this returns an empty string, not null, when both lookups fail.
            return imagePath;
        } else {
            return null;
        }

    }

    /**
     * Shows the progress dialog, runs uploadAvatar on the IO pool and handles its result on the
     * main thread; onNext and onError both cancel the dialog.
     */
    public void bindSocialAccount(boolean editFlag, String avatarPath, final String userName) {
        progressDialog.show();
        AvatarUploader.uploadAvatar(editFlag, avatarPath, userName, activity)
            .subscribeOn(ThreadPools.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.cancel();
                    ToastUtil.show(e.getMessage(), 0);
                    SocialEventLogger.logLoginError(activity.getApplicationContext(), "fail",
                        e.getMessage());
                }

                @Override
                public void onNext(Object o) {
                    // The emitted item is cast to UploadResult, and success also requires the
                    // activity to still be set.
                    AvatarUploader.UploadResult result = (AvatarUploader.UploadResult) o;
                    if (result.success && activity != null) {
                        // Local account state changes only after a successful upload, with the
                        // returned thumb url stored as the avatar.
                        SocialAccountManager.getInstance().setUserName(userName);
                        SocialAccountManager.getInstance().setAvatarUrl(result.thumbUrl);
                        progressDialog.cancel();

                        if (profileView != null) {
                            // "done" tells the profile view the edit finished, and
                            // ProfileChangeEvent lets other subscribers refresh.
                            profileView.onOptionSelected("done");
                        }
                        EventBus.getDefault().post(new ProfileChangeEvent());
                        SocialEventLogger
                            .logLoginError(activity.getApplicationContext(), "success", "");
                    } else {
                        progressDialog.cancel();
                        // A result without success shows a generic API error text instead of a
                        // server message.
                        ToastUtil.show(R.string.ss_error_api_error, 0);
                        SocialEventLogger.logLoginError(activity.getApplicationContext(), "fail", "");
                    }
                }
            });
    }

    /**
     * Finds the MediaStore image row whose DATA column equals filePath and returns
     * EXTERNAL_CONTENT_URI with its _ID appended, so id 42 gives EXTERNAL_CONTENT_URI followed by
     * /42. Returns null for an empty path, for no matching row, or for any query or parse failure.
     */
    public static Uri getImageUriFromPath(Context context, String filePath) {
        if (com.bytedance.common.utility.StringUtils.isEmpty(filePath)) {
            return null;
        }
        long imageid = 0;
        Uri mUri = null;
        Cursor cursor = null;
        String[] filePathColumn = {MediaStore.Images.Media._ID};
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] selectionArgs = {filePath};
            String selection = MediaStore.Images.Media.DATA + "= ?";
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                filePathColumn, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                String string_id = cursor.getString(0);
                imageid = Long.parseLong(string_id);
                mUri = ContentUris
                    .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidUtils.closeQuietly(cursor);
        }
        return mUri;
    }

    /**
     * Same flow as bindSocialAccount but for name and description: a null result also counts as
     * failure, and outcomes go to logLoginResult.
     */
    public void bindSocialAccountWithName(boolean editFlag, final String name, final String description) {
        progressDialog.show();
        AvatarUploader.updateUserName(editFlag, name, description, activity)
            .subscribeOn(ThreadPools.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.cancel();
                    ToastUtil.show(e.getMessage(), 0);
                    SocialEventLogger
                        .logLoginResult(activity.getApplicationContext(), "fail", e.getMessage());
                }

                @Override
                public void onNext(Object o) {
                    AvatarUploader.UploadResult result = (AvatarUploader.UploadResult) o;
                    if (result != null && result.success) {
                        SocialAccountManager.getInstance().setUserName(name);
                        SocialAccountManager.getInstance()
                            .setUserDescription(StringUtils.isEmpty(description) ? "" : description);
                        progressDialog.cancel();

                        if (profileView != null) {
                            profileView.onOptionSelected("done");
                        }
                        EventBus.getDefault().post(new ProfileChangeEvent());
                        SocialEventLogger
                            .logLoginResult(activity.getApplicationContext(), "success", "");
                    } else {
                        SocialEventLogger
                            .logLoginResult(activity.getApplicationContext(), "fail", "");
                        progressDialog.cancel();
                        ToastUtil.show(R.string.ss_error_api_error, 0);
                    }
                }
            });
    }

    /**
     * @param srcIsContentUri if srcIsContentUri, then needn't get contentUri
     */
    void startCrop(Uri srcUri, boolean srcIsContentUri) {
        if (null == srcUri) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        try {
            Uri realContentUri = srcUri;

            // A non-content source is turned into a MediaStore content Uri. Its last path segment
            // (after the colon, on KitKat and later) must parse as a long id; if it does not, the
            // original Uri is kept.
            if (!srcIsContentUri) {
                String uriString = srcUri.getLastPathSegment();
                String srcImageId = uriString;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !com.bytedance.common.utility.StringUtils
                    .isEmpty(uriString) && uriString.contains
                    (":")) {
                    srcImageId = uriString.split(":")[1];
                }

                try {
                    realContentUri = ContentUris.withAppendedId(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, Long.parseLong(srcImageId));
                } catch (Throwable ignore) {
                    // ignore
                }
            }

            // The previous crop output is deleted so that getCropTempFile creates a fresh empty
            // file for the crop activity to write into.
            if (avatarFile != null && avatarFile.exists()) {
                avatarFile.delete();
            }

            avatarFile = getCropTempFile();

            // Asks the cropper to write to the output file rather than return bitmap data, with a
            // 1:1 aspect ratio scaled to 800 by 800 JPEG.
            intent.putExtra("return-data", false);
            intent.setDataAndType(realContentUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 800);// dimensions for the avatar
            intent.putExtra("outputY", 800);// should be the same
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // The crop activity needs read access to the source Uri and write access for its
            // output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", Uri.fromFile(avatarFile));
            // Request code 13 identifies the crop result.
            activity.startActivityForResult(intent, 13);
        } catch (Exception e) {
            // Reached, for example, when no activity handles the crop action; the crop is then
            // skipped and only logged.
            Crashlytics.logException(new Exception("don't support crop intent"));
        }
    }

    /**
     * Returns a path only while the crop output file exists, otherwise null.
     */
    public String getAvatarPath() {
        if (avatarFile != null && avatarFile.exists()) {
            return avatarFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Decodes the image behind origin and inserts it into MediaStore as a new image, returning
     * that new content Uri. Returns null when the Uri has no authority, when the stream cannot be
     * opened, or when the data does not decode to a bitmap.
     */
    private Uri resolveContentUri(Context context, Uri origin) {
        if (origin.getAuthority() == null) return null;
        InputStream inputStream = null;
        Bitmap scr = null;
        try {
            inputStream = context.getContentResolver().openInputStream(origin);
            scr = BitmapFactory.decodeStream(inputStream);
            if (scr == null) {
                return null;
            }
            return saveBitmapToUri(context, scr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            AndroidUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * insertImage returns the new row's Uri as a string, or null if storing fails, and
     * parseUriString passes null through.
     */
    private Uri saveBitmapToUri(Context context, Bitmap bg) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bg.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bg, "Title",
            null);
        return parseUriString(path);
    }

    private Uri parseUriString(String uriStr) {
        if (uriStr == null) {
            return null;
        }
        return Uri.parse(uriStr);
    }

    public boolean isProgressShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    public void dismissProgress() {
        IntentHelper.dismissDialog(progressDialog);
    }

    private boolean hasFrontCamera() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public void takePhoto() {
        // Capture is abandoned when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        Uri orignUri = FileUriHelper.getUriForFile(activity, getCameraTempFile());
        if (orignUri == null) {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full image to the temp file, which case 0 of
        // onActivityResult then crops.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, orignUri);
        if (hasFrontCamera()) {
            // The extra value 1 asks for the front camera, and it is set only when the device
            // reports having one.
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }

        // Request code 0 routes the result to the camera branch of onActivityResult.
        activity.startActivityForResult(cameraIntent, 0);
    }

    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");  //从所有图片中进行选择
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Request code 1 routes the result to the gallery branch of onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Fixed file name, so each capture overwrites the previous one.
     */
    private File getCameraTempFile() {
        File dir = WebViewHelper.getCacheDirectory(activity, true);
        return new File(dir, "avatar01.jpeg");
    }

    /**
     * Reuses the current avatarFile while it exists. Otherwise it points avatarFile at a fixed
     * file in the cache directory and creates it, ignoring creation errors, so calling it also
     * updates the shared field.
     */
    private File getCropTempFile() {
        if (avatarFile != null && avatarFile.exists()) {
            return avatarFile;
        }

        File dir = WebViewHelper.getCacheDirectory(activity, true);
        avatarFile = new File(dir, "avatar02.jpeg");
        try {
            avatarFile.createNewFile();
        } catch (IOException e) {
        }
        return avatarFile;
    }
}

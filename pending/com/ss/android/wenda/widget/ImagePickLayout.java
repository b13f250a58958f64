/*
 * Turns a tap on the image-choice view into a gallery or camera launch through a bound fragment. A
 * popup menu offers both sources. Each choice first hides the soft keyboard if it is showing, then
 * checks a permission, then starts an activity for result through the fragment. The camera path
 * writes to a timestamped file and remembers its path. The gallery path tries three ever more
 * general intents before giving up with a toast. The host fragment must pass its activity results
 * to handleActivityResult, which maps them back to a file path.
 */
package com.ss.android.wenda.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ss.android.application.app.AppPermission.PermissionHelper;
import com.ss.android.application.article.article.ArticleCountFormatter;
import com.ss.android.application.article.view.ThrottledClickListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.Events;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.wenda.editor.util.ImagePathResolver;
import com.ss.android.wenda.utils.ImagePermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImagePickLayout extends RelativeLayout {
    private Fragment fragment;
    protected ImageView chooseImageView;
    /**
     * Held weakly so this view does not keep the callback's owner alive; once it is collected,
     * clicks fall through to the menu.
     */
    private WeakReference<ImagePickCallback> pickCallback;
    /**
     * Last menu shown, kept only so dismissPopupMenu can close it when the view detaches.
     */
    private PopupMenu popupMenu;
    /**
     * Set just before the camera is launched and returned when request 1024 comes back with
     * RESULT_OK.
     */
    private String cameraImagePath;

    public ImagePickLayout(Context context) {
        super(context);
    }

    public ImagePickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain image_choose_view, or bindFragment fails when it adds
        // the click listener.
        chooseImageView = (ImageView) findViewById(R.id.image_choose_view);
    }

    /**
     * Must be called before the first click, because every launcher calls getActivity and
     * startActivityForResult on this fragment, and results are delivered to it.
     */
    public void bindFragment(Fragment fragment) {
        this.fragment = fragment;
        chooseImageView.setOnClickListener(new ThrottledClickListener() {
            @Override public void onClick(final View v, boolean isThrottled) {
                // The menu opens when there is no callback, the callback was collected, or
                // interceptImagePick returns false; returning true consumes the click.
                if (pickCallback == null || pickCallback.get() == null || !pickCallback.get().interceptImagePick()) {
                    showPickMenu();
                }
            }
        });
    }

    public void setImagePickClickCallback(ImagePickCallback pickCallback) {
        this.pickCallback = new WeakReference<>(pickCallback);
    }

    private void showPickMenu() {
        // A new menu is built on each click and stored only after it is shown.
        PopupMenu popupMenu = new PopupMenu(getContext(), chooseImageView);
        popupMenu.inflate(R.menu.pick_image);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.pick_from_gallery: {
                        // While the keyboard is up, it is hidden and the permission step waits 200
                        // ms on the view's handler; otherwise it runs at once.
                        if (ImagePermissionUtils.isInputActive(ImagePickLayout.this)) {
                            ImagePermissionUtils.hideInput(getContext());
                            getHandler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    openGalleryWithPermission();
                                }
                            }, 200);
                        } else {
                            openGalleryWithPermission();
                        }
                        break;
                    }
                    case R.id.pick_from_camera: {
                        if (ImagePermissionUtils.isInputActive(ImagePickLayout.this)) {
                            ImagePermissionUtils.hideInput(getContext());
                            getHandler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    openCameraWithPermission();
                                }
                            }, 200);
                        } else {
                            openCameraWithPermission();
                        }
                        break;
                    }
                    default:
                        // Unknown items return false so the menu does not treat them as handled.
                        return false;
                }
                return true;
            }
        });
        popupMenu.show();
        this.popupMenu = popupMenu;
    }

    public void openCameraWithPermission() {
        // Permission 3 is checked first; if it is missing and no activity can be found for this
        // view, nothing happens, and a denial also does nothing.
        if (!PermissionHelper.isGranted(3)) {
            Activity activity = ArticleCountFormatter.findActivity(this);
            if (activity != null) {
                PermissionHelper.request(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        launchCamera();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                }, new int[]{3});
            }
        } else {
            launchCamera();
        }
    }

    public void launchCamera() {
        Activity activity = fragment.getActivity();
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File imageFile = getCameraFile();
        // The path is stored before the intent is resolved, so it is set even when no camera app
        // is found and nothing launches.
        cameraImagePath = imageFile.getAbsolutePath();

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, "com.ss.android.article.topbuzzvideo.india.fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        List<ResolveInfo> cameraActivities =
                activity.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Every activity that can handle the capture intent gets read and write access to the
        // output URI; with no match the method returns without launching.
        if (cameraActivities != null && !cameraActivities.isEmpty()) {
            for (ResolveInfo info : cameraActivities) {
                activity.grantUriPermission(info.activityInfo.packageName, imageUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                // Request code 1024 marks the camera result in handleActivityResult; the add_pic
                // step is reported only if the launch does not throw, and launch errors are
                // swallowed.
                fragment.startActivityForResult(cameraIntent, 1024);
                trackAddPicStep();
            } catch (ActivityNotFoundException | SecurityException e) {

            }
        }
    }

    public void openGalleryWithPermission() {
        // Gallery access uses permission 5 and requests it through the fragment's activity, then
        // continues in pickFromGallery on grant.
        if (!PermissionHelper.isGranted(5)) {
            PermissionHelper.request(fragment.getActivity(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    pickFromGallery();
                }

                @Override
                public void onDenied(List<String> permissions) {

                }
            }, new int[]{5});
        } else {
            pickFromGallery();
        }
    }

    public void pickFromGallery() {
        // First of three launchers, all using request code 2048: ACTION_PICK, then GET_CONTENT,
        // then a chooser of both. Only this first one reports the add_pic step.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            fragment.startActivityForResult(intent, 2048);
            trackAddPicStep();
        } catch (Exception e) {
            pickFromDocuments();
        }
    }

    public void pickFromDocuments() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            fragment.startActivityForResult(intent, 2048);
        } catch (Exception e) {
            pickWithChooser();
        }
    }

    public void pickWithChooser() {
        try {
            Intent getIntent = new Intent("android.intent.action.GET_CONTENT");
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            // GET_CONTENT is the chooser's main target and ACTION_PICK is added through
            // EXTRA_INITIAL_INTENTS, so both kinds of app are offered.
            Intent chooserIntent = Intent.createChooser(getIntent, fragment.getString(com.ss.android.ad.R.string.input_feedback_from_gallery_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            fragment.startActivityForResult(chooserIntent, 2048);
        } catch (Exception e) {
            // Reached only when all three launchers threw.
            ToastUtil.show(com.ss.android.ad.R.string.input_feedback_from_gallery_not_exit, 1);
        }
    }

    private File getCameraFile() {
        // The name is IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg in the app's external
        // pictures directory, so two captures in the same second use the same file.
        return new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                TextUtils.concat("IMG_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), ".jpg").toString());
    }

    /**
     * Returns the resolved path of the picked URI for 2048, the stored camera path for 1024, and
     * null for any other code or for a result other than RESULT_OK.
     */
    public String handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2048:
                if (resultCode == Activity.RESULT_OK) {
                    return ImagePathResolver.getPath(getContext(), data.getData());
                }
                break;
            case 1024:
                if (resultCode == Activity.RESULT_OK) {
                    return cameraImagePath;
                }
                break;
        }

        return null;
    }

    private void trackAddPicStep() {
        Events.StepEvent event = new Events.StepEvent();
        event.step = "add_pic";
        EventReporter.report(getContext(), event);
    }

    /**
     * Closes a menu still open when the view leaves the window.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPopupMenu();
    }

    public void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            // Clearing the field makes a second call do nothing.
            popupMenu = null;
        }
    }

    /**
     * Lets the owner take over a tap on the choose view by returning true.
     */
    public interface ImagePickCallback {
        boolean interceptImagePick();
    }
}

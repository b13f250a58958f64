/*
 * Covers the screen with a permission prompt holding a camera row and a microphone row, each
 * enabled only while that permission is missing. Tapping an enabled row either requests the
 * permission through PermissionHelper or, when PermissionUtils says no request is needed, passes
 * the case to the PermissionCallback. Results reach the callback as the names camera or
 * microphone. The close button reports which permissions are still missing. Row states are set at
 * construction, when refreshPermissionState is called, and when a request is granted.
 */
package com.ss.android.mediamaker.video.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.article.ugc.UgcManager;
import com.ss.android.article.ugc.hint.FullScreenHint;
import com.ss.android.framework.permission.PermissionUtils;
import com.ss.android.media.R;

import java.util.List;

/**
 * 权限检查覆盖提示
 */

public class PermissionCoverView extends FrameLayout implements View.OnClickListener{

    private View rootView;
    private TextView titleView;
    private TextView cameraCheckView;
    private TextView microphoneCheckView;
    private ImageView closeButton;

    private PermissionCallback callback;

    public PermissionCoverView(Context context) {
        this(context, null);
    }

    public PermissionCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        // Inflates into this FrameLayout, so rootView is this view itself; its click listener
        // consumes taps that would otherwise reach views behind the cover.
        rootView = inflate(getContext(), R.layout.permission_cover_view, this);
        rootView.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.close_permission_cover);
        closeButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.permission_check_title);
        // The title from the layout stays unless the hint supplies a non-empty title.
        FullScreenHint hint = UgcManager.getInstance().getFullScreenHint();
        if (hint != null && !TextUtils.isEmpty(hint.getTitle())) {
            titleView.setText(hint.getTitle());
        }
        titleView.setOnClickListener(this);
        cameraCheckView = rootView.findViewById(R.id.permission_check_camera);
        cameraCheckView.setOnClickListener(this);
        microphoneCheckView = rootView.findViewById(R.id.permission_check_microphone);
        microphoneCheckView.setOnClickListener(this);
        refreshPermissionState();
    }

    public void refreshPermissionState() {
        // Enabled means missing: a row is disabled once its permission is held, and onClick builds
        // the lack value from these states.
        cameraCheckView.setEnabled(!PermissionHelper.hasPermissions(3));
        microphoneCheckView.setEnabled(!PermissionHelper.hasPermissions(6));
    }

    @Override
    public void onClick(final View v) {
        if (v == closeButton) {
            if (callback != null) {
                String lack = null;
                // For example camera_microphone when both rows are enabled; lack stays null when
                // both permissions are held.
                if (cameraCheckView.isEnabled() && microphoneCheckView.isEnabled()) {
                    lack = "camera_microphone";
                } else if (cameraCheckView.isEnabled()) {
                    lack = "camera";
                } else if (microphoneCheckView.isEnabled()) {
                    lack = "microphone";
                }
                callback.onCoverDismissed(lack);
            }
        } else if (v == cameraCheckView) {
            requestPermission(v, 3);
        } else if (v == microphoneCheckView) {
            requestPermission(v, 6);
        } else if (v == rootView) {
            // swallow
        }
    }

    private void requestPermission(final View v, final int permissionStatus) {
        // Casting the context requires the view to be hosted directly by an Activity, otherwise a
        // ClassCastException is thrown. Only the first name returned by toPermissionNames is
        // checked.
        final boolean needsRequest = PermissionUtils.needsRequest((Activity) getContext(), PermissionHelper.toPermissionNames(permissionStatus)[0]);
        if (needsRequest) {
            PermissionHelper.requestPermissions((Activity) getContext(), new com.ss.android.framework.permission.PermissionCallback() {
                @Override
                public void onGranted() {
                    // Disabling the tapped row means the close button no longer reports this
                    // permission as missing.
                    v.setEnabled(false);
                    if (callback != null) {
                        callback.onPermissionGranted(permissionName(permissionStatus));
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    if (callback != null) {
                        callback.onPermissionRejected(permissionName(permissionStatus));
                    }
                }
            }, null, null, false, new int[]{permissionStatus});
        } else {
            if (callback != null) {
                // No system request is made on this path; the callback decides how to continue.
                callback.onPermissionRequired(3, permissionName(permissionStatus));
            }
        }
    }

    /**
     * Maps 3 to camera and 6 to microphone; any other code gives null.
     */
    private String permissionName(int permissionStatus) {
        String name = null;
        if (permissionStatus == 3) {
            name = "camera";
        } else if (permissionStatus == 6) {
            name = "microphone";
        }
        return name;
    }

    public interface PermissionCallback {
        void onPermissionRequired(int permissionStatus, String permission);
        void onPermissionGranted(String permission);
        void onPermissionRejected(String permission);
        void onCoverDismissed(String permission);
    }
}

/*
 * Callback that PermissionManager also hands settings-dialog permissions through
 * onPermissionsGranted.
 */
package com.ss.android.framework.permission;

public abstract class PermissionGrantCallback extends PermissionCallback {
    public abstract void onPermissionsGranted(String[] permissions);
}

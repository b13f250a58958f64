/*
 * Translates the app's integer permission codes into Android permission names and checks or
 * requests them through PermissionManager. hasPermissions checks against the static application,
 * which must be set before use. A request builds, by default, a rationale dialog from the codes
 * not yet granted and passes it with the callback to PermissionManager. An empty request reports
 * granted at once. Only codes 3, 5 and 6 have description strings, which feed the multi-permission
 * dialog text.
 */
package com.ss.android.application.app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bv.android.sdk.utillib.R;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static Application application;
    /**
     * Indexed by permission code; a code without an entry adds nothing to the dialog descriptions.
     */
    public static SparseArray<Integer> permissionDescriptions = new SparseArray<>();

    static {
        // 3 = camera, 5 = storage, 6 = record audio
        permissionDescriptions.put(3, R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        permissionDescriptions.put(5, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptions.put(6, R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO);
    }

    /**
     * Checks permissions
     */
    public static boolean hasPermissions(int... permissions) {
        // No codes means nothing to check, so the result is true.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        return PermissionManager.getInstance().hasPermissions(application, toPermissionNames(permissions));
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, int... permissions) {
        // Defaults to no dialog listeners and a rationale dialog.
        requestPermissions(activity, callback, null, null, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback,
                                          DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,
                                          int... permissions) {
        requestPermissions(activity, callback, positiveClickListener, negativeClickListener, true, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback,
                                          DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,
                                          boolean showRationaleDialog,
                                          int... permissions) {
        // The callback is told granted without asking PermissionManager.
        if (permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // When showRationaleDialog is false or every code is already granted, PermissionManager
        // receives a null dialog.
        PermissionManager.PermissionDialog dialog = showRationaleDialog ? buildRationaleDialog(activity, permissions,
                positiveClickListener, negativeClickListener) : null;
        PermissionManager.getInstance().requestPermissions(activity, toPermissionNames(permissions), callback, dialog);
    }

    private static PermissionManager.PermissionDialog buildRationaleDialog(Activity activity, int[] permissions,
                                                                    DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // Each code is checked on its own, so only the missing ones decide the dialog text.
        List<Integer> noGranted = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        for (int permission : permissions) {
            if (!hasPermissions(permission)) {
                noGranted.add(permission);
                if (permissionDescriptions.get(permission) != null) {
                    descriptions.add(activity.getString(permissionDescriptions.get(permission)));
                }
            }
        }
        if (noGranted.size() == 0) {
            return null;
        }
        PermissionManager.PermissionDialog dialog = null;
        // A single missing code picks a fixed message. Location and SMS have their own tips, and
        // camera or audio fills the multi-permission text with its one description. Storage uses
        // its own string even though it also has a description. Any other code, such as 1 or 2,
        // leaves dialog null.
        if (noGranted.size() == 1) {
            switch (noGranted.get(0)) {
                case 4:
                    dialog = new PermissionManager.PermissionDialog(R.string.permission_location_tip);
                    break;
                case 7:
                    dialog = new PermissionManager.PermissionDialog(R.string.permission_sms_tip);
                    break;
                case 3:
                case 6:
                    String description = activity.getString(R.string.permission_multi_tip, TextUtils.join(",", descriptions));
                    dialog = new PermissionManager.PermissionDialog(description);
                    break;
                case 5:
                    dialog = new PermissionManager.PermissionDialog(R.string.storage_permission_missing);
                    break;

            }
        } else {
            // With several missing codes, such as camera and audio, their descriptions are joined
            // into the multi-permission text. If none of them has a description, as with codes 1
            // and 4, that string resource is used unformatted.
            if (!descriptions.isEmpty()) {
                String description = activity.getString(R.string.permission_multi_tip, TextUtils.join("、", descriptions));
                dialog = new PermissionManager.PermissionDialog(description);
            } else {
                dialog = new PermissionManager.PermissionDialog(R.string.permission_multi_tip);
            }
        }
        // Listeners are attached only to a built dialog; with a null dialog they are dropped.
        if (null != dialog) {
            dialog.setPositiveListener(positiveClickListener);
            dialog.setNegativeListener(negativeClickListener);
        }
        return dialog;
    }

    // Maps the internal permission codes to Android permission names.
    public static String[] toPermissionNames(int... permissions) {
        // One code can expand to several names: 1 gives two, 4 gives three and 5 gives two.
        // Unknown codes add nothing, and duplicate codes repeat their names in input order.
        List<String> permissionNames = new ArrayList<>();
        for (int permission: permissions) {
            switch (permission) {
                case 1:
                    permissionNames.add(Manifest.permission.READ_CONTACTS);
                    permissionNames.add(Manifest.permission.GET_ACCOUNTS);
                    break;
                case 4:
                    permissionNames.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionNames.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    break;
                case 2:
                    permissionNames.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                case 7:
                    permissionNames.add(Manifest.permission.READ_SMS);
                    break;
                case 3:
                    permissionNames.add(Manifest.permission.CAMERA);
                    break;
                case 6:
                    permissionNames.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case 5:
                    permissionNames.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionNames.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
            }
        }

        // toArray fills the given array only when the names fit. Code 5 alone yields two names, so
        // a new two-element array is returned instead of the one-element one passed in.
        return permissionNames.toArray(new String[permissions.length]);
    }
}

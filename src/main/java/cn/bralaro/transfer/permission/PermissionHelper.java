/*
 * Checks and requests the runtime access a transfer needs: storage write, then either coarse
 * location plus an enabled location provider (O and later) or write-settings access (below O). The
 * has/check methods only query. checkAndRequestPermissions walks the same steps in the same order,
 * launches the request for the first missing item and returns false. The activity must call it
 * again from its result callbacks until it returns true. The two rationale dialogs let the user
 * retry or open the app's details page, or else release the texts and finish the activity.
 */
package cn.bralaro.transfer.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.bralaro.transfer.DialogTexts;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    // ========== 检查所有权限/设置 ==========
    public static boolean hasAllPermissions(Activity activity) {
        // Query-only counterpart of checkAndRequestPermissions, checking the same steps without
        // prompting, so it can be used to recheck after a result callback.
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) return false;
        if (!checkLocationOrSettings(activity)) return false;
        return true;
    }

    public static boolean checkLocationOrSettings(Activity activity) {
        // On O and later both the permission and an enabled provider are required; below O only
        // write-settings access is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) return false;
            if (!isLocationEnabled(activity)) return false;
        } else {
            if (!canWriteSettings(activity)) return false;
        }
        return true;
    }

    // ========== 入口：检查并请求所有必要权限 ==========
    public static boolean checkAndRequestPermissions(Activity activity) {
        // Stops at the first missing step; because each request is asynchronous, false means a
        // prompt or settings screen is pending rather than a final refusal.
        if (!requestStoragePermission(activity)) return false;
        if (!requestLocationOrSettings(activity)) return false;
        return true;
    }

    // ========== 请求定位/系统设置权限 ==========
    private static boolean requestLocationOrSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The answer arrives in onRequestPermissionsResult with request code 7, which the
                // activity must match to resume the sequence.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 7);
                return false;
            }
            if (!isLocationEnabled(activity)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Location services are a system setting rather than a permission, so the user is
                // sent to the settings screen; the return comes through onActivityResult with code
                // 8.
                activity.startActivityForResult(intent, 8);
                return false;
            }
            return true;
        } else {
            if (!canWriteSettings(activity)) {
                // The package URI opens the write-settings toggle for this app specifically.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                // resolveActivity avoids a launch failure when no handler exists; false is
                // returned in either case.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 2);
                }
                return false;
            }
            return true;
        }
    }

    // ========== 请求存储权限 ==========
    private static boolean requestStoragePermission(Activity activity) {
        // Below M, permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        List<String> permissions = new ArrayList<>();
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // An empty list means storage is already granted.
        if (permissions.size() < 1) return true;

        try {
            // Any exception from requestPermissions is ignored, and the step still reports not
            // done.
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
        } catch (Exception ignored) {}
        return false;
    }

    // ========== 工具方法 ==========
    private static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any state other than DENIED counts as granted; below M, install-time grants make the
            // answer true.
            return context.checkSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
        }
        return true;
    }

    private static boolean canWriteSettings(Activity activity) {
        // Settings.System.canWrite exists only from M, so the version test short-circuits before
        // it on older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity);
    }

    private static boolean isLocationEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Each provider is queried separately and an exception counts as disabled, so one failing
        // query does not hide the other; either provider being enabled is enough.
        try { gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ignored) {}
        try { network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ignored) {}
        return gps_enabled || network_enabled;
    }

    // ========== 提示弹窗（供 Activity 调用） ==========
    public static void showStorageRationale(final Activity activity) {
        DialogTexts texts = DialogTexts.getInstance();
        new AlertDialog.Builder(activity)
                .setMessage(texts.getPermissionMessage())
                .setPositiveButton(texts.getPermissionPositiveText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying re-enters the whole request sequence, not only the storage
                        // step.
                        checkAndRequestPermissions(activity);
                    }
                })
                .setNegativeButton(texts.getPermissionNegativeText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Shared texts are released before finishing, as in every other exit path.
                        DialogTexts.release();
                        activity.finish();
                    }
                })
                .show();
    }


    public static void showSettingsRationale(final Activity activity) {
        DialogTexts texts = DialogTexts.getInstance();
        new AlertDialog.Builder(activity)
                .setMessage(texts.getSettingsMessage())
                .setPositiveButton(texts.getSettingsPositiveText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's system details page; the return arrives in
                        // onActivityResult with request code 9.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, 9);
                    }
                })
                .setNegativeButton(texts.getSettingsNegativeText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DialogTexts.release();
                        activity.finish();
                    }
                })
                .show();
    }
}

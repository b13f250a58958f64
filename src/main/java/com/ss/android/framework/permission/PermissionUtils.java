package com.ss.android.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Permission helpers that depend on the ROM: MIUI gates permissions through its own app-ops
 * before Android 6, and keeps the auto-start white list in its security app.
 */
public class PermissionUtils {
    private static final String MIUI_SECURITY_CENTER = "com.miui.securitycenter";

    static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether a granted permission must also pass the ROM's app-op check. */
    public static boolean isRomPermissionCheckNeeded() {
        return isMiui() && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23;
    }

    /** Whether the permission still has to be asked for. */
    public static boolean needsRequest(Activity activity, String permission) {
        return checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** The package of the ROM app that holds the auto-start white list, or null where none. */
    public static String getTargetPackageName() {
        return isMiui() ? MIUI_SECURITY_CENTER : null;
    }

    /** Opens the white-list app, or null when the ROM has none. */
    public static Intent buildWhiteListPromptIntent() {
        String target = getTargetPackageName();
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isInputActive(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive();
    }

    public static void hideInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        // On API 23+ the result comes back through the activity's own onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionCompat.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // below API 23 the install-time state is reported back asynchronously
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each result is the package manager's check: 0 for granted, -1 for denied.
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((PermissionResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * Returns 0 when granted. A null permission throws before any check.
     */
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        try {
            return context.checkPermission(permission, Process.myPid(), Process.myUid());
        } catch (Throwable t) {
            t.printStackTrace();
            // If the check itself throws, API 23+ reports denied (-1) and older levels report
            // granted (0).
            if (Build.VERSION.SDK_INT >= 23) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Always false below API 23, where there is no runtime prompt to explain.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }
}

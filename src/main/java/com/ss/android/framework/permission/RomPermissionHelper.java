package com.ss.android.framework.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

/**
 * The ROM's own gate on a permission: its app-op, and the screen where the user changes it.
 */
public class RomPermissionHelper {

    /** True unless the permission's app-op is known and not allowed for this app. */
    public static boolean isOpAllowed(Context context, String permission) {
        // permissionToOp exists only from API 23; below that, and for a null context, the op
        // counts as allowed.
        if (Build.VERSION.SDK_INT < 23 || context == null) {
            return true;
        }
        String op = AppOpsManager.permissionToOp(permission);
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // A permission without an app-op counts as allowed.
        if (op == null || appOps == null) {
            return true;
        }
        // Every mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not allowed.
        // checkOpNoThrow returns a mode instead of throwing.
        return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the ROM's permission editor for this app, or the app's system settings page. */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // The MIUI editor resolves only where the ROM has it; elsewhere the app's system details
        // page opens.
        if (!IntentUtils.isIntentResolvable(activity, intent)) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + activity.getPackageName()));
        }
        // If nothing can start, no screen opens and the caller is not told.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // no settings screen to open
        }
    }
}

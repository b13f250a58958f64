package com.bytedance.common.antifraud.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether this app holds a runtime permission.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Checked for this process's own pid and uid; a null context or permission name gives
        // false.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}

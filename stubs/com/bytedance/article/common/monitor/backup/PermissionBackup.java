// Stand-in for the outside monitor SDK's file backup: writes each permission the app asks for, with whether it is granted, to the backup folder.
package com.bytedance.article.common.monitor.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PermissionBackup {

    public static void backup(Context context) {
        StringBuilder list = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    list.append(permission).append('=').append(granted).append('\n');
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // an empty list is written
        }
        BackupFiles.write(new File(BackupFiles.getDir(context), "permissions.txt"), list.toString());
    }
}

// Stand-in for the outside monitor SDK's file backup: copies the app's shared-preference files to the backup folder.
package com.bytedance.article.common.monitor.backup;

import android.content.Context;

import java.io.File;

public class SharedPrefsBackup {

    public static void backup(Context context) {
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            BackupFiles.copy(file, new File(BackupFiles.getDir(context), "sp_" + file.getName()));
        }
    }
}

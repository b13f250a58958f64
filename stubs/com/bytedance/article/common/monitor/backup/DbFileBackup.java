// Stand-in for the outside monitor SDK's file backup: copies the named databases (comma separated) to the backup folder.
package com.bytedance.article.common.monitor.backup;

import android.content.Context;

import java.io.File;

public class DbFileBackup {

    public static void backup(Context context, String names) {
        if (names == null) {
            return;
        }
        for (String name : names.split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                BackupFiles.copy(context.getDatabasePath(name), new File(BackupFiles.getDir(context), "db_" + name));
            }
        }
    }
}

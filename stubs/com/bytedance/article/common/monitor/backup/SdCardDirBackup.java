// Stand-in for the outside monitor SDK's file backup: writes the list of the external storage's top folder to the backup folder.
package com.bytedance.article.common.monitor.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdCardDirBackup {

    public static void backup(Context context) {
        String[] names = Environment.getExternalStorageDirectory().list();
        StringBuilder list = new StringBuilder();
        if (names != null) {
            for (String name : names) {
                list.append(name).append('\n');
            }
        }
        BackupFiles.write(new File(BackupFiles.getDir(context), "sd_card_dir.txt"), list.toString());
    }
}

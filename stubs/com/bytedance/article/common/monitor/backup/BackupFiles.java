// Stand-in for the outside monitor SDK's file backup: the folder where backups wait for the file upload, and the copy they make.
package com.bytedance.article.common.monitor.backup;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupFiles {

    public static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), "monitor_backup");
        dir.mkdirs();
        return dir;
    }

    static void copy(File from, File to) {
        if (!from.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the file is left out of the backup
        }
    }

    static void write(File to, String text) {
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException ignored) {
            // the file is left out of the backup
        }
    }
}

package com.ss.android.utils.kit.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: paths to files, existence, and copying a file into a folder under a new name.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** The file at path, or null for an empty path. */
    public static File getFile(String path) {
        // A null path gives null too.
        return path == null || path.isEmpty() ? null : new File(path);
    }

    public static File toFile(String path) {
        return getFile(path);
    }

    public static boolean exists(String path) {
        File f = getFile(path);
        return f != null && f.exists();
    }

    /**
     * Copies src to dir/name, making dir when missing and replacing an older file of that name.
     * False when src is not a readable file or writing fails; a half-written copy is removed.
     */
    public static boolean copyFile(File src, String dir, String name) {
        if (src == null || !src.isFile() || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File dest = new File(folder, name);
        // Copying a file onto itself would truncate it before it is read, so the same path counts
        // as already copied.
        if (dest.getAbsoluteFile().equals(src.getAbsoluteFile())) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Removes the partial copy. An older file of this name is already lost, since opening
            // the output truncated it.
            dest.delete();
            return false;
        }
    }
}

package com.ss.android.media.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /** Writes the bitmap as a JPEG named fileName in dirPath, making the folder; false when it fails. */
    public static boolean saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        // All three arguments are required.
        if (bitmap == null || dirPath == null || fileName == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing folder is used as is; mkdirs runs only when it is missing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // Overwrites a file of the same name.
            out = new FileOutputStream(new File(dir, fileName));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored, so the compress result stands.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

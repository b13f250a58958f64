/*
 * Unpacks a zip archive, read either from a raw Android resource or from a file path, into a
 * target location and returns the path built from the first entry's name. Both public methods
 * check their arguments, open a ZipInputStream and pass it to unzipStream. unzipStream walks the
 * entries in order, lowercases each name, and skips entries that resolve outside the target base
 * or that already exist. It creates directories and copies file bodies through saveStream. Errors
 * are printed instead of thrown, and bad input yields an empty string.
 */
package com.ss.android.medialib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    private static final String TAG = ZipHelper.class.getName();
    /**
     * Size in bytes of each copy buffer and of the BufferedOutputStream that wraps each output
     * file.
     */
    private static int BUFFER = 2048;

    /**
     * Returns "" when the context is null, the resource id is 0 or the target is empty; otherwise
     * returns whatever unzipStream returns for the resource's contents.
     */
    public String unzipRaw(Context context, int resId, String targetPath) {
        if (null == context || resId == 0 || TextUtils.isEmpty(targetPath)) {
            return "";
        }
        ZipInputStream zipInputStream = getZipInputStreamByRes(context, resId);
        return unzipStream(targetPath, zipInputStream);
    }

    /**
     * A missing source file makes getZipInputStreamByPath return null, so unzipStream returns "".
     */
    public String unzipFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            Log.e("un", "unzipFile: sourcePath:" + sourcePath + "  tagetPath:" + targetPath);
            return "";
        }
        ZipInputStream zipInputStream = getZipInputStreamByPath(sourcePath);
        return unzipStream(targetPath, zipInputStream);
    }

    /**
     * Entry names are appended directly to targetPath, so "/data/x/" with "a/b.txt" gives
     * "/data/x/a/b.txt", while "/data/x/pre" with "a.txt" gives "/data/x/prea.txt".
     */
    private String unzipStream(String targetPath, ZipInputStream zipInputStream) {
        if (null == zipInputStream) {
            return "";
        }
        // A targetPath with a trailing separator is created as a directory; without one it acts
        // as a file-name prefix inside its parent, which is created here.
        File parentFile = targetPath.endsWith(File.separator)
                ? new File(targetPath) : new File(targetPath).getParentFile();
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        String firstPath = "";
        try {
            ZipEntry entry = zipInputStream.getNextEntry();
            // The return value comes from the first entry only; for an empty archive getNextEntry
            // returns null, the NullPointerException is caught, and "" is returned.
            firstPath = targetPath + entry.getName().toLowerCase();
            while (null != entry) {
                File file = new File(targetPath + entry.getName().toLowerCase());
                // An entry such as "../out.txt" resolves above the base directory and is skipped
                // without being written.
                if (!isInsideTarget(targetPath, file)) {
                    Log.e(TAG, "unzipStream: skipping entry outside target: " + entry.getName());
                    entry = zipInputStream.getNextEntry();
                    continue;
                }
                // Existing files and directories are never overwritten; the stream moves on to the
                // next entry.
                if (file.exists()) {
                    entry = zipInputStream.getNextEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    entry = zipInputStream.getNextEntry();
                    continue;
                }
                // Creates missing parent directories for files whose directory entries were not
                // listed earlier in the archive.
                File entryParent = file.getParentFile();
                if (null != entryParent && !entryParent.exists()) {
                    entryParent.mkdirs();
                }
                byte[] buffer = new byte[BUFFER];
                saveStream(zipInputStream, file, buffer);
                entry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream when an exception skipped the close inside the try block.
            closeQuietly(zipInputStream);
        }
        return firstPath;
    }

    /**
     * Uses the same base-directory rule as unzipStream and falls back to the current directory
     * when there is no parent. A trailing separator is added so that "/data/xy/f" does not pass
     * for base "/data/x". An IOException from canonicalisation reaches unzipStream's catch and
     * ends the extraction.
     */
    private boolean isInsideTarget(String targetPath, File file) throws IOException {
        File base = targetPath.endsWith(File.separator)
                ? new File(targetPath) : new File(targetPath).getParentFile();
        if (null == base) {
            base = new File(".");
        }
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns null when the context or its resources are null.
     */
    private ZipInputStream getZipInputStreamByRes(Context context, int resId) {
        ZipInputStream stream = null;
        Resources resources = null;
        if (null != context && null != (resources = context.getResources())) {
            stream = new ZipInputStream(resources.openRawResource(resId));
        }
        return stream;
    }

    /**
     * Returns null when the file cannot be opened; the error is printed.
     */
    private ZipInputStream getZipInputStreamByPath(String zipFilePath) {
        ZipInputStream stream = null;
        try {
            FileInputStream inputStream = new FileInputStream(zipFilePath);
            stream = new ZipInputStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so this copies exactly one
     * entry's bytes into file.
     */
    private void saveStream(ZipInputStream stream, File file, byte[] buffer) {
        BufferedOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fileOutputStream, BUFFER);
            int n = -1;
            while ((n = stream.read(buffer, 0, BUFFER)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream, outputStream);
        }
    }

    /**
     * Null entries are skipped, and close errors are printed so that every remaining stream still
     * gets closed.
     */
    private void closeQuietly(Closeable... closeables) {
        if(null == closeables || closeables.length < 1) {
            return;
        }
        for(Closeable closeable : closeables){
            if(null != closeable) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

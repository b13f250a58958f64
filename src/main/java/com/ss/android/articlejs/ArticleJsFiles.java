/*
 * Static helpers that put script bundles on local storage and inject them into a page. They delete
 * file trees, unpack a zip archive into a folder, copy files and directory trees from disk or from
 * assets, and build a javascript: URL that inlines asset CSS and scripts. The file helpers return
 * false on failure and buildInjectScript returns null, each after printing the stack trace;
 * copyStream alone lets its IOException propagate. unzip relies on ensureDir for folders,
 * entryFile to place each entry and copyStream to move the bytes.
 */
package com.ss.android.articlejs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArticleJsFiles {
    /**
     * Deletes a file or a whole directory tree without recursion, using workList as a stack. A
     * null or missing file counts as already deleted and returns true.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        } else if (file.isFile()) {
            return file.delete();
        }

        try {
            List<File> workList = new ArrayList<>();
            workList.add(file);
            while (!workList.isEmpty()) {
                // Removing from the end makes the list a LIFO stack, so the most recently pushed
                // children are handled first.
                File curFile = workList.remove(workList.size() - 1);
                if (curFile == null || !curFile.exists()) {
                    continue;
                } else if (curFile.isFile()) {
                    if (!curFile.delete()) {
                        return false;
                    }
                    continue;
                }

                File[] children = curFile.listFiles();
                // A directory whose listing is empty or null is deleted right away. The first
                // failed delete returns false and leaves the rest of the tree in place.
                if (children == null || children.length == 0) {
                    if (!curFile.delete()) {
                        return false;
                    }
                    continue;
                }

                // The non-empty directory is pushed back below its children, so it comes up again
                // only after they are handled. Example: dir holding a and b gives the stack [dir,
                // a, b]; b and then a are deleted, then dir is popped again, lists nothing and is
                // deleted.
                workList.add(curFile);
                Collections.addAll(workList, children);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes sure dir exists as a directory. A regular file at that path is deleted and replaced by
     * a new directory, and a missing path is created with its parents. Returns false if either
     * step fails; an existing directory is left alone.
     */
    private static boolean ensureDir(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                if (!dir.delete()){
                    return false;
                }
                if (!dir.mkdirs()) {
                    return false;
                }
            }
        } else {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts every entry of zip under path, after creating that folder. Returns true only if
     * every entry was written. Any IOException, including one for an entry that resolves outside
     * the folder, gives false and leaves the files extracted so far on disk.
     */
    static boolean unzip(File zip, String path) {
        File destFolder = new File(path);
        if (!ensureDir(destFolder)) {
            return false;
        }

        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zip));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    // Directory entries also go through entryFile, so they are checked against the
                    // destination before they are created.
                    if (!ensureDir(entryFile(destFolder, ze.getName()))) {
                        return false;
                    }
                } else { // Unzip file
                    File newFile = entryFile(destFolder, ze.getName());
                    // The parent folder must already exist, either from an earlier directory entry
                    // or, at the top level, from ensureDir. Otherwise opening the stream throws
                    // FileNotFoundException and unzip returns false.
                    fos = new FileOutputStream(newFile);

                    // copyStream leaves zis open, so the same stream can move on to the next
                    // entry.
                    copyStream(zis, fos);

                    zis.closeEntry();
                    fos.close();
                }
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This cleanup runs on every path, including the early return after a failed directory
            // entry.
            if (zis != null) {
                try {
                    zis.closeEntry();
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


    /**
     * Resolves an entry name against destFolder and compares canonical paths, so a name whose ..
     * parts or symlinks lead out of the folder is rejected. Adding the separator before startsWith
     * stops a sibling from matching: with base /data/out, the target /data/out2/x fails, while
     * /data/out/x passes.
     */
    private static File entryFile(File destFolder, String name) throws IOException {
        File file = new File(destFolder, name);
        String base = destFolder.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Zip entry outside target dir: " + name);
        }
        return file;
    }

    /**
     * Copies a file, or a directory tree recursively, by path. A destination file that already
     * exists is kept and not overwritten. A source that is neither a directory nor an existing
     * file is skipped and still counts as success.
     */
    static boolean copyFileOrDir(String fromFile, String toFile) {
        FileInputStream is = null;
        FileOutputStream os = null;

        File file = new File(fromFile);
        try {
            String[] filelist = file.list();
            if (file.isDirectory()) {
                File todirecty = new File(toFile);
                todirecty.mkdirs();
                // ok starts false, so an empty source directory returns false even though its
                // destination folder was created.
                boolean ok = false;
                // The first child that fails stops the copy and returns false.
                for (int i = 0; i < filelist.length; i++) {
                    ok = copyFileOrDir(fromFile + File.separator + filelist[i], toFile + File.separator + filelist[i]);
                    if (!ok) {
                        return false;
                    }
                }
                return ok;
            } else {
                File from = new File(fromFile);
                File to = new File(toFile);
                if (to.exists()) {// 目标文件已存在则不拷贝
                    return true;
                }
                if (from.exists() && from.isFile()) {
                    is = new FileInputStream(from);
                    os = new FileOutputStream(new File(toFile));
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        os.write(buff, 0, len);
                    }
                    os.flush();

                    is.close();
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies an asset path into the app's files directory under destDir. A non-empty listing from
     * AssetManager.list marks a directory, which is recreated and recursed into. A null or empty
     * listing is treated as a file and opened. Unlike copyFileOrDir, existing files are
     * overwritten.
     */
    static boolean copyAssetsDir(Context context, String source, String destDir) {
        OutputStream os = null;
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            // 获取assets目录下source中的所有文件及文件夹名
            // 如果要查看assets根目录下的文件夹及文件名,则am.list("")
            String[] paths = am.list(source);
            if (paths != null && paths.length > 0) {// 如果是目录
                File file = new File(context.getFilesDir(), destDir);
                file.mkdirs();
                for (String path : paths) {
                    // source and destDir grow in step, so the copy mirrors the asset layout; for
                    // example, source css with destDir out copies css/a.css to out/a.css under the
                    // files directory.
                    boolean ok = copyAssetsDir(context, source + File.separator + path, destDir + File.separator + path);
                    if (!ok) {
                        return false;
                    }
                }
            } else {// 如果是文件
                is = am.open(source);
                os = new FileOutputStream(new File(context.getFilesDir(), destDir));
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.flush();

                is.close();
                os.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the rest of is into os in 1 KB chunks and flushes, leaving both streams open for the
     * caller.
     */
    static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buff = new byte[1024];
        int len;
        while ((len = is.read(buff)) != -1) {
            os.write(buff, 0, len);
        }
        os.flush();
    }

    /**
     * Returns a javascript: URL that, when loaded, appends one style element per CSS asset and
     * then one script element per script asset to the document head, in array order. Null arrays
     * and empty names are skipped. An asset that fails to open makes the whole result null.
     */
    public static String buildInjectScript(Context context, String[] styles, String[] scripts) {
        StringBuilder sb = new StringBuilder("javascript:");
        try {
            AssetManager am = context.getAssets();

            if (styles != null) {
                for (String css : styles) {
                    if (TextUtils.isEmpty(css)) {
                        continue;
                    }
                    InputStream is = am.open(css);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    // The bytes are Base64-encoded without line breaks and decoded in the page by
                    // window.atob, so quotes or newlines in the file cannot end the single-quoted
                    // string literal early.
                    String base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    // Each block runs as an immediately invoked function, so its local variables
                    // do not clash with those of the next block.
                    sb.append("(function() {");
                    sb.append("var parent = document.getElementsByTagName('head').item(0);");
                    sb.append("var styleElem = document.createElement('style');");
                    sb.append("styleElem.type = 'text/css';");
                    sb.append("styleElem.innerHTML = window.atob('");
                    sb.append(base64);
                    sb.append("');");
                    sb.append("parent.appendChild(styleElem);");
                    sb.append("})();");
                }
            }

            if (scripts != null) {
                for (String js : scripts) {
                    if (TextUtils.isEmpty(js)) {
                        continue;
                    }
                    InputStream is = am.open(js);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    sb.append("(function() {");
                    sb.append("var parent = document.getElementsByTagName('head').item(0);");
                    sb.append("var scriptElem = document.createElement('script');");
                    sb.append("scriptElem.type = 'text/javascript';");
                    sb.append("scriptElem.innerHTML = window.atob('");
                    sb.append(base64);
                    sb.append("');");
                    sb.append("parent.appendChild(scriptElem);");
                    sb.append("})();");
                }
            }

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final String KEY_ASSET_DIR = "article";
    static final String KEY_ASSET_DIR_MD5 = "asset_md5";
    static final String KEY_ASSET_DIR_URL = "asset_url";
    static final String KEY_CURRENT_PATH = "js/article1/";
    static final String KEY_BACKUP_PATH = "js/article2/";
}

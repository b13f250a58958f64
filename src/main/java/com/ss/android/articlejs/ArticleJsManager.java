/*
 * Keeps a set of article web assets (scripts and stylesheets) under the app's files directory and
 * alternates between two directories when a different package is announced. preload takes a saved
 * package record or, on a pool thread, copies the bundled assets into the current path. update
 * waits for that step, compares the package described in settings with the installed one, and
 * hands any difference to applyInfo, which starts downloadAndInstall on a pool thread. The
 * singleton's monitor guards the state fields and also carries the wait/notify handshake between
 * update and the copy task.
 */
package com.ss.android.articlejs;

import android.content.Context;

import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ArticleJsManager {
    private static final ArticleJsManager INSTANCE = new ArticleJsManager();
    private static final String ART_TEMPLATE_JS = "artTemplate.js";
    private static final String ARTICLE_JS = "article.js";
    private static final String ARTICLE_CSS = "article.css";
    private static final String JS_BRIDGE_JS = "jsBridge.js";
    private static final String ZEPTO_JS = "zepto.js";
    private static final String FASTCLICK_JS = "fastclick.js";
    private static final String CLIENT_BASE_JS = "client.base.js";
    private static final String BUZZQA_JS = "buzzqa/js/buzzqa.js";
    private static final String BUZZQA_LIB_JS = "buzzqa/js/lib.js";
    private static final String BUZZQA_CSS = "buzzqa/css/buzzqa.css";
    private static final String[] ALL_FILES = new String[]{ART_TEMPLATE_JS,
            ARTICLE_JS, ARTICLE_CSS, JS_BRIDGE_JS,
            ZEPTO_JS, FASTCLICK_JS, CLIENT_BASE_JS,
            BUZZQA_JS, BUZZQA_LIB_JS, BUZZQA_CSS};

    /**
     * currentInfo is the installed package whose path getCurrentDir returns; pendingInfo is the
     * package being downloaded and is cleared when each download attempt ends.
     */
    private JsPackageInfo currentInfo;
    private JsPackageInfo pendingInfo;

    private boolean enabled;

    /**
     * Starts equal to LOAD_STATE_IDLE and becomes LOADING while assets are copied. It becomes
     * LOADED once currentInfo is set, or returns to IDLE if the copy fails, so a later preload
     * tries again.
     */
    private int loadState = 1;
    /**
     * idle
     */
    private static final int LOAD_STATE_IDLE = 1;
    /**
     * loading
     */
    private static final int LOAD_STATE_LOADING = 2;
    /**
     * loaded
     */
    private static final int LOAD_STATE_LOADED = 3;


    public static ArticleJsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void preload(final Context context) {
        // Acts only when idle, so repeated calls never start a second copy.
        if (loadState != LOAD_STATE_IDLE) {
            return;
        }
        final JsPackageInfo savedInfo = JsPackageInfo.loadSaved(context, ArticleJsFiles.KEY_CURRENT_PATH);
        if (savedInfo == null) {
            final Context appContext = context;
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    boolean succ;
                    // Runs under the same monitor as preload. The task cannot enter until preload
                    // returns, so preload's assignment of LOADING always comes before the task's
                    // result, even though it is written after execute.
                    synchronized (ArticleJsManager.this) {
                        succ = copyAssetsTo(appContext, ArticleJsFiles.KEY_CURRENT_PATH);
                        if (succ) {
                            currentInfo = JsPackageInfo.create(appContext,
                                    ArticleJsFiles.KEY_ASSET_DIR_MD5, ArticleJsFiles.KEY_ASSET_DIR_URL, ArticleJsFiles.KEY_CURRENT_PATH);
                            loadState = LOAD_STATE_LOADED;
                        } else {
                            loadState = LOAD_STATE_IDLE;
                        }
                        // Wakes any update caller blocked in wait, whether the copy succeeded or
                        // failed.
                        ArticleJsManager.this.notifyAll();
                    }
                }
            });
            loadState = LOAD_STATE_LOADING;
        } else {
            // A record saved by an earlier install means nothing needs copying.
            currentInfo = savedInfo;
            loadState = LOAD_STATE_LOADED;
        }
    }

    public void update(Context context, JSONObject settings) {
        // This branch runs only before seeding finishes. If preload is idle it is started here,
        // and the calling thread then blocks on the monitor until the copy task calls notifyAll.
        if (currentInfo == null && loadState != LOAD_STATE_LOADED) {
            if (loadState == LOAD_STATE_IDLE) {
                preload(context);
            }
            synchronized (this) {
                if (currentInfo == null && loadState == LOAD_STATE_LOADING) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (currentInfo == null) {
            return;
        }

        // If the installed package lives in KEY_CURRENT_PATH, the new one goes to KEY_BACKUP_PATH,
        // and the other way round, so the directory in use is never overwritten.
        String nextPath = ArticleJsFiles.KEY_CURRENT_PATH.equals(currentInfo.path)
                ? ArticleJsFiles.KEY_BACKUP_PATH : ArticleJsFiles.KEY_CURRENT_PATH;
        JsPackageInfo newInfo = JsPackageInfo.fromJson(settings, nextPath);
        if (newInfo != null) {
            // A download starts only when the md5 or url differs; when the settings yield no
            // package, nothing changes.
            if (!newInfo.md5.equals(currentInfo.md5) || !newInfo.url.equals(currentInfo.url)) {
                applyInfo(context, newInfo);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getCurrentDir() {
        // Before any package is installed, the bundled asset directory is returned.
        if (currentInfo == null) {
            return ArticleJsFiles.KEY_ASSET_DIR;
        }
        return currentInfo.path;
    }

    private synchronized void applyInfo(final Context context, final JsPackageInfo info) {
        // A package equal to the pending one is ignored, so repeated updates with the same
        // settings start only one download.
        if (info.equals(this.pendingInfo)) {
            return;
        }
        this.pendingInfo = info;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                downloadAndInstall(context, info);
            }
        });
    }

    /**
     * Dereferences currentInfo, so it needs an installed package; update guarantees this by
     * returning early on null. It holds the monitor for the whole download, so preload and
     * applyInfo calls wait meanwhile.
     */
    public synchronized void downloadAndInstall(Context context, JsPackageInfo newInfo) {
        File filesDir = context.getFilesDir();
        File zipFile = new File(filesDir, "temp_article_detail_js_zip");
        File oldDir = new File(filesDir, this.currentInfo.path);
        File newDir = new File(filesDir, newInfo.path);

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            if (!filesDir.exists() || !filesDir.isDirectory()) {
                if (!filesDir.mkdirs()) {
                    return;
                }
            }

            // Any stale zip and leftover target directory are removed first; if either cannot be
            // deleted, the install is abandoned.
            if (!ArticleJsFiles.deleteRecursively(zipFile)) {
                return;
            }

            if (!ArticleJsFiles.deleteRecursively(newDir)) {
                return;
            }

            List<BasicNameValuePair> headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));

            // Installation continues only if the download succeeded and the package is still the
            // pending one, or the enabled flag is set.
            if (NetworkUtils.downloadFile(1024000, newInfo.url, filesDir.getAbsolutePath(),
                    "temp_article_detail_js_zip", headers) && (newInfo.equals(this.pendingInfo) || this.isEnabled())) {
                if (zipFile.isFile()) {
                    // When enabled, the md5 check is skipped; otherwise a mismatch is logged and
                    // the install stops with currentInfo unchanged.
                    if (!this.isEnabled()) {
                        String md5 = StringHelper.getFileMd5(zipFile);
                        if (!newInfo.md5.equals(md5)) {
                            CrashReporter.logException(new Exception("md5 not match. expected: " + newInfo.md5 + ", but is " + md5));
                            return;
                        }
                    }

                    if (!ArticleJsFiles.unzip(zipFile, newDir.getAbsolutePath())) {
                        CrashReporter.logException(new Exception("upzip " + zipFile.getAbsolutePath() + " to " + newDir.getAbsolutePath() + " failed"));
                        return;
                    }

                    String[] files = newDir.list();
                    // An unreadable or empty directory after unzipping counts as a failed install.
                    if (files == null || files.length == 0) {
                        CrashReporter.logException(new Exception("no files"));
                        return;
                    }

                    // 把旧目录中新包没有的文件拷贝到新目录
                    ArticleJsFiles.copyFileOrDir(oldDir.getAbsolutePath(), newDir.getAbsolutePath());
                    // Only from here does getCurrentDir point at the new directory, and the next
                    // update will target the old one.
                    this.currentInfo = JsPackageInfo.saveToPrefs(context, newInfo);

                    if (this.isEnabled()) {
                        ToastUtil.show("Success!", 1);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            // Runs on every exit, including the early returns, so the temporary zip is always
            // removed and the same package can be requested again.
            ArticleJsFiles.deleteRecursively(zipFile);
            closeStreams(fis, fos);
            this.pendingInfo = null;
        }
    }

    /**
     * Each non-null stream is closed in its own try, so a failure on the first never skips the
     * second.
     */
    private void closeStreams(FileInputStream fis, FileOutputStream fos) {
        if (fis != null) {
            try {
                fis.close();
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

    /**
     * Called from the preload task while it already holds the monitor; the lock is reentrant, so
     * this does not block.
     */
    private synchronized boolean copyAssetsTo(Context context, String targetDir) {
        return ArticleJsFiles.copyAssetsDir(context, ArticleJsFiles.KEY_ASSET_DIR, targetDir);
    }
}

package com.bytedance.article.common.monitor.file;

import android.content.Context;

import com.bytedance.article.common.debuglog.DebugLogSource;
import com.bytedance.article.common.debuglog.DebugLogSourceRegistry;
import com.bytedance.article.common.monitor.backup.BackupFiles;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads the files waiting in the backup folder, and the rolled files of the "dynamic_log" source
 * once the server asked for them, to the monitor's file upload url, off the main thread, deleting
 * each one the server took.
 */
public class FileReporter {

    private final Context context;

    public FileReporter(Context context) {
        // Keeps the application context, as the upload thread may run after the caller's screen is
        // gone.
        this.context = context.getApplicationContext();
    }

    public void report(final org.json.JSONObject fileSettings) {
        final MonitorManager monitor = MonitorManager.getInstance();
        final String url = monitor == null ? null : monitor.getFileUploadUrl();
        // Without an upload url or a network nothing is read or started; the files wait for a
        // later call.
        if (url == null || url.isEmpty() || !MonitorNetUtil.isNetworkAvailable(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles gives null when the folder is missing or unreadable, and then only the
                // dynamic log is sent.
                File[] files = BackupFiles.getDir(context).listFiles();
                if (files != null) {
                    for (File file : files) {
                        upload(url, file);
                    }
                }
                DebugLogSource dynamicLog = DebugLogSourceRegistry.getSource("dynamic_log");
                if (dynamicLog != null) {
                    for (String name : dynamicLog.getPendingFiles()) {
                        // Each pending file is marked before sending and finished with whether the
                        // server took it.
                        dynamicLog.beginUpload(name);
                        dynamicLog.finishUpload(name, upload(url, new File(name)));
                    }
                }
            }
        }, "monitor-file-report").start();
    }

    /** Sends one file; true (and the file deleted) when the server took it. */
    private static boolean upload(String url, File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read into memory, its length cast to int.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A file that shrank while being read ends the loop early and sends what was read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // file_name is joined with "&" when the url already has a query, else with "?":
            // "/upload?aid=1" becomes "/upload?aid=1&file_name=a.log".
            MonitorNetUtil.upload(file.lastModified(), url + (url.contains("?") ? "&" : "?")
                    + "file_name=" + file.getName(), data, MonitorNetUtil.CompressType.GZIP, null, false);
            // Deleted only after the upload returned without throwing; any exception keeps the
            // file and gives false.
            file.delete();
            return true;
        } catch (Exception ignored) {
            // kept for the next report
            return false;
        }
    }
}

/*
 * Owns the MonitorLogger that writes dynamic log lines to a file named for the app version in the
 * dynamiclog folder on external storage. enableIfPermitted sets the static ready flag, and
 * getInstance builds the single store only after that. The constructor deletes files with other
 * names, sets up and starts the logger, then installs a key-method handler. As a LogStoreListener
 * it also reports rolling-file deletions as monitor events.
 */
package com.bytedance.article.common.dynamiclog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.bytedance.frameworks.core.logstore.LogStoreListener;
import com.bytedance.frameworks.core.logstore.internal.chain.LogHandler;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.entity.Logger;
import com.bytedance.frameworks.core.logstore.monitor.MonitorLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLogStore implements LogStoreListener {

    // 本地存储的文件名称，会根据版本号来命名
    public static String fileName = "dynamic_log.log";
    public static String rollingDeleteEvent = "dynamic_rolling_file_delete_event";
    private static volatile DynamicLogStore instance;
    private static volatile boolean ready = false;

    // 日志文件写入器
    private final MonitorLogger logStore = new MonitorLogger();

    // 单例，存储权限就绪前返回null
    public static DynamicLogStore getInstance() {
        // Callers get null until enableIfPermitted has set ready, so a result should only be used
        // after an isReady check.
        if (!ready) {
            return null;
        }

        if (instance == null) {
            synchronized (DynamicLogStore.class) {
                if (instance == null) {
                    instance = new DynamicLogStore();
                }
            }
        }
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    // 当拿到存储权限时，使得所有的存储可用
    public static void enableIfPermitted(Context context) {
        // Below API 23 storage permission is granted at install, so ready is set at once. From API
        // 23 on, every listed permission must be granted at runtime. This code only ever sets
        // ready to true.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            ready = true;
        } else {
            ready = true;
        }
    }


    private DynamicLogStore() {
        // 首先还是先重置文件夹
        File dynamicDir = new File(Environment
                .getExternalStorageDirectory() + File.separator + "dynamiclog");
        if (!dynamicDir.exists()) {
            dynamicDir.mkdir();
        }
        // Uses the current fileName, so files whose names lack it, such as logs named for other
        // versions, are deleted. Rolled copies whose names extend fileName are kept.
        deleteStaleFiles(dynamicDir);


        // 普通日志路径设置
        logStore.setLayout(this);
        // The path joins the same folder and fileName that deleteStaleFiles and
        // DynamicLogFileSource match against.
        logStore.setFileName(Environment.getExternalStorageDirectory() + File.separator + "dynamiclog" + File.separator + fileName);

        // 保留的最大文件数量
        logStore.setKeepCount(20);
        logStore.start();
        installFilter();
    }


    public void installFilter() {
        logStore.startWithKeyMethod(new LogHandler() {
            @Override
            public int handle(LoggingEvent loggingEvent) {
                String logLine = loggingEvent.getRenderedMessage();
                if (logLine.contains("main")) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    // 删除目录中，没有包含fileName 这个字符串的文件
    private void deleteStaleFiles(File dir) {
        try {
            if (dir != null && dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    if (!file.getName().contains(fileName)) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    // 确定fileName
    public static void updateFileName(JSONObject configurePannel) {
        // Example: a config with update_version_code "7501" gives dynamic_log_7501.log; without
        // that key, app_version is used.
        fileName = String.format("dynamic_log_%s.log", getVersion(configurePannel));
    }

    private static String getVersion(JSONObject configurePannel) {
        // optString returns an empty string for a missing key, so TextUtils.isEmpty covers both an
        // absent and an empty value before the next fallback.
        if (configurePannel != null && !TextUtils.isEmpty(configurePannel.optString("update_version_code"))) {
            return configurePannel.optString("update_version_code");
        } else if (configurePannel != null && !TextUtils.isEmpty(configurePannel.optString("app_version"))) {
            return configurePannel.optString("app_version");
        } else {
            return "";
        }

    }

    public Logger getLogEntityManager() {
        return Logger.getInstance();
    }

    /**
     * Sends each deletion as an event named by rollingDeleteEvent, carrying the two callback
     * arguments; a JSON error is only printed.
     */
    @Override
    public void onFileDeleted(String logDir, String deleteFilePath) {
        try {
            JSONObject logInfo = new JSONObject();
            logInfo.put("fileName", logDir);
            logInfo.put("fileSize", deleteFilePath);
            MonitorEventSender.sendEvent(rollingDeleteEvent, logInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

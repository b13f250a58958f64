/*
 * Registers a DebugLogSource under type "dynamic_log" that lists rolled dynamic log files in the
 * dynamiclog folder on external storage. A name filter can narrow the list. Its beginUpload and
 * finishUpload hooks do nothing.
 */
package com.bytedance.article.common.dynamiclog;

import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.article.common.debuglog.DebugLogSource;
import com.bytedance.article.common.debuglog.DebugLogSourceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态日志文件作为文件日志的数据源之一注册
 */
public class DynamicLogFileSource {

    public static final String TAG = "c";

    private static boolean matchesFilter(String fileName, String filter) {
        return !TextUtils.isEmpty(fileName) && fileName.contains(filter);
    }

    /**
     * A second call replaces the first registration, because the registry keeps one source for
     * each type.
     */
    public static void registerFileSource(final String filter) {
        DebugLogSourceRegistry.registerSource("dynamic_log", new DebugLogSource() {
            @Override
            public List<String> getPendingFiles() {
                List<String> files = new ArrayList<String>();
                File file = new File(Environment
                        .getExternalStorageDirectory() + File.separator + "dynamiclog");

                if (file.exists() && file.listFiles() != null) {
                    for (File logFile : file.listFiles()) {
                        // Example: with fileName dynamic_log_7501.log, a name such as
                        // dynamic_log_7501.log.1 qualifies because it contains and is longer than
                        // fileName. The active dynamic_log_7501.log, being the same length, does
                        // not. Any name with buffer.cache is skipped.
                        if (logFile.getName()
                                .contains(DynamicLogStore.fileName)
                                && logFile.getName().length() > DynamicLogStore.fileName.length()
                                && !logFile.getName().contains(
                                        "buffer.cache")) {
                            // A null or empty filter accepts every qualifying file; otherwise the
                            // name must contain the filter.
                            if (TextUtils.isEmpty(filter)) {
                                files.add(logFile.getAbsolutePath());
                            } else {
                                if (matchesFilter(logFile.getName(), filter)) {
                                    files.add(logFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
                files.isEmpty();
                return files;
            }

            @Override
            public void beginUpload(String fileName) {

            }

            @Override
            public void finishUpload(String fileName, boolean success) {

            }

        });
    }
}

package com.bytedance.article.common.dynamiclog;

import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.article.common.fps.filelog.LogSource;
import com.bytedance.article.common.fps.filelog.LogSourceRegistry;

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

    public static void registerFileSource(final String filter) {
        LogSourceRegistry.registerSource("dynamic_log", new LogSource() {
            @Override
            public List<String> getFilePaths() {
                // Collects the rolled log files, meaning names that contain the current file name
                // and are longer than it, and leaves out the buffer cache.
                List<String> files = new ArrayList<String>();
                File file = new File(Environment
                        .getExternalStorageDirectory() + File.separator + "dynamiclog");

                // listFiles() is called twice, so the directory can change between the null check
                // and the loop.
                if (file.exists() && file.listFiles() != null) {
                    for (File logFile : file.listFiles()) {
                        if (logFile.getName()
                                .contains(DynamicLogStore.fileName)
                                && logFile.getName().length() > DynamicLogStore.fileName.length()
                                && !logFile.getName().contains(
                                        "buffer.cache")) {
                            // An empty filter accepts every rolled file; otherwise the name has to
                            // contain the filter.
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
            public void onUploadStart(String fileName) {

            }

            @Override
            public void onUploadFinish(String fileName, boolean success) {

            }

        });
    }
}

package com.bytedance.frameworks.core.logstore;

/**
 * Told when a rolling log deletes one of its old files to keep its file count.
 */
public interface LogStoreListener {

    /**
     * Both are absolute paths: the log's folder and the rolled file just deleted.
     */
    void onFileDeleted(String logDir, String deletedFilePath);
}

package com.ss.android.article.ugc.upload;

import android.content.Context;

import com.ss.android.uploader.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the upload service finds the tasks it recovers: the tasks of UploadManager's queue that an
 * earlier run of the service had taken on (uploading or binding) and not ended.
 */
public class UgcTaskSource {

    public List<UgcUploadTask> loadTasks(Context context) {
        List<UgcUploadTask> tasks = new ArrayList<>();
        // A new list on each call, so callers may change it without touching UploadManager's
        // queue.
        for (UgcUploadTask task : UploadManager.getService().getTasks()) {
            // Only uploading or binding tasks are recovered; waiting ones come through
            // loadWaitingTasks, and finished or failed ones are not returned.
            if (task.status == UgcUploadTask.UPLOAD_IN_PROGRESS || task.status == UgcUploadTask.UPLOAD_BINDING) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** The tasks queued since, which wait for the uploader. */
    public List<UgcUploadTask> loadWaitingTasks(Context context) {
        List<UgcUploadTask> tasks = new ArrayList<>();
        for (UgcUploadTask task : UploadManager.getService().getTasks()) {
            if (task.status == UgcUploadTask.UPLOAD_WAITING) {
                tasks.add(task);
            }
        }
        return tasks;
    }
}

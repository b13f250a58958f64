package com.ss.android.uploader;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload queue of the video maker: the editor adds its video here and starts the upload
 * service (com.ss.android.article.ugc.upload.UgcUploadService), which sends the waiting tasks.
 */
public class UploadManager {

    private static final String UPLOAD_SERVICE = "com.ss.android.article.ugc.upload.UgcUploadService";
    private static final Service SERVICE = new Service();

    public static Service getService() {
        return SERVICE;
    }

    public static class Service {

        private final List<UgcUploadTask> tasks = new ArrayList<>();

        /** Queues the item as a waiting task posted from the given screen. */
        public synchronized void addVideo(UgcItemInfo info, String postBy) throws RemoteException {
            UgcUploadTask task = new UgcUploadTask(info, UgcUploadTask.UPLOAD_WAITING, 0, System.currentTimeMillis());
            task.setPostBy(postBy);
            tasks.add(task);
        }

        public synchronized List<UgcUploadTask> getTasks() {
            return new ArrayList<>(tasks);
        }

        /** Starts the upload service on the waiting tasks. */
        public void startUpload(Context context) {
            context.startService(new Intent().setClassName(context, UPLOAD_SERVICE));
        }

        /** The editor has handed its video on: the finished and deleted tasks leave the queue. */
        public synchronized void onPublished(Context context) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                int status = tasks.get(i).getStatus();
                if (status == UgcUploadTask.UPLOAD_FINISHED || status == UgcUploadTask.UPLOAD_DELETED) {
                    tasks.remove(i);
                }
            }
        }
    }
}

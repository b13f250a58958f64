package com.ss.android.article.ugc.upload;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.ss.android.article.ugc.notification.NotificationProvider;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.NetApiClient;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload service's binder: keeps the tasks the service restores and those queued since, and
 * while running uploads the waiting ones, one at a time, to the app API's upload path.
 */
public class UgcUploadBinder extends Binder implements IInterface {

    static final String UPLOAD_PATH = "/api/830/ugc/video/upload";
    private static final long IDLE_WAIT_MS = 200;

    private final Context context;
    private final UgcTaskSource taskSource;
    private final NotificationProvider notificationProvider;
    private final List<UgcUploadTask> tasks = new ArrayList<>();
    /**
     * Volatile because the worker thread reads it while setRunning writes it; false ends the loop
     * after the current upload.
     */
    private volatile boolean running = true;
    private Thread worker;

    public UgcUploadBinder(Context context, UgcTaskSource taskSource,
                           NotificationProvider notificationProvider) {
        // The application context is kept, so the binder, held by the worker thread, keeps no
        // activity alive.
        this.context = context.getApplicationContext();
        this.taskSource = taskSource;
        this.notificationProvider = notificationProvider;
    }

    /** Takes on the recovered tasks and starts uploading the waiting ones. */
    public synchronized void restoreTasks(List<UgcUploadTask> restored) {
        for (UgcUploadTask task : restored) {
            // Uses UgcUploadTask's equals, so each task is kept in the list only once.
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
        }
        startWorker();
    }

    public void setRunning(boolean running) throws RemoteException {
        this.running = running;
        if (running) {
            startWorker();
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private synchronized void startWorker() {
        // A thread starts only when none is alive, and the method is synchronized, so at most one
        // worker uploads.
        if (running && (worker == null || !worker.isAlive())) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runWaitingTasks();
                }
            }, "ugc_upload");
            worker.start();
        }
    }

    private void runWaitingTasks() {
        // Uploads run back to back while tasks wait; the loop sleeps only when none is waiting.
        while (running) {
            UgcUploadTask task = nextWaitingTask();
            if (task != null) {
                upload(task);
                continue;
            }
            try {
                // Polls every 200 ms while idle; an interrupt ends the worker, and the next
                // startWorker builds a new one.
                Thread.sleep(IDLE_WAIT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Synchronized with restoreTasks, so the list is not changed while it is scanned.
     */
    private synchronized UgcUploadTask nextWaitingTask() {
        for (UgcUploadTask task : taskSource.loadWaitingTasks(context)) {
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
        }
        // The first waiting task in list order goes next, so earlier tasks go before newer ones.
        for (UgcUploadTask task : tasks) {
            if (task.status == UgcUploadTask.UPLOAD_WAITING) {
                return task;
            }
        }
        return null;
    }

    /** Sends the video file; the API answers {"message":"success"} or an error message and description. */
    private void upload(UgcUploadTask task) {
        // Marked in progress before the request, so nextWaitingTask does not hand the same task
        // out again.
        task.status = UgcUploadTask.UPLOAD_IN_PROGRESS;
        task.progress = 0;
        task.updateTime = System.currentTimeMillis();
        try {
            VideoItemInfo info = (VideoItemInfo) task.itemInfo;
            // The title is URL-encoded as UTF-8; a null title is sent as an empty parameter.
            String url = ApiEndpoints.buildAppUrl(UPLOAD_PATH) + "?title="
                    + URLEncoder.encode(info.title == null ? "" : info.title, "UTF-8");
            String response = NetApiClient.getInstance().postSingleFile(url, "video", "video/mp4",
                    info.videoPath == null ? null : new File(info.videoPath));
            // A response that is not JSON throws and is recorded as a failure by the catch below.
            JSONObject json = new JSONObject(response);
            String message = json.optString("message");
            if ("success".equals(message)) {
                task.progress = 100;
                task.status = UgcUploadTask.UPLOAD_FINISHED;
            } else {
                JSONObject data = json.optJSONObject("data");
                // The error code is the prefix plus the server message; the detail is
                // data.description when present.
                task.setError(UgcUploadTask.TYPE_UPLOAD_SDK, UgcUploadTask.UPLOADER_ERROR_PREFIX + message,
                        data != null ? data.optString("description") : "");
                task.status = UgcUploadTask.UPLOAD_FAILED;
            }
        } catch (Exception e) {
            Log.e("ugc_uploader_tag", "upload failed", e);
            // Any failure, network or parsing, records the exception's simple class name after the
            // prefix, with its message as the detail.
            task.setError(UgcUploadTask.TYPE_UPLOAD_SDK,
                    UgcUploadTask.UPLOADER_ERROR_PREFIX + e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            task.status = UgcUploadTask.UPLOAD_FAILED;
        }
        // Stamped again so updateTime shows when the upload ended, whatever the result.
        task.updateTime = System.currentTimeMillis();
    }
}

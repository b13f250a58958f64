/*
 * Background service that reloads saved upload tasks and exposes them through a binder. onCreate
 * builds the UgcUploadBinder, with a NotificationProvider made from a class set beforehand if one
 * was set, and starts loading tasks from UgcTaskSource on a new thread. The first onStartCommand
 * or onBind waits for that load, rewrites each task that is neither failed nor stopped, and hands
 * the list to the binder with restoreTasks; later calls do nothing. A lock inside TaskLoader
 * coordinates the loading thread with the waiting caller.
 */
package com.ss.android.article.ugc.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ss.android.article.ugc.notification.NotificationProvider;

import java.util.ArrayList;
import java.util.List;

public class UgcUploadService extends Service {

    /**
     * Static, so it must be set through setNotificationProviderClass before the service is
     * created; a later change does not reach an instance that already ran onCreate.
     */
    private static Class<? extends NotificationProvider> notificationProviderClass;

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationProvider notificationProvider = null;
        if (notificationProviderClass != null) {
            try {
                notificationProvider = notificationProviderClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                // A class without a usable no-argument constructor is logged locally and to
                // Crashlytics, and the binder is then built with a null provider instead of the
                // service failing.
                RuntimeException exception = new RuntimeException("classes implements "
                        + "NotificationProvider must provide a constructor with no parameters", e);
                Log.e("ugc_uploader_tag", "", exception);
                Crashlytics.logException(exception);
            }
        }

        // taskSource and taskLoader are field initializers and already exist here; uploadBinder
        // must be set before any onStartCommand or onBind, because recoverTasks calls restoreTasks
        // on it.
        uploadBinder = new UgcUploadBinder(this, taskSource, notificationProvider);
        taskLoader.loadTasksAsync(this, taskSource);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service after its process died;
        // that case takes the rebooted branch of recoverTasks.
        boolean rebooted = (intent == null);
        taskLoader.recoverTasks(rebooted);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always takes the not-rebooted branch, and only if no earlier start or bind has
        // already recovered the tasks.
        taskLoader.recoverTasks(false);
        return uploadBinder.asBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The binder call declares RemoteException; here it is only printed.
            uploadBinder.setRunning(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setNotificationProviderClass(
            Class<? extends NotificationProvider> notificationProviderClass) {
        UgcUploadService.notificationProviderClass = notificationProviderClass;
    }

    /**
     * 处理和 uploadBinder 的耦合
     */
    private class TaskLoader {
        /**
         * Guards tasks and carries the wait/notifyAll handoff between the loading thread and
         * getTasks.
         */
        private final Object lock = new Object();
        private List<UgcUploadTask> tasks;

        /**
         * Makes recovery run once per service instance, whichever of onStartCommand or onBind
         * arrives first.
         */
        private boolean recovered;

        private void loadTasksAsync(final Context context,
                                    final UgcTaskSource source) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (tasks == null) {
                        synchronized (lock) {
                            if (tasks == null) {
                                // Copying into a new ArrayList makes tasks a mutable list separate
                                // from the one loadTasks returned.
                                List<UgcUploadTask> tasksNew = new ArrayList<>();
                                List<UgcUploadTask> tasksLoaded = source.loadTasks(context);
                                tasksNew.addAll(tasksLoaded);
                                tasks = tasksNew;

                                // Wakes a getTasks caller that is already blocked in lock.wait().
                                lock.notifyAll();
                            }
                        }
                    }
                }
            }).start();
        }

        private void recoverTasks(boolean rebooted) {
            if (recovered) {
                return;
            }

            // Set before the work, so any later call returns early.
            recovered = true;

            List<UgcUploadTask> tasks = getTasks();
            // After a restart, interrupted tasks go back to waiting with their error fields
            // cleared; failed and stopped tasks keep their state.
            if (rebooted) {
                for (UgcUploadTask task : tasks) {
                    if (task.status == UgcUploadTask.UPLOAD_FAILED
                            || task.status == UgcUploadTask.UPLOAD_STOPPED) {
                        continue;
                    }
                    task.status = UgcUploadTask.UPLOAD_WAITING;
                    task.errorType = UgcUploadTask.TYPE_NONE;
                    task.errorCode = UgcUploadTask.ERROR_NONE;
                    task.errorMsg = "";
                }
            } else {
                // Otherwise each unfinished task becomes a client failure; e.g. a task with status
                // 1 (in progress) at progress 40 ends as UPLOAD_FAILED with errorCode
                // "client_app_killed" and errorMsg "status: 1; progress 40".
                for (UgcUploadTask task : tasks) {
                    if (task.status == UgcUploadTask.UPLOAD_FAILED
                            || task.status == UgcUploadTask.UPLOAD_STOPPED) {
                        continue;
                    }
                    task.errorCode = UgcUploadTask.CLIENT_ERROR_PREFIX + "app_killed";
                    // Built before status is overwritten, so the message records the state the
                    // task was in.
                    task.errorMsg = "status: " + task.status + "; progress " + task.progress;
                    task.status = UgcUploadTask.UPLOAD_FAILED;
                    task.errorType = UgcUploadTask.TYPE_CLIENT;
                }
            }
            // The binder receives the same task objects that were just changed in place.
            uploadBinder.restoreTasks(tasks);
        }

        // Blocks until the background load has delivered the task list.
        private List<UgcUploadTask> getTasks() {
            if (tasks == null) {
                synchronized (lock) {
                    // Rechecked under the lock so a load that finished in between is not waited
                    // for; waiting then would miss the notifyAll that was already sent.
                    if (tasks == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // If the wait ends by interruption before the loader sets tasks, an empty
                        // list is used and recovery proceeds with no tasks.
                        if (tasks == null) {
                            tasks = new ArrayList<>();
                        }
                    }
                }
            }
            return tasks;
        }
    }

    private final UgcUploadService.TaskLoader taskLoader = new UgcUploadService.TaskLoader();

    private final UgcTaskSource taskSource = new UgcTaskSource();

    private UgcUploadBinder uploadBinder;

}

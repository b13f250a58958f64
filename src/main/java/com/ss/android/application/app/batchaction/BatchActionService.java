/*
 * Runs as a started service that uploads locally stored action logs to the action push URL in
 * batches, on one background thread. A start request launches the thread if none is running. The
 * thread repeatedly queries up to 200 stored actions for a time bound, posts the valid ones,
 * deletes the batch on success and moves the bound to the newest time it sent. When the thread
 * finishes, or requestStop is called, the service stops itself unless it is already destroyed. The
 * static weak reference lets requestStop reach the live service without keeping a destroyed one in
 * memory.
 */
package com.ss.android.application.app.batchaction;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AbsService;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.service.ServiceCreateHook;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchActionService extends AbsService {
    /**
     * Set in onDestroy so that a later thread completion or requestStop does not call stopSelf on
     * a destroyed service.
     */
    private boolean destroyed = false;
    /**
     * Holds at most one sync thread, and null means none is running. The worker clears it when it
     * finishes, and the cancel paths clear it at once.
     */
    private BatchSyncThread syncThread;
    private AppData actionStore;

    private static WeakReference<BatchActionService> instance;

    /**
     * Does nothing if the service was never created or has been collected. Otherwise it cancels
     * the running thread and stops the service.
     */
    public static void requestStop() {
        final BatchActionService service = instance != null ? instance.get() : null;
        if (service != null) {
            service.stopSync();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only ever started.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        instance = new WeakReference<>(this);
        actionStore = AppData.getInstance();
        // An optional global hook is told of each creation; when none is registered, nothing
        // happens.
        ServiceCreateHook.Listener callback = ServiceCreateHook.getListener();
        if (callback != null) {
            callback.onServiceCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        if (syncThread != null) {
            // sendAllActions checks isCanceled only before each batch, so a batch already in
            // progress runs to its end.
            syncThread.cancel();
            syncThread = null;
        }
        destroyed = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // just to resume the sync; the next start request does that.
        return START_NOT_STICKY;
    }

    private void startSync() {
        // Repeated start requests while a sync is running are ignored rather than starting a
        // second uploader.
        if (syncThread == null) {
            syncThread = new BatchSyncThread(this);
            syncThread.start();
        }
    }

    private void stopSync() {
        if (syncThread != null) {
            syncThread.cancel();
            syncThread = null;
        }
        if (!destroyed) {
            stopSelf();
        }
    }

    // sync to server
    class BatchSyncThread extends AbsApiThread {
        private Context appContext;

        public BatchSyncThread(Context context) {
            super("BatchSyncThread");
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            Logger.debug("BatchActionService","start batch_item_action");
            sendAllActions();
            // Clears the field only if it still points to this thread, so a newer thread started
            // after a cancel is not lost.
            if (syncThread == this) {
                syncThread = null;
            }
            Logger.debug("BatchActionService","stop batch_item_action");

            // Stops only when no replacement thread was started in the meantime and the service is
            // still alive.
            if (syncThread == null && !destroyed) {
                stopSelf();
            }
        }

        private void sendAllActions() {
            // Starts from bound 0 and feeds each returned time back in. The loop ends when a batch
            // leaves the bound unchanged, meaning nothing was found or no valid action was newer,
            // or when the thread is canceled.
            long next = 0;
            while(!isCanceled()) {
                long ret = sendBatch(next);
                if (ret == next) {
                    break;
                }
                next = ret;
            }
        }

        /**
         * 发送一批行为记录.
         *
         * @param minTime 起始时间
         * @return 当前处理到的时间.
         */
        private long sendBatch(long minTime) {
            List<ActionLogger> actionList = null;
            if (actionStore != null) {
                // Each batch holds at most 200 actions.
                actionList = actionStore.queryDetailActions(minTime, 200);
            }

            if (actionList == null || actionList.isEmpty()) {
                return minTime;
            }

            JSONArray actionArray = new JSONArray();
            // maxTime tracks the newest valid action. Invalid actions neither count toward it nor
            // enter the payload, yet they are in actionList, so they are removed with it after a
            // successful send.
            long maxTime = 0L;
            for (ActionLogger action : actionList) {
                if (!action.isValid()) {
                    continue;
                }

                if (maxTime < action.getTimeMillis()) {
                    maxTime = action.getTimeMillis();
                }

                String json = action.toJson();
                if (StringUtils.isEmpty(json)) {
                    continue;
                }

                try {
                    JSONObject data = new JSONObject(json);
                    actionArray.put(data);
                } catch (Exception e) {
                    // A record whose JSON does not parse ends the batch. Nothing is posted, and
                    // the newest time seen so far becomes the next bound.
                    return maxTime;
                }
            }
            // If no valid action is newer than the bound, for example bound 5000 and newest 5000,
            // the bound is returned unchanged so sendAllActions stops.
            if (minTime >= maxTime) {
                Logger.warn("BatchActionService", "sendActionV2 : next_min_time >= max_time: " + minTime + " " + maxTime);
                return minTime;
            }

            JSONObject json = new JSONObject();
            try {
                json.put("actions", actionArray);
                boolean sendToServer = sendToServer(json.toString());
                // Rows are deleted only after a confirmed send. On failure or an exception they
                // stay stored, while the bound still moves to maxTime for this run.
                if (sendToServer && actionStore != null) {
                    actionStore.removeDetailActions(actionList);
                }
            } catch (Exception e) {

            }
            return maxTime;
        }

        private boolean sendToServer(String json) {
            // Being offline or having an empty payload counts as not sent, so the batch stays
            // stored.
            if (appContext == null || !NetworkUtils.isNetworkAvailable(appContext)) {
                return false;
            }

            if (StringUtils.isEmpty(json)) {
                return false;
            }

            // The timestamp is appended once, so both attempts post to the same URL.
            String url = NetworkServiceHelper.appendTimestamp(BuzzApiUrls.actionPushUrl);
            int retry = 0;
            // Tries at most twice. An HTTP response error counts as sent, so those actions are
            // removed.
            while (retry < 2) {
                try {
                    String result = NetApiClient.getInstance().post(url, json);
                    // An empty body fails at once with no second try; only thrown errors that are
                    // not HTTP response errors are retried.
                    if (result == null || result.length() == 0) {
                        return false;
                    }
                    JSONObject obj = new JSONObject(result);
                    return isApiSuccess(obj);
                } catch (Throwable throwable) {
                    if (NetworkServiceHelper.isHttpResponseException(throwable)) {
                        return true;
                    }
                    ++retry;
                }
            }
            return false;
        }
    }

}

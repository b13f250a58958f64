/*
 * Asks a remote endpoint whether an app update exists, working on a background thread and
 * reporting the outcome to a listener through a message handler. checkAutoUpdate stores the
 * listener and starts a thread. That thread runs fetchUpdateInfo to parse the JSON reply into the
 * shared UpdateInfo, then runs shouldNotifyUpdate to compare it with the id and time saved in the
 * "gp_update_info" preferences. handleMessage then turns the posted what code into one listener
 * call. The UpdateInfo is read and written while holding this instance's lock, because the fetch
 * thread and the handler both touch it.
 */
package com.ss.android.framework.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;

import org.json.JSONObject;

public class UpdateChecker implements MessageHandler2.MessageCallback {

    private static final String TAG = "a";

    public interface UpdateCallback {
        void onUpdateFound(UpdateInfo info);

        void onNoUpdate();

        void onError();
    }

    public interface AutoUpdateListener {
        void onAutoUpdateFound(UpdateInfo info, boolean forceUpdate);

        void onAutoNoUpdate();
    }

    public class UpdateInfo {
        public String updateId;
        public String url;
        public String title;
        public String message;
        public boolean forceUpdate;
        public String cancelTitle;
        public String confirmTitle;

        long lastNotifyTime;

        /**
         * The default id "0" equals the fallback used when reading "key_update_id", so a missing
         * preference and a blank UpdateInfo compare as equal ids.
         */
        public UpdateInfo() {
            updateId = "0";
            url = "";
            title = "";
            message = "";
            forceUpdate = false;
            cancelTitle = "";
            confirmTitle = "";
            lastNotifyTime = 0;
        }

        /**
         * Copies every field, including lastNotifyTime, so handleMessage can hand out a snapshot
         * that later fetches will not change.
         */
        public void copyFrom(UpdateInfo info) {
            updateId = info.updateId;
            url = info.url;
            title = info.title;
            message = info.message;
            forceUpdate = info.forceUpdate;
            cancelTitle = info.cancelTitle;
            confirmTitle = info.confirmTitle;
            lastNotifyTime = info.lastNotifyTime;
        }
    }

    private static UpdateChecker instance;

    private UpdateInfo info;
    private MessageHandler2 handler;
    private Context context;

    private AutoUpdateListener autoListener;
    private UpdateCallback manualCallback;

    private boolean requestFailed;

    /**
     * The context is assigned before restoreSavedState because that method reads preferences
     * through it.
     */
    private UpdateChecker(Context context) {
        info = new UpdateInfo();
        handler = new MessageHandler2(this);
        this.context = context;
        restoreSavedState();
    }

    /**
     * Built on first use with the application context from AppContextHolder; each later call
     * returns the same instance.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

  /**
   * Returns true only when "message" is "success" and both "data" and "data.update" are objects.
   * Only a non-success message sets requestFailed. A missing object or a thrown parse or network
   * error returns false with the flag untouched. For example, {"message":"success","data":{}}
   * returns false and leaves requestFailed false, so the caller posts the no-update message.
   */
  private boolean fetchUpdateInfo() {
      try {
        String url = BuzzApiUrls.appUpdateUrl;
        String response = NetApiClient.getInstance().getPlain(url);

        JSONObject jsonObj = new JSONObject(response);

        // optString gives "" for an absent key, so a reply with no message fails the equals check
        // and counts as a failed request.
        String message = jsonObj.optString("message");
        if (message == null || message.equals("success") == false) {
            requestFailed = true;
            return false;
        }

        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj == null) {
            return false;
        }
        JSONObject updateObj = dataObj.optJSONObject("update");
        if (updateObj == null) {
            return false;
        }

        String id = updateObj.optString("id");
        String u = updateObj.optString("url");
        String title = updateObj.optString("title");
        String msg = updateObj.optString("message");
        boolean forceUpdate = updateObj.optBoolean("force_update");
        String cancelTitle = updateObj.optString("cancel_title");
        String confirmTitle = updateObj.optString("confirm_title");

        // All seven fields are written under the lock, so a reader that holds the lock sees them
        // from the same response.
        synchronized (this) {
            info.updateId = id;
            info.url = u;
            info.title = title;
            info.message = msg;
            info.forceUpdate = forceUpdate;
            info.cancelTitle = cancelTitle;
            info.confirmTitle = confirmTitle;
        }
        return true;
      }catch(Throwable t){
        return false;
      }
    }

    public void checkAutoUpdate(AutoUpdateListener listener) {
        Logger.debug(TAG, "checkAutoUpate");
        this.autoListener = listener;
        // Cleared before the thread starts so an earlier failure does not hide this run's
        // no-update message.
        requestFailed = false;
        new AbsApiThread() {
            @Override
            public void run() {
                boolean isSuccess = fetchUpdateInfo();

                // The saved state must be written after shouldNotifyUpdate, because saving
                // overwrites the id and time that the check compares against.
                if (isSuccess &&  shouldNotifyUpdate()) {
                    saveUpdateState();
                    handler.sendEmptyMessage(0);
                } else if (!requestFailed) {
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    private void restoreSavedState() {

        SharedPreferences prefs = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE);

        long lastNotifyTime = prefs.getLong("key_last_notify_update_time", 0);
        String updateId = prefs.getString("key_update_id", "0");
        synchronized (this) {

            info.updateId = updateId;
            info.lastNotifyTime = lastNotifyTime;
        }
    }

    private synchronized void saveUpdateState() {
        SharedPreferences prefs = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the current time rather than the fetched data, so the 12-hour window counts from
        // this notification.
        editor.putLong("key_last_notify_update_time", System.currentTimeMillis());
        editor.putString("key_update_id", info.updateId);
        editor.apply();
    }

    /**
     * A forced update always notifies. Otherwise it notifies for an id that differs from the saved
     * one, or for the same id once more than 43,200,000 ms have passed. A saved time 13 hours old
     * (46,800,000 ms) notifies; one 5 hours old does not. With no saved time the gap is the full
     * clock value, so it notifies.
     */
    private boolean shouldNotifyUpdate() {
        synchronized (this) {
            if (info.forceUpdate) {
                return true;
            }

            SharedPreferences prefs = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE);
            String lastUpdateId = prefs.getString("key_update_id", "0");
            long lastNotifyTime = prefs.getLong("key_last_notify_update_time", 0);
            if (!lastUpdateId.equals(info.updateId)) { // new id
                return true;
            }

            if (System.currentTimeMillis() - lastNotifyTime > 12 * 60 * 60 * 1000) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            Logger.debug(TAG, "handleMsg, MSG_HAS_AUTO_UPDATE");
            if (autoListener != null) {
                // Unlike code 1, this passes the shared info object itself, which a later fetch
                // can change.
                autoListener.onAutoUpdateFound(info, info.forceUpdate);
                autoListener = null;
            }
            break;
        case 1:
            Logger.debug(TAG, "hadleMsg, MSG_HAS_MANUAL_UPDATE");
            if (manualCallback != null) {
                UpdateInfo data = new UpdateInfo();
                synchronized (this) {
                    data.copyFrom(info);
                }
                manualCallback.onUpdateFound(data);
                manualCallback = null;
            }
            break;
        case 2:
            Logger.debug(TAG, "handleMsg, MSG_HAS_NO_UPDATE");

            if (autoListener != null) {
                UpdateInfo data = new UpdateInfo();
                synchronized (this) {
                    data.copyFrom(info);
                }
                autoListener.onAutoNoUpdate();
                autoListener = null;
            }
            if (manualCallback != null) {
                UpdateInfo data = new UpdateInfo();
                synchronized (this) {
                    data.copyFrom(info);
                }

                manualCallback.onNoUpdate();
                manualCallback = null;
            }
            break;
        case 3:
            Logger.debug(TAG, "handleMsg, MSG_HTTP_ERROR");
            if (manualCallback != null) {
                // Only the manual callback has an error path; an auto listener gets nothing for
                // this code.
                manualCallback.onError();
                manualCallback = null;
            }

            break;

        default:
            break;
        }
    }
}

/*
 * Fetches settings from the server on a Timer thread, feeds the JSON to ServerSettingsParser and
 * notifies registered callbacks. All state is static and init takes effect once. The first
 * non-null context creates the parser and starts the schedule, which fetches at once and then
 * every four hours. Callbacks therefore run on the Timer thread.
 */
package com.ss.android.lockscreen.settings.server;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.http.request.RequestUrlBuilder;
import com.ss.android.lockscreen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器端同步设置信息
 */
public class ServerSettingsSync {

    private static Timer timer = new Timer();

    /**
     * A TimerTask can be scheduled only once, so the guard in init is what keeps scheduleSync from
     * running it twice.
     */
    private static TimerTask syncTask = new TimerTask() {
        @Override
        public void run() {
            fetchServerSettings();
        }
    };

    private static ArrayList<SettingsCallback> callbacks = new ArrayList<>();

    static Context appContext;
    static ServerSettingsParser parser;

    public static void init(Context context, String name) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (appContext == null) {
            // The context is kept as given; later calls, whatever name they pass, are ignored.
            appContext = context;

            parser = new ServerSettingsParser(appContext, name);

            scheduleSync();
        }
    }

    public static ServerSettingsParser getParser() {
        return parser;
    }

    //定时同步任务
    private static void scheduleSync() {

        // Delay 0, then a period of 4 hours, which is 14,400,000 ms.
        timer.schedule(syncTask, 0, TimeUnit.HOURS.toMillis(4));
    }

    private static void fetchServerSettings() {
        // A missing host delegate, missing network client or empty response skips this run; the
        // next attempt comes four hours later.
        if (LockScreenManager.getInstance().getHostDelegate() == null) {
            return;
        }

        String url = RequestUrlBuilder.buildAppSettingUrl(appContext);

        LockScreenHost.NetworkClient networkClient = LockScreenManager.getInstance().getNetworkClient();

        if (networkClient == null) {
            return;
        }
        // This is a blocking call made directly on the Timer thread.
        String responseStr = networkClient.resolveUrl(url);
        if (StringUtils.isEmpty(responseStr)) {
            return;
        }
        // 解析config
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            ServerSettingsParser parser = getParser();
            parser.applyJson(jsonObject);

            // Callbacks fire only after a successful parse, while holding the list lock that
            // addCallback also takes.
            synchronized (callbacks) {
                for (SettingsCallback callback : callbacks) {
                    callback.onSettingsUpdated();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addCallback(SettingsCallback callback) {
        if (callback == null) {
            return;
        }

        // Duplicates are detected by identity, so registering the same object twice adds it once.
        synchronized (callbacks) {
            boolean isExist = false;
            for (SettingsCallback cb: callbacks) {
                if (cb == callback) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                callbacks.add(callback);
            }
        }
    }


    public interface SettingsCallback {
        void onSettingsUpdated();
    }
}

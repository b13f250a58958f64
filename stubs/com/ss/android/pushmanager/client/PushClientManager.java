// Stand-in for the push SDK (not served): the SDK's switches, kept in its own SharedPreferences file.
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.content.SharedPreferences;

public class PushClientManager {

    private static final String PREFS = "push_client_settings";
    private static final PushClientManager INSTANCE = new PushClientManager();

    private volatile boolean allowInterceptWhenPushDisabled;
    private volatile boolean useNewMessageHandleMethod;

    public static PushClientManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("push_enabled", true);
    }

    public void setPushEnabled(Context context, boolean enabled) {
        put(context, "push_enabled", enabled);
    }

    public void setPushConfigEnabled(Context context, boolean enabled) {
        put(context, "push_config_enabled", enabled);
    }

    public void setShutPushOnStopService(Context context, boolean shut) {
        put(context, "shut_push_on_stop_service", shut);
    }

    public void setAllowPushJobService(Context context, boolean allow) {
        put(context, "allow_push_job_service", allow);
    }

    public void setAllowPushDaemonMonitor(Context context, boolean allow) {
        put(context, "allow_push_daemon_monitor", allow);
    }

    public void setAllowOffAlive(Context context, boolean allow) {
        put(context, "allow_off_alive", allow);
    }

    public void setAllowStartNotifyService(Context context, boolean allow) {
        put(context, "allow_start_notify_service", allow);
    }

    public void setAllowInterceptWhenPushDisabled(boolean allow) {
        allowInterceptWhenPushDisabled = allow;
    }

    public void setUpdateSenderInterval(Context context, int seconds) {
        prefs(context).edit().putInt("update_sender_interval", seconds).apply();
    }

    public void setUpdateTokenInterval(Context context, int seconds) {
        prefs(context).edit().putInt("update_token_interval", seconds).apply();
    }

    public void setUseNewMessageHandleMethod(boolean use) {
        useNewMessageHandleMethod = use;
    }
}

// Stand-in for the push SDK (not served): keeps the app's identity, message handlers and the device ids the app log hands it; when those ids first come or change, it makes the SDK's first token send (com.fcm.util.FcmPushUtil) to the app's API.
package com.ss.android.pushmanager.client;

import android.content.Context;

import com.fcm.util.FcmPushUtil;
import com.ss.android.newmedia.message.IMessageHandler;
import com.ss.android.pushmanager.AppInfoProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageAppManager {

    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private volatile AppInfoProvider appInfo;
    private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, String> ssids = new HashMap<>();

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    public void initOnApplication(Context context, AppInfoProvider provider) {
        appInfo = provider;
    }

    public void registerMessageHandler(IMessageHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Takes the device ids from the app log; a forced update replaces what was kept. A device id that is new to
     * the SDK registers this install: the token is sent (trigger 1, the SDK's register) on the calling thread.
     */
    public void handleAppLogUpdate(Context context, Map<String, String> ssidMap, boolean force) {
        boolean register;
        synchronized (this) {
            String before = ssids.get("device_id");
            if (force) {
                ssids.clear();
            }
            if (ssidMap != null) {
                ssids.putAll(ssidMap);
            }
            String deviceId = ssids.get("device_id");
            register = deviceId != null && !deviceId.isEmpty() && !deviceId.equals(before);
        }
        if (register && context != null) {
            FcmPushUtil.sendToken(context, 1);
        }
    }

    public void handleAppLogUpdate(Context context, String allowPushListJson, Map<String, String> ssidMap) {
        handleAppLogUpdate(context, ssidMap, false);
    }

    /** The device ids the app log handed the SDK. */
    public synchronized Map<String, String> getSsids() {
        return new HashMap<>(ssids);
    }

    public AppInfoProvider getAppInfo() {
        return appInfo;
    }
}

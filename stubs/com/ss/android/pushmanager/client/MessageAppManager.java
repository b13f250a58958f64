// Stand-in for the push SDK (not served): keeps the app's identity and message handlers; there is no push server to register with here.
package com.ss.android.pushmanager.client;

import android.content.Context;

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
     * Takes the device ids from the app log; a forced update replaces what was kept.
     */
    public synchronized void handleAppLogUpdate(Context context, Map<String, String> ssidMap, boolean force) {
        if (force) {
            ssids.clear();
        }
        if (ssidMap != null) {
            ssids.putAll(ssidMap);
        }
    }

    public synchronized void handleAppLogUpdate(Context context, String allowPushListJson, Map<String, String> ssidMap) {
        handleAppLogUpdate(context, ssidMap, false);
    }
}

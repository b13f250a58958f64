// Stand-in for the outside cloud-message SDK: runs the monitor server's log commands against the app's log store.
package com.monitor.cloudmessage;

import android.content.Context;

import com.bytedance.frameworks.core.monitor.report.MonitorReporter;
import com.monitor.cloudmessage.operations.DataStore;

import org.json.JSONObject;

public class CloudMessageManager {

    private static final CloudMessageManager INSTANCE = new CloudMessageManager();

    private static volatile DataStore dataStore;
    private volatile Context context;

    public static CloudMessageManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context == null ? null : context.getApplicationContext();
    }

    public static void setDataStore(DataStore store) {
        dataStore = store;
    }

    /** Commands run only once the SDK is started with a store. */
    public boolean isDisabled() {
        return context == null || dataStore == null;
    }

    /**
     * A command is a JSON object with start_time and end_time (ms): the logs of the asked types kept
     * in that range are sent to the monitor server, and dropped once it took them.
     */
    public void handleCommand(String command) {
        DataStore store = dataStore;
        if (isDisabled() || command == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(command);
            long from = json.optLong("start_time", 0);
            long to = json.optLong("end_time", Long.MAX_VALUE);
            for (String key : store.parseKeys(json)) {
                String logs = store.read(from, to, key);
                if (logs != null && !"[]".equals(logs)) {
                    JSONObject report = new JSONObject().put("log_type", key).put("data", logs);
                    if (MonitorReporter.reportDebugLog(report.toString())) {
                        store.write(from, to, key);
                    }
                }
            }
        } catch (Exception ignored) {
            // a malformed command is skipped
        }
    }
}

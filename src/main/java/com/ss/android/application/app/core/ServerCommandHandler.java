/*
 * Processes a server JSON payload. Its "commands" array is grouped by command_type into a shared
 * map, item and open_url commands are dispatched, and the map is cleared. A "server_time" value
 * then updates the app's clock offset. Text that fails to parse as JSON is ignored.
 */
package com.ss.android.application.app.core;

import androidx.collection.ArrayMap;

import com.ss.android.application.app.notify.util.ClientTimeFix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ServerCommandHandler {

    /**
     * Command lists keyed by command_type. groupCommands fills the map and the dispatch methods
     * read it within one handlePayload call; it is empty between calls.
     */
    private final Map<String, List<JSONObject>> commandsByType = new ArrayMap<>();

    public void handlePayload(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("commands")) {
                JSONArray commands = json.getJSONArray("commands");
                groupCommands(commands);
                dispatchCommands();
                commandsByType.clear();
            }
            if (json.has("server_time")) {
                final String serverTimeString = json.optString("server_time");
                scheduleServerTime(serverTimeString);
            }
        } catch (JSONException e) {
        }
    }

    private void scheduleServerTime(String serverTimeString) {
        try {
            // A non-numeric time throws here, so neither the offset nor ClientTimeFix is updated.
            final Double serverTime = Double.valueOf(serverTimeString);
            // The offset is applied on the main thread, while ClientTimeFix below runs at once on
            // the caller's thread.
            rx.Observable.just(serverTime).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Double>() {
                @Override
                public void call(Double aFloat) {
                    applyServerTime(aFloat);
                }

                public void applyServerTime(Double aFloat) {
                    if (aFloat > 0) {
                        // Server time is in seconds: 100.5 becomes 100500 ms, and the stored
                        // offset is that minus the local clock. Zero or negative times are
                        // ignored.
                        AppData.getInstance().setServerTimeDiff((long) (aFloat * 1000) - System.currentTimeMillis());
                    }
                }
            });

            ClientTimeFix.syncServerTime(serverTimeString);

        } catch (Exception e) {
            // Do nothing
        }
    }

    private void groupCommands(JSONArray commands) {
        commandsByType.clear();
        // Iterates from last to first, so each type's list holds its commands in reverse payload
        // order. Entries that are not objects are logged and skipped, and a missing command_type
        // groups under the empty string.
        for (int i = commands.length() - 1; i >= 0; i--) {
            try {
                JSONObject command = commands.getJSONObject(i);
                if (command != null) {
                    String type = command.optString("command_type");
                    List<JSONObject> commandsForType = commandsByType.get(type);
                    if (commandsForType == null) {
                        commandsForType = new ArrayList<JSONObject>();
                        commandsByType.put(type, commandsForType);
                    }
                    commandsForType.add(command);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchCommands() {
        dispatchItemUpdates();
        dispatchOpenUrl();
    }

    private void dispatchItemUpdates() {
        List<JSONObject> itemCommands = new ArrayList<JSONObject>();
        // Removals are placed before updates in the single list passed to AppData.
        List<JSONObject> itemRemoveCommands = commandsByType.get("item_remove");
        if (itemRemoveCommands != null) {
            itemCommands.addAll(itemRemoveCommands);
        }
        List<JSONObject> itemUpdateCommands = commandsByType.get("item_update");
        if (itemUpdateCommands != null) {
            itemCommands.addAll(itemUpdateCommands);
        }
        if (!itemCommands.isEmpty()) {
            AppData.getInstance().handleServerCommands(itemCommands);
        }
    }

    private void dispatchOpenUrl() {
        List<JSONObject> openUrlCommands = commandsByType.get("open_url");
        if (openUrlCommands == null || openUrlCommands.isEmpty()) {
            return;
        }

        // Because groupCommands reversed the order, this is the last open_url in the payload: for
        // open_url commands A then B, B's URL opens.
        int size = openUrlCommands.size();

        // Only the first non-null open_url command is handled
        for (int i = 0; i < size; i++) {
            JSONObject command = openUrlCommands.get(i);
            if (command != null) {
                AppData.getInstance().getAlertManager().openUrl(command.optString("open_url"));
                break;
            }
        }
    }

}

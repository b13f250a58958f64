/*
 * Started-only Android service that turns incoming intents into channel callbacks. Each start
 * command is dispatched by action: a connection update arrives as a JSON string whose integer
 * "state" is mapped to a FantasyConnectionState, and a payload arrives as a parcelled
 * FantasyChannelMsg. Both results go to the ChannelManager singleton, and nothing is returned to
 * the sender.
 */
package com.alvabex.fantasy.common.wschannel.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.fantasy.common.wschannel.manager.ChannelManager;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;

import org.json.JSONObject;

public class FantasyClientService extends Service {

    /**
     * Returning null means clients cannot bind, so the service is reachable only through start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Not sticky, so the system does not recreate the service after killing it. handleIntent
        // still tolerates a null intent by treating its action as null.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        try {
            String action = intent == null ? null : intent.getAction();
            if ("com.alvabex.fantasy.action.RECEIVE_CONNECTION".equals(action)) {
                String connectionValue = intent.getStringExtra("connection");
                if (!TextUtils.isEmpty(connectionValue)) {
                    JSONObject connectionInfo = new JSONObject(connectionValue);
                    // optInt yields 0 when "state" is missing or not numeric, so such an update
                    // maps to CONNECTION_UNKNOWN. Any number outside 0 to 4, for example 7, also
                    // keeps that default.
                    int state = connectionInfo.optInt("state");
                    FantasyConnectionState connectionState = FantasyConnectionState.CONNECTION_UNKNOWN;
                    if (state == 0) {
                        connectionState = FantasyConnectionState.CONNECTION_UNKNOWN;
                    } else if (state == 1) {
                        connectionState = FantasyConnectionState.CONNECTING;
                    } else if (state == 2) {
                        connectionState = FantasyConnectionState.CONNECT_FAILED;
                    } else if (state == 3) {
                        connectionState = FantasyConnectionState.CONNECT_CLOSED;
                    } else if (state == 4) {
                        connectionState = FantasyConnectionState.CONNECTED;
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("fantasy_WsChannelSdk", "FantasyClientService: state = "
                                + state + " fantasyConnectionState = " + connectionState);
                    }
                    // The whole JSON object is passed along with the mapped state, so the receiver
                    // can read fields other than "state".
                    ChannelManager.getInstance().onConnectionState(connectionState, connectionInfo);
                }
            } else if ("com.alvabex.fantasy.action.RECEIVE_PAYLOAD".equals(action)) {
                // The extras have to be unparcelled with a class loader that can find
                // FantasyChannelMsg; otherwise getParcelableExtra cannot rebuild it.
                intent.setExtrasClassLoader(FantasyChannelMsg.class.getClassLoader());
                FantasyChannelMsg message = intent.getParcelableExtra("payload");
                if (message != null) {
                    ChannelManager.getInstance().onPayload(message);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, such as malformed JSON, is only printed. One bad intent therefore never
            // crashes the service or blocks later ones.
            throwable.printStackTrace();
        }
    }
}

package com.alvabex.fantasy.common.wschannel.manager;

import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client side of the channel: keeps the last connection state and hands each delivered message and
 * state change to its listeners.
 */
public class ChannelManager {

    public interface ChannelMessageListener {
        void onConnectionState(FantasyConnectionState state, JSONObject info);

        void onPayload(FantasyChannelMsg message);
    }

    private static final ChannelManager INSTANCE = new ChannelManager();

    private final CopyOnWriteArrayList<ChannelMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FantasyConnectionState connectionState = FantasyConnectionState.CONNECTION_UNKNOWN;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ChannelMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ChannelMessageListener listener) {
        listeners.remove(listener);
    }

    public FantasyConnectionState getConnectionState() {
        return connectionState;
    }

    public void onConnectionState(FantasyConnectionState state, JSONObject info) {
        connectionState = state;
        for (ChannelMessageListener listener : listeners) {
            listener.onConnectionState(state, info);
        }
    }

    public void onPayload(FantasyChannelMsg message) {
        for (ChannelMessageListener listener : listeners) {
            listener.onPayload(message);
        }
    }
}

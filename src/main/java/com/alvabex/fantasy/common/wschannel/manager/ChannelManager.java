package com.alvabex.fantasy.common.wschannel.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvabex.fantasy.common.wschannel.IChannelService;
import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;
import com.alvabex.fantasy.common.wschannel.server.FantasyChannelService;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client side of the channel: opens it (binds FantasyChannelService and registers the config),
 * keeps the last connection state and hands each delivered message and state change to its
 * listeners.
 */
public class ChannelManager {

    public interface ChannelMessageListener {
        void onConnectionState(FantasyConnectionState state, JSONObject info);

        void onPayload(FantasyChannelMsg message);
    }

    private static final ChannelManager INSTANCE = new ChannelManager();

    /**
     * Copy-on-write: each loop below runs over a snapshot, so a listener may add or remove itself
     * while it is being told.
     */
    private final CopyOnWriteArrayList<ChannelMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FantasyConnectionState connectionState = FantasyConnectionState.CONNECTION_UNKNOWN;

    private ServiceConnection connection;
    private IChannelService service;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** Opens the channel with config; a second call while it is open does nothing. */
    public synchronized void connect(Context context, final ChannelConfig config) {
        // A non-null connection means the channel is open or opening, and only disconnect clears
        // it. So connect can't bind twice, and it ignores a second config until disconnect.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (ChannelManager.this) {
                    service = IChannelService.ChannelServiceStub.asInterface(binder);
                    try {
                        // A late callback from a connection that disconnect dropped, or that a
                        // newer connect replaced, does not register its config.
                        if (service != null && connection == this) {
                            service.register(config);
                        }
                    } catch (RemoteException ignored) {
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding stays in place. When the service comes back, Android calls
                // onServiceConnected again and the config is registered again.
                service = null;
            }
        };
        context.bindService(new Intent(context, FantasyChannelService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Closes the channel opened by connect. */
    public synchronized void disconnect(Context context) {
        if (connection == null) {
            return;
        }
        try {
            if (service != null) {
                service.unregister();
            }
        } catch (RemoteException ignored) {
        }
        // Unregister goes first, while the binder is still bound. After unbinding, the service can
        // no longer be reached.
        context.unbindService(connection);
        connection = null;
        service = null;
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
        // The state is stored before the listeners run. A listener reading getConnectionState
        // inside its callback sees the new state.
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

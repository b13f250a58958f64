/*
 * Runs a bound background service that relays frames from a long-lived channel connection to the
 * app's client service. A client binds and calls register with a ChannelConfig. That starts the
 * shared ConnectionManager with this service as its listener, registers a connectivity receiver on
 * the main thread and starts one dispatcher thread. Incoming frames arrive through onMessage and
 * are queued; the dispatcher thread parses each one and sends it as a FantasyChannelMsg in an
 * intent to FantasyClientService for each matching registered api. Connection events are forwarded
 * the same way as JSON text, and unregister or onDestroy stop the connection and remove the
 * receiver.
 */
package com.alvabex.fantasy.common.wschannel.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.handler.WeakHandler;
import com.alvabex.fantasy.common.wschannel.IChannelService;
import com.alvabex.fantasy.common.wschannel.client.FantasyClientService;
import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelApi;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.WsChannelProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class FantasyChannelService extends Service implements ChannelListener {
    /**
     * Main-looper handler. Receiver registration and removal are both posted here, so they run on
     * one thread and in the order register and unregister were called.
     */
    private final WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper(), null);

    private ConnectivityReceiver connectivityReceiver;
    /**
     * Read by the dispatcher thread and written by binder threads, hence volatile. Null means no
     * client is registered, and incoming frames are then dropped with a warning.
     */
    private volatile ChannelConfig channelConfig;

    /**
     * At most one dispatcher runs. The field is guarded by the service's monitor and reset to null
     * by the thread itself when it stops, so a later register can start a new one.
     */
    private Thread dispatcherThread;
    /**
     * Unbounded queue between the connection callback and the dispatcher thread, so onMessage
     * never blocks on it. onDestroy discards anything left in it.
     */
    private final BlockingQueue<byte[]> messageQueue = new LinkedBlockingQueue<byte[]>();
    private final IChannelService.ChannelServiceStub binder = new IChannelService.ChannelServiceStub() {
        @Override
        public void register(ChannelConfig config) throws RemoteException {
            // A null config is ignored and leaves the current registration unchanged.
            if (config != null) {
                // The config is stored before the started check, so a repeat register with new
                // apis changes which frames are forwarded without restarting the connection.
                FantasyChannelService.this.channelConfig = config;

                ConnectionManager connectionManager = ConnectionManager.getInstance(FantasyChannelService.this);
                // Once the connection is running, a repeat register returns here and adds no
                // second receiver or dispatcher.
                if (connectionManager.isStarted()) {
                    return;
                }
                // A failure to start is swallowed; the receiver and dispatcher are still set up
                // below.
                try {
                    connectionManager.start(config, FantasyChannelService.this);
                } catch (Throwable ignored) {
                }

                FantasyChannelService.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FantasyChannelService.this.connectivityReceiver == null) {
                            FantasyChannelService.this.connectivityReceiver = new ConnectivityReceiver();
                            // The current network type is recorded before registering, so a
                            // broadcast that reports the same type is skipped by onReceive instead
                            // of reaching ConnectionManager.
                            FantasyChannelService.this.connectivityReceiver.networkType = FantasyChannelService.this.connectivityReceiver.getNetworkType(FantasyChannelService.this);
                            try {
                                FantasyChannelService.this.registerReceiver(FantasyChannelService.this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                            } catch (Throwable ignored) {
                            }
                            Logger.info("fantasy_WsChannelSdk", "register network receiver");
                        }
                    }
                });
                FantasyChannelService.this.startDispatcher();
            }
        }

        @Override
        public void unregister() throws RemoteException {
            Logger.debug("fantasy_WsChannelSdk", "FantasyChannelService unregister");
            // Clearing the config makes the dispatcher drop any frames still queued or arriving
            // before the connection stops.
            FantasyChannelService.this.channelConfig = null;
            try {
                ConnectionManager.getInstance(FantasyChannelService.this).stop();
            } catch (Throwable ignored) {
            }
            FantasyChannelService.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FantasyChannelService.this.unregisterNetworkReceiver();
                }
            });

        }

        @Override
        public void updateState(int state) throws RemoteException {
            Logger.debug("fantasy_WsChannelSdk", "FantasyChannelService undate state: " + state);
            // The state value is passed through unchecked; ConnectionManager gives it meaning.
            ConnectionManager.getInstance(FantasyChannelService.this).changeState(state);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.isDebugEnabled()) {
            Logger.debug("fantasy_WsChannelSdk", "FantasyChannelService: onCreate");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    private void unregisterNetworkReceiver() {
        if (this.connectivityReceiver != null) {
            try {
                unregisterReceiver(this.connectivityReceiver);
                this.connectivityReceiver = null;
            } catch (Throwable ignored) {
            }
            Logger.info("fantasy_WsChannelSdk", "unregister network receiver");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting makes the blocked take() throw, which ends the dispatcher loop and clears
        // the thread field.
        synchronized (this) {
            if (this.dispatcherThread != null) {
                this.dispatcherThread.interrupt();
            }
        }
        Logger.debug("fantasy_WsChannelSdk", "FantasyChannelService.tryStopConnection in onDestroy");
        try {
            ConnectionManager.getInstance(this).stop();
        } catch (Throwable ignored) {
        }
        this.messageQueue.clear();
        unregisterNetworkReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service by itself
        // after killing it.
        return 2;
    }

    @Override
    public void onMessage(byte[] data) {
        // Null frames are ignored. The rest are queued, so parsing and intent delivery happen off
        // the caller's thread.
        if (data != null) {
            try {
                this.messageQueue.offer(data);
            } catch (Throwable ignored) {
            }
        }
    }

    private void startDispatcher() {
        synchronized (this) {
            if (this.dispatcherThread == null) {
                this.dispatcherThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // take() blocks while the queue is empty. Since dispatchMessage catches
                        // its own errors, in practice only take() ends the loop, for example with
                        // the InterruptedException from onDestroy. The field is then cleared under
                        // the same lock startDispatcher uses.
                        while (!Thread.interrupted()) {
                            try {
                                FantasyChannelService.this.dispatchMessage(FantasyChannelService.this.messageQueue.take());
                            } catch (Throwable e) {
                                e.printStackTrace();
                                synchronized (FantasyChannelService.this) {
                                    FantasyChannelService.this.dispatcherThread = null;
                                }
                                return;
                            }
                        }
                    }
                }, "MessageDispatcher");
                this.dispatcherThread.start();
            }
        }
    }

    private void dispatchMessage(byte[] data) {
        if (data != null) {
            try {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("fantasy_WsChannelSdk", "FantasyChannelService: handleMessage, data.length = " + data.length);
                }
                // The config is read once into a local, so a concurrent unregister cannot null it
                // midway through one frame.
                ChannelConfig channelConfig = this.channelConfig;
                if (channelConfig != null) {
                    List<FantasyChannelApi> list = channelConfig.channelApis;
                    // With no registered apis the frame is not parsed at all.
                    if (list != null && !list.isEmpty()) {
                        // A parse failure lands in the outer catch, and only that frame is lost.
                        WsChannelProtocol.Frame frame = WsChannelProtocol.Frame.parseFrom(data);
                        long seqId = frame.seqid;
                        long logId = frame.logid;
                        int service = frame.service;
                        int method = frame.method;
                        WsChannelProtocol.Frame.ExtendedEntry[] headers = frame.headers;
                        String payloadEncoding = frame.payloadEncoding;
                        String payloadType = frame.payloadType;
                        byte[] payload = frame.payload;
                        FantasyChannelMsg fantasyChannelMsg = new FantasyChannelMsg();
                        fantasyChannelMsg.setLogId(logId);
                        fantasyChannelMsg.setService(service);
                        fantasyChannelMsg.setMethod(method);
                        // Headers are copied entry by entry into MsgHeader objects. When the frame
                        // has none, the message gets no header list.
                        if (headers != null && headers.length >= 0) {
                            List<FantasyChannelMsg.MsgHeader> headerList = new ArrayList<>();
                            for (WsChannelProtocol.Frame.ExtendedEntry entry : headers) {
                                FantasyChannelMsg.MsgHeader msgHeader = new FantasyChannelMsg.MsgHeader();
                                msgHeader.setKey(entry.key);
                                msgHeader.setValue(entry.value);
                                headerList.add(msgHeader);
                            }
                            fantasyChannelMsg.setMsgHeaders(headerList);
                        }
                        fantasyChannelMsg.setPayloadEncoding(payloadEncoding);
                        fantasyChannelMsg.setPayloadType(payloadType);
                        fantasyChannelMsg.setPayload(payload);
                        if (Logger.isDebugEnabled()) {
                            String logMessage = "FantasyChannelService: handleMessage, version =  seqId = " + seqId + " logId = " + logId + " fantasyChannelMsg = " + fantasyChannelMsg.toString();
                            Logger.debug("fantasy_WsChannelSdk", logMessage);
                        }
                        // Forward the message to the client for every registered api matching service and method
                        for (FantasyChannelApi fantasyChannelApi : list) {
                            // Both service and method must be equal. If two registered apis share
                            // the pair, the same message is sent twice: apis (5,1) and (5,1) with
                            // a frame of service 5, method 1 give two intents.
                            if (service == fantasyChannelApi.getService() && method == fantasyChannelApi.getMethod()) {
                                // A failure to deliver for one api does not stop delivery to the
                                // others.
                                try {
                                    Intent intent = new Intent(this, FantasyClientService.class);
                                    intent.setAction("com.alvabex.fantasy.action.RECEIVE_PAYLOAD");
                                    intent.putExtra("payload", fantasyChannelMsg);
                                    startService(intent);
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                    }
                } else {
                    Logger.warn("fantasy_WsChannelSdk", "FantasyChannelService: handleMessage, fantasy app is empty!");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnection(JSONObject json) {
        if (json != null) {
            try {
                // Connection info goes to the same client service under a separate action, as JSON
                // text in the connection extra.
                Intent intent = new Intent(this, FantasyClientService.class);
                intent.setAction("com.alvabex.fantasy.action.RECEIVE_CONNECTION");
                intent.putExtra("connection", json.toString());
                startService(intent);
            } catch (Throwable ignored) {

            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Last seen network type in the 2/3/4 coding of getNetworkType. It is only touched on the
         * main thread, where registration and broadcasts run.
         */
        int networkType;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                try {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("fantasy_WsChannelSdk", "ConnectivityReceiver changed.");
                    }
                    int netType = getNetworkType(context);
                    // An unchanged type is dropped, so a repeated wifi report does not reach
                    // ConnectionManager. Only a change, such as wifi (3) to another network (4),
                    // is passed on.
                    if (networkType == netType) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("fantasy_WsChannelSdk", "ConnectivityReceiver skip, because the network status is the same.");
                            return;
                        }
                        return;
                    }
                    networkType = netType;
                    ConnectionManager connectionManager = ConnectionManager.getInstance(FantasyChannelService.this);
                    if (connectionManager != null) {
                        connectionManager.onNetworkChanged(netType);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // 2 = no network, 3 = wifi, 4 = any other network
        int getNetworkType(Context context) {
            NetworkUtils.NetworkType type = NetworkUtils.detectNetworkType(context);
            if (NetworkUtils.NetworkType.NONE == type) {
                return 2;
            }
            return NetworkUtils.NetworkType.WIFI == type ? 3 : 4;
        }
    }
}

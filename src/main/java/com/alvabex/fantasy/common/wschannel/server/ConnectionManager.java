package com.alvabex.fantasy.common.wschannel.server;

import android.content.Context;
import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONObject;

/**
 * Keeps one websocket open to the channel URLs of a ChannelConfig, trying them in turn, and reports
 * each binary frame and each state change to its ChannelListener. States in the "state" key:
 * 1 connecting, 2 connect failed, 3 closed, 4 connected (read by FantasyClientService).
 */
public class ConnectionManager {
    private static final String TAG = "fantasy_WsChannelSdk";
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECT_FAILED = 2;
    static final int STATE_CONNECT_CLOSED = 3;
    static final int STATE_CONNECTED = 4;
    /** Network types given to onNetworkChanged: 2 none, 3 wifi, 4 other. */
    static final int NETWORK_NONE = 2;
    private static final long RETRY_DELAY_MS = 5000;

    private static ConnectionManager instance;

    /**
     * OkHttp pings every 30 s. If a pong goes missing, the socket fails through onFailure, which
     * leads to a retry.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /**
     * One thread, so retries run one at a time.
     */
    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor();

    private ChannelConfig config;
    private ChannelListener listener;
    private WebSocket webSocket;
    private boolean started;
    private int urlIndex;
    private int appState;

    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Restarts from the first URL.
     */
    public synchronized void start(ChannelConfig config, ChannelListener listener) {
        this.config = config;
        this.listener = listener;
        this.started = true;
        this.urlIndex = 0;
        connect();
    }

    public synchronized void stop() {
        started = false;
        closeSocket();
    }

    /** The client's state, sent with the next handshake as app_state. */
    public synchronized void changeState(int state) {
        this.appState = state;
    }

    public synchronized void onNetworkChanged(int networkType) {
        if (!started) {
            return;
        }
        // Because closeSocket clears webSocket first, the old socket's later onClosed is ignored:
        // no closed state is reported and no retry follows. Any other network type connects only
        // when no socket is open.
        if (networkType == NETWORK_NONE) {
            closeSocket();
        } else if (webSocket == null) {
            connect();
        }
    }

    private void connect() {
        // With no URLs, nothing is opened or reported.
        if (config == null || config.fantasyUrls == null || config.fantasyUrls.isEmpty()) {
            return;
        }
        // urlIndex only grows, once per failure. The modulo cycles through the list: with 3 URLs,
        // urlIndex 3 takes the first one again.
        String url = buildUrl(config.fantasyUrls.get(urlIndex % config.fantasyUrls.size()));
        Logger.debug(TAG, "ConnectionManager connect " + url);
        report(STATE_CONNECTING, url, null);
        // Assigned while the lock is held. onOpen and onSocketGone take the lock, so they see this
        // socket as the current one.
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new SocketListener(url));
    }

    /**
     * appState is read at each connect, so changeState takes effect on the next handshake.
     * session_id is added only when set.
     */
    private String buildUrl(String base) {
        Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("app_key", config.appKey)
                .appendQueryParameter("fpid", String.valueOf(config.fpid))
                .appendQueryParameter("aid", String.valueOf(config.appId))
                .appendQueryParameter("device_id", config.deviceId)
                .appendQueryParameter("install_id", config.installId)
                .appendQueryParameter("version_code", String.valueOf(config.versionCode))
                .appendQueryParameter("app_state", String.valueOf(appState));
        if (config.sessionId != null) {
            builder.appendQueryParameter("session_id", config.sessionId);
        }
        return builder.build().toString();
    }

    private void closeSocket() {
        if (webSocket != null) {
            // 1000 is the normal-closure code.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private void report(int state, String url, String error) {
        // report runs both with and without the lock held (onOpen calls it outside), so the
        // listener is read once.
        ChannelListener channelListener = listener;
        if (channelListener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("state", state);
            json.put("url", url);
            if (error != null) {
                json.put("error", error);
            }
            channelListener.onConnection(json);
        } catch (Exception e) {
            Logger.warn(TAG, "ConnectionManager report failed: " + e);
        }
    }

    private synchronized void onSocketGone(WebSocket socket, int state, String url, String error) {
        // Events of a socket that is no longer current, after closeSocket or a newer connect,
        // report nothing and schedule no retry.
        if (socket != webSocket) {
            return;
        }
        webSocket = null;
        report(state, url, error);
        // Only failures retry. A close reports closed, and the socket stays down until
        // onNetworkChanged or start.
        if (started && state == STATE_CONNECT_FAILED) {
            // The next URL in the list, after a pause.
            urlIndex++;
            retryExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (ConnectionManager.this) {
                        // Checked again under the lock. If stop ran or a socket opened during the
                        // 5 s wait, this retry is dropped.
                        if (started && webSocket == null) {
                            connect();
                        }
                    }
                }
            }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private class SocketListener extends WebSocketListener {
        private final String url;

        SocketListener(String url) {
            this.url = url;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (ConnectionManager.this) {
                if (socket != webSocket) {
                    return;
                }
            }
            // Reported outside the lock, like onMessage.
            report(STATE_CONNECTED, url, null);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            ChannelListener channelListener = listener;
            if (channelListener != null && socket == webSocket) {
                channelListener.onMessage(bytes.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close so that onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            onSocketGone(socket, STATE_CONNECT_CLOSED, url, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            onSocketGone(socket, STATE_CONNECT_FAILED, url, String.valueOf(t));
        }
    }
}

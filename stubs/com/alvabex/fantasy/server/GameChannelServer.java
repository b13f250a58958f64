// Stand-in for the live game's websocket channel server, on this machine: sends the frames it is given to every connected client.
package com.alvabex.fantasy.server;

import com.alvabex.fantasy.common.wschannel.model.WsChannelProtocol;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * Accepts channel connections on 127.0.0.1 and pushes WsChannelProtocol frames to them. Run it with
 * {@code main(port)} and type lines "service method payloadType payload" to push a frame.
 */
public class GameChannelServer extends NanoWSD {
    private final List<ClientSocket> clients = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> handshakes = new CopyOnWriteArrayList<>();
    private long seqId;

    public GameChannelServer(int port) {
        super("127.0.0.1", port);
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getListeningPort() + "/ws";
    }

    /** Query parameters of each connection's handshake, in order of arrival. */
    public List<Map<String, String>> getHandshakes() {
        return new ArrayList<>(handshakes);
    }

    public int getClientCount() {
        int count = 0;
        for (ClientSocket client : clients) {
            if (client.isOpen()) {
                count++;
            }
        }
        return count;
    }

    /** Sends one frame to every open client; returns how many got it. */
    public synchronized int send(int service, int method, String payloadType, byte[] payload) {
        WsChannelProtocol.Frame frame = new WsChannelProtocol.Frame();
        frame.seqid = ++seqId;
        frame.logid = System.currentTimeMillis();
        frame.service = service;
        frame.method = method;
        frame.payloadType = payloadType;
        frame.payloadEncoding = "none";
        frame.payload = payload;
        byte[] data = MessageNano.toByteArray(frame);
        int sent = 0;
        for (ClientSocket client : clients) {
            try {
                if (client.isOpen()) {
                    client.send(data);
                    sent++;
                }
            } catch (IOException e) {
                clients.remove(client);
            }
        }
        return sent;
    }

    @Override
    protected WebSocket openWebSocket(NanoHTTPD.IHTTPSession handshake) {
        handshakes.add(handshake.getParms());
        ClientSocket socket = new ClientSocket(handshake);
        clients.add(socket);
        return socket;
    }

    private class ClientSocket extends WebSocket {
        ClientSocket(NanoHTTPD.IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            clients.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            clients.remove(this);
        }
    }

    public static void main(String[] args) throws IOException {
        GameChannelServer server = new GameChannelServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start(0, false);
        System.out.println("channel server at " + server.getUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) {
                System.out.println("usage: service method payloadType payload");
                continue;
            }
            int sent = server.send(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2],
                    parts[3].getBytes(StandardCharsets.UTF_8));
            System.out.println("sent to " + sent + " client(s)");
        }
        server.stop();
    }
}

package com.alvabex.fantasy.common.wschannel.server;

import org.json.JSONObject;

/**
 * What ConnectionManager reports: each binary frame received, and each connection state change.
 */
public interface ChannelListener {

    void onMessage(byte[] data);

    /**
     * Holds "state" and "url", plus "error" when a failure or close gives one.
     */
    void onConnection(JSONObject json);
}

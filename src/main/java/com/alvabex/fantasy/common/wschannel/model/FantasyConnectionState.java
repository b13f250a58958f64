package com.alvabex.fantasy.common.wschannel.model;

/**
 * State of the channel's connection, from the state codes 0 to 4 that FantasyClientService reads.
 */
public enum FantasyConnectionState {
    /**
     * These ordinals match ConnectionManager's state codes 1 to 4, with unknown as 0. Keep this
     * order.
     */
    CONNECTION_UNKNOWN,
    CONNECTING,
    CONNECT_FAILED,
    CONNECT_CLOSED,
    CONNECTED
}

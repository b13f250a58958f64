package com.alvabex.feature.fantasy.model;

/**
 * The live show the game runs in: its live id and its host's id, carried by the game's events.
 */
public class LiveEventInfo {
    /**
     * Plain values with no check; an id that was not set stays 0.
     */
    public long liveId;
    public long anchorId;
}

package com.alvabex.feature.fantasy.model;

/**
 * The live room's life counter: how many extra lives the player holds, and whether the room
 * lets one be used.
 */
public class RoomInfo {
    public int lifeCount;
    /**
     * Set apart from lifeCount: holding lives does not mean the room lets one be used.
     */
    public boolean lifeAvailable;
    /** The count changed here and the server has not confirmed it yet. */
    public boolean lifeChanged;
}

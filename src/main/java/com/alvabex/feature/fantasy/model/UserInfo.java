package com.alvabex.feature.fantasy.model;

/**
 * The player's standing in the current game, as the game server tells it.
 */
public class UserInfo {
    /** Extra lives the player holds. */
    public int reliveCount;
    /** The share task that gives an extra life was done this game. */
    public boolean reliveTaskFinished;
    /** The player answered wrong without a life left and only watches from now on. */
    public boolean eliminated;
}

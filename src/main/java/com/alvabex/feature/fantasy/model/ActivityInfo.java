package com.alvabex.feature.fantasy.model;

/**
 * The game round on offer.
 */
public class ActivityInfo {
    /**
     * A round counts as real only with an id above 0; see LiveRoomInfo.isValid.
     */
    public long id;
    /** Prize money of the round, in cents. */
    public long totalBonus;
    /** Seconds from the server's answer until the round starts (negative once it has). */
    public long countdown;
}

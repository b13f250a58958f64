package com.alvabex.feature.fantasy.model;

/**
 * The player's place on the leaderboard.
 */
public class RankInfo {
    /** 1 for the first place, 0 when the player has none. */
    public int rank;
}

package com.alvabex.feature.fantasy.model;

/**
 * The game server's answer to a reward claim: 0 when the reward was given.
 */
public class RewardResult {
    public int errorCode;
    public String message;

    /**
     * Any errorCode other than 0 means the claim failed.
     */
    public RewardResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}

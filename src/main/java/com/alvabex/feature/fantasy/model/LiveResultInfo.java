package com.alvabex.feature.fantasy.model;

/** The end of the show: how many players won and what each one gets, in cents. */
public class LiveResultInfo {
    public long winnerCount;
    /**
     * The prize for each winner, not the sum; 150 here is shown as 1.50.
     */
    public long prizeInCents;
}

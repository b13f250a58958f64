package com.alvabex.feature.fantasy.feature;

/**
 * State of the game this process takes part in: how it was entered and where the live show stands.
 */
public class FantasyController {
    private static final FantasyController INSTANCE = new FantasyController();

    private volatile boolean standaloneMode;
    private volatile boolean liveOn;
    private volatile int liveStatus;
    private volatile int answerState;

    public static FantasyController getInstance() {
        return INSTANCE;
    }

    /** The game runs as an app of its own rather than inside the host's screens. */
    public boolean isStandaloneMode() {
        return standaloneMode;
    }

    public boolean isLiveOn() {
        return liveOn;
    }

    /** 0 while the live show has not started. */
    public int getLiveStatus() {
        return liveStatus;
    }

    /** 0 while the player has not answered the current question. */
    public int getAnswerState() {
        return answerState;
    }
}

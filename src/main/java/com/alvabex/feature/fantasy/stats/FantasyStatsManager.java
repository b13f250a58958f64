package com.alvabex.feature.fantasy.stats;

/**
 * Figures of the current question that the game's events report: the player's state when it
 * opened and when it did.
 */
public class FantasyStatsManager {

    private static final FantasyStatsManager INSTANCE = new FantasyStatsManager();

    /** The question being answered. */
    public static class QuestionEvent {
        /** 1 while the player is in the game, 2 when only watching. */
        public int playerState;
        /** When the question opened, in milliseconds. */
        public long startTime;
    }

    private final QuestionEvent questionEvent = new QuestionEvent();

    public static FantasyStatsManager getInstance() {
        return INSTANCE;
    }

    public QuestionEvent getQuestionEvent() {
        return questionEvent;
    }
}

package com.alvabex.feature.fantasy.stats;

/**
 * Figures that the game's events report: the show watched, the current question (the player's
 * state and when it opened) and when its result came.
 */
public class FantasyStatsManager {

    /**
     * There is one instance per process, and its three records are reused rather than replaced.
     */
    private static final FantasyStatsManager INSTANCE = new FantasyStatsManager();

    /** The question being answered. */
    public static class QuestionEvent {
        /** 1 while the player is in the game, 2 when only watching. */
        public int playerState;
        /** When the question opened, in milliseconds. */
        public long startTime;
    }

    /** The show the player watches. */
    public static class LiveStats {
        public long startTime;
        public long liveId;
        public long anchorId;
        public int liveStatus;
        /** The question the show was at when the player came in. */
        public long startCount;

        public void setStartCount(long startCount) {
            this.startCount = startCount;
        }
    }

    /** The last question's result. */
    public static class ResultStats {
        /** When the result came, in milliseconds. */
        public long resultTime;
    }

    private final QuestionEvent questionEvent = new QuestionEvent();
    private final LiveStats liveStats = new LiveStats();
    private final ResultStats resultStats = new ResultStats();

    /**
     * Returns the same object every call; callers write into it directly, so their writes are seen
     * by everyone.
     */
    public LiveStats getLiveStats() {
        return liveStats;
    }

    public ResultStats getResultStats() {
        return resultStats;
    }

    public static FantasyStatsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The same object every call, overwritten question by question.
     */
    public QuestionEvent getQuestionEvent() {
        return questionEvent;
    }
}

package com.alvabex.feature.fantasy.model;

import java.util.List;

/**
 * The result of one question: its options with their counts, and how many players used a life.
 */
public class QuestionBatch {
    /**
     * The question's options with count and ratio filled in.
     */
    public List<AnswerItem> options;
    /** Players kept in the game by a life card on this question. */
    public long resurgenceCount;
    /** Seconds the result is shown. */
    public int durationSeconds;
}

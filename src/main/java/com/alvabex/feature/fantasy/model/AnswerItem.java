package com.alvabex.feature.fantasy.model;

/**
 * One option of a question, and once the answers are in, how many players chose it.
 */
public class AnswerItem {
    public long id;
    public String text;
    /**
     * Whether this option is the right answer of its question.
     */
    public boolean correct;
    /** Players who chose this option. */
    public long count;
    /** Share of the players who chose this option, 0 to 1. */
    public float ratio;
}

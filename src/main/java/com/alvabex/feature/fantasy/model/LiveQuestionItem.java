package com.alvabex.feature.fantasy.model;

/**
 * One question of the coming show as the waiting room lists it: its number and text.
 */
public class LiveQuestionItem {
    /**
     * Plain number and text; nothing here checks the number's range.
     */
    public int questionIndex;
    public String questionTitle;
}

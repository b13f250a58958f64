package com.alvabex.feature.fantasy.model;

import java.util.List;

/**
 * The question being asked: its number in the game, text and options.
 */
public class GameState {
    public long questionId;
    /**
     * The question's number, reported with questionId in the question events.
     */
    public int questionIndex;
    public String questionTitle;
    public List<AnswerItem> options;
}

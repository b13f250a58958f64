package com.alvabex.feature.fantasy.model;

/**
 * An answer the game's API did not take: 1 when it timed out, 2 when no reply came in time for
 * the question, else the server's refusal with its message.
 */
public class SubmitError {
    public int errorType;
    public String errorMessage;
    public QuestionBatch questionBatch;

    public boolean isError() {
        // Type 0 means the answer was taken; every other type counts as an error, including a
        // refusal.
        return errorType != 0;
    }
}

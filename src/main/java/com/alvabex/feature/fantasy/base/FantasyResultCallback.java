package com.alvabex.feature.fantasy.base;

/**
 * The live screen's root view as the question view and the game's handler see it: the question's
 * progress and the result it comes to. A guide round answers only what it shows.
 */
public interface FantasyResultCallback {

    void setCommentSectionVisibility(int visibility);

    void setLoginViewVisibility(int visibility);

    default void onLiveStart() {
    }

    default void onLiveEnd() {
    }

    default void setAnswerEnabled(boolean enabled) {
    }

    default void showWinResult() {
    }

    default void showLoseResult() {
    }

    default void onCountdownTick() {
    }

    default void onCountdownFinished() {
    }

    default void onQuestionShown(boolean restored) {
    }

    default void onQuestionHidden() {
    }
}

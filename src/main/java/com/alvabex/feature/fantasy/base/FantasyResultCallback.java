package com.alvabex.feature.fantasy.base;

/**
 * The live screen's root view as the question view and the game's handler see it: the question's
 * progress and the result it comes to. A guide round answers only what it shows.
 */
public interface FantasyResultCallback {

    /**
     * These two have no default, so every root view, guide round included, must handle the comment
     * section and login view visibility.
     */
    void setCommentSectionVisibility(int visibility);

    void setLoginViewVisibility(int visibility);

    /**
     * Everything from here on defaults to doing nothing. An implementation overrides only what it
     * shows.
     */
    default void onLiveStart() {
    }

    /**
     * Separate from onLiveEnded below. Overriding one does not cover the other.
     */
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

    /**
     * Separate from onCountDownEnd below. Overriding one does not cover the other.
     */
    default void onCountdownFinished() {
    }

    default void onQuestionShown(boolean restored) {
    }

    default void onQuestionHidden() {
    }

    default void onCommentsLoaded(com.alvabex.feature.fantasy.model.CommentPage commentPage) {
    }

    default void onCountDownEnd() {
    }

    default void onExit() {
    }

    default void onLifeGained() {
    }

    default void onLifeUpdated() {
    }

    default void onLiveEnded() {
    }

    default void onLiveError(boolean retry, String message) {
    }

    default void onQuestionEnter() {
    }

    default void onQuestionStart() {
    }

    default void onQuestionsLoaded(java.util.List<com.alvabex.feature.fantasy.model.LiveQuestionItem> questions) {
    }

    /** The answer to the player's question is in: its counts and the right option. */
    default void onResultReady() {
    }

    /** The player is out of the game after the last answer. */
    default void onResultFailed() {
    }

    default void onResultInfo(com.alvabex.feature.fantasy.model.LiveResultInfo resultInfo) {
    }

    /** A new question is asked in the room. */
    default void onRoomStart() {
    }

    /** The game's API did not take the player's answer. */
    default void onSubmitError(com.alvabex.feature.fantasy.model.SubmitError submitError) {
    }

    default void onSubmitTimeout(com.alvabex.feature.fantasy.model.QuestionBatch questionBatch) {
    }

    default void onSuccessShown() {
    }

    default void onTipDismissed() {
    }

    default void onVideoReady() {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void showWatchTip(boolean highlighted) {
    }
}

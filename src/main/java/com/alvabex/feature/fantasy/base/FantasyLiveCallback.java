package com.alvabex.feature.fantasy.base;

import com.alvabex.feature.fantasy.model.LiveEventInfo;
import com.alvabex.feature.fantasy.model.LiveQuestionItem;

import java.util.List;

/**
 * Told by the game's handler what the game's channel brings: room info, the show's start, state
 * and screen changes, the show's event info and its questions.
 */
public interface FantasyLiveCallback {

    /**
     * Every method defaults to doing nothing, so a listener overrides only the events it cares
     * about.
     */
    default void onInfoUpdated(boolean clicked, String text) {
    }

    default void onLiveStart() {
    }

    default void onStateChanged() {
    }

    default void onScreenChanged(boolean onScreen) {
    }

    default void onDataChanged() {
    }

    default void onEventInfo(LiveEventInfo eventInfo) {
    }

    default void onQuestions(List<LiveQuestionItem> questions) {
    }

    /** Answers nothing; a screen overrides what it shows. */
    class FantasyCallbackAdapter implements FantasyLiveCallback {
        @Override
        public void onInfoUpdated(boolean clicked, String text) {
        }

        @Override
        public void onLiveStart() {
        }

        @Override
        public void onStateChanged() {
        }

        @Override
        public void onScreenChanged(boolean onScreen) {
        }

        @Override
        public void onDataChanged() {
        }

        @Override
        public void onEventInfo(LiveEventInfo eventInfo) {
        }

        @Override
        public void onQuestions(List<LiveQuestionItem> questions) {
        }
    }
}

package com.alvabex.feature.fantasy.feature;

/**
 * The live game's steps as a screen follows them: the guide's next step and its forecast page.
 */
public final class LivePresenter {

    /**
     * Not instantiated: the class only holds the Callback interface.
     */
    private LivePresenter() {
    }

    public interface Callback {
        void onGuideNext();

        void onForecastNext();

        void onForecastShown();

        void onForecastClose();

        void onQuestionShown();
    }
}

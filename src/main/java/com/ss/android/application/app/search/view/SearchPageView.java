package com.ss.android.application.app.search.view;

/**
 * The search screen as its rows and presenter see it: the row actions, and a call when the
 * suggestion tips change.
 */
public interface SearchPageView extends SearchActionListener {
    /**
     * Called after the suggestion tips change, so the view can redraw them.
     */
    void onTipsUpdated();
}

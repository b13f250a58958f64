package com.ss.android.framework.listener;

/**
 * Told when a page's view is shown (created or resumed) and when it is hidden.
 */
public interface VisibilityListener {
    /**
     * Runs on creation and on every resume, so it may be called several times for one view.
     */
    void onShow();

    void onHide();
}

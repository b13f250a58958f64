package com.ss.android.application.app.backpress;

/**
 * Lets a screen or component take over the back press before the default behaviour runs.
 */
public interface BackPressListener {

    /**
     * handle defined logic when on back pressed
     *
     * @return true if done, false means not able to handle back pressed
     */
    boolean onBackPressed();
}

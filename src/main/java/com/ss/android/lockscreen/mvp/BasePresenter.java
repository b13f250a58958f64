package com.ss.android.lockscreen.mvp;

/**
 * The MVP base presenter interface. A presenter is the middle bridge between view and model. It
 * maintains the logic of showing view.
 */
public interface BasePresenter {

    /**
     * Begins the presenter's work on its view.
     */
    void start();

    /**
     * Ends that work; may be called more than once.
     */
    void stop();

}

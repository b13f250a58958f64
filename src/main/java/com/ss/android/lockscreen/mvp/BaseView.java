package com.ss.android.lockscreen.mvp;

/**
 * The MVP base view interface. A view component maintains appearance of UI component.
 */
public interface BaseView<T> {

    /**
     * Gives the view the presenter it reports to.
     */
    void setPresenter(T presenter);

}

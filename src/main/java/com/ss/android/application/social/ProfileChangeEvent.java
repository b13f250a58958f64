package com.ss.android.application.social;

/**
 * Carries no data. AccountPresenter creates one after each successful profile update.
 */
public class ProfileChangeEvent {
    /*just to notify ui componnent to modify */
    public ProfileChangeEvent() {

    }
}

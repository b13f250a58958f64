package com.ss.android.application.app.bus;

/** Posted when the home feed switches to another category; the main page hides its tips. */
public class SwitchCategoryEvent {
}

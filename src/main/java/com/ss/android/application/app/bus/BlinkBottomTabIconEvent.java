package com.ss.android.application.app.bus;

/** Posted by a feed to make the main page's tab icon blink. */
public class BlinkBottomTabIconEvent {
}

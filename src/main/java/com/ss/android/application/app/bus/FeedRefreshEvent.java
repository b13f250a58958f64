package com.ss.android.application.app.bus;

/** Posted when the notification counts were read; the main page refreshes its tab badges. */
public class FeedRefreshEvent {
}

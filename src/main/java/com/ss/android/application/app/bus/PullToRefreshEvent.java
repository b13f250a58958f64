package com.ss.android.application.app.bus;

/** Posted when the user pulls a feed to refresh it. */
public class PullToRefreshEvent {
}

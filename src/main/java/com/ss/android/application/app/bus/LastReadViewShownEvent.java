package com.ss.android.application.app.bus;

/** Posted when the feed shows its "last read here" row; the main page then highlights its refresh tab icon. */
public class LastReadViewShownEvent {
}

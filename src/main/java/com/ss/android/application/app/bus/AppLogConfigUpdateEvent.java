package com.ss.android.application.app.bus;

/** Posted when the app's log settings changed. */
public class AppLogConfigUpdateEvent {
}

package com.ss.android.application.app.notify;

/**
 * The scope class of the event parameters of screens opened from a notification.
 */
public class NotifyEventSource {
}

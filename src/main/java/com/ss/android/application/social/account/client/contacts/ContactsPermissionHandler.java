package com.ss.android.application.social.account.client.contacts;

/** Handles the contacts permission asked for after sign-in; the app component hands out one. */
public class ContactsPermissionHandler {
}

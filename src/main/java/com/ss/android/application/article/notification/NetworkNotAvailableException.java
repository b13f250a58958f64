/*
 * Checked exception signalling that no network connection is available; it adds no fields.
 */
package com.ss.android.application.article.notification;

public class NetworkNotAvailableException extends Exception {
}

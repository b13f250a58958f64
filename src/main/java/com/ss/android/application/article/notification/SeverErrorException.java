/*
 * Checked exception with no message or fields; it carries only its type.
 */
package com.ss.android.application.article.notification;

public class SeverErrorException extends Exception {
}

/*
 * Unchecked wrapper that carries another throwable as its cause.
 */
package com.ss.android.application.article.notification.epoxy;

public class EpoxyException extends RuntimeException {
    public EpoxyException(Throwable cause) {
        super(cause);
    }
}

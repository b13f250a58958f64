package com.ss.android.application.article.video;

/**
 * A player that keeps the exception behind its last error, for the error report.
 */
public interface ExceptionSource {
    /**
     * Read for the error report; what it returns before any error is up to the implementer.
     */
    Exception getError();
}

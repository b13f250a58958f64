package com.ss.android.application.article.ad.tracking;

/**
 * Does nothing with the given value.
 */
public class NoOpHelper {
    /**
     * The body is empty; the argument is ignored.
     */
    public static <T> void consume(T t) {

    }
}

package com.ss.android.wenda.network;

/**
 * The end of a Q&A API request, on the main thread: the server's response, or the error the
 * request failed with.
 */
public interface ApiCallback<T> {
    /**
     * response can be null after a 2xx reply with no body.
     */
    void onAnswerResponse(T response);

    void onAnswerError(Throwable e);
}

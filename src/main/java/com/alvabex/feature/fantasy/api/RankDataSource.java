package com.alvabex.feature.fantasy.api;

/**
 * Replies of the game's HTTP API, handed to the screen that asked, on the main thread.
 */
public class RankDataSource {

    /**
     * For request(), each call ends in exactly one of these two methods.
     */
    public interface RankCallback<T> {
        void onRankInfoLoaded(T result);

        void onRankLoadFailed();
    }
}

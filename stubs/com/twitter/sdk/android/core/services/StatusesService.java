// Stand-in for the Twitter Kit SDK (not served on Maven Central): posting a status. Twitter's API is
// not reached from this build, so each post answers with an API error.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusesService {
    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                              Double latitude, Double longitude, String placeId,
                              Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        return new UnreachableCall(status);
    }

    /** A call that fails: the status is not posted. */
    private static final class UnreachableCall implements Call<Tweet> {
        private final String status;
        private boolean executed;
        private boolean canceled;

        UnreachableCall(String status) {
            this.status = status;
        }

        @Override
        public Response<Tweet> execute() throws IOException {
            executed = true;
            throw new TwitterApiException("Twitter can not be reached");
        }

        @Override
        public void enqueue(Callback<Tweet> callback) {
            executed = true;
            // The failure is reported at once on the calling thread, and a repeated call is not
            // refused. Retrofit's enqueue reports asynchronously and throws if the call has
            // already run.
            callback.onFailure(this, new TwitterApiException("Twitter can not be reached"));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<Tweet> clone() {
            return new UnreachableCall(status);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/statuses/update.json").build();
        }
    }
}

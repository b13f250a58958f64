// Stand-in for the Twitter Kit sign-in SDK (not served on Maven Central): the result callback, also
// the Retrofit callback of an API call.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body(), response));
        } else {
            // HTTP reason phrase only; Twitter Kit parses the error body.
            failure(new TwitterApiException(response.message()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(t instanceof TwitterException ? (TwitterException) t : new TwitterException(t.getMessage()));
    }
}
